/*
 * Service-level tests of cash-out to several COs, with a gateway stub shared by the class. Each
 * test starts from rows inserted by addRows: a source CO with an encrypted summary balance and a
 * bank account of equal balance, two destination COs, and six transactions that differ in day,
 * status, settlement flag, bank and CO. The tests check the search filters, the balance move with
 * its ledger lines, and a payment run through a password composer built by hand, in which some
 * transfers fail.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import draritor.va.co.business.controller.CashOutMultipleCOConfirmPasswordComposer;
import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashoutUnitRequestService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionService;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Cash-out multiple CO: the search, the balance move and a transfer the gateway refuses. */
public class CashOutMultipleCOTest extends ServiceTest {
	private static GatewayStub gateway;

	@Autowired
	private TransactionHeaderService transactionHeaderService;
	@Autowired
	private TransactionService transactionService;
	@Autowired
	private ActivityService activityService;
	@Autowired
	private CashoutUnitRequestService cashoutUnitRequestService;
	@PersistenceContext
	private EntityManager em;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = GatewayStub.start();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.stop();
	}

	/** Source CO 17000 (balance 1,000,000 in its BCA account 17000000), destination COs 17001 and 17002. */
	@Before
	public void addRows() {
		// The summary balance is stored encrypted, so it is written through CryptoUtil and read
		// back with decrypt.
		jdbc.update("INSERT INTO organization_balance (organizationBalanceId, balanceSummarySecurity) VALUES (17000, ?)",
				CryptoUtil.encrypt("1000000.00"));
		jdbc.update("INSERT INTO organization (organizationId, name, accountNumber, organization_balance_id) VALUES"
				+ " (17000, 'Source CO', '8817000', 17000), (17001, 'Alpha CO', NULL, NULL), (17002, 'Beta CO', NULL, NULL)");
		jdbc.update("INSERT INTO organization_bank (organizationBankId, organization_id, bank_id, accountName, bankAccountNumber,"
				+ " balance, fundType) VALUES (17000, 17000, 14, 'Source CO', '17000000', 1000000.00, 'CURRENT_ACCOUNT')");
		// Only 17001, 17002 and 17003 should pass the search: 17004 is settled ('1'), 17005 is not
		// APP, and 17006 falls at midnight of the next day. 17002 has '0', which still counts as
		// unsettled.
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, status,"
				+ " settlementStatus, enteredAmount, srcOrgNumber, srcBankCode, dstOrgNumber, dstOrgName, dstBankCode, dstBankName,"
				+ " dstBankAccount) VALUES"
				+ " (17001, 'T17001', '2021-03-01 08:00:00', 'APP', NULL, 100000.00, 17000, 14, 17001, 'Alpha CO', 9, 'BNI', '5550001'),"
				+ " (17002, 'T17002', '2021-03-02 23:30:00', 'APP', '0', 250500.00, 17000, 14, 17001, 'Alpha CO', 9, 'BNI', '5550001'),"
				+ " (17003, 'T17003', '2021-03-02 12:00:00', 'APP', NULL, 300000.00, 17000, 14, 17002, 'Beta CO', 14, 'BCA', '9990002'),"
				+ " (17004, 'T17004', '2021-03-02 12:00:00', 'APP', '1', 50000.00, 17000, 14, 17002, 'Beta CO', 14, 'BCA', '9990002'),"
				+ " (17005, 'T17005', '2021-03-02 12:00:00', 'PND', NULL, 50000.00, 17000, 14, 17002, 'Beta CO', 14, 'BCA', '9990002'),"
				+ " (17006, 'T17006', '2021-03-03 00:00:00', 'APP', NULL, 50000.00, 17000, 14, 17002, 'Beta CO', 14, 'BCA', '9990002')");
	}

	/**
	 * Searches the first two days; bank and CO are passed as code or id strings, null means any,
	 * and a limit of -1 gives all rows.
	 */
	private List<Long> search(String bank, String org, int offset, int limit) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		return transactionHeaderService.getAllCashOutMultipleCO(day.parse("2021-03-01"), day.parse("2021-03-02"), bank, org, offset, limit)
				.stream().map(TransactionHeader::getTransactionHeaderId).collect(Collectors.toList());
	}

	@Test
	public void searchGivesApprovedUnsettledTransactionsOfTheDaysBankAndCO() throws Exception {
		// Rows come in time order: 17003 at noon comes before 17002 at 23:30, which is still
		// inside the last day.
		assertEquals(Arrays.asList(17001L, 17003L, 17002L), search(null, null, 0, -1));
		// Offset 1 skips 17001.
		assertEquals(Arrays.asList(17003L, 17002L), search(null, null, 1, 10));
		// Bank code 9 is Alpha's bank, BNI; the bank and CO filters combine with AND, so 9
		// together with 17002 finds nothing.
		assertEquals(Arrays.asList(17001L, 17002L), search("9", null, 0, -1));
		assertEquals(Arrays.asList(17003L), search(null, "17002", 0, -1));
		assertEquals(Arrays.asList(), search("9", "17002", 0, -1));
	}

	/**
	 * Builds a one-row summary from source CO 17000's account 17000000 with a fixed 6,500.00 fee;
	 * differentBank marks a transfer to another bank.
	 */
	private SummaryCashOutMultipleCO summary(Long destOrgId, String destAccount, String destBankCode, String total, boolean differentBank) {
		SummaryCashOutMultipleCO summary = new SummaryCashOutMultipleCO();
		summary.setSrcOrgId(17000L);
		summary.setSrcAccNumber("17000000");
		summary.setSrcAccName("Source CO");
		summary.setDestOrgId(destOrgId);
		summary.setDestAccNumber(destAccount);
		summary.setDestAccName("Dest " + destOrgId);
		summary.setDestBankName("BANK");
		summary.setDestBankCode(destBankCode);
		summary.setNumberOfList(1);
		summary.setTotalAmount(new BigDecimal(total));
		summary.setFee(new BigDecimal("6500.00"));
		summary.setIsDifferentBank(differentBank);
		return summary;
	}

	private BigDecimal bankBalance() {
		// Writes pending JPA changes first, so the JDBC read sees what the service changed.
		em.flush();
		return jdbc.queryForObject("SELECT balance FROM organization_bank WHERE organizationBankId = 17000", BigDecimal.class);
	}

	private String orgBalance() {
		// Read after bankBalance, whose flush makes the service's changes visible here.
		return CryptoUtil.decrypt(jdbc.queryForObject("SELECT balanceSummarySecurity FROM organization_balance"
				+ " WHERE organizationBalanceId = 17000", String.class));
	}

	@Test
	public void balanceMoveTakesTheTotalAndTheFeeAcrossBanksWithLedgerLines() {
		// Alpha is at another bank, so its move costs the fee too; Beta is at the source's bank.
		transactionService.BalanceCashOutMultipleCO(summary(17001L, "5550001", "9", "350500.00", true));
		transactionService.BalanceCashOutMultipleCO(summary(17002L, "5550002", "14", "300000.00", false));

		// 1,000,000 − 350,500 − 6,500 − 300,000 = 343,000, on both the bank balance and the
		// summary balance.
		assertEquals(new BigDecimal("343000.00"), bankBalance());
		assertEquals("343000.00", orgBalance());
		// Debit lines (drCr 1) of the new TRFMCO transactions, formatted as account, amount,
		// before>after, destination and settlement flag.
		List<String> lines = jdbc.query("SELECT l.accountNumber, l.trxAmount, l.balanceBeforeTrx, l.balanceAfterTrx, h.dstOrgNumber,"
				+ " h.settlementStatus FROM transaction_line l JOIN transaction_header h ON h.transactionHeaderId = l.transaction_header_id"
				+ " WHERE h.srcOrgNumber = 17000 AND h.transactionTypeCode = 'TRFMCO' AND l.drCr = 1 ORDER BY l.transactionLineId",
				(row, i) -> row.getString(1) + " " + row.getBigDecimal(2) + " " + row.getBigDecimal(3) + ">" + row.getBigDecimal(4)
						+ " to " + row.getLong(5) + " " + row.getString(6));
		// Each step is booked twice, on the bank account and on the CO's own account 8817000, with
		// the same running balance; the fee line comes right after Alpha's transfer, and Beta has
		// none.
		assertEquals(Arrays.asList(
				"17000000 350500.00 1000000.00>649500.00 to 17001 1",
				"8817000 350500.00 1000000.00>649500.00 to 17001 1",
				"17000000 6500.00 649500.00>643000.00 to 17001 1",
				"8817000 6500.00 649500.00>643000.00 to 17001 1",
				"17000000 300000.00 643000.00>343000.00 to 17002 1",
				"8817000 300000.00 643000.00>343000.00 to 17002 1"), lines);
	}

	/**
	 * Writes a private field of the composer by reflection, since it is built with new and gets no
	 * injection; a wrong name throws NoSuchFieldException.
	 */
	private void set(Object target, String name, Object value) throws Exception {
		Field field = CashOutMultipleCOConfirmPasswordComposer.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Beta CO's account 9990002 is refused by the stand-in; Alpha CO is paid; CO 17003's transfer is paid, but from
	 * the Demo CO's current account, which CO 17000 does not hold, so the balance move fails and it is not settled.
	 */
	@Test
	public void aRefusedTransferLeavesThatCOFailedAndUnpaid() throws Exception {
		// Adds CO 17003's transaction, whose summary below names source account 0987654321 instead
		// of 17000000.
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, status, enteredAmount,"
				+ " srcOrgNumber, dstOrgNumber, dstBankAccount) VALUES (17007, 'T17007', '2021-03-02 12:00:00', 'APP', 40000.00, 17000, 17003, '5550003')");
		SummaryCashOutMultipleCO otherSourceAccount = summary(17003L, "5550003", "9", "40000.00", true);
		otherSourceAccount.setSrcAccNumber("0987654321");
		List<TransactionHeader> selected = new ArrayList<>();
		// The composer pays these three headers, one for each destination in the summary list.
		for (Long id : Arrays.asList(17001L, 17003L, 17007L)) {
			selected.add(em.find(TransactionHeader.class, id));
		}
		// Every collaborator and input is set by hand, with user 1 as the acting user.
		CashOutMultipleCOConfirmPasswordComposer composer = new CashOutMultipleCOConfirmPasswordComposer();
		set(composer, "user", em.find(User.class, 1L));
		set(composer, "summaryCashOutList", Arrays.asList(summary(17001L, "5550001", "9", "100000.00", true),
				summary(17002L, "9990002", "14", "300000.00", false), otherSourceAccount));
		set(composer, "transactionHeaderList", selected);
		set(composer, "transactionHeaderService", transactionHeaderService);
		set(composer, "transactionService", transactionService);
		set(composer, "activityService", activityService);
		set(composer, "cashoutUnitRequestService", cashoutUnitRequestService);

		// Runs the whole payment for the three summaries in order.
		composer.doPayment();

		Field failed = CashOutMultipleCOConfirmPasswordComposer.class.getDeclaredField("failedList");
		failed.setAccessible(true);
		// The failed list holds destination account numbers in summary order; Alpha's 5550001 is
		// not in it.
		assertEquals(Arrays.asList("9990002", "5550003"), failed.get(composer));
		// Only Alpha's move happened: 1,000,000 − 100,000 − 6,500 = 893,500.
		assertEquals(new BigDecimal("893500.00"), bankBalance());
		assertEquals("893500.00", orgBalance());
		assertEquals("1", jdbc.queryForObject("SELECT settlementStatus FROM transaction_header WHERE transactionHeaderId = 17001", String.class));
		// Failed COs keep their transactions unsettled.
		assertNull(jdbc.queryForObject("SELECT settlementStatus FROM transaction_header WHERE transactionHeaderId = 17003", String.class));
		assertNull(jdbc.queryForObject("SELECT settlementStatus FROM transaction_header WHERE transactionHeaderId = 17007", String.class));
		// Only the paid CO gets a cash-out request.
		assertEquals(Arrays.asList("17001 APPROVED"), jdbc.query("SELECT organization, status FROM cashout_unit_request"
				+ " WHERE organization IN (17001, 17002, 17003)", (row, i) -> row.getLong(1) + " " + row.getString(2)));
		// Every CO gets an activity row, marked SETTLED or FAILED.
		assertEquals(Arrays.asList("17001 SETTLED", "17002 FAILED", "17003 FAILED"), jdbc.query("SELECT toUserId, status FROM activity"
				+ " WHERE type = 'TRF_MULTIPLE_CO' ORDER BY toUserId", (row, i) -> row.getString(1) + " " + row.getString(2)));
	}
}
