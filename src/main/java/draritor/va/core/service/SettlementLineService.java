package draritor.va.core.service;

import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SettlementLineService {

	@PersistenceContext
	private EntityManager em;

	public List<SettlementTransactionHeaderBean> findSettlementTransactionCo(String from, String to, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<SettlementTransactionLine> findBySettlementLinesByHeaderId(Long settlementTransactionHeaderId) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<SettlementTransactionLine> getCOStxSumDetail(SettlementTransactionLine settlementLine, Date from, Date to, int offset, int limit) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public List<SettlementTransactionLine> findAccountSettlementByMemberVA(String memberVA, String from, String to, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionHeader> findTransactionHeaderBySettlementLineId(Long settlementTransactionLineId, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}
}
