package draritor.va.core.service;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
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
