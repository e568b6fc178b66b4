/*
 * Drives the CO transaction summary in a browser, first as coadmin of the seeded CO, then as
 * sysadmin, who must choose a CO. Before the tests it merges twelve March merchant payments,
 * TRX13100 to TRX13111, made from the CO's members. It also adds a member whose mobile is the
 * source of the first payment, extra lines on that payment, and a top-up and a February payment
 * that must stay out. The tests check paging at ten per page, the detail view, the csv, pdf and
 * excel exports, and the messages for a missing CO and for bad periods.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.Select;

/** The CO transaction summary of the seeded CO, its detail and its exports. */
public class TransactionSummaryIT extends BrowserTest {

	@BeforeClass
	public static void addTransactions() throws Exception {
		// Payment x (0 to 11) is made at 09:00 plus x minutes on 5 March with amount 1000·x. Only
		// the first payment's source is Budi's mobile, so the list can show his login id in place
		// of the number.
		sql("MERGE INTO member (memberId, loginId, name, mobileNumber) KEY(memberId) VALUES (13100, 'budi13100', 'Budi', '639170013100')",
				"MERGE INTO organization_member (organizationMemberId, organization_id, member_id) KEY(organizationMemberId)"
						+ " VALUES (13100, 1, 13100)",
				// twelve merchant payments of members of the CO in March 2024, the first by Budi
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp,"
						+ " status, description, accountedAmount, feeAmount, srcOrgNumber, srcAccountNumber, dstAccountNumber,"
						+ " dstAccountName) KEY(transactionHeaderId) SELECT 13100 + X, 'TRX' || (13100 + X), 'MRCPAY',"
						+ " DATEADD('MINUTE', X, TIMESTAMP '2024-03-05 09:00:00'), 'APP', 'Coffee ' || X, 1000 * X, 0, 1,"
						+ " CASE WHEN X = 0 THEN '639170013100' ELSE '7700' || X END, '8800000101', 'Demo Merchant'"
						+ " FROM SYSTEM_RANGE(0, 11)",
				"MERGE INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr,"
						+ " balanceAfterTrx, status) KEY(transactionLineId) VALUES"
						+ " (13100, 13100, '639170013100', 500, 1, 9500, 'APP'), (13101, 13100, '8800000101', 500, 2, 500, 'APP')",
				// ten more lines of the first payment: its detail shows all twelve, with no pager
				"MERGE INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr,"
						+ " balanceAfterTrx, status) KEY(transactionLineId) SELECT 13101 + X, 13100, 'LINE' || X, 1, 2, X, 'APP'"
						+ " FROM SYSTEM_RANGE(1, 10)",
				// a top-up of the CO in March and a payment of February: neither is listed
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp,"
						+ " status, accountedAmount, dstOrgNumber, srcAccountNumber, dstAccountNumber) KEY(transactionHeaderId) VALUES"
						+ " (13150, 'TRX13150', 'TOPUP', TIMESTAMP '2024-03-06 10:00:00', 'APP', 5000, 1, '1234567890', '8800000001'),"
						+ " (13151, 'TRX13151', 'MRCPAY', TIMESTAMP '2024-02-29 10:00:00', 'APP', 5000, 1, '77001', '8800000101')");
	}

	/**
	 * Waits after each choice because one choice can refill other lists; for example, the CO's
	 * banks appear once a CO is chosen.
	 */
	private void choose(String listbox, String label) {
		new Select(byId(listbox)).selectByVisibleText(label);
		waitIdle();
	}

