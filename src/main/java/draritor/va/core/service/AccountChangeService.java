/*
 * Lists one organization's account changes within a date window, in creation order and paged,
 * optionally narrowed to one login.
 */
package draritor.va.core.service;

import draritor.va.core.entity.AccountChange;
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
public class AccountChangeService {

	@PersistenceContext
	private EntityManager em;

	public List<AccountChange> getAccountChanges(Organization organization, Date from, Date to, int offset, int limit, String loginId) throws BusinessException {
		// The subquery keeps only changes whose loginId belongs to a member of the organization;
		// between includes both from and to exactly as passed.
		String jpql = "from AccountChange ac where ac.createdDate between :from and :to and ac.loginId in"
				+ " (select om.member.loginId from OrganizationMember om where om.organization.organizationId = :org)";
		// The login clause and its binding sit under the same null check and must stay paired, or
		// the query fails on a missing or unknown parameter.
		if (loginId != null) {
			jpql += " and ac.loginId = :login";
		}
		// Ordering by date and then id gives a fixed order, so pages taken at different offsets
		// neither overlap nor skip rows.
		TypedQuery<AccountChange> query = em.createQuery(jpql + " order by ac.createdDate, ac.accountChangeId",
				AccountChange.class).setParameter("org", organization.getOrganizationId()).setParameter("from", from)
				.setParameter("to", to);
		if (loginId != null) {
			query.setParameter("login", loginId);
		}
		return Paging.page(query, offset, limit);
	}
}
