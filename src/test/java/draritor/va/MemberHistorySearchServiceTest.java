/*
 * Calls the member screens' services directly on three members in two organizations: VA1 and VA2
 * of 15000, and VA3 of 15001. Each test seeds rows just inside and just outside a three-day
 * period, and rows of both organizations, then checks counts, order and paging. The 0, -1 pair
 * returns every row, and the other pairs pick a first row and a size.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.entity.AccountChange;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.service.AccountChangeService;
import draritor.va.core.service.BalanceRecordSummaryService;
import draritor.va.core.service.FeedbackService;
import draritor.va.core.service.TransactionLineService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The date, organization, member, type and debit/credit filters of the member screens' searches. */
public class MemberHistorySearchServiceTest extends ServiceTest {
	private static final Date FROM = Timestamp.valueOf("2030-01-10 00:00:00");
	/**
	 * TO ends one millisecond before the following day, so rows at its midnight fall outside.
	 */
	private static final Date TO = Timestamp.valueOf("2030-01-12 23:59:59.999");
	@Autowired
	private AccountChangeService accountChangeService;
	@Autowired
	private FeedbackService feedbackService;
	@Autowired
	private BalanceRecordSummaryService balanceRecordSummaryService;
	@Autowired
	private TransactionLineService transactionLineService;
	/**
	 * Only its id is set, in addMembers, and it is passed to each service as the organization
	 * filter.
	 */
	private Organization organization = new Organization();

	@Before
	public void addMembers() {
		organization.setOrganizationId(15000L);
		jdbc.update("INSERT INTO organization (organizationId, organizationCode, name) VALUES"
				+ " (15000, 'ORG5', 'Member CO'), (15001, 'OTH5', 'Other CO')");
		jdbc.update("INSERT INTO member (memberId, loginId, name) VALUES (15000, 'VA1', 'One'), (15001, 'VA2', 'Two'),"
				+ " (15002, 'VA3', 'Other')");
		// VA3 belongs to 15001, so its rows are the other organization's data that every search
		// must skip.
		jdbc.update("INSERT INTO organization_member (organizationMemberId, organization_id, member_id) VALUES"
				+ " (15000, 15000, 15000), (15001, 15000, 15001), (15002, 15001, 15002)");
	}

	@Test
	public void accountChangesAndFeedbacksOfTheOrganizationsMembersInThePeriod() throws Exception {
		jdbc.update("INSERT INTO account_change (accountChangeId, loginId, account, newAccount, createdDate) VALUES"
				+ " (15000, 'VA1', '0811', '0821', '2030-01-10 08:00:00'), (15001, 'VA2', '0812', '0822', '2030-01-12 23:00:00'),"
				+ " (15002, 'VA1', '0821', '0831', '2030-01-13 00:00:00'), (15003, 'VA3', '0813', '0823', '2030-01-11 00:00:00')");
		// VA1's change on the day after the period and VA3's change drop out. VA2's change, late
		// on the last day, comes second after VA1's on the first day.
		List<AccountChange> changes = accountChangeService.getAccountChanges(organization, FROM, TO, 0, -1, null);
		assertEquals(2, changes.size());
		assertEquals("0822", changes.get(1).getNewAccount());
		// The last argument filters by login id, and first 1 with max 1 picks the second change.
		assertEquals(1, accountChangeService.getAccountChanges(organization, FROM, TO, 0, -1, "VA2").size());
		assertEquals("VA2", accountChangeService.getAccountChanges(organization, FROM, TO, 1, 1, null).get(0).getLoginId());

		// createdBy holds a member id. 15002 is the other organization's member, and feedback
		// 15002 lands one second before the period.
		jdbc.update("INSERT INTO feedback (feedbackId, createdBy, createdDate, rating) VALUES (15000, 15000, '2030-01-10 08:00:00', 5),"
				+ " (15001, 15001, '2030-01-11 08:00:00', 4), (15002, 15000, '2030-01-09 23:59:59', 3),"
				+ " (15003, 15002, '2030-01-11 08:00:00', 2)");
		assertEquals(2, feedbackService.getFeedbacks(organization, FROM, TO, 0, -1, null).size());
		// Member id 15001 leaves its single rating of 4. First row 1 with up to 5 rows leaves one
		// of the two.
		assertEquals(4, feedbackService.getFeedbacks(organization, FROM, TO, 0, -1, 15001L).get(0).getRating().intValue());
		assertEquals(1, feedbackService.getFeedbacks(organization, FROM, TO, 1, 5, null).size());
	}