	@Test
	public void listsPagesOpensTheDetailAndExports() throws Exception {
		signIn("coadmin", "secret");
		openMenu("Transaction Summary");
		period("dbFrom", "dbTo", "01/03/2024", "31/03/2024");
		choose("lbTrxType", "Merchant Payment");
		click("btnSearch");
		// Twelve payments at ten per page put TRX13109 last on the first page and TRX13110 and
		// TRX13111 on the next. Budi's source shows as budi13100, not as his mobile number.
		waitForText("TRX13109");
		String page = pageText();
		assertTrue(page.contains("budi13100"));
		assertFalse(page.contains("639170013100"));
		assertFalse(page.contains("TRX13110") || page.contains("TRX13150") || page.contains("TRX13151"));

		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("TRX13111");
		assertFalse(pageText().contains("TRX13109"));
		click("btnCsv");
		// The csv holds all twelve payments, not only the page shown, and leaves out the top-up.
		String csv = new String(Files.readAllBytes(downloaded(".csv").toPath()));
		for (int i = 0; i < 12; i++) {
			assertTrue(csv.contains("TRX" + (13100 + i)));
		}
		assertFalse(csv.contains("TRX13150"));
		assertTrue(csv.contains("budi13100"));
		click("btnPdf");
		assertTrue(new String(Files.readAllBytes(downloaded(".pdf").toPath())).startsWith("%PDF"));
		click("btnExcel");
		assertTrue(downloaded(".xls").length() > 0);

		driver.findElement(By.cssSelector(".z-paging-previous")).click();
		waitForText("TRX13100");
		// Opens the Detail of the TRX13100 row. The detail shows the source mobile, the merchant
		// account, and Budi's balance after the payment, 9500, formatted as 9,500.00.
		driver.findElement(By.xpath("//tr[.//span[normalize-space()='TRX13100']]//button[normalize-space()='Detail']")).click();
		waitForText("Transaction Detail");
		waitIdle();
		assertEquals("TRX13100", byId("trxNumber").getText());
		assertEquals("Merchant Payment", byId("trxType").getText());
		page = pageText();
		assertTrue(page.contains("639170013100") && page.contains("8800000101") && page.contains("9,500.00"));
		// The payment has twelve lines: two per side plus LINE1 to LINE10. LINE10 is present and
		// no pager is displayed, so the detail lists every line on one page.
		assertTrue(page.contains("LINE10"));
		assertTrue(driver.findElements(By.cssSelector(".z-paging")).stream().noneMatch(e -> e.isDisplayed()));
		click("btnBack");
		waitForText("CO Transaction Summary");
	}

	/**
	 * Waits for a message box with the text, then closes it so that later clicks reach the page.
	 */
	private void expectMessage(String message) {
		waitForText(message);
		driver.findElement(By.cssSelector(".z-messagebox-window .z-button")).click();
		waitIdle();
	}

	@Test
	public void sysAdminChoosesACoFirstAndThePeriodIsChecked() throws Exception {
		signIn("sysadmin", "secret");
		openMenu("Transaction Summary");
		// As sysadmin, a search with no CO chosen gives the prompt first.
		click("btnSearch");
		expectMessage("Please select a CO");
		// the type before the CO: the CO's banks are listed once it is chosen
		choose("lbTrxType", "Top Up");
		choose("lbSelectCO", "Demo CO");
		choose("lbBank", "BNI");
		choose("lbTrxBy", "CO");
		// The period 4 to 6 March includes the top-up at 10:00 on 6 March, so the end day is
		// included; the search uses type Top Up, bank BNI and transactions made by the CO.
		period("dbFrom", "dbTo", "04/03/2024", "06/03/2024");
		click("btnSearch");
		waitForText("TRX13150");
		// by members, of any type: no top-up, and the bank no longer applies
		choose("lbTrxType", "Please select");
		choose("lbTrxBy", "Member");
		click("btnSearch");
		waitForText("TRX13100");
		// Member transactions of any type: the payments appear and the top-up does not.
		assertTrue(pageText().contains("TRX13109") && !pageText().contains("TRX13150"));
		// the next page is of the CO searched, whatever is chosen since
		choose("lbSelectCO", "Please select");
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("TRX13111");
		choose("lbSelectCO", "Demo CO");
		click("btnCsv");
		String csv = new String(Files.readAllBytes(downloaded(".csv").toPath()));
		// The member search's csv counts twelve transactions and twelve customers, because every
		// payment has a different source account, and contains no top-up.
		assertTrue(csv.contains("Total transactions: 12") && csv.contains("Total customers: 12") && !csv.contains("Top Up"));

		period("dbFrom", "dbTo", "01/01/2024", "31/03/2024");
		click("btnSearch");
		// 1 January to 31 March exceeds the 31-day limit. Next, a start date after the end date
		// gives Out of range, and an empty start asks for the period.
		expectMessage("The period may not be longer than 31 days");
		type("dbTo", "05/03/2024");
		type("dbFrom", "10/03/2024");
		click("btnSearch");
		expectMessage("Out of range");
		type("dbFrom", "");
		click("btnSearch");
		expectMessage("Please fill in the date period");
	}
}
