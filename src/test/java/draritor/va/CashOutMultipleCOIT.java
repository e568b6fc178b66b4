/*
 * Browser test of cash-out to several COs. It seeds one source CO with a balance and four
 * approved, unsettled transactions to two destination COs, searches and ticks rows, checks the
 * per-account summary on the confirm page, passes the password step and then checks the database.
 * A second pass adds ten rows to show that a tick survives paging.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import draritor.va.core.common.util.CryptoUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;

/** Cash-out multiple CO, from the search through the password to the payments at the stand-in. */
public class CashOutMultipleCOIT extends BrowserTest {
	/**
	 * Shared by the class: started before the first test and stopped after the last.
	 */
	private static GatewayStub gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = GatewayStub.start();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.stop();
	}

	/** The rows of the query, each its columns joined by spaces. */
	private static List<String> rows(String query) throws Exception {
		// Each row becomes its columns joined by single spaces, with SQL NULL written as the word
		// null, so one string can be compared against a whole row.
		List<String> rows = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
				Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(query)) {
			while (result.next()) {
				List<String> columns = new ArrayList<>();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					columns.add(result.getString(i));
				}
				rows.add(String.join(" ", columns));
			}
		}
		return rows;
	}

	/** The texts of the shown grid rows that start with the prefix. */
	private List<String> gridRows(String prefix) {
		waitIdle();
		// Newlines between cells become spaces, and the prefix keeps only rows whose text starts
		// with it, such as the seeded ids or accounts.
		return driver.findElements(By.cssSelector(".z-row")).stream().map(r -> r.getText().replace('\n', ' ').trim())
				.filter(t -> t.startsWith(prefix)).collect(Collectors.toList());
	}

	private void ok() {
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//button[normalize-space()='OK']"))).click();
		waitIdle();
	}

	/** The tick box of the result row of the transaction id. */
	private WebElement tick(String id) {
		// The cell must equal the id exactly after normalize-space, so a longer id with the same
		// start does not match.
		return driver.findElement(By.xpath("//tr[contains(@class,'z-row')][.//td[normalize-space()='" + id + "']]//input"));
	}

	private void choose(String id, String label) {
		new Select(byId(id)).selectByVisibleText(label);
		waitIdle();
	}

	@Test
	public void ticksRowsOfTwoCOsAndPaysThemAfterThePassword() throws Exception {
		// Source CO 17000 (user co17000, BCA account 17000000 holding 1,000,000); Alpha CO is paid at
		// another bank (fee 6,500), Beta CO at the same bank.
		sql("MERGE INTO organization_balance (organizationBalanceId, balanceSummarySecurity) KEY(organizationBalanceId)"
				+ " VALUES (17000, '" + CryptoUtil.encrypt("1000000.00") + "')",
				"MERGE INTO organization (organizationId, name, accountNumber, organization_balance_id) KEY(organizationId) VALUES"
				+ " (17000, 'Source CO', '8817000', 17000), (17001, 'Alpha CO', NULL, NULL), (17002, 'Beta CO', NULL, NULL)",
				"MERGE INTO organization_bank (organizationBankId, organization_id, bank_id, accountName, bankAccountNumber, balance,"
				+ " fundType) KEY(organizationBankId) VALUES (17000, 17000, 14, 'Source CO', '17000000', 1000000.00, 'CURRENT_ACCOUNT')",
				"MERGE INTO users (userId, loginId, password, name, type, organization_id, unit_id, function_group_id) KEY(userId)"
				+ " VALUES (17000, 'co17000', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'Source Admin', 'CO_ADM', 17000, 1, 1)",
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, status, settlementStatus,"
				+ " enteredAmount, srcOrgNumber, srcBankCode, dstOrgNumber, dstOrgName, dstBankCode, dstBankName, dstBankAccount)"
				+ " KEY(transactionHeaderId) VALUES"
				+ " (17001, 'T17001', '2021-03-01 08:00:00', 'APP', NULL, 100000.00, 17000, 14, 17001, 'Alpha CO', 9, 'BNI', '5550001'),"
				+ " (17002, 'T17002', '2021-03-02 09:00:00', 'APP', NULL, 250500.00, 17000, 14, 17001, 'Alpha CO', 9, 'BNI', '5550001'),"
				+ " (17003, 'T17003', '2021-03-02 10:00:00', 'APP', NULL, 300000.00, 17000, 14, 17002, 'Beta CO', 14, 'BCA', '5550002'),"
				+ " (17004, 'T17004', '2021-03-02 11:00:00', 'APP', NULL, 50000.00, 17000, 14, 17002, 'Beta CO', 14, 'BCA', '5550002')");

		// ZK re-renders rows after each request, so elements found inside wait conditions can go
		// stale; ignoring that error lets the wait retry.
		wait.ignoring(StaleElementReferenceException.class);
		signIn("co17000", "secret");
		// Waits for the main page before the menu is looked up.
		wait.until(d -> d.getCurrentUrl().contains("main.zul"));
		openMenu("Cash Out Multiple CO");
		type("dbFrom", "01/03/2021");
		// Each date waits for the server's answer, since the To box's constraint is updated by the
		// server after From changes.
		waitIdle();
		type("dbTo", "02/03/2021");
		waitIdle();
		choose("lbBank", "BNI");
		choose("lbCO", "Alpha CO");
		click("btnSearch");
		// With BNI and Alpha CO chosen, only 17001 and 17002 match; the 170 prefix picks the
		// seeded result rows.
		waitForText("250,500.00");
		assertEquals(Arrays.asList("17001 100,000.00 01/03/2021 Alpha CO BNI", "17002 250,500.00 02/03/2021 Alpha CO BNI"),
				gridRows("170"));
		// Resetting both lists widens the search to all four rows.
		choose("lbBank", "Please select");
		choose("lbCO", "Please select");
		click("btnSearch");
		waitForText("17004");

		// select-all, then untick one row of Beta CO
		click("selectedAllCheckBox");
		wait.until(d -> tick("17001").isSelected() && tick("17004").isSelected());
		tick("17004").click();
		// Unticking one row must also clear the select-all box.
		wait.until(d -> !tick("17004").isSelected() && !byId("selectedAllCheckBox").findElement(By.tagName("input")).isSelected());
		click("btnCashout");
		ok();
		waitForText("Account Number");
		// Rows are grouped by destination account. Alpha has 100,000.00 + 250,500.00 = 350,500.00
		// over two rows, and Beta has only 300,000.00 since 17004 was unticked; each shows a
		// 6,500.00 fee.
		assertEquals(Arrays.asList("5550001 Alpha CO 2 350,500.00 6,500.00", "5550002 Beta CO 1 300,000.00 6,500.00"),
				gridRows("555"));

		click("btnCashout");
		click("btnCash");
		// An empty password is refused with a message before anything is paid.
		waitForText("Please fill in your password");
		ok();
		type("txtPassword", "wrong");
		click("btnCash");
		waitForText("Password Not Match");
		ok();
		// After a wrong password, the bank balance is still the seeded amount.
		assertEquals(Arrays.asList("1000000.00"), rows("SELECT balance FROM organization_bank WHERE organizationBankId = 17000"));
		type("txtPassword", "secret");
		click("btnCash");
		waitForText("The cash-out was saved");
		assertFalse(pageText().contains("Failed cashout"));

		// 1,000,000 − 350,500 − 6,500 − 300,000 = 343,000, so the fee is taken only for Alpha,
		// whose bank code differs from the source's.
		assertEquals(Arrays.asList("343000.00"), rows("SELECT balance FROM organization_bank WHERE organizationBankId = 17000"));
		// The encrypted summary balance must match the bank account once it is decrypted.
		assertEquals("343000.00", CryptoUtil.decrypt(rows("SELECT balanceSummarySecurity FROM organization_balance"
				+ " WHERE organizationBalanceId = 17000").get(0)));
		// The three paid rows are marked settled with 1; the unticked 17004 keeps NULL.
		assertEquals(Arrays.asList("17001 1", "17002 1", "17003 1", "17004 null"), rows("SELECT transactionHeaderId, settlementStatus"
				+ " FROM transaction_header WHERE transactionHeaderId BETWEEN 17001 AND 17004 ORDER BY transactionHeaderId"));
		// One approved cash-out request per destination CO, with its account and the login that
		// paid.
		assertEquals(Arrays.asList("17001 5550001 co17000 APPROVED", "17002 5550002 co17000 APPROVED"), rows("SELECT organization,"
				+ " destinationBankAccount, sourceLoginId, status FROM cashout_unit_request WHERE organization IN (17001, 17002)"
				+ " AND trxNumber IS NOT NULL ORDER BY organization"));
		// One activity row per destination CO, from the source CO, marked SETTLED.
		assertEquals(Arrays.asList("17000 17001 SETTLED", "17000 17002 SETTLED"), rows("SELECT fromUserId, toUserId, status"
				+ " FROM activity WHERE type = 'TRF_MULTIPLE_CO' AND fromUserId = '17000' ORDER BY toUserId"));

		// with select-all off, a tick kept while paging away and back still shows and reaches the confirm page
		ok();
		// SYSTEM_RANGE, an H2 table function, yields ids 17005 to 17014: ten Beta rows of 1,000.00
		// each, timed after 17004, so the list runs past one page.
		sql("MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, status, settlementStatus,"
				+ " enteredAmount, srcOrgNumber, srcBankCode, dstOrgNumber, dstOrgName, dstBankCode, dstBankName, dstBankAccount)"
				+ " KEY(transactionHeaderId) SELECT X, 'T' || X, TIMESTAMP '2021-03-02 12:00:00', 'APP', NULL, 1000.00, 17000, 14,"
				+ " 17002, 'Beta CO', 14, 'BCA', '5550002' FROM SYSTEM_RANGE(17005, 17014)");
		type("dbFrom", "01/03/2021");
		waitIdle();
		type("dbTo", "02/03/2021");
		waitIdle();
		// 17001 to 17003 are now settled and drop out, leaving 17004 and the ten new rows.
		click("btnSearch");
		waitForText("17004");
		tick("17004").click();
		waitIdle();
		byId("paging").findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("17014");
		byId("paging").findElement(By.cssSelector(".z-paging-previous")).click();
		// Back on the first page, the earlier tick must still be shown.
		waitForText("17004");
		assertTrue(tick("17004").isSelected());
		click("btnCashout");
		ok();
		waitForText("Account Number");
		// Only the ticked row reaches the confirm page: Beta, one row of 50,000.00.
		assertEquals(Arrays.asList("5550002 Beta CO 1 50,000.00 6,500.00"), gridRows("555"));
	}
}
