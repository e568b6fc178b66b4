/*
 * Lists feedback from one organization's members within a date window, in creation order and
 * paged, optionally only from one author.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Feedback;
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
public class FeedbackService {

	@PersistenceContext
	private EntityManager em;

	public List<Feedback> getFeedbacks(Organization organization, Date from, Date to, int offset, int limit, Long feedbackBy) throws BusinessException {
		// Unlike the account change query, this one matches createdBy against member ids rather
		// than login ids; between includes both bounds as passed.
		String jpql = "from Feedback f where f.createdDate between :from and :to and f.createdBy in"
				+ " (select om.member.memberId from OrganizationMember om where om.organization.organizationId = :org)";
		// The author clause and its binding share one null check and must stay paired, or the
		// query fails on an unbound or unknown parameter.
		if (feedbackBy != null) {
			jpql += " and f.createdBy = :by";
		}
		TypedQuery<Feedback> query = em.createQuery(jpql + " order by f.createdDate, f.feedbackId", Feedback.class)
				.setParameter("org", organization.getOrganizationId()).setParameter("from", from).setParameter("to", to);
		if (feedbackBy != null) {
			query.setParameter("by", feedbackBy);
		}
		return Paging.page(query, offset, limit);
	}
}
