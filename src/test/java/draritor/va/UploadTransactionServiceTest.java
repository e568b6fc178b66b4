/*
 * Checks the two upload steps of TransactionService against rows seeded with jdbc into the test's
 * rolled-back transaction: the inquiry records pending transfers or nothing, and the deduction
 * pays them once from the organization's encrypted balance or changes nothing. The setup gives the
 * organization 1000.00 and two active members, one holding 5.00 and one with no balance yet.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The inquiry and the deduction of uploaded transfers. */
public class UploadTransactionServiceTest extends ServiceTest {
	@Autowired
	private TransactionService transactionService;
	@Autowired
	private TransactionHeaderService transactionHeaderService;
	@Autowired
	private OrganizationMemberService organizationMemberService;
	@PersistenceContext
	private EntityManager em;

	private Organization organization;

	@Before
	public void organizationWithMembers() {
		// The balance is stored as encrypted text, so later checks compare decrypted strings;
		// BigDecimal subtraction keeps the two decimals, giving "500.00" rather than "500".
		jdbc.update("INSERT INTO organization_balance VALUES (20100, ?)", CryptoUtil.encrypt("1000.00"));
		jdbc.update("INSERT INTO organization (organizationId, name, accountNumber, organization_balance_id)"
				+ " VALUES (20100, 'Upload CO', '8800020100', 20100)");
		jdbc.update("INSERT INTO member (memberId, loginId) VALUES (20100, 'ani'), (20101, 'budi')");
		jdbc.update("INSERT INTO organization_member (organizationMemberId, organization_id, member_id, balanceSummary, status)"
				+ " VALUES (20100, 20100, 20100, 5.00, 'ACT'), (20101, 20100, 20101, NULL, 'ACT')");
		// The jdbc rows are visible here because the EntityManager shares the test's transaction.
		organization = em.find(Organization.class, 20100L);
	}

	private Map<String, Object> upload(String trxId, String loginId, String amount) {
		Map<String, Object> map = new HashMap<>();
		// inquiryUploadTransaction reads the member id from this dstOrgMember entry to check its
		// status and delete flag.
		map.put("dstOrgMember", organizationMemberService.getOrganizationMemberByLoginIdAndOrganization(loginId, organization));
		map.put("amount", amount);
		map.put("trxId", trxId);
		map.put("trxType", "TRFSAL");
		map.put("description", "Salary");
		map.put("currency", "IDR");
		return map;
	}

	private List<TransactionHeader> transactions() {
		return transactionHeaderService.getAllTrxByTrxNumber(Arrays.asList("U_1", "U_2"), 0, -1);
	}

	@Test
	public void inquiryRecordsPendingTransfersThatTheDeductionPaysOnce() {
		assertTrue(transactionService.inquiryUploadTransaction(
				Arrays.asList(upload("U_1", "ani", "300.00"), upload("U_2", "budi", "200.00")), organization));
		List<TransactionHeader> pending = transactions();
		assertEquals(2, pending.size());
		assertEquals("PND", pending.get(1).getStatus());
		assertEquals("budi", pending.get(1).getDstAccountNumber());

		// A bare balance with only the id: the deduction loads the stored row itself and copies
		// the new encrypted summary back into this object, which the first check below reads.
		OrganizationBalance balance = new OrganizationBalance();
		balance.setOrganizationBalanceId(20100L);
		assertTrue(transactionService.deductUploadTransaction(pending, balance, new BigDecimal("500.00")));
		// Flushes the persisted lines and changed entities so the jdbc queries below see them.
		em.flush();
		assertEquals("500.00", CryptoUtil.decrypt(balance.getBalanceSummarySecurity()));
		assertEquals("500.00", CryptoUtil.decrypt(jdbc.queryForObject(
				"SELECT balanceSummarySecurity FROM organization_balance WHERE organizationBalanceId = 20100", String.class)));
		// The member with 5.00 ends at 305.00; the one with a null balance is counted from zero
		// and ends at 200.00.
		assertEquals(Arrays.asList(new BigDecimal("305.00"), new BigDecimal("200.00")), jdbc.queryForList(
				"SELECT balanceSummary FROM organization_member WHERE organization_id = 20100 ORDER BY member_id", BigDecimal.class));
		// Each transfer writes a debit on the organization then a credit on the member: 1000.00
		// minus 300.00 gives 700.00, then minus 200.00 gives 500.00.
		assertEquals(Arrays.asList("APP 1 8800020100 1000.00 700.00", "APP 2 ani 5.00 305.00",
				"APP 1 8800020100 700.00 500.00", "APP 2 budi 0.00 200.00"), jdbc.queryForList(
				"SELECT CONCAT_WS(' ', th.status, tl.drCr, tl.accountNumber, tl.balanceBeforeTrx, tl.balanceAfterTrx)"
						+ " FROM transaction_line tl JOIN transaction_header th ON th.transactionHeaderId = tl.transaction_header_id"
						+ " WHERE th.srcOrgNumber = 20100 ORDER BY tl.transactionLineId", String.class));

		// approved transfers are not paid again
		assertFalse(transactionService.deductUploadTransaction(transactions(), balance, new BigDecimal("500.00")));
	}

	@Test
	public void inquiryRefusesAnInactiveMemberAndDeductionABalanceBelowTheTotal() {
		jdbc.update("UPDATE organization_member SET status = 'INA' WHERE organizationMemberId = 20101");
		// Every member is checked before anything is persisted, so the inactive second member
		// leaves no record even for the first.
		assertFalse(transactionService.inquiryUploadTransaction(
				Arrays.asList(upload("U_1", "ani", "300.00"), upload("U_2", "budi", "200.00")), organization));
		assertTrue(transactions().isEmpty());

		assertTrue(transactionService.inquiryUploadTransaction(Arrays.asList(upload("U_1", "ani", "300.00")), organization));
		OrganizationBalance balance = new OrganizationBalance();
		balance.setOrganizationBalanceId(20100L);
		// 1000.01 exceeds the stored 1000.00 by one cent, so the deduction refuses before touching
		// any transfer, and the transfer stays pending.
		assertFalse(transactionService.deductUploadTransaction(transactions(), balance, new BigDecimal("1000.01")));
		assertEquals("PND", transactions().get(0).getStatus());
	}
}
