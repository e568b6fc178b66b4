package draritor.va.core.service;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.service.exception.BusinessException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.transform.Transformers;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransactionLineService {

	@PersistenceContext
	private EntityManager em;

	public List<TransactionBean> findTransactionCoBean(Long organizationId, Long cobrandId, Long subOrgId, String transTypeCode, String from, String to, int offset, int limit) {
		// the transactions the CO sends or receives, each with the line of the CO's own account when it has one
		String account = em.find(Organization.class, organizationId).getAccountNumber();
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
		Query query = em.createQuery(jpql.append(" order by h.transactionTimeStamp, h.transactionHeaderId").toString())
				.setParameter("org", organizationId).setParameter("account", account)
				.setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to));
		if (cobrandId != null) {
			query.setParameter("cobrand", cobrandId);
		}
		if (subOrgId != null) {
			query.setParameter("subOrg", subOrgId);
		}
		if (transTypeCode != null) {
			query.setParameter("type", transTypeCode);
		}
		return beanPage(query, offset, limit, TransactionBean.class);
	}

	/** The rows of the query from offset, at most limit (-1: all), as beans filled by the column aliases. */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private <T> List<T> beanPage(Query query, int offset, int limit, Class<T> beanClass) {
		query.setFirstResult(offset);
		if (limit >= 0) {
			query.setMaxResults(limit);
		}
		query.unwrap(org.hibernate.query.Query.class).setResultTransformer(Transformers.aliasToBean(beanClass));
		return query.getResultList();
	}

	public List<TransactionLine> findByTransactionHeaderId(Long transactionHeaderId) {
		return em.createQuery("from TransactionLine where transactionHeader.transactionHeaderId = :id order by transactionLineId",
				TransactionLine.class).setParameter("id", transactionHeaderId).getResultList();
	}

	public List<TransactionLine> getCOTrxSumDetail(TransactionLine transactionLine, Organization organization, Date from, Date to, Long coSource, Long coDestination, Long cobrandId, Long subOrgId, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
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
		if (typed) {
			query.setParameter("type", transTypeCode);
		}
		return beanPage(query, offset, limit, TransactionLineFee.class);
	}

	public List<TransactionBean> findMerchantPointSummary(Long organizationId, Long cobrandId, String merchantName, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionBean> getMerchantPointSummaryDetail(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionHeader> reportMerchantPointSummaryDetail(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionBean> findTransactionMemberDetail(Long organizationId, Long organizationMemberId, Long subOrgId, String transTypeCode, String from, String to, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionLine> findMemberTrxDetail(TransactionLine transactionLine, Organization organization, Date from, Date to, Long coSource, Long coDestination, Long cobrandId, Long subOrgId, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public TransactionLine findOneByTransactionHeaderAnddrCr(Long transactionHeaderId, Integer drCr) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionBean> findTransactionBank(Long organizationId, Long organizationBankId, String transTypeCode, String from, String to, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}
}
