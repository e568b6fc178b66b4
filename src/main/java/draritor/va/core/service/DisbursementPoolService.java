package draritor.va.core.service;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DisbursementPoolService {

	@PersistenceContext
	private EntityManager em;

	/**
	 * The pools created from the day of from to the end of the day of to, of the organization or of
	 * all when it is null; limit -1 gives all rows from offset.
	 */
	public List<DisbursementPool> getCoDisbursementPoolByDate(Organization organization, Date from, Date to, int offset, int limit) throws BusinessException {
		TypedQuery<DisbursementPool> query = em.createQuery("from DisbursementPool where createdDate between :from and :to"
				+ (organization == null ? "" : " and organization = :org") + " order by createdDate, disbursementPoolId",
				DisbursementPool.class)
				.setParameter("from", FormatterUtil.discardTimeDetail(from))
				.setParameter("to", FormatterUtil.setOneMilisecondBeforeMidnight(to));
		if (organization != null) {
			query.setParameter("org", organization.getOrganizationId());
		}
		return Paging.page(query, offset, limit);
	}

	/**
	 * The organization's requests waiting at the step, created between from and to, whose phone
	 * number or destination account holds the account text when one is given.
	 */
	public List<DisbursementPool> disbursementRequest(String step, String account, Long organizationId, Date from, Date to, int offset, int limit) {
		boolean byAccount = account != null && !account.trim().isEmpty();
		TypedQuery<DisbursementPool> query = em.createQuery("from DisbursementPool where organization = :org and step = :step"
				+ " and createdDate between :from and :to"
				+ (byAccount ? " and (phoneNumber like :account or destinationBankAccount like :account)" : "")
				+ " order by createdDate, disbursementPoolId", DisbursementPool.class)
				.setParameter("org", organizationId).setParameter("step", step)
				.setParameter("from", from).setParameter("to", to);
		if (byAccount) {
			query.setParameter("account", "%" + account.trim() + "%");
		}
		return Paging.page(query, offset, limit);
	}

	public DisbursementPool getDisbursementById(Long disbursementPoolId) {
		return em.find(DisbursementPool.class, disbursementPoolId);
	}

	public void updateDisbursement(DisbursementPool disbursementPool) {
		em.merge(disbursementPool);
	}
}
