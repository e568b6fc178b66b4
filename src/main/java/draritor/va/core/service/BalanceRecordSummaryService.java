/*
 * Counts and pages one organization's balance record summaries created between two instants. Both
 * queries share the WHERE text, so the count equals the total rows the paged query can return
 * across all pages.
 */
package draritor.va.core.service;

import draritor.va.core.entity.BalanceRecordSummary;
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
public class BalanceRecordSummaryService {
	/**
	 * The bounds are bound exactly as given, and between includes both ends; nothing here widens
	 * them to whole days.
	 */
	private static final String WHERE = " where b.organization.organizationId = :org and b.createdDate between :from and :to";

	@PersistenceContext
	private EntityManager em;

	/**
	 * Counts every matching row, whatever offset or limit the paged call uses.
	 */
	public long countBalanceRecordSummaries(Organization organization, Date from, Date to) {
		return em.createQuery("select count(b) from BalanceRecordSummary b" + WHERE, Long.class)
				.setParameter("org", organization.getOrganizationId()).setParameter("from", from).setParameter("to", to)
				.getSingleResult();
	}

	public List<BalanceRecordSummary> getBalanceRecordSummaries(Organization organization, Date from, Date to, int offset, int limit) throws BusinessException {
		// Sorting by creation date and then id keeps paging by offset stable.
		TypedQuery<BalanceRecordSummary> query = em.createQuery("from BalanceRecordSummary b" + WHERE
				+ " order by b.createdDate, b.balanceRecordSummaryId", BalanceRecordSummary.class)
				.setParameter("org", organization.getOrganizationId()).setParameter("from", from).setParameter("to", to);
		return Paging.page(query, offset, limit);
	}
}
