package draritor.va.core.service;

import draritor.va.core.entity.BalanceRecordSummary;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BalanceRecordSummaryService {

	@PersistenceContext
	private EntityManager em;

	public long countBalanceRecordSummaries(Organization organization, Date from, Date to) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<BalanceRecordSummary> getBalanceRecordSummaries(Organization organization, Date from, Date to, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}
}
