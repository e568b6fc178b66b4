/*
 * Reads settlement data: settlement headers as beans within a time window, the lines of one
 * header, lines filtered by date and an optional header or by merchant VA, and the transaction
 * headers tied to a line. Paged methods hand their query to Paging, and methods taking the window
 * as strings parse it with Timestamp.valueOf.
 */
package draritor.va.core.service;

import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.service.exception.BusinessException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SettlementLineService {

	@PersistenceContext
	private EntityManager em;

	public List<SettlementTransactionHeaderBean> findSettlementTransactionCo(String from, String to, int offset, int limit) {
		// The constructor expression builds each bean directly from the eight selected values, in
		// this order. Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with optional fractions, and a
		// null or differently shaped string throws IllegalArgumentException before the query runs.
		TypedQuery<SettlementTransactionHeaderBean> query = em.createQuery("select new draritor.va.core.bean.SettlementTransactionHeaderBean("
				+ "h.settlementTransactionHeaderId, h.createdDate, h.fileName, h.bizLink, h.status, h.statReason, h.totalCount, h.totalAmount)"
				+ " from SettlementTransactionHeader h where h.createdDate between :from and :to"
				+ " order by h.createdDate, h.settlementTransactionHeaderId", SettlementTransactionHeaderBean.class)
				.setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to));
		return Paging.page(query, offset, limit);
	}

	public List<SettlementTransactionLine> findBySettlementLinesByHeaderId(Long settlementTransactionHeaderId) {
		// Returns all lines of the header in id order, unpaged.
		return em.createQuery("from SettlementTransactionLine where transactionHeader.settlementTransactionHeaderId = :header"
				+ " order by settlementTransactionLineId", SettlementTransactionLine.class)
				.setParameter("header", settlementTransactionHeaderId).getResultList();
	}

	public List<SettlementTransactionLine> getCOStxSumDetail(SettlementTransactionLine settlementLine, Date from, Date to, int offset, int limit) throws BusinessException {
		// Missing bounds are refused with a BusinessException before any query is built.
		if (from == null || to == null) {
			throw new BusinessException("The date range is required");
		}
		// A criterion whose header carries an id limits the lines to that header; an empty header gives every header's lines.
		Long header = settlementLine.getTransactionHeader() == null ? null : settlementLine.getTransactionHeader().getSettlementTransactionHeaderId();
		// Here the dates are bound as given, with no widening to whole days.
		TypedQuery<SettlementTransactionLine> query = em.createQuery("from SettlementTransactionLine where createdDate between :from and :to"
				+ (header == null ? "" : " and transactionHeader.settlementTransactionHeaderId = :header")
				+ " order by createdDate, settlementTransactionLineId", SettlementTransactionLine.class)
				.setParameter("from", from).setParameter("to", to);
		// The header is bound only when its clause was appended; the two checks must match.
		if (header != null) {
			query.setParameter("header", header);
		}
		return Paging.page(query, offset, limit);
	}

	public List<SettlementTransactionLine> findAccountSettlementByMemberVA(String memberVA, String from, String to, int offset, int limit) {
		// Matches one merchant VA's lines within the parsed window, in date and id order.
		return Paging.page(em.createQuery("from SettlementTransactionLine where merchantVA = :va and createdDate between :from and :to"
				+ " order by createdDate, settlementTransactionLineId", SettlementTransactionLine.class)
				.setParameter("va", memberVA).setParameter("from", Timestamp.valueOf(from)).setParameter("to", Timestamp.valueOf(to)),
				offset, limit);
	}

	public List<TransactionHeader> findTransactionHeaderBySettlementLineId(Long settlementTransactionLineId, int offset, int limit) {
		// A native SQL query with the positional parameter ?1. Its table and column names are
		// database names, and rows are mapped to TransactionHeader entities.
		Query query = em.createNativeQuery("SELECT * FROM transaction_header WHERE settlement_transaction_line_id = ?1"
				+ " ORDER BY transactionTimeStamp, transactionHeaderId", TransactionHeader.class)
				.setParameter(1, settlementTransactionLineId);
		return Paging.page(query, offset, limit);
	}
}
