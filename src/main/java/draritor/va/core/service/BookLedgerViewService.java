/*
 * Reads book ledger view rows under one shared filter. The paged list and its count bind the same
 * parameters through one helper, so for equal arguments the count equals the size of the page
 * findAllCoTransaction returns.
 */
package draritor.va.core.service;

import draritor.va.core.entity.view.BookLedgerView;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.FormatterUtil;

/** Ledger rows of one organization bank and type, between two days (both whole), in posting order. */
@Service
@Transactional(readOnly = true)
public class BookLedgerViewService {
	/**
	 * All five named parameters here are bound in parameters(), which both queries call, so any
	 * clause added here also needs its binding there.
	 */
	private static final String WHERE = " where organizationId = :org and organizationBankId = :bank and type = :type"
			+ " and transactionDate between :from and :to";
	@PersistenceContext
	private EntityManager em;

	/** The number of rows from offset, at most limit (-1: all). */
	public Long countCOTransaction(Date from, Date to, Long organizationId, Long organizationBankId, String type,
			int offset, int limit) {
		// Counts all matching rows, subtracts offset and clamps at zero. With 25 rows, offset 20
		// gives 5 and offset 30 gives 0.
		long rows = Math.max(0, parameters(em.createQuery("select count(b) from BookLedgerView b" + WHERE, Long.class),
				from, to, organizationId, organizationBankId, type).getSingleResult() - offset);
		// A negative limit keeps the remainder as it is; otherwise the remainder is capped, so 5
		// remaining rows with limit 2 give 2.
		return limit < 0 ? rows : Math.min(rows, limit);
	}

	public List<BookLedgerView> findAllCoTransaction(Date from, Date to, Long organizationId, Long organizationBankId,
			String type, int offset, int limit) {
		return Paging.page(parameters(em.createQuery("from BookLedgerView" + WHERE + " order by transactionDate, transactionLineId",
				BookLedgerView.class), from, to, organizationId, organizationBankId, type), offset, limit);
	}

	private static <T> TypedQuery<T> parameters(TypedQuery<T> query, Date from, Date to, Long organizationId,
			Long organizationBankId, String type) {
		return query.setParameter("org", organizationId).setParameter("bank", organizationBankId).setParameter("type", type)
				.setParameter("from", FormatterUtil.discardTimeDetail(from))
				.setParameter("to", FormatterUtil.setOneMilisecondBeforeMidnight(to));
	}
}
