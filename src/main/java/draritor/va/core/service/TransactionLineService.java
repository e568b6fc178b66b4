/*
 * Reads transaction headers and their ledger lines for organizations (COs), members, merchants and
 * organization banks. Each query method builds a JPQL string with a fixed base condition and then
 * appends one clause for each optional filter that was given. It then binds exactly the parameters
 * those clauses name, because JPA rejects a bound name the query does not contain. Finished
 * queries go to Paging: Paging.page for entity results, and Paging.beans for aliased projections
 * read into TransactionBean or TransactionLineFee. Methods that take times as strings parse them
 * with Timestamp.valueOf, so a null or malformed string throws IllegalArgumentException before any
 * query runs.
 */
package draritor.va.core.service;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.service.exception.BusinessException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction through the class-level annotation, even though
 * the methods shown only read.
 */
@Service
@Transactional
public class TransactionLineService {

	/** The columns of a line and its header that the line beans show. */
	private static final String LINE_BEAN_COLUMNS = "select th.transactionHeaderId as transactionHeaderId,"
			+ " th.transactionNumber as transactionNumber, th.transactionTypeCode as transactionType,"
			+ " th.transactionTimeStamp as transactionTimeStamp, th.status as status, th.srcAccountNumber as srcAccountNumber,"
			+ " th.dstAccountNumber as dstAccountNumber, tl.trxAmount as accountedAmount, tl.balanceAfterTrx as balanceAfter,"
			+ " tl.drCr as drcr";
	/**
	 * The container injects this EntityManager, and its persistence context is bound to the
	 * current transaction.
	 */
	@PersistenceContext
	private EntityManager em;

	/**
	 * Passes null for trxBy, isRegistered and bankAccountNumber, which leaves those three filters
	 * off.
	 */
	public List<TransactionBean> findTransactionCoBean(Long organizationId, Long cobrandId, Long subOrgId, String transTypeCode, String from, String to, int offset, int limit) {
		return findTransactionCoBean(organizationId, cobrandId, subOrgId, transTypeCode, null, null, null, from, to, offset, limit);
	}

