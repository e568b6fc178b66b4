package draritor.va.core.service;

import draritor.va.core.entity.AccountChange;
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
public class AccountChangeService {

	@PersistenceContext
	private EntityManager em;

	public List<AccountChange> getAccountChanges(Organization organization, Date from, Date to, int offset, int limit, String loginId) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}
}
