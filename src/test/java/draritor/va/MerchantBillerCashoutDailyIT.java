/*
 * Runs one daily merchant cash-out end to end in the browser, then checks the database rows it
 * leaves. The test seeds a CO with an encrypted balance, a main bank account, two merchant units
 * and four approved merchant payments of today. It ticks three of them, fills the cash-out form
 * one field at a time so each validation message appears in turn, and confirms with the password.
 * The query helper then reads the bank, CO, unit, transaction, request and activity rows directly
 * through JDBC. Later steps reuse the same data to check select-all, Cancel, and a tick kept
 * across paging.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import draritor.va.core.common.util.CryptoUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;

/** The day's merchant payments of a CO are listed, ticked, grouped per account and cashed out. */
public class MerchantBillerCashoutDailyIT extends BrowserTest {

	@Test
	public void tickedTransactionsAreCashedOutPerAccount() throws Exception {
		// The CO balance is stored encrypted, so it is written through CryptoUtil.encrypt and read
		// back through decrypt; Kopi Merchant gets payments of 100.00 and 250.50, Roti Merchant
		// 400.00 and 70.00, all with no fee.
		sql("INSERT INTO organization_balance (organizationBalanceId, balanceSummarySecurity) VALUES (18000, '"
				+ CryptoUtil.encrypt(new BigDecimal("50000.00")) + "')",
				"INSERT INTO organization (organizationId, organizationCode, name, accountNumber, organization_balance_id)"
						+ " VALUES (18000, 'ORG18000', 'Cashout CO', '8800018000', 18000)",
				"INSERT INTO organization_bank (organizationBankId, organization_id, bank_id, bankAccountNumber, balance, fundType)"
						+ " VALUES (18000, 18000, 9, '1800018000', 1000000.00, 'MAIN')",
				"INSERT INTO unit (unitId, name, accountNumber, unitType) VALUES"
						+ " (18001, 'Kopi Merchant', '8800018001', 'MERCHANT'), (18002, 'Roti Merchant', '8800018002', 'MERCHANT')",
				"INSERT INTO organization_unit (organizationUnitId, unit_id, balance) VALUES (18001, 18001, 5000.00), (18002, 18002, 5000.00)",
				"INSERT INTO users (userId, loginId, password, name, type, organization_id, unit_id)"
						+ " VALUES (18000, 'cashout8', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'Cashout Admin', 'CO_ADM', 18000, 1)",
				"INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, status, srcOrgNumber,"
						+ " dstAccountNumber, dstAccountName, transactionTimeStamp, enteredAmount, feeAmount) VALUES"
						+ " (18001, 'TRX18001', 'MRCPAY', 'APP', 18000, '8800018001', 'Kopi Merchant', CURRENT_TIMESTAMP, 100.00, 0),"
						+ " (18002, 'TRX18002', 'MRCPAY', 'APP', 18000, '8800018001', 'Kopi Merchant', CURRENT_TIMESTAMP, 250.50, 0),"
						+ " (18003, 'TRX18003', 'MRCPAY', 'APP', 18000, '8800018002', 'Roti Merchant', CURRENT_TIMESTAMP, 400.00, 0),"
						+ " (18004, 'TRX18004', 'MRCPAY', 'APP', 18000, '8800018002', 'Roti Merchant', CURRENT_TIMESTAMP, 70.00, 0)");

		signIn("cashout8", "secret");
		// Waits for the main page before using the menu.
		wait.until(d -> d.getCurrentUrl().contains("main.zul"));
		openMenu("Merchant/Biller Cash-out");
		// Account type MERCHANT lists the four payments; once 18004 shows, the list is filled.
		selectItem("lbCo", "MERCHANT");
		click("btnSearch");
		waitForText("18004");
		// 18004 is left unticked and stays for the later steps.
		tick("18001");
		tick("18002");
		tick("18003");
		click("btnCashout");
		ok();

		waitForText("Total Amount");
		// Whitespace is collapsed so a table row reads as one line: Kopi has two ticked payments,
		// 100.00 + 250.50 = 350.50, and Roti has one of 400.00.
		String form = pageText().replaceAll("\\s+", " ");
		assertTrue(form, form.contains("8800018001 Kopi Merchant 2 350.50"));
		assertTrue(form, form.contains("8800018002 Roti Merchant 1 400.00"));
		// Each press of Cash-out while a field is still empty names the first empty one: bank
		// name, then account number, account name and note.
		click("btnCashout");
		expectError("Please select a bank name");
		selectItem("lbBankName", "BCA");
		click("btnCashout");
		expectError("Please fill in the account number");
		type("txtAccountNumber", "5550001");
		click("btnCashout");
		expectError("Please fill in the account name");
		type("txtAccountName", "Merchant Pool");
		click("btnCashout");
		expectError("Please fill in the note");
		type("txtNote", "daily cash-out");
		click("btnCashout");

		// The wrong password is refused before the right one is tried.
		type("txtPassword", "wrong");
		click("btnCash");
		expectError("Password Not Match");
		type("txtPassword", "secret");
		click("btnCash");
		waitForText("The cash-out was saved");
		ok();

		// the bank pays both totals and a 6500.00 fee each (BCA is not the main bank), which the CO bears
		assertEquals("986249.50", query("SELECT balance FROM organization_bank WHERE organizationBankId = 18000"));
		// The CO pays the two fees: 50000.00 − 2 × 6500.00 = 37000.00; setScale(2) sets the text
		// to two decimals.
		assertEquals("37000.00", new BigDecimal(CryptoUtil.decrypt(query("SELECT balanceSummarySecurity FROM organization_balance"
				+ " WHERE organizationBalanceId = 18000"))).setScale(2).toString());
		// Each unit loses only its own total: 5000.00 − 350.50 = 4649.50 and 5000.00 − 400.00 =
		// 4600.00.
		assertEquals("4649.50 4600.00", query("SELECT LISTAGG(balance, ' ') WITHIN GROUP (ORDER BY organizationUnitId)"
				+ " FROM organization_unit WHERE organizationUnitId IN (18001, 18002)"));
		// The three ticked payments are marked settled with 1; 18004 keeps a null status, shown as
		// 'null' through COALESCE.
		assertEquals("1 1 1 null", query("SELECT LISTAGG(COALESCE(settlementStatus, 'null'), ' ') WITHIN GROUP (ORDER BY transactionHeaderId)"
				+ " FROM transaction_header WHERE transactionHeaderId BETWEEN 18001 AND 18004"));
		// One request per merchant, each to the typed account with bank code 14 and status
		// APPROVED.
		assertEquals("Merchant Pool 5550001 14 APPROVED; Merchant Pool 5550001 14 APPROVED",
				query("SELECT LISTAGG(destinationCustName || ' ' || destinationBankAccount || ' ' || dstBankCode || ' ' || status, '; ')"
						+ " WITHIN GROUP (ORDER BY destinationCustName) FROM cashout_unit_request WHERE organization = 18000"));
		// One activity per unit account, each from the CO's account 8800018000.
		assertEquals("8800018001 SETTLED; 8800018002 SETTLED", query("SELECT LISTAGG(toUserId || ' ' || status, '; ') WITHIN GROUP (ORDER BY toUserId)"
				+ " FROM activity WHERE type = 'TRF_MRC_BILL_CASHOUT_DAILY' AND fromUserId = '8800018000'"));

		// back on the list only the untouched transaction is left; select-all takes it to the form, Cancel comes back
		selectItem("lbCo", "MERCHANT");
		// Only 18004 is left, so select-all sends it alone and the form shows Roti with 70.00.
		click("btnSearch");
		click("selectedAllCheckBox");
		click("btnCashout");
		ok();
		waitForText("Total Amount");
		assertTrue(pageText().replaceAll("\\s+", " ").contains("8800018002 Roti Merchant 1 70.00"));
		// Cancel returns to the list, recognised by its 'Account type' text, and the form's total
		// is gone.
		click("btnCancel");
		waitForText("Account type");
		assertTrue(!pageText().contains("Total Amount"));

		// with select-all off, a tick kept while paging away and back still shows and reaches the form
		sql("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, status, srcOrgNumber,"
				+ " dstAccountNumber, dstAccountName, transactionTimeStamp, enteredAmount, feeAmount) SELECT X, 'TRX' || X, 'MRCPAY',"
				+ " 'APP', 18000, '8800018001', 'Kopi Merchant', CURRENT_TIMESTAMP, 10.00, 0 FROM SYSTEM_RANGE(18005, 18014)");
		// The ten new 10.00 payments, 18005 to 18014, bring the list to eleven rows and a second
		// page.
		selectItem("lbCo", "MERCHANT");
		click("btnSearch");
		waitForText("18004");
		tick("18004");
		byId("paging").findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("18014");
		byId("paging").findElement(By.cssSelector(".z-paging-previous")).click();
		waitForText("18004");
		// After paging away and back, the checkbox in 18004's row is still selected, and the form
		// shows that payment alone.
		assertTrue(driver.findElement(By.xpath("//tr[contains(@class,'z-row')][.//span[normalize-space()='18004']]//input")).isSelected());
		click("btnCashout");
		ok();
		waitForText("Total Amount");
		assertTrue(pageText().replaceAll("\\s+", " ").contains("8800018002 Roti Merchant 1 70.00"));
	}

