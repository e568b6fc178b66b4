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
import javax.persistence.TypedQuery;

import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransactionLineService {

	@PersistenceContext
	private EntityManager em;

	public List<TransactionBean> findTransactionCoBean(Long organizationId, Long cobrandId, Long subOrgId, String transTypeCode, String from, String to, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionLine> findByTransactionHeaderId(Long transactionHeaderId) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionLine> getCOTrxSumDetail(TransactionLine transactionLine, Organization organization, Date from, Date to, Long coSource, Long coDestination, Long cobrandId, Long subOrgId, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionLineFee> getTransactionsFee(Organization organization, Date from, Date to, int offset, int limit, String transTypeCode) {
		throw new UnsupportedOperationException("TODO");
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

	public List<TransactionBean> findTransactionMemberDetail(Long organizationId, Long organizationMemberId, Long subOrgId, String transTypeCode, Integer drCr, String from, String to, int offset, int limit) {
		String hql = "select th.transactionHeaderId as transactionHeaderId, th.transactionNumber as transactionNumber,"
				+ " th.transactionTypeCode as transactionType, th.transactionTimeStamp as transactionTimeStamp,"
				+ " th.status as status, th.srcAccountNumber as srcAccountNumber, th.dstAccountNumber as dstAccountNumber,"
				+ " tl.trxAmount as accountedAmount, tl.balanceAfterTrx as balanceAfter, tl.drCr as drcr"
				+ " from TransactionLine tl join tl.transactionHeader th, OrganizationMember om"
				+ " where om.organizationMemberId = :member and om.organization.organizationId = :org"
				+ " and tl.accountNumber = om.member.loginId and th.transactionTimeStamp between :from and :to";
		if (transTypeCode != null) {
			hql += " and th.transactionTypeCode = :type";
		}
		if (drCr != null) {
			hql += " and tl.drCr = :drCr";
		}
		Query query = em.createQuery(hql + " order by th.transactionTimeStamp, tl.transactionLineId")
				.setParameter("member", organizationMemberId).setParameter("org", organizationId)
				.setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to)).setFirstResult(offset);
		if (transTypeCode != null) {
			query.setParameter("type", transTypeCode);
		}
		if (drCr != null) {
			query.setParameter("drCr", drCr);
		}
		if (limit >= 0) {
			query.setMaxResults(limit);
		}
		return query.unwrap(org.hibernate.query.Query.class).setResultTransformer(Transformers.aliasToBean(TransactionBean.class))
				.getResultList();
	}

	public List<TransactionLine> findMemberTrxDetail(TransactionLine transactionLine, Organization organization, Date from, Date to, Long coSource, Long coDestination, Long cobrandId, Long subOrgId, int offset, int limit) throws BusinessException {
		TransactionHeader header = transactionLine.getTransactionHeader();
		String jpql = "select tl from TransactionLine tl join tl.transactionHeader th where tl.accountNumber = :account"
				+ " and tl.accountNumber in (select om.member.loginId from OrganizationMember om"
				+ " where om.organization.organizationId = :org) and th.transactionTimeStamp between :from and :to";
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
				.setParameter("org", organization.getOrganizationId()).setParameter("from", from).setParameter("to", to)
				.setFirstResult(offset);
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
		if (limit >= 0) {
			query.setMaxResults(limit);
		}
		return query.getResultList();
	}

	public TransactionLine findOneByTransactionHeaderAnddrCr(Long transactionHeaderId, Integer drCr) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionBean> findTransactionBank(Long organizationId, Long organizationBankId, String transTypeCode, String from, String to, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}
}
