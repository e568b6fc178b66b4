/*
 * Drives the disbursement request screen in a browser as maker, checker and finance in turn,
 * against seeded rows and a running gateway stub, then checks the database. Four requests of
 * 100,000 to 400,000 start at the maker step while the bank's balance is 1,000,000. The balance
 * checks follow the money: allocations take it out and later rejects put it back. The helpers
 * click a row's button and close each message box, so the next click finds a quiet page.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;

/**
 * A maker allocates three requests through the popup and rejects one, a checker
 * approves two and rejects one, finance approves one and rejects one.
 */
public class DisbursementRequestIT extends BrowserTest {

	@Test
	public void eachStepApprovesAndRejectsItsRequests() throws Exception {
		// MERGE with KEY upserts, and the deletes clear lines and activities left by an earlier
		// run, so the test can run again on the same database. The cashout URL parameter is
		// pointed at the stub's port.
		sql("MERGE INTO users (userId, loginId, password, name, type, organization_id, unit_id, function_group_id) KEY(userId) VALUES"
				+ " (19001, 'checker9', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'Checker', 'CO_ADM', 1, 1, 2),"
				+ " (19002, 'finance9', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'Finance', 'CO_ADM', 1, 1, 3)",
				"UPDATE organization_bank SET balance = 1000000.00 WHERE organizationBankId = 2",
				"DELETE FROM transaction_line WHERE transaction_header_id BETWEEN 19020 AND 19023",
				"DELETE FROM activity WHERE toUserId LIKE '08121902%'",
				"UPDATE system_parameter SET systemParameterValue = 'http://localhost:" + GatewayStub.PORT + "/cashout/inquiry'"
						+ " WHERE systemParameterCode = 'URL_CASHOUT'");
		// i from 0 to 3 gives ids 19020 to 19023 and amounts 100,000.00 to 400,000.00. The phone
		// number '0812' + id is what the activity queries match.
		for (int i = 0; i < 4; i++) {
			int id = 19020 + i;
			String amount = (i * 100000 + 100000) + ".00";
			sql("MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, status, accountedAmount,"
					+ " srcOrgNumber, dstBankCode, dstBankName, dstBankAccount) KEY(transactionHeaderId) VALUES"
					+ " (" + id + ", 'DSB" + id + "', CURRENT_TIMESTAMP, 'PENDING', " + amount + ", 1, 2, 'BRI', '70020" + id + "')",
					"MERGE INTO disbursement_pool (disbursementPoolId, organization, trxNumber, phoneNumber, destinationBankCode,"
					+ " destinationBankAccount, destinationCustName, amount, step, status, flag, createdDate) KEY(disbursementPoolId) VALUES"
					+ " (" + id + ", 1, 'DSB" + id + "', '0812" + id + "', 2, '70020" + id + "', 'Customer " + id + "', " + amount
					+ ", 'MAKER', 'PENDING', FALSE, CURRENT_TIMESTAMP)");
		}
		// the allocation's inquiry reaches the gateway for every destination account
		sql("UPDATE disbursement_pool SET destinationBankAccount = '270519922018' WHERE disbursementPoolId = 19023",
				"DELETE FROM disbursement_pool WHERE disbursementPoolId BETWEEN 19030 AND 19039");
		// Ten extra CHECKER-step rows share 19023's creation time, so the checker's list runs past
		// one page, which the paging steps below need.
		for (int id = 19030; id < 19040; id++) {
			sql("INSERT INTO disbursement_pool (disbursementPoolId, organization, trxNumber, phoneNumber, destinationBankCode,"
					+ " destinationBankAccount, destinationCustName, amount, step, status, flag, createdDate) SELECT " + id
					+ ", 1, 'DSB" + id + "', '0812" + id + "', 2, '70020" + id + "', 'Customer', 1000.00, 'CHECKER', 'PENDING', FALSE,"
					+ " createdDate FROM disbursement_pool WHERE disbursementPoolId = 19023");
		}
		// Stopping the stub in finally keeps its process from outliving a failed browser step.
		GatewayStub stub = GatewayStub.start();
		try {
			openRequests("coadmin");
			// 100,000 + 300,000 + 400,000 leaves 200,000.00 of the 1,000,000. 19021 is rejected
			// with no money moved.
			allocate("DSB19020");
			allocate("DSB19022");
			allocate("DSB19023");
			answer("DSB19021", "Reject", "The disbursement was rejected");
			wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[text()='DSB19021']")));
			click("btnSearch");
			// After a fresh search no DSB1902x row is left at the maker step. The DSB1903x rows
			// never match this prefix.
			wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[starts-with(text(),'DSB1902')]")));
		} finally {
			stub.stop();
		}
		// The stub's output goes to this log, so finding 19023's account there shows that the
		// inquiry reached it.
		assertTrue(new String(Files.readAllBytes(Paths.get("target/gateway-stub.log"))).contains("270519922018"));
		assertEquals("200000.00", value("SELECT balance FROM organization_bank WHERE organizationBankId = 2"));

		openRequests("checker9");
		waitForText("200,000.00");
		// The second page holds DSB19039 but not DSB19020. btnSearch brings the first page back
		// before the checker acts.
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("DSB19039");
		assertFalse(pageText().contains("DSB19020"));
		click("btnSearch");
		waitForText("DSB19020");
		answer("DSB19020", "Approve", "The disbursement was approved");
		answer("DSB19023", "Approve", "The disbursement was approved");
		answer("DSB19022", "Reject", "The disbursement was rejected");

		openRequests("finance9");
		waitForText("500,000.00");
		answer("DSB19020", "Approve", "The disbursement was approved");
		answer("DSB19023", "Reject", "The disbursement was rejected");

		// The checker's reject returns 19022's 300,000 and finance's reject returns 19023's
		// 400,000, so only 19020's 100,000 stays out: 1,000,000 - 100,000 = 900,000.00.
		assertEquals("900000.00", value("SELECT balance FROM organization_bank WHERE organizationBankId = 2"));
		// stepBy names the user who passed the request to the step where it stopped (coadmin,
		// checker9), or finance9 for the finished one. It is null after the maker's own reject.
		assertEquals("19020 DONE SUCCESS finance9 SUCCESS, 19021 REJECT REJECTED BY MAKER - FAILED,"
				+ " 19022 REJECT REJECTED BY CHECKER coadmin FAILED, 19023 REJECT REJECTED BY FINANCE checker9 FAILED",
				value("SELECT LISTAGG(p.disbursementPoolId || ' ' || p.step || ' ' || p.status || ' ' || COALESCE(p.stepBy, '-')"
						+ " || ' ' || h.status, ', ') WITHIN GROUP (ORDER BY p.disbursementPoolId) FROM disbursement_pool p"
						+ " JOIN transaction_header h ON h.transactionNumber = p.trxNumber WHERE p.disbursementPoolId BETWEEN 19020 AND 19023"));
		// 19020's activities hold one approval per step, each naming the previous step's user in
		// requestFrom. The maker's null or empty value shows as '-'.
		assertEquals("coadmin APPROVE -, checker9 APPROVE coadmin, finance9 APPROVE checker9",
				value("SELECT LISTAGG(fromUserId || ' ' || activity_value || ' ' || COALESCE(NULLIF(requestFrom, ''), '-'), ', ')"
						+ " WITHIN GROUP (ORDER BY activityId) FROM activity WHERE toUserId = '081219020'"));
	}