	@Test
	public void balanceRecordsOfTheOrganizationInThePeriod() throws Exception {
		jdbc.update("INSERT INTO balance_record_summary (balanceRecordSummaryId, organization_id, createdDate, poolBalance) VALUES"
				+ " (15000, 15000, '2030-01-10 01:00:00', 10), (15001, 15000, '2030-01-11 01:00:00', 11),"
				+ " (15002, 15000, '2030-01-13 01:00:00', 13), (15003, 15001, '2030-01-11 01:00:00', 99)");
		// Records on the first and second days count. The day-after record and 15001's record do
		// not.
		assertEquals(2, balanceRecordSummaryService.countBalanceRecordSummaries(organization, FROM, TO));
		// Skipping one row leaves the second day's balance. The expected value carries two
		// decimals because BigDecimal.equals compares scale.
		assertEquals(new BigDecimal("11.00"),
				balanceRecordSummaryService.getBalanceRecordSummaries(organization, FROM, TO, 1, 10).get(0).getPoolBalance());
	}

	@Test
	public void memberHistoryFiltersByMemberTypeDebitCreditAndPeriod() throws Exception {
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp,"
				+ " status, srcAccountNumber, dstAccountNumber, subOrgId) VALUES (15000, 'T1', 'TOPUP', '2030-01-10 09:00:00', 'APP', 'BANK', 'VA1', NULL),"
				+ " (15001, 'T2', 'MRCPAY', '2030-01-11 09:00:00', 'APP', 'VA1', 'VA2', 7),"
				+ " (15002, 'T3', 'TOPUP', '2030-01-13 09:00:00', 'APP', 'BANK', 'VA1', NULL)");
		jdbc.update("INSERT INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr, balanceAfterTrx)"
				+ " VALUES (15000, 15000, 'VA1', 100, 2, 100), (15001, 15001, 'VA1', 40, 1, 60), (15002, 15001, 'VA2', 40, 2, 40),"
				+ " (15003, 15002, 'VA1', 5, 2, 65)");
		// This service takes the period as text with milliseconds rather than as Date.
		String from = "2030-01-10 00:00:00.000";
		String to = "2030-01-12 23:59:59.999";
		// VA1 has lines on T1 and T2. T3 falls on the day after the period, and T2 comes second.
		List<TransactionBean> all = transactionLineService.findTransactionMemberDetail(15000L, 15000L, null, null, null, from, to, 0, -1);
		assertEquals(2, all.size());
		TransactionBean payment = all.get(1);
		assertEquals("T2", payment.getTransactionNumber());
		assertEquals("MRCPAY", payment.getTransactionType());
		// drCr 1 is VA1's debit of 40 on T2, leaving 100 - 40 = 60.00.
		assertEquals(1, payment.getDrcr().intValue());
		assertEquals(new BigDecimal("60.00"), payment.getBalanceAfter());
		assertEquals("VA2", payment.getDstAccountNumber());
		// TOPUP keeps only T1, and drCr 2 keeps only VA1's credit on T1.
		assertEquals(1, transactionLineService.findTransactionMemberDetail(15000L, 15000L, null, "TOPUP", null, from, to, 0, -1).size());
		assertEquals("T1", transactionLineService.findTransactionMemberDetail(15000L, 15000L, null, null, 2, from, to, 0, -1).get(0)
				.getTransactionNumber());
		// With 15001 as the first id, nothing is found.
		assertEquals(0, transactionLineService.findTransactionMemberDetail(15001L, 15000L, null, null, null, from, to, 0, -1).size());
		// Sub-organization 7 keeps only T2, the one header with that subOrgId.
		List<TransactionBean> ofSubOrganization = transactionLineService.findTransactionMemberDetail(15000L, 15000L, 7L, null, null, from, to, 0, -1);
		assertEquals(1, ofSubOrganization.size());
		assertEquals("T2", ofSubOrganization.get(0).getTransactionNumber());

		// The template line carries the filters: the account number now, the debit/credit flag
		// next.
		TransactionLine template = new TransactionLine();
		template.setTransactionHeader(new TransactionHeader());
		template.setAccountNumber("VA1");
		// VA1's lines on T1 and T2 fall in the period, while the one on T3 does not.
		assertEquals(2, transactionLineService.findMemberTrxDetail(template, organization, FROM, TO, null, null, null, null, 0, -1).size());
		template.setDrCr(1);
		List<TransactionLine> debits = transactionLineService.findMemberTrxDetail(template, organization, FROM, TO, null, null, null, null, 0, -1);
		assertEquals(1, debits.size());
		assertEquals("T2", debits.get(0).getTransactionHeader().getTransactionNumber());
	}
}
