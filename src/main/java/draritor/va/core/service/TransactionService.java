package draritor.va.core.service;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.CryptoUtil;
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
			addLine(header, header.getSrcAccountNumber(), 1, amount, balance, balance.subtract(amount));
			addLine(header, header.getDstAccountNumber(), 2, amount, memberBalance, memberBalance.add(amount));
			balance = balance.subtract(amount);
			member.setBalanceSummary(memberBalance.add(amount));
			header.setStatus("APP");
		}
		orgBalance.setBalanceSummarySecurity(CryptoUtil.encrypt(balance));
		srcOrgBalance.setBalanceSummarySecurity(orgBalance.getBalanceSummarySecurity());
		return true;
	}

	private void addLine(TransactionHeader header, String accountNumber, int drCr, BigDecimal amount, BigDecimal before, BigDecimal after) {
		TransactionLine line = new TransactionLine();
		line.setTransactionHeader(header);
		line.setAccountNumber(accountNumber);
		line.setDescription(header.getDescription());
		line.setTrxAmount(amount);
		line.setDrCr(drCr);
		line.setBalanceBeforeTrx(before);
		line.setBalanceAfterTrx(after);
		line.setStatus("APP");
		em.persist(line);
	}
}
