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

	/** The transaction with the number whose source is the organization, or null. */
	public TransactionHeader getTransactionHeaderByTrxNumber(String transactionNumber, Long srcOrgNumber) {
		return em.createQuery("from TransactionHeader where transactionNumber = :number and srcOrgNumber = :org",
				TransactionHeader.class).setParameter("number", transactionNumber).setParameter("org", srcOrgNumber)
				.getResultStream().findFirst().orElse(null);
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
		throw new UnsupportedOperationException("TODO");
	}
}
