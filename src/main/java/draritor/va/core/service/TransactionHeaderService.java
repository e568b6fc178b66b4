/*
 * Reads and saves transaction headers: a lookup by number and source organization, paged lists of
 * approved, unsettled cash-outs to a CO or from a merchant biller, and a paged list by several
 * numbers. The date-window queries pass from and to through FormatterUtil before binding, and all
 * lists go through Paging.
 */
package draritor.va.core.service;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.TransactionHeader;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransactionHeaderService {

	@PersistenceContext
	private EntityManager em;

	/** The transaction with the number whose source is the organization, or null. */
	public TransactionHeader getTransactionHeaderByTrxNumber(String transactionNumber, Long srcOrgNumber) {
		// The lowest id wins when the number repeats for one source organization.
		return em.createQuery("from TransactionHeader where transactionNumber = :number and srcOrgNumber = :org"
				+ " order by transactionHeaderId", TransactionHeader.class).setParameter("number", transactionNumber)
				.setParameter("org", srcOrgNumber).getResultStream().findFirst().orElse(null);
	}

	/**
	 * Approved transactions to a CO not yet settled (settlement status other than "1"), made from
	 * the start of the day of from to the end of the day of to, of the destination bank id and
	 * destination organization id when given; limit -1 gives all rows from offset.
	 */
	public List<TransactionHeader> getAllCashOutMultipleCO(Date from, Date to, String bankCode, String orgNumber, int offset, int limit) {
		// A null settlement status counts as unsettled. The is null test is needed because <> '1'
		// alone is unknown for null and would drop those rows.
		TypedQuery<TransactionHeader> query = em.createQuery("from TransactionHeader where status = 'APP'"
				+ " and dstOrgNumber is not null and (settlementStatus is null or settlementStatus <> '1')"
				+ " and transactionTimeStamp between :from and :to"
				+ (bankCode == null ? "" : " and dstBankCode = :bank")
				+ (orgNumber == null ? "" : " and dstOrgNumber = :org")
				+ " order by transactionTimeStamp, transactionHeaderId", TransactionHeader.class)
				.setParameter("from", FormatterUtil.discardTimeDetail(from))
				.setParameter("to", FormatterUtil.setOneMilisecondBeforeMidnight(to));
		// The codes arrive as text and are parsed with Long.valueOf; a non-numeric value throws
		// NumberFormatException here, after the query text is built.
		if (bankCode != null) {
			query.setParameter("bank", Long.valueOf(bankCode));
		}
		if (orgNumber != null) {
			query.setParameter("org", Long.valueOf(orgNumber));
		}
		return Paging.page(query, offset, limit);
	}

	/**
	 * merge copies the state onto a managed instance, which is inserted or updated at flush. The
	 * argument itself stays detached, so later edits to it are not saved.
	 */
	public void save(TransactionHeader transactionHeader) {
		em.merge(transactionHeader);
	}

	public List<TransactionHeader> getAllMerchantBillerCashoutDaily(Long organizationId, String accountType, String dstAccountNumber, Date from, Date to, int offset, int limit) {
		// The account clause is appended only when dstAccountNumber is given, and it is bound
		// under the same condition below.
		String account = dstAccountNumber == null ? "" : " and dstAccountNumber = :account";
		// accountType is compared with transactionTypeCode, and the organization id with
		// srcOrgNumber.
		TypedQuery<TransactionHeader> query = em.createQuery("from TransactionHeader where srcOrgNumber = :org"
				+ " and transactionTypeCode = :type and status = 'APP' and (settlementStatus is null or settlementStatus <> '1')"
				+ account + " and transactionTimeStamp between :from and :to"
				+ " order by transactionTimeStamp, transactionHeaderId", TransactionHeader.class)
				.setParameter("org", organizationId).setParameter("type", accountType)
				.setParameter("from", FormatterUtil.discardTimeDetail(from))
				.setParameter("to", FormatterUtil.setOneMilisecondBeforeMidnight(to));
		if (dstAccountNumber != null) {
			query.setParameter("account", dstAccountNumber);
		}
		return Paging.page(query, offset, limit);
	}

	public List<TransactionHeader> getAllTrxByTrxNumber(List<String> transactionNumbers, int offset, int limit) {
		// Matches any number in the list, in id order and paged.
		return Paging.page(em.createQuery("from TransactionHeader where transactionNumber in :numbers order by transactionHeaderId",
				TransactionHeader.class).setParameter("numbers", transactionNumbers), offset, limit);
	}
}
