package draritor.va.core.service;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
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
				bankLine(header, bank, taken.getTrxAmount(), 2, "Disbursement " + trxNumber + " released");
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

	/** Moves the amount out of (drCr 1) or into (drCr 2) the bank's balance, with its ledger line. */
	private void bankLine(TransactionHeader header, OrganizationBank bank, BigDecimal amount, int drCr, String description) {
		bank.setBalance(addLine(header, bank.getBankAccountNumber(), description, drCr, amount, bank.getBalance()));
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

		BigDecimal bankBalance = addLine(header, organizationBank.getBankAccountNumber(), "Cash out to " + summaryCashOut.getDestAccNumber(),
				1, summaryCashOut.getTotalAmount(), organizationBank.getBalance());
		BigDecimal orgBalance = new BigDecimal(CryptoUtil.decrypt(organizationBalance.getBalanceSummarySecurity()));
		orgBalance = addLine(header, organization.getAccountNumber(), "Cash out to " + summaryCashOut.getDestAccNumber(),
				1, summaryCashOut.getTotalAmount(), orgBalance);
		if (fee.signum() != 0) {
			bankBalance = addLine(header, organizationBank.getBankAccountNumber(), "Transfer fee", 1, fee, bankBalance);
			orgBalance = addLine(header, organization.getAccountNumber(), "Transfer fee", 1, fee, orgBalance);
		}
		organizationBank.setBalance(bankBalance);
		organizationBalance.setBalanceSummarySecurity(CryptoUtil.encrypt(orgBalance));
	}

	/**
	 * Pays a merchant's or biller's daily takings out of the CO's main bank account: the bank account
	 * gives amount and fee, the unit gives amount, and the CO's own balance bears the fee.
	 */
	public void balanceCashoutDaily(OrganizationBank organizationBank, OrganizationUnit organizationUnit, OrganizationBalance organizationBalance, BigDecimal amount, BigDecimal fee) {
		OrganizationBank bank = em.find(OrganizationBank.class, organizationBank.getOrganizationBankId());
		bank.setBalance(bank.getBalance().subtract(amount).subtract(fee));
		OrganizationUnit unit = em.find(OrganizationUnit.class, organizationUnit.getOrganizationUnitId());
		unit.setBalance(unit.getBalance().subtract(amount));
		OrganizationBalance balance = em.find(OrganizationBalance.class, organizationBalance.getOrganizationBalanceId());
		BigDecimal summary = new BigDecimal(CryptoUtil.decrypt(balance.getBalanceSummarySecurity()));
		balance.setBalanceSummarySecurity(CryptoUtil.encrypt(summary.subtract(fee)));
	}

	/**
	 * Records each checked upload row as a pending (PND) transfer from the organization to the
	 * member; false, and nothing recorded, when a destination member is not active or is deleted.
	 */
	public Boolean inquiryUploadTransaction(List<Map<String, Object>> uploadTrxMapList, Organization srcOrganization) {
		for (Map<String, Object> upload : uploadTrxMapList) {
			OrganizationMember member = em.find(OrganizationMember.class,
					((OrganizationMember) upload.get("dstOrgMember")).getOrganizationMemberId());
			if (!"ACT".equals(member.getStatus()) || "1".equals(member.getIsDelete())) {
				return false;
			}
		}
		for (Map<String, Object> upload : uploadTrxMapList) {
			OrganizationMember member = (OrganizationMember) upload.get("dstOrgMember");
			BigDecimal amount = new BigDecimal((String) upload.get("amount"));
			TransactionHeader trx = new TransactionHeader();
			trx.setTransactionNumber((String) upload.get("trxId"));
			trx.setTransactionTypeCode((String) upload.get("trxType"));
			trx.setTransactionTimeStamp(new Date());
			trx.setStatus("PND");
			trx.setDescription((String) upload.get("description"));
			trx.setCurrency((String) upload.get("currency"));
			trx.setEnteredAmount(amount);
			trx.setAccountedAmount(amount);
			trx.setFeeAmount(BigDecimal.ZERO);
			trx.setSrcId(srcOrganization.getOrganizationId());
			trx.setSrcType("ORGANIZATION");
			trx.setSrcOrgNumber(srcOrganization.getOrganizationId());
			trx.setSrcAccountNumber(srcOrganization.getAccountNumber());
			trx.setDstId(member.getOrganizationMemberId());
			trx.setDstType("MEMBER");
			trx.setDstOrgNumber(srcOrganization.getOrganizationId());
			trx.setDstOrgName(srcOrganization.getName());
			trx.setDstAccountNumber(member.getMember().getLoginId());
			trx.setDstAccountName(member.getMember().getName());
			em.persist(trx);
		}
		return true;
	}

	/**
	 * Pays the pending upload transfers: debits the organization's encrypted balance summary,
	 * credits each member's balance, writes a debit (1) and a credit (2) line with the balances
	 * before and after, and approves (APP) each transfer. The given balance gets the new summary
	 * too. False, and nothing changed, when the stored balance is below the total or a transfer is
	 * not pending.
	 */
	public boolean deductUploadTransaction(List<TransactionHeader> trxList, OrganizationBalance srcOrgBalance, BigDecimal total) {
		OrganizationBalance orgBalance = em.find(OrganizationBalance.class, srcOrgBalance.getOrganizationBalanceId());
		BigDecimal balance = new BigDecimal(CryptoUtil.decrypt(orgBalance.getBalanceSummarySecurity()));
		if (balance.compareTo(total) < 0) {
			return false;
		}
		for (TransactionHeader trx : trxList) {
			if (!"PND".equals(trx.getStatus())) {
				return false;
			}
		}
		for (TransactionHeader trx : trxList) {
			TransactionHeader header = em.find(TransactionHeader.class, trx.getTransactionHeaderId());
			OrganizationMember member = em.find(OrganizationMember.class, header.getDstId());
			BigDecimal amount = header.getEnteredAmount();
			BigDecimal memberBalance = member.getBalanceSummary() == null ? BigDecimal.ZERO : member.getBalanceSummary();
			addLine(header, header.getSrcAccountNumber(), header.getDescription(), 1, amount, balance);
			addLine(header, header.getDstAccountNumber(), header.getDescription(), 2, amount, memberBalance);
			balance = balance.subtract(amount);
			member.setBalanceSummary(memberBalance.add(amount));
			header.setStatus("APP");
		}
		orgBalance.setBalanceSummarySecurity(CryptoUtil.encrypt(balance));
		srcOrgBalance.setBalanceSummarySecurity(orgBalance.getBalanceSummarySecurity());
		return true;
	}

	/** Records a ledger line of the amount on the account (drCr 1 debit, 2 credit) and returns the balance after it. */
	private BigDecimal addLine(TransactionHeader header, String accountNumber, String description, int drCr, BigDecimal amount, BigDecimal before) {
		TransactionLine line = new TransactionLine();
		line.setTransactionHeader(header);
		line.setAccountNumber(accountNumber);
		line.setDescription(description);
		line.setTrxAmount(amount);
		line.setDrCr(drCr);
		line.setBalanceBeforeTrx(before);
		line.setBalanceAfterTrx(drCr == 1 ? before.subtract(amount) : before.add(amount));
		line.setStatus("APP");
		em.persist(line);
		return line.getBalanceAfterTrx();
	}
}
