/*
 * Drives the member, change-number, feedback and balance-record screens in a browser against rows
 * written once per class, checking counts, paging, filters and exports. addRows collects MERGE
 * statements keyed on constant ids in the 15100 range and hands them to sql in one call, so a
 * rerun updates the same rows instead of adding more. Dates are taken relative to today through
 * day and date, so the rows that fall inside a search window stay the same on any run. Each test
 * signs in, opens a menu and steps through the screen with the choose, clickText and nextPage
 * helpers, and each of these ends in waitIdle.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/** The member screens of a CO of their own, with rows added by SQL. */
public class MemberScreensIT extends BrowserTest {
	/**
	 * Login id of the first member the loop adds (i 0, 'Alice Member'); it is also the source or
	 * destination account of her transaction rows.
	 */
	private static final String ALICE = "5100000001";

	/** A timestamp n days before today, at the given hour. */
	private static String day(int n, int hour) {
		// LocalDate prints as yyyy-MM-dd, so day(2, 9) gives the date two days back followed by "
		// 09:00:00", which the SQL rows take as a timestamp.
		return LocalDate.now().minusDays(n) + String.format(" %02d:00:00", hour);
	}

	/**
	 * Same day offset as day, but in the dd/MM/yyyy form typed into the screens' date boxes;
	 * date(0) is today.
	 */
	private static String date(int n) {
		return LocalDate.now().minusDays(n).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	@BeforeClass
	public static void addRows() throws Exception {
		// All statements are collected first and run by the one sql call at the end.
		List<String> rows = new ArrayList<String>();
		// Two COs: 15100 is the one the member screens show, and 15101 holds the outsider whose
		// rows must stay out of its results.
		rows.add("MERGE INTO organization (organizationId, organizationCode, name, accountNumber) KEY(organizationId)"
				+ " VALUES (15100, 'MS5', 'Member Screens CO', '8815000001'), (15101, 'MX5', 'Member Other CO', '8815000002')");
		rows.add("MERGE INTO organization_bank (organizationBankId, organization_id, bank_id, bankAccountNumber, currency, fundType)"
				+ " KEY(organizationBankId) VALUES (15100, 15100, 9, '5100999', 'IDR', 'MAIN')");
		// The CO admin of 15100 that the first three tests sign in as.
		rows.add("MERGE INTO users (userId, loginId, password, name, type, organization_id) KEY(userId) VALUES"
				+ " (15100, 'comember5', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'Member CO Admin', 'CO_ADM', 15100)");
		// Twelve members, i 0 to 11, with ids 15100 + i; for example, i 3 gives the name 'Member
		// D', login 5100000004 and mobile 0815000004.
		for (int i = 0; i < 12; i++) {
			long id = 15100 + i;
			String name = i == 0 ? "Alice Member" : "Member " + (char) ('A' + i);
			rows.add("MERGE INTO member (memberId, loginId, name, mobileNumber, verifiedFlag) KEY(memberId) VALUES (" + id
					+ ", '51000000" + String.format("%02d", i + 1) + "', '" + name + "', '08150000" + String.format("%02d", i + 1) + "', 2)");
			// Only i 11 gets isDelete '1', which matches the one inactive and eleven active
			// members the summary test expects; balanceSummary is 1500 + i, so Alice's is 1500.
			rows.add("MERGE INTO organization_member (organizationMemberId, organization_id, member_id, balanceSummary, status, isDelete)"
					+ " KEY(organizationMemberId) VALUES (" + id + ", 15100, " + id + ", " + (1500 + i) + ", 'ACT', '" + (i == 11 ? 1 : 0) + "')");
			// The login id uses i % 11 + 1, so i 11 wraps back to Alice (5100000001) but is dated
			// 20 days back; a five-day window keeps only NEW0 to NEW10, eleven rows, one past a
			// page of ten.
			rows.add("MERGE INTO account_change (accountChangeId, loginId, account, newAccount, createdDate) KEY(accountChangeId) VALUES ("
					+ id + ", '51000000" + String.format("%02d", i % 11 + 1) + "', 'OLD" + i + "', 'NEW" + i + "', '" + day(i == 11 ? 20 : 2, 9) + "')");
			// createdBy 15100 + i % 11 likewise gives i 11 to Alice, 20 days back, which leaves
			// Comment 0 to Comment 10 inside the feedback tests' five-day window.
			rows.add("MERGE INTO feedback (feedbackId, createdBy, createdDate, rating, comment) KEY(feedbackId) VALUES (" + id + ", "
					+ (15100 + i % 11) + ", '" + day(i == 11 ? 20 : 1, 9) + "', 4, 'Comment " + i + "')");
		}
		// The outsider shares Alice's mobile number 0815000001 but belongs to CO 15101, so a
		// search by that number in CO 15100 still finds one row.
		rows.add("MERGE INTO member (memberId, loginId, name, mobileNumber) KEY(memberId) VALUES (15150, '5200000001', 'Outsider', '0815000001')");
		rows.add("MERGE INTO organization_member (organizationMemberId, organization_id, member_id, status) KEY(organizationMemberId)"
				+ " VALUES (15150, 15101, 15150, 'ACT')");
		// NEWX, one day old, is the change the system admin test sees only while CO 15101 is
		// chosen.
		rows.add("MERGE INTO account_change (accountChangeId, loginId, account, newAccount, createdDate) KEY(accountChangeId)"
				+ " VALUES (15150, '5200000001', 'OLDX', 'NEWX', '" + day(1, 9) + "')");
		// Alice's three base transactions: a top-up two days back, a merchant payment one day
		// back, and a top-up ten days back that a three-day search leaves out.
		rows.add("MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp, status,"
				+ " srcAccountNumber, dstAccountNumber) KEY(transactionHeaderId) VALUES"
				+ " (15100, 'TRX5TOPUP', 'TOPUP', '" + day(2, 10) + "', 'APP', '1234567890', '" + ALICE + "'),"
				+ " (15101, 'TRX5PAY', 'MRCPAY', '" + day(1, 10) + "', 'APP', '" + ALICE + "', '8800000101'),"
				+ " (15102, 'TRX5OLD', 'TOPUP', '" + day(10, 10) + "', 'APP', '1234567890', '" + ALICE + "')");
		// The Debit filter keeps the drCr 1 payment line and drops the drCr 2 top-up lines; the
		// payment line of header 15101 leaves Alice at 1500.
		rows.add("MERGE INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr, balanceAfterTrx)"
				+ " KEY(transactionLineId) VALUES (15100, 15100, '" + ALICE + "', 1000, 2, 1700), (15101, 15101, '" + ALICE + "', 200, 1, 1500),"
				+ " (15102, 15101, '8800000101', 200, 2, 200), (15103, 15102, '" + ALICE + "', 700, 2, 700)");
		// ten more top-ups of Alice: her history has a second page
		rows.add("MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp, status,"
				+ " srcAccountNumber, dstAccountNumber) KEY(transactionHeaderId) SELECT 15120 + X, 'TRX5X' || X, 'TOPUP',"
				+ " DATEADD(HOUR, 10 + X, TIMESTAMP '" + day(1, 0) + "'), 'APP', '1234567890', '" + ALICE + "' FROM SYSTEM_RANGE(1, 10)");
		// SYSTEM_RANGE(1, 10) yields X from 1 to 10, so header and line ids run from 15121 to
		// 15130; each top-up adds 10 with a balance after of 1500 + X, and the headers TRX5X1 to
		// TRX5X10 fall one day back at hours 11 to 20.
		rows.add("MERGE INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr, balanceAfterTrx)"
				+ " KEY(transactionLineId) SELECT 15120 + X, 15120 + X, '" + ALICE + "', 10, 2, 1500 + X FROM SYSTEM_RANGE(1, 10)");
		// One summary row per CO, both one day back; only the 15100 row, with poolBalance 92000,
		// should answer the system admin's search.
		rows.add("MERGE INTO balance_record_summary (balanceRecordSummaryId, organization_id, createdDate, coBalanceInBank, poolBalance,"
				+ " memberTotalBalance, eventPoolBalance, cashbackPoolBalance) KEY(balanceRecordSummaryId) VALUES"
				+ " (15100, 15100, '" + day(1, 1) + "', 91000, 92000, 17000, 500, 250), (15101, 15101, '" + day(1, 1) + "', 1, 2, 3, 4, 5)");
		sql(rows.toArray(new String[0]));
	}

	/** The machine these run on is shared: give a slow answer more time than the base's wait. */
	@Before
	public void waitLonger() {
		// JUnit 4 runs a superclass's @Before methods before a subclass's, so for every test here
		// this replaces whatever wait the base set up.
		wait = new WebDriverWait(driver, Duration.ofSeconds(90));
	}

	/**
	 * Picks a listbox entry by its shown label, then waits for the screen to settle before the
	 * next step.
	 */
	private void choose(String id, String label) {
		new Select(byId(id)).selectByVisibleText(label);
		waitIdle();
	}

	private void clickText(String xpath) {
		// Waits until the element found by the XPath is clickable, which covers controls that
		// appear only after a server round trip.
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath(xpath))).click();
		waitIdle();
	}

	private void nextPage() {
		// Looks for the next-page button only inside the element with id paging.
		byId("paging").findElement(By.cssSelector(".z-paging-next")).click();
		waitIdle();
	}

	private String text(java.io.File file) throws Exception {
		// Downloads are read as UTF-8 text for the content checks.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void memberSummaryCountsSearchesExportsAndOpensAHistoryToSearchPrintAndExport() throws Exception {
		signIn("comember5", "secret");
		openMenu("VA Member Summary");
		waitForText("Active members");
		assertEquals("11", byId("lblMemberActive").getText());
		assertEquals("1", byId("lblMemberInactive").getText());

		// A search with no filter lists all twelve members of CO 15100 at ten a page, so the
		// second page holds two and not Alice.
		click("btnSearch");
		waitForText("Alice Member");
		assertEquals(10, byId("gridSearchResult").findElements(By.cssSelector("tr.z-row")).size());
		nextPage();
		waitForText("5100000012");
		assertFalse(pageText().contains("Alice Member"));

		// With the VA number filter set to Alice's login id, one row is left, and the CSV export
		// follows that search: it holds 'Total: 1' and no other member.
		type("txVaNumber", ALICE);
		click("btnSearch");
		waitForText("Alice Member");
		assertEquals(1, byId("gridSearchResult").findElements(By.cssSelector("tr.z-row")).size());
		choose("listBoxExport", "CSV");
		click("btnExport");
		String csv = text(downloaded(".csv"));
		assertTrue(csv, csv.contains("Alice Member") && csv.contains("Total: 1") && !csv.contains("Member B"));

		// The XPath finds the Detail button in the row that contains Alice's number.
		clickText("//tr[contains(.,'" + ALICE + "')]//button[normalize-space()='Detail']");
		waitForText("VA Member Transaction History");
		// 1,500.00 is Alice's balanceSummary of 1500 + 0, shown with a thousands separator and two
		// decimals.
		assertEquals("1,500.00 IDR", byId("lblBalance").getText());
		// From three days back to today, TRX5TOPUP, TRX5PAY and TRX5X1 to TRX5X10 fall inside the
		// range, and TRX5OLD, ten days back, does not.
		type("dbFrom", date(3));
		type("dbTo", date(0));
		click("btnSearch");
		waitForText("TRX5PAY");
		assertTrue(pageText().contains("TRX5TOPUP"));
		assertFalse(pageText().contains("TRX5OLD"));
		// Debit keeps only TRX5PAY, the drCr 1 line.
		choose("lbDrCr", "Debit");
		click("btnSearch");
		waitForText("DEBIT");
		assertFalse(pageText().contains("TRX5TOPUP"));
		// Clearing Debit and choosing Top Up leaves eleven rows, TRX5TOPUP and the ten TRX5X, so a
		// second page exists.
		choose("lbDrCr", "Please select");
		choose("lbTrxType", "Top Up");
		click("btnSearch");
		waitForText("TRX5TOPUP");
		assertFalse(pageText().contains("TRX5PAY"));

		// Print opens a modal window with an iframe; the test only waits for it and closes it,
		// without checking its contents.
		click("btnPrint");
		wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//div[contains(@class,'z-window-modal')]//iframe")));
		clickText("//div[contains(@class,'z-window-modal')]//button[contains(@class,'z-window-close')]");

		// The history CSV is named 'Summary ' plus today in dd MMMM yyyy under the default locale;
		// it covers both pages of the Top Up search and no payment.
		nextPage();
		waitForText("TRX5X10");
		click("btnCsv");
		String history = text(downloaded("Summary " + java.time.format.DateTimeFormatter.ofPattern("dd MMMM yyyy",
				java.util.Locale.getDefault()).format(LocalDate.now()) + ".csv"));
		assertTrue(history, history.contains("TRX5TOPUP") && history.contains("TRX5X10") && !history.contains("TRX5PAY"));

		// Back returns to the member summary, recognised by its 'Active members' text.
		click("btnBack");
		waitForText("Active members");
	}

	@Test
	public void changeNumberSummaryListsPagesFiltersByMobileNumberAndExports() throws Exception {
		signIn("comember5", "secret");
		openMenu("VA Change Number Summary");
		// Only the from date is set, five days back; NEW0 to NEW10 fall inside it, while NEW11,
		// twenty days back, and the other CO's NEWX do not.
		type("dbFrom", date(5));
		click("btnSearch");
		waitForText("NEW0");
		assertEquals(10, byId("gridSearchResult").findElements(By.cssSelector("tr.z-row")).size());
		assertFalse(pageText().contains("NEWX"));
		// Eleven rows give a second page that holds one row, NEW10.
		nextPage();
		waitForText("NEW10");
		assertFalse(pageText().contains("NEW0\n"));

		// The VA number box is given a mobile number here; it matches Alice's two changes and the
		// outsider's, but the five-day window drops NEW11 and the CO drops the outsider, leaving
		// OLD0 alone.
		type("txVaNumber", "0815000001");
		click("btnSearch");
		waitForText("OLD0");
		assertEquals(1, byId("gridSearchResult").findElements(By.cssSelector("tr.z-row")).size());
		click("btnCsv");
		String csv = text(downloaded(".csv"));
		// The CSV repeats the one row with its mobile number; NEW1 would show up for NEW1 or
		// NEW10, that is, for any other row in the window.
		assertTrue(csv, csv.contains("NEW0") && !csv.contains("NEW1") && csv.contains("0815000001"));
	}

	@Test
	public void feedbackSummaryListsPagesAndExports() throws Exception {
		signIn("comember5", "secret");
		openMenu("VA Feedback Summary");
		// Comment 0 to Comment 10 lie in the five-day window, eleven rows over two pages.
		type("dbFrom", date(5));
		click("btnSearch");
		waitForText("Comment 0");
		assertEquals(10, byId("gridSearchResult").findElements(By.cssSelector("tr.z-row")).size());
		nextPage();
		waitForText("Comment 10");

		// The Excel export is only checked to produce an .xls file; the CSV must cover both pages
		// but not Comment 11, which is twenty days old.
		click("btnExcel");
		downloaded(".xls");
		click("btnCsv");
		String csv = text(downloaded(".csv"));
		assertTrue(csv, csv.contains("Alice Member") && csv.contains("Comment 10") && !csv.contains("Comment 11"));

		// a VA number of no member finds no feedback
		type("txVaNumber", "0899999999");
		click("btnSearch");
		assertFalse(pageText().contains("Comment 0"));
	}

	@Test
	public void systemAdminScreensNeedAndFollowTheChosenCO() throws Exception {
		// Signed in as system admin, each screen is steered through the lbSelectCO box.
		signIn("sysadmin", "secret");
		openMenu("VA Member Summary");
		choose("lbSelectCO", "Member Screens CO");
		click("btnSearch");
		waitForText("Alice Member");
		// Resetting the CO to 'Please select' after a good search makes the export refuse with a
		// message, so the export reads the box again rather than reusing the last search's CO.
		choose("lbSelectCO", "Please select");
		choose("listBoxExport", "CSV");
		click("btnExport");
		waitForText("Please select a CO");
		clickText("//button[normalize-space()='OK']");

		// waitIdle lets the new screen load before its CO box is used.
		openMenu("VA Change Number Summary");
		waitIdle();
		choose("lbSelectCO", "Member Other CO");
		type("dbFrom", date(5));
		click("btnSearch");
		waitForText("NEWX");
		// The CO is switched without a new search, and the CSV holds CO 15100's NEW0 and not NEWX,
		// so the export follows the box as it is now.
		choose("lbSelectCO", "Member Screens CO");
		click("btnCsv");
		String csv = text(downloaded(".csv"));
		assertTrue(csv, csv.contains("NEW0") && !csv.contains("NEWX"));

		openMenu("Balance Record Summary");
		waitIdle();
		// Searching before a CO is chosen brings the same message.
		click("btnSearch");
		waitForText("Please select a CO");
		clickText("//button[normalize-space()='OK']");
		choose("lbSelectCO", "Member Screens CO");
		// With CO 15100 and three days back, only its own summary row is listed, recognised by its
		// poolBalance of 92,000.00.
		type("dbFrom", date(3));
		click("btnSearch");
		waitForText("92,000.00");
		assertEquals(1, byId("gridSearchResult").findElements(By.cssSelector("tr.z-row")).size());
	}
}
