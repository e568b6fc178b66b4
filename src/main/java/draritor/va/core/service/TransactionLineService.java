package draritor.va.core.service;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.service.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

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
		// Point totals per merchant of the organization: its transactions with points whose source is a
		// merchant unit's account, by merchant name (contains, any case), in name order; limit -1 gives
		// all rows from offset. Each bean holds the merchant's account number, name and point total.
		String name = merchantName == null ? "" : merchantName.trim().toLowerCase();
		TypedQuery<Object[]> query = em.createQuery("select th.srcAccountNumber, u.name, sum(th.point)"
				+ " from TransactionHeader th, Unit u where u.accountNumber = th.srcAccountNumber and u.unitType = 'MERCHANT'"
				+ " and th.srcOrgNumber = :org and th.point is not null and lower(u.name) like :name"
				+ " group by th.srcAccountNumber, u.name order by u.name, th.srcAccountNumber", Object[].class)
				.setParameter("org", organizationId).setParameter("name", "%" + name + "%").setFirstResult(offset);
		if (limit >= 0) {
			query.setMaxResults(limit);
		}
		List<TransactionBean> beans = new ArrayList<TransactionBean>();
		for (Object[] row : query.getResultList()) {
			TransactionBean bean = new TransactionBean();
			bean.setSrcAccountNumber((String) row[0]);
			bean.setAccountName((String) row[1]);
			bean.setPoint(((Number) row[2]).longValue());
			beans.add(bean);
		}
		return beans;
	}

	public List<TransactionBean> getMerchantPointSummaryDetail(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) throws BusinessException {
		// Beans of the merchant's point transactions: time, number, member (destination) account
		// number and name, points.
		List<TransactionBean> beans = new ArrayList<TransactionBean>();
		for (TransactionHeader header : merchantPointTransactions(merchantAccountNumber, from, to, transactionNumber, handphone, memberName, offset, limit)) {
			TransactionBean bean = new TransactionBean();
			bean.setTransactionTimeStamp(header.getTransactionTimeStamp());
			bean.setTransactionNumber(header.getTransactionNumber());
			bean.setDstAccountNumber(header.getDstAccountNumber());
			bean.setDstAccountName(header.getDstAccountName());
			bean.setPoint(header.getPoint());
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * The transactions with points whose source is the merchant account, newest first; each filter
	 * applies when given: time from / to (inclusive), and transaction number, member handphone
	 * (destination account number) and member name (destination account name), each contains, any
	 * case. Limit -1 gives all rows from offset.
	 */
	private List<TransactionHeader> merchantPointTransactions(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) {
		StringBuilder jpql = new StringBuilder("from TransactionHeader where srcAccountNumber = :account and point is not null");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("account", String.valueOf(merchantAccountNumber));
		if (from != null) {
			jpql.append(" and transactionTimeStamp >= :from");
			parameters.put("from", from);
		}
		if (to != null) {
			jpql.append(" and transactionTimeStamp <= :to");
			parameters.put("to", to);
		}
		addContains(jpql, parameters, "transactionNumber", transactionNumber);
		addContains(jpql, parameters, "dstAccountNumber", handphone);
		addContains(jpql, parameters, "dstAccountName", memberName);
		TypedQuery<TransactionHeader> query = em.createQuery(jpql + " order by transactionTimeStamp desc, transactionHeaderId desc",
				TransactionHeader.class).setFirstResult(offset);
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			query.setParameter(parameter.getKey(), parameter.getValue());
		}
		if (limit >= 0) {
			query.setMaxResults(limit);
		}
		return query.getResultList();
	}

	private static void addContains(StringBuilder jpql, Map<String, Object> parameters, String field, String value) {
		if (value != null && !value.trim().isEmpty()) {
			jpql.append(" and lower(").append(field).append(") like :").append(field);
			parameters.put(field, "%" + value.trim().toLowerCase() + "%");
		}
	}

	public List<TransactionHeader> reportMerchantPointSummaryDetail(Long merchantAccountNumber, Date from, Date to, String transactionNumber, String handphone, String memberName, int offset, int limit) {
		return merchantPointTransactions(merchantAccountNumber, from, to, transactionNumber, handphone, memberName, offset, limit);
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
