package draritor.va.core.service;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransactionService {

	@PersistenceContext
	private EntityManager em;

	/** The finance step: the transaction succeeds and the request is done, by the user. */
	public void disbursementApproveFinance(Long disbursementPoolId, String transactionNumber, Long srcOrgNumber, String bin, User user) {
		disbursementHeader(transactionNumber, srcOrgNumber).setStatus("SUCCESS");
		DisbursementPool pool = em.find(DisbursementPool.class, disbursementPoolId);
		pool.setStep("DONE");
		pool.setStatus("SUCCESS");
		pool.setStepBy(user.getLoginId());
		pool.setFlag(true);
		pool.setLastUpdateDate(new Date());
	}

	private TransactionHeader disbursementHeader(String transactionNumber, Long srcOrgNumber) {
		return em.createQuery("from TransactionHeader where transactionNumber = :number and srcOrgNumber = :org",
				TransactionHeader.class).setParameter("number", transactionNumber).setParameter("org", srcOrgNumber)
				.getSingleResult();
	}

	/** A reject before any bank was allocated: the transaction fails and the request is closed. */
	public void rejectDisbursementChecker(Long disbursementPoolId, String trxNumber) {
		DisbursementPool pool = closeDisbursement(disbursementPoolId);
		pool.setStatus("REJECTED BY MAKER");
		disbursementHeader(trxNumber, pool.getOrganization()).setStatus("FAILED");
	}

	private DisbursementPool closeDisbursement(Long disbursementPoolId) {
		DisbursementPool pool = em.find(DisbursementPool.class, disbursementPoolId);
		pool.setStep("REJECT");
		pool.setFlag(true);
		pool.setLastUpdateDate(new Date());
		return pool;
	}

	/**
	 * A reject after the allocation: each amount the allocation took from a bank of the organization
	 * goes back to it, the transaction fails and the request is closed.
	 */
	public void rejectDisbursementReleaser(Long disbursementPoolId, String trxNumber, Long organizationId) {
		closeDisbursement(disbursementPoolId);
		TransactionHeader header = disbursementHeader(trxNumber, organizationId);
		header.setStatus("FAILED");
		for (OrganizationBank bank : em.createQuery("from OrganizationBank where organization.organizationId = :org",
				OrganizationBank.class).setParameter("org", organizationId).getResultList()) {
			for (TransactionLine taken : em.createQuery("from TransactionLine where transactionHeader = :header"
					+ " and accountNumber = :account and drCr = 1", TransactionLine.class).setParameter("header", header)
					.setParameter("account", bank.getBankAccountNumber()).getResultList()) {
				bankLine(header, bank, taken.getTrxAmount(), 0, "Disbursement " + trxNumber + " released");
			}
		}
	}

	/** The allocation: the request's amount is taken from the organization's bank with the bin. */
	public void disbursementAgentChecker(Long disbursementPoolId, String transactionNumber, Long srcOrgNumber, String bin) {
		DisbursementPool pool = em.find(DisbursementPool.class, disbursementPoolId);
		OrganizationBank bank = em.createQuery("from OrganizationBank where organization.organizationId = :org and bin = :bin",
				OrganizationBank.class).setParameter("org", srcOrgNumber).setParameter("bin", bin).getSingleResult();
		bankLine(disbursementHeader(transactionNumber, srcOrgNumber), bank, pool.getAmount(), 1,
				"Disbursement " + transactionNumber + " to " + pool.getDestinationBankAccount());
	}

	/** Moves the amount out of (drCr 1) or into (drCr 0) the bank's balance, with its ledger line. */
	private void bankLine(TransactionHeader header, OrganizationBank bank, BigDecimal amount, int drCr, String description) {
		TransactionLine line = new TransactionLine();
		line.setTransactionHeader(header);
		line.setAccountNumber(bank.getBankAccountNumber());
		line.setDescription(description);
		line.setTrxAmount(amount);
		line.setDrCr(drCr);
		line.setBalanceBeforeTrx(bank.getBalance());
		bank.setBalance(drCr == 1 ? bank.getBalance().subtract(amount) : bank.getBalance().add(amount));
		line.setBalanceAfterTrx(bank.getBalance());
		line.setStatus("SUCCESS");
		em.persist(line);
	}

	public void BalanceCashOutMultipleCO(SummaryCashOutMultipleCO summaryCashOut) {
		throw new UnsupportedOperationException("TODO");
	}

	public void balanceCashoutDaily(OrganizationBank organizationBank, OrganizationUnit organizationUnit, OrganizationBalance organizationBalance, BigDecimal amount, BigDecimal fee) {
		throw new UnsupportedOperationException("TODO");
	}

	public Boolean inquiryUploadTransaction(List<Map<String, Object>> uploadTrxMapList, Organization srcOrganization) {
		throw new UnsupportedOperationException("TODO");
	}

	public boolean deductUploadTransaction(List<TransactionHeader> trxList, OrganizationBalance srcOrgBalance, BigDecimal total) {
		throw new UnsupportedOperationException("TODO");
	}
}