	/**
	 * As above, and when given: by the CO's own account (trxBy 1: the CO's account is source or
	 * destination) or by members (trxBy 0: it is neither; -1 is no filter), the member status
	 * (isRegistered) and the bank account a top-up comes from.
	 */
	public List<TransactionBean> findTransactionCoBean(Long organizationId, Long cobrandId, Long subOrgId, String transTypeCode, Integer trxBy, Integer isRegistered, String bankAccountNumber, String from, String to, int offset, int limit) {
		// the transactions the CO sends or receives, each with the line of the CO's own account when it has one
		String account = em.find(Organization.class, organizationId).getAccountNumber();
		// The left join keeps a header whose lines do not touch the CO's account, with null
		// balanceBefore, balanceAfter and drcr. The where clause requires the organization as
		// source or destination, so the orgId case always yields organizationId: the source when
		// it matches, otherwise the destination, which must then match.
		StringBuilder jpql = new StringBuilder("select h.transactionHeaderId as transactionHeaderId,"
				+ " h.transactionNumber as transactionNumber, h.transactionTypeCode as transactionType,"
				+ " h.transactionTimeStamp as transactionTimeStamp, h.status as status, h.description as thDescription,"
				+ " h.aggregator as thAggregator, h.paymentMethod as paymentMethod, h.accountedAmount as accountedAmount,"
				+ " h.feeAmount as feeAmount, l.balanceBeforeTrx as balanceBefore, l.balanceAfterTrx as balanceAfter,"
				+ " l.drCr as drcr, h.point as point,"
				+ " case when h.srcOrgNumber = :org then h.srcOrgNumber else h.dstOrgNumber end as orgId,"
				+ " h.cobrandId as cobrandId, h.subOrgId as subOrgId, h.srcAccountNumber as srcAccountNumber,"
				+ " h.srcAccountName as srcAccountName, h.dstAccountNumber as dstAccountNumber,"
				+ " h.dstAccountName as dstAccountName"
				+ " from TransactionHeader h left join TransactionLine l on l.transactionHeader = h and l.accountNumber = :account"
				+ " where (h.srcOrgNumber = :org or h.dstOrgNumber = :org) and h.transactionTimeStamp between :from and :to");
		if (cobrandId != null) {
			jpql.append(" and h.cobrandId = :cobrand");
		}
		if (subOrgId != null) {
			jpql.append(" and h.subOrgId = :subOrg");
		}
		if (transTypeCode != null) {
			jpql.append(" and h.transactionTypeCode = :type");
		}
		// The :account parameter is already bound for the join, so the trxBy clauses need no extra
		// setParameter.
		if (trxBy != null && trxBy == 1) {
			jpql.append(" and (h.srcAccountNumber = :account or h.dstAccountNumber = :account)");
		} else if (trxBy != null && trxBy == 0) {
			// Coalesce turns a null account number into an empty string before the comparison.
			// Without it, null <> :account is unknown and the row would drop out, so a header with
			// no source account would be lost from the member filter.
			jpql.append(" and coalesce(h.srcAccountNumber, '') <> :account and coalesce(h.dstAccountNumber, '') <> :account");
		}
		if (isRegistered != null) {
			jpql.append(" and h.isRegistered = :registered");
		}
		if (bankAccountNumber != null) {
			jpql.append(" and h.srcAccountNumber = :bank");
		}
		// The header id breaks ties between equal timestamps, which keeps the row order fixed from
		// one page request to the next.
		Query query = em.createQuery(jpql.append(" order by h.transactionTimeStamp, h.transactionHeaderId").toString())
				.setParameter("org", organizationId).setParameter("account", account)
				.setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to));
		// These bindings must mirror the clauses appended above, one for one. A name that is bound
		// but absent, or present but unbound, makes the query fail.
		if (cobrandId != null) {
			query.setParameter("cobrand", cobrandId);
		}
		if (subOrgId != null) {
			query.setParameter("subOrg", subOrgId);
		}
		if (transTypeCode != null) {
			query.setParameter("type", transTypeCode);
		}
		if (isRegistered != null) {
			query.setParameter("registered", isRegistered);
		}
		if (bankAccountNumber != null) {
			query.setParameter("bank", bankAccountNumber);
		}
		return Paging.beans(query, offset, limit, TransactionBean.class);
	}

	public List<TransactionLine> findByTransactionHeaderId(Long transactionHeaderId) {
		// Lines come back in id order, and the list is empty when the header has none.
		return em.createQuery("from TransactionLine where transactionHeader.transactionHeaderId = :id order by transactionLineId",
				TransactionLine.class).setParameter("id", transactionHeaderId).getResultList();
	}

	/**
	 * The lines of the organization's transactions between the two times that match the filled
	 * fields of the given line (account number, D/C, its header's type, and its header's source or
	 * destination account), and each given CO, cobrand and sub-organization.
	 */
	public List<TransactionLine> getCOTrxSumDetail(TransactionLine transactionLine, Organization organization, Date from, Date to, Long coSource, Long coDestination, Long cobrandId, Long subOrgId, int offset, int limit) throws BusinessException {
		TransactionHeader header = transactionLine.getTransactionHeader();
		// An inner join, so only lines that have a header are considered.
		StringBuilder jpql = new StringBuilder("select tl from TransactionLine tl join tl.transactionHeader th"
				+ " where (th.srcOrgNumber = :org or th.dstOrgNumber = :org) and th.transactionTimeStamp between :from and :to");
		// Parameters are collected in a map so that the clause names added by addEquals can be
		// bound in one loop at the end.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("org", organization.getOrganizationId());
		parameters.put("from", from);
		parameters.put("to", to);
		// When either account number is set, both are bound. The clause matches headers whose
		// source equals the given source or whose destination equals the given destination.
		if (header.getSrcAccountNumber() != null || header.getDstAccountNumber() != null) {
			jpql.append(" and (th.srcAccountNumber = :src or th.dstAccountNumber = :dst)");
			parameters.put("src", header.getSrcAccountNumber());
			parameters.put("dst", header.getDstAccountNumber());
		}
		addEquals(jpql, parameters, "tl.accountNumber", transactionLine.getAccountNumber());
		addEquals(jpql, parameters, "tl.drCr", transactionLine.getDrCr());
		addEquals(jpql, parameters, "th.transactionTypeCode", header.getTransactionTypeCode());
		addEquals(jpql, parameters, "th.srcOrgNumber", coSource);
		addEquals(jpql, parameters, "th.dstOrgNumber", coDestination);
		addEquals(jpql, parameters, "th.cobrandId", cobrandId);
		addEquals(jpql, parameters, "th.subOrgId", subOrgId);
		// The builder is turned into its text here. The order puts time first and line id second,
		// so lines of one header stay in posting order.
		Query query = em.createQuery(jpql + " order by th.transactionTimeStamp, tl.transactionLineId");
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			query.setParameter(parameter.getKey(), parameter.getValue());
		}
		return Paging.page(query, offset, limit);
	}

	/** Appends "and field = :pN" with the value as its parameter when the value is given. */
	private static void addEquals(StringBuilder jpql, Map<String, Object> parameters, String field, Object value) {
		if (value != null) {
			// The name comes from the current map size, so each call gets a fresh name. With org,
			// from and to already stored, the first value becomes p3 and the next p4. If src and
			// dst were added, the first value becomes p5 instead.
			String name = "p" + parameters.size();
			jpql.append(" and ").append(field).append(" = :").append(name);
			parameters.put(name, value);
		}
	}

	public List<TransactionLineFee> getTransactionsFee(Organization organization, Date from, Date to, int offset, int limit, String transTypeCode) {
		// the lines posted to the CO's own account by transactions that carry a fee; an empty type means every type
		boolean typed = transTypeCode != null && !transTypeCode.isEmpty();
		Query query = em.createQuery("select h.transactionHeaderId as transactionHeaderId,"
				+ " h.transactionNumber as transactionNumber, h.transactionTypeCode as transactionTypeCode,"
				+ " h.transactionTimeStamp as transactionTimeStamp, h.status as status, h.description as description,"
				+ " h.srcAccountNumber as srcAccountNumber, h.dstAccountNumber as dstAccountNumber,"
				+ " l.accountNumber as accountNumber, h.feeAmount as feeAmount, l.drCr as drCr,"
				+ " l.balanceAfterTrx as balanceAfterTrx"
				+ " from TransactionLine l join l.transactionHeader h"
				+ " where l.accountNumber = :account and h.feeAmount > 0 and h.transactionTimeStamp between :from and :to"
				+ (typed ? " and h.transactionTypeCode = :type" : "")
				+ " order by h.transactionTimeStamp, l.transactionLineId")
				.setParameter("account", organization.getAccountNumber()).setParameter("from", from).setParameter("to", to);
		// The type is bound only when the clause was appended, matching the typed check used to
		// build the query string.
		if (typed) {
			query.setParameter("type", transTypeCode);
		}
		return Paging.beans(query, offset, limit, TransactionLineFee.class);
	}

	public List<TransactionBean> findMerchantPointSummary(Long organizationId, Long cobrandId, String merchantName, int offset, int limit) {
		// Point totals per merchant of the organization: its transactions with points whose source is a
		// merchant unit's account, by merchant name (contains, any case), in name order; limit -1 gives
		// all rows from offset. Each bean holds the merchant's account number, name and point total.
		String name = merchantName == null ? "" : merchantName.trim().toLowerCase();
		// Units are joined through the comma-separated from list and the where equality. Grouping
		// by account and name gives one row per merchant unit with the sum of its points, and the
		// account number orders units that share a name.
		Query query = em.createQuery("select th.srcAccountNumber as srcAccountNumber, u.name as accountName, sum(th.point) as point"
				+ " from TransactionHeader th, Unit u where u.accountNumber = th.srcAccountNumber and u.unitType = 'MERCHANT'"
				+ " and th.srcOrgNumber = :org and th.point is not null and lower(u.name) like :name"
				+ " group by th.srcAccountNumber, u.name order by u.name, th.srcAccountNumber")
				.setParameter("org", organizationId).setParameter("name", "%" + name + "%");
		return Paging.beans(query, offset, limit, TransactionBean.class);
	}

	public List<TransactionBean> getMerchantPointSummaryDetail(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) throws BusinessException {
		// Beans of the merchant's point transactions: time, number, member (destination) account
		// number and name, points.
		return Paging.beans(merchantPointQuery("select th.transactionTimeStamp as transactionTimeStamp, th.transactionNumber as transactionNumber,"
				+ " th.dstAccountNumber as dstAccountNumber, th.dstAccountName as dstAccountName, th.point as point",
				merchantAccountNumber, from, to, transactionNumber, handphone, memberName), offset, limit, TransactionBean.class);
	}

	/**
	 * The transactions with points whose source is the merchant account, newest first; each filter
	 * applies when given: time from / to (inclusive), and transaction number, member handphone
	 * (destination account number) and member name (destination account name), each contains, any
	 * case.
	 */
	private Query merchantPointQuery(String select, Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName) {
		// The caller supplies the select part, so the detail beans and the entity report share the
		// same filters and order.
		StringBuilder jpql = new StringBuilder(select + " from TransactionHeader th where th.srcAccountNumber = :account and th.point is not null");
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The merchant account is a Long but is compared with the string column, so it is
		// converted first; for example 62812 becomes "62812".
		parameters.put("account", String.valueOf(merchantAccountNumber));
		// Each time bound applies only when given. Both bounds are inclusive, and a missing bound
		// leaves that side open.
		if (from != null) {
			jpql.append(" and th.transactionTimeStamp >= :from");
			parameters.put("from", from);
		}
		if (to != null) {
			jpql.append(" and th.transactionTimeStamp <= :to");
			parameters.put("to", to);
		}
		addContains(jpql, parameters, "transactionNumber", transactionNumber);
		addContains(jpql, parameters, "dstAccountNumber", handphone);
		addContains(jpql, parameters, "dstAccountName", memberName);
		// Newest first, with the header id descending as the tie-break for equal times.
		Query query = em.createQuery(jpql + " order by th.transactionTimeStamp desc, th.transactionHeaderId desc");
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			query.setParameter(parameter.getKey(), parameter.getValue());
		}
		return query;
	}

	private static void addContains(StringBuilder jpql, Map<String, Object> parameters, String field, String value) {
		// A null or blank value adds no clause. Otherwise the value is trimmed, lowercased and
		// wrapped, so " AbC " becomes "%abc%".
		if (value != null && !value.trim().isEmpty()) {
			// The parameter is named after the field, and the three fields passed in are distinct
			// from account, from and to, so names never clash.
			jpql.append(" and lower(th.").append(field).append(") like :").append(field);
			parameters.put(field, "%" + value.trim().toLowerCase() + "%");
		}
	}

	/**
	 * Uses the same filters and order as getMerchantPointSummaryDetail but returns whole header
	 * entities, not beans.
	 */
	public List<TransactionHeader> reportMerchantPointSummaryDetail(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) {
		return Paging.page(merchantPointQuery("select th", merchantAccountNumber, from, to, transactionNumber, handphone, memberName), offset, limit);
	}

	public List<TransactionBean> findTransactionMemberDetail(Long organizationId, Long organizationMemberId, Long subOrgId, String transTypeCode, Integer drCr, String from, String to, int offset, int limit) {
		// A line counts as the member's when its account number equals the member's login id. The
		// member id must also belong to the organization; otherwise no rows match.
		String hql = LINE_BEAN_COLUMNS + " from TransactionLine tl join tl.transactionHeader th, OrganizationMember om"
				+ " where om.organizationMemberId = :member and om.organization.organizationId = :org"
				+ " and tl.accountNumber = om.member.loginId and th.transactionTimeStamp between :from and :to";
		if (transTypeCode != null) {
			hql += " and th.transactionTypeCode = :type";
		}
		if (drCr != null) {
			hql += " and tl.drCr = :drCr";
		}
		if (subOrgId != null) {
			hql += " and th.subOrgId = :subOrg";
		}
		// The time and line-id order keeps the lines of one header in posting order across pages.
		Query query = em.createQuery(hql + " order by th.transactionTimeStamp, tl.transactionLineId")
				.setParameter("member", organizationMemberId).setParameter("org", organizationId)
				.setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to));
		if (transTypeCode != null) {
			query.setParameter("type", transTypeCode);
		}
		if (drCr != null) {
			query.setParameter("drCr", drCr);
		}
		if (subOrgId != null) {
			query.setParameter("subOrg", subOrgId);
		}
		return Paging.beans(query, offset, limit, TransactionBean.class);
	}

	public List<TransactionLine> findMemberTrxDetail(TransactionLine transactionLine, Organization organization, Date from, Date to, Long coSource, Long coDestination, Long cobrandId, Long subOrgId, int offset, int limit) throws BusinessException {
		TransactionHeader header = transactionLine.getTransactionHeader();
		// The subquery keeps the account only if it is the login id of some member of the
		// organization, so any other account yields an empty list.
		String jpql = "select tl from TransactionLine tl join tl.transactionHeader th where tl.accountNumber = :account"
				+ " and tl.accountNumber in (select om.member.loginId from OrganizationMember om"
				+ " where om.organization.organizationId = :org) and th.transactionTimeStamp between :from and :to";
		// Each optional clause here depends on whether the given line or a CO id is set, and the
		// bindings below repeat the same checks in the same order.
		if (header.getTransactionTypeCode() != null) {
			jpql += " and th.transactionTypeCode = :type";
		}
		if (transactionLine.getDrCr() != null) {
			jpql += " and tl.drCr = :drCr";
		}
		if (coSource != null) {
			jpql += " and th.srcOrgNumber = :coSource";
		}
		if (coDestination != null) {
			jpql += " and th.dstOrgNumber = :coDestination";
		}
		TypedQuery<TransactionLine> query = em.createQuery(jpql + " order by th.transactionTimeStamp, tl.transactionLineId",
				TransactionLine.class).setParameter("account", transactionLine.getAccountNumber())
				.setParameter("org", organization.getOrganizationId()).setParameter("from", from).setParameter("to", to);
		if (header.getTransactionTypeCode() != null) {
			query.setParameter("type", header.getTransactionTypeCode());
		}
		if (transactionLine.getDrCr() != null) {
			query.setParameter("drCr", transactionLine.getDrCr());
		}
		if (coSource != null) {
			query.setParameter("coSource", coSource);
		}
		if (coDestination != null) {
			query.setParameter("coDestination", coDestination);
		}
		// Returns TransactionLine entities through Paging.page rather than beans.
		return Paging.page(query, offset, limit);
	}

	public TransactionLine findOneByTransactionHeaderAnddrCr(Long transactionHeaderId, Integer drCr) {
		// The stream's findFirst gives null when no line matches, where getSingleResult would
		// throw. The query has no order by, so when several lines share the header and drCr, the
		// database decides which one comes first.
		return em.createQuery("from TransactionLine where transactionHeader.transactionHeaderId = :id and drCr = :drCr",
				TransactionLine.class).setParameter("id", transactionHeaderId).setParameter("drCr", drCr)
				.getResultStream().findFirst().orElse(null);
	}

	/** The lines on the organization bank's account (the ledger view's rows), of the type when given, between the two times. */
	public List<TransactionBean> findTransactionBank(Long organizationId, Long organizationBankId, String transTypeCode, String from, String to, int offset, int limit) throws BusinessException {
		// The bank must belong to the organization, and lines are matched by the bank's account
		// number rather than by a key.
		String hql = LINE_BEAN_COLUMNS + " from TransactionLine tl join tl.transactionHeader th, OrganizationBank ob"
				+ " where ob.organizationBankId = :bank and ob.organization.organizationId = :org"
				+ " and tl.accountNumber = ob.bankAccountNumber and th.transactionTimeStamp between :from and :to";
		if (transTypeCode != null) {
			hql += " and th.transactionTypeCode = :type";
		}
		// Timestamp.valueOf parses the from and to strings here, and times at either bound are
		// included by the between clause.
		Query query = em.createQuery(hql + " order by th.transactionTimeStamp, tl.transactionLineId")
				.setParameter("bank", organizationBankId).setParameter("org", organizationId)
				.setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to));
		if (transTypeCode != null) {
			query.setParameter("type", transTypeCode);
		}
		return Paging.beans(query, offset, limit, TransactionBean.class);
	}
}
