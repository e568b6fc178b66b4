package draritor.va.core.service;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.CryptoUtil;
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

	public void disbursementApproveFinance(Long disbursementPoolId, String transactionNumber, Long srcOrgNumber, String bin, User user) {
		throw new UnsupportedOperationException("TODO");
	}

	public void rejectDisbursementChecker(Long disbursementPoolId, String trxNumber) {
		throw new UnsupportedOperationException("TODO");
	}

	public void rejectDisbursementReleaser(Long disbursementPoolId, String trxNumber, Long organizationId) {
		throw new UnsupportedOperationException("TODO");
	}

	public void disbursementAgentChecker(Long disbursementPoolId, String transactionNumber, Long srcOrgNumber, String bin) {
		throw new UnsupportedOperationException("TODO");
	}

	/**
	 * Moves the summary's total, plus its fee when the banks differ, out of the source organization's
	 * balance and out of its bank account of the source account number, under one new settled
	 * transaction whose lines record each debit with the balance before and after.
	 */
	public void BalanceCashOutMultipleCO(SummaryCashOutMultipleCO summaryCashOut) {
		BigDecimal fee = Boolean.TRUE.equals(summaryCashOut.getIsDifferentBank()) ? summaryCashOut.getFee() : BigDecimal.ZERO;
		Organization organization = em.find(Organization.class, summaryCashOut.getSrcOrgId());
		OrganizationBank organizationBank = em.createQuery("from OrganizationBank where organization.organizationId = :org"
				+ " and bankAccountNumber = :account", OrganizationBank.class).setParameter("org", summaryCashOut.getSrcOrgId())
				.setParameter("account", summaryCashOut.getSrcAccNumber()).getSingleResult();
		OrganizationBalance organizationBalance = organization.getOrganizationBalance();

		TransactionHeader header = new TransactionHeader();
		header.setTransactionNumber("MCO" + System.currentTimeMillis() + summaryCashOut.getDestOrgId());
		header.setTransactionTypeCode("TRFMCO");
		header.setTransactionTimeStamp(new Date());
		header.setStatus("APP");
		header.setSettlementStatus("1");
		header.setDescription("Cash Out Multiple CO from " + summaryCashOut.getSrcOrgId() + " to " + summaryCashOut.getDestOrgId());
		header.setCurrency("IDR");
		header.setEnteredAmount(summaryCashOut.getTotalAmount());
		header.setFeeAmount(fee);
		header.setAccountedAmount(summaryCashOut.getTotalAmount().add(fee));
		header.setSrcOrgNumber(summaryCashOut.getSrcOrgId());
		header.setSrcAccountNumber(summaryCashOut.getSrcAccNumber());
		header.setSrcBankCode(organizationBank.getBank().getBankId());
		header.setDstOrgNumber(summaryCashOut.getDestOrgId());
		header.setDstOrgName(summaryCashOut.getDestAccName());
		header.setDstBankAccount(summaryCashOut.getDestAccNumber());
		header.setDstBankName(summaryCashOut.getDestBankName());
		header.setDstBankCode(summaryCashOut.getDestBankCode().isEmpty() ? null : Long.valueOf(summaryCashOut.getDestBankCode()));
		em.persist(header);

		BigDecimal bankBalance = debit(header, organizationBank.getBankAccountNumber(), organizationBank.getBalance(), summaryCashOut.getTotalAmount(),
				"Cash out to " + summaryCashOut.getDestAccNumber());
		BigDecimal orgBalance = new BigDecimal(CryptoUtil.decrypt(organizationBalance.getBalanceSummarySecurity()));
		orgBalance = debit(header, organization.getAccountNumber(), orgBalance, summaryCashOut.getTotalAmount(),
				"Cash out to " + summaryCashOut.getDestAccNumber());
		if (fee.signum() != 0) {
			bankBalance = debit(header, organizationBank.getBankAccountNumber(), bankBalance, fee, "Transfer fee");
			orgBalance = debit(header, organization.getAccountNumber(), orgBalance, fee, "Transfer fee");
		}
		organizationBank.setBalance(bankBalance);
		organizationBalance.setBalanceSummarySecurity(CryptoUtil.encrypt(orgBalance));
	}

	/** Records a debit line of the amount on the account and returns the balance after it. */
	private BigDecimal debit(TransactionHeader header, String accountNumber, BigDecimal before, BigDecimal amount, String description) {
		TransactionLine line = new TransactionLine();
		line.setTransactionHeader(header);
		line.setAccountNumber(accountNumber);
		line.setDescription(description);
		line.setTrxAmount(amount);
		line.setDrCr(1);
		line.setBalanceBeforeTrx(before);
		line.setBalanceAfterTrx(before.subtract(amount));
		line.setStatus("APP");
		em.persist(line);
		return line.getBalanceAfterTrx();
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
