package draritor.va.core.service;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;

import java.math.BigDecimal;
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

	public void BalanceCashOutMultipleCO(SummaryCashOutMultipleCO summaryCashOut) {
		throw new UnsupportedOperationException("TODO");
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

	public Boolean inquiryUploadTransaction(List<Map<String, Object>> uploadTrxMapList, Organization srcOrganization) {
		throw new UnsupportedOperationException("TODO");
	}

	public boolean deductUploadTransaction(List<TransactionHeader> trxList, OrganizationBalance srcOrgBalance, BigDecimal total) {
		throw new UnsupportedOperationException("TODO");
	}
}
