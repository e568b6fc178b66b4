package draritor.va.core.service;

import draritor.va.core.entity.DisbursementPool;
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
public class DisbursementPoolService {

	@PersistenceContext
	private EntityManager em;

	public List<DisbursementPool> getCoDisbursementPoolByDate(Organization organization, Date from, Date to, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public List<DisbursementPool> disbursementRequest(String step, String account, Long organizationId, Date from, Date to, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public DisbursementPool getDisbursementById(Long disbursementPoolId) {
		throw new UnsupportedOperationException("TODO");
	}

	public void updateDisbursement(DisbursementPool disbursementPool) {
		throw new UnsupportedOperationException("TODO");
	}
}
