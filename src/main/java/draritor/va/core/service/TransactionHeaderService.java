package draritor.va.core.service;

import draritor.va.core.entity.TransactionHeader;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransactionHeaderService {

	@PersistenceContext
	private EntityManager em;

	public TransactionHeader getTransactionHeaderByTrxNumber(String transactionNumber, Long srcOrgNumber) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionHeader> getAllCashOutMultipleCO(Date from, Date to, String bankCode, String orgNumber, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public void save(TransactionHeader transactionHeader) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionHeader> getAllMerchantBillerCashoutDaily(Long organizationId, String accountType, String dstAccountNumber, Date from, Date to, int offset, int limit) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<TransactionHeader> getAllTrxByTrxNumber(List<String> transactionNumbers, int offset, int limit) {
		return em.createQuery("from TransactionHeader where transactionNumber in :numbers order by transactionHeaderId",
				TransactionHeader.class).setParameter("numbers", transactionNumbers).setFirstResult(offset)
				.setMaxResults(limit < 0 ? Integer.MAX_VALUE : limit).getResultList();
	}
}