	/**
	 * Returns only once DSB19020 is listed, so it suits only users who still see that request.
	 */
	private void openRequests(String loginId) {
		signIn(loginId, "secret");
		openMenu("Disbursement Request");
		click("btnSearch");
		waitForText("DSB19020");
	}

	/** The maker's Approve: the popup takes the bank and the password and moves the request on. */
	private void allocate(String trxNumber) {
		// The confirmation box is closed before the popup is filled. The bank choice gets its own
		// waitIdle before the password is typed.
		rowButton(trxNumber, "Approve");
		ok();
		new Select(byId("lbFromBankName")).selectByVisibleText("BCA");
		waitIdle();
		type("txtPassword", "secret");
		click("btnSave");
		waitForText("The disbursement was approved");
		ok();
	}

	private void answer(String trxNumber, String button, String message) {
		rowButton(trxNumber, button);
		ok();
		waitForText(message);
		ok();
	}

	/**
	 * Targets the row that contains an element whose text is exactly trxNumber, then that row's
	 * button whose trimmed text equals label.
	 */
	private void rowButton(String trxNumber, String label) {
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//tr[.//*[text()='" + trxNumber + "']]//button[normalize-space()='"
				+ label + "']"))).click();
		waitIdle();
	}

	/** Closes the message box and waits until it is gone. */
	private void ok() {
		WebElement button = wait.until(ExpectedConditions.elementToBeClickable(
				By.xpath("//button[contains(@class,'z-messagebox-button')][normalize-space()='OK']")));
		button.click();
		// Waiting for the old button to go stale keeps the next lookup from finding the closing
		// box.
		wait.until(ExpectedConditions.stalenessOf(button));
		waitIdle();
	}

	/**
	 * Opens a fresh connection to the database named by the jdbc.url system property and returns
	 * the first column of the first row as text, such as '900000.00'.
	 */
	private static String value(String query) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
				Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(query)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
