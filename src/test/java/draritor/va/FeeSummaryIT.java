/*
 * Seeds four transactions whose fees are posted to the CO account 8800000001, then checks in a
 * browser that the Fee Summary screen lists only the chosen month's fee lines, exports them to CSV
 * and narrows them to one transaction type.
 */
package draritor.va;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.Select;

/** The fee lines of the seeded CO's account, by period and type, and their export. */
public class FeeSummaryIT extends BrowserTest {

	@Test
	public void listsFeeLinesByTypeAndExportsThem() throws Exception {
		// fees of May 2024 posted to the CO account; the top-up has no fee and June is out of the period
		sql("MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp,"
				+ " status, accountedAmount, feeAmount, dstOrgNumber, srcAccountNumber, dstAccountNumber) KEY(transactionHeaderId) VALUES"
				+ " (13200, 'TRX13200', 'MRCPAY', TIMESTAMP '2024-05-07 08:00:00', 'APP', 50000, 2500, 1, '77013200', '8800000101'),"
				+ " (13201, 'TRX13201', 'BILL', TIMESTAMP '2024-05-08 08:00:00', 'APP', 90000, 1750, 1, '77013201', '8800000201'),"
				+ " (13202, 'TRX13202', 'TOPUP', TIMESTAMP '2024-05-09 08:00:00', 'APP', 70000, 0, 1, '1234567890', '8800000001'),"
				+ " (13203, 'TRX13203', 'MRCPAY', TIMESTAMP '2024-06-01 08:00:00', 'APP', 50000, 2500, 1, '77013203', '8800000101')",
				"MERGE INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr,"
						+ " balanceAfterTrx, status) KEY(transactionLineId) VALUES (13200, 13200, '8800000001', 2500, 2, 2500, 'APP'),"
						+ " (13201, 13201, '8800000001', 1750, 2, 4250, 'APP'), (13202, 13202, '8800000001', 70000, 2, 74250, 'APP'),"
						+ " (13203, 13203, '8800000001', 2500, 2, 76750, 'APP')");
		signIn("coadmin", "secret");
		openMenu("Fee Summary");
		// The screen shows the CO account as soon as it opens, before any search.
		waitForText("8800000001");
		period("dbFrom", "dbTo", "01/05/2024", "31/05/2024");
		click("btnSearch");
		waitForText("13201");
		String page = pageText();
		// 2,500.00 is 13200's line amount and 4,250.00 the running balance after 13201 (2,500 +
		// 1,750).
		assertTrue(page.contains("13200") && page.contains("2,500.00") && page.contains("4,250.00"));
		assertFalse(page.contains("13202") || page.contains("13203"));

		click("btnCsv");
		String csv = new String(Files.readAllBytes(downloaded(".csv").toPath()));
		// The export names transactions by number and formats 13201's 1,750 fee with a separator.
		assertTrue(csv.contains("TRX13200") && csv.contains("TRX13201") && csv.contains("1,750.00"));
		assertFalse(csv.contains("TRX13202") || csv.contains("TRX13203"));

		// Bill Payment keeps only the BILL transaction 13201. The wait polls the body text until
		// the MRCPAY row 13200 is gone.
		new Select(byId("lbTrxType")).selectByVisibleText("Bill Payment");
		click("btnSearch");
		wait.until(d -> !d.findElement(By.tagName("body")).getText().contains("13200"));
		assertTrue(pageText().contains("13201"));
	}
}
