/*
 * Browser test of the account settlement summary. It seeds one settlement file with two lines and
 * two transactions linked to the first line, then searches, exports a CSV, opens that line's
 * detail, exports again and goes back. Each download is read and deleted before the next export,
 * because downloaded() takes the first matching file in the folder.
 */
package draritor.va;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.openqa.selenium.By;

/** Settlement lines of the user's unit account, one line's transactions, exports, back. */
public class AccountSettlementSummaryIT extends BrowserTest {

	@Test
	public void listsTheLinesOfTheUnitAccountOpensOneExportsAndGoesBack() throws Exception {
		sql("MERGE INTO settlement_transaction_header (settlementTransactionHeaderId, fileName, createdDate, status, bizLink,"
				+ " totalCount, totalAmount) KEY(settlementTransactionHeaderId) VALUES"
				+ " (14200, 'acct-14200.txt', '2024-05-10 08:00:00', 'S', 1, 2, 1300.00)",
				"MERGE INTO settlement_transaction_line (settlementTransactionLineId, settlement_transaction_header_id, filename,"
				+ " createdDate, merchantName, merchantVA, transactionCount, settlement_amount, bankNameDesc, bankAcctNumber, status)"
				+ " KEY(settlementTransactionLineId) VALUES"
				+ " (14200, 14200, 'acct-14200.txt', '2024-05-10 08:00:00', 'Demo Merchant', '8800000101', 2, 990.00, 'BNI', '555666', 'S'),"
				+ " (14201, 14200, 'acct-14200.txt', '2024-05-10 08:00:00', 'Demo Biller', '8800000201', 1, 310.00, 'BCA', '777888', 'S')",
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp, status,"
				+ " paymentMethod, srcAccountNumber, dstAccountNumber, accountedAmount, description, settlement_transaction_line_id)"
				+ " KEY(transactionHeaderId) VALUES"
				+ " (14200, 'TRX-14200', 'MRCPAY', '2024-05-09 10:00:00', 'APP', 'VA', '8800009001', '8800000101', 500.00, 'Coffee', 14200),"
				+ " (14201, 'TRX-14201', 'MRCPAY', '2024-05-09 11:00:00', 'APP', 'VA', '8800009002', '8800000101', 490.00, 'Bread', 14200)");
		signIn("coadmin", "secret");
		openMenu("Account Settlement Summary");
		type("dbFrom", "01/05/2024");
		type("dbTo", "31/05/2024");
		click("btnSearch");
		waitForText("acct-14200.txt");
		// Only the merchant line of the seeded file belongs in the list; the biller line of the
		// same file must stay out.
		assertFalse(pageText().contains("Demo Biller"));

		click("btnCsv");
		String summary = read(downloaded(".csv"));
		assertTrue(summary, summary.contains("Demo Merchant") && summary.contains("990.00") && !summary.contains("Demo Biller"));

		// Picks the Detail button in the row that holds the seeded file name.
		driver.findElement(By.xpath("//tr[contains(.,'acct-14200.txt')]//button[normalize-space()='Detail']")).click();
		waitForText("TRX-14201");
		assertTrue(pageText().contains("TRX-14200"));

		// The period is typed again on the detail page before its own export.
		type("dbFrom", "01/05/2024");
		type("dbTo", "31/05/2024");
		click("btnCsv");
		String export = read(downloaded(".csv"));
		assertTrue(export, export.contains("acct-14200.txt") && export.contains("990.00"));

		click("btnBack");
		// Waiting for the visible search button confirms that the list page is back.
		byId("btnSearch");
		assertFalse(pageText().contains("TRX-14200"));
	}

	/** Reads the download and removes it, so the next one is found alone. */
	private static String read(File file) throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		file.delete();
		return text;
	}
}