	/**
	 * Selects by shown label and waits for the screen to settle.
	 */
	private void selectItem(String id, String label) {
		new Select(byId(id)).selectByVisibleText(label);
		waitIdle();
	}

	/** Ticks the row of the transaction with the given id. */
	private void tick(String transactionId) {
		// The row is matched by a span whose whole text equals the id, so '18001' does not also
		// match a longer id that starts with it.
		driver.findElement(By.xpath("//tr[contains(@class,'z-row')][.//span[normalize-space()='" + transactionId + "']]//input[@type='checkbox']"))
				.click();
		waitIdle();
	}

	private void ok() {
		// Clicks OK in the message box once it is clickable, then waits for the screen.
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//div[contains(@class,'z-messagebox-window')]//button[normalize-space()='OK']")))
				.click();
		waitIdle();
	}

	/**
	 * Waits for the message text and then dismisses its box, so the next field can be filled.
	 */
	private void expectError(String message) {
		waitForText(message);
		ok();
	}

	/**
	 * Opens a new JDBC connection to the jdbc.url system property as sa with an empty password;
	 * try-with-resources closes the result set, statement and connection.
	 */
	private static String query(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
				Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			// Only the first column of the first row is read, so each query is written to return
			// one row, and the LISTAGG ones join several values in an explicit order.
			rs.next();
			return rs.getString(1);
		}
	}
}
