/*
 * Drives the pool bank page in a browser. It seeds a bank with eleven accounts of the CO and
 * twelve lines on account LB1 starting yesterday. It then searches by part of the bank name, pages
 * the result and opens the first account's ledger. Finally it pages the ledger, checks the csv,
 * excel and pdf exports, and goes back. The rows are merged by key, so a second run meets the same
 * data.
 */
package draritor.va;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.Select;

/** The pool banks of the user's CO, and the ledger of one of them. */
public class PoolBankIT extends BrowserTest {

	@Test
	public void searchPageViewLedgerExportAndBack() throws Exception {
		// Header x is stamped yesterday plus x minutes, and line x on LB1 carries amount 100·x and
		// balance 1000·x. A from-date of yesterday therefore covers all twelve.
		sql("MERGE INTO bank (bankId, bankName) KEY(bankId) VALUES (10001, 'Ledger Bank')",
				"MERGE INTO organization_bank (organizationBankId, organization_id, bank_id, bankAccountNumber) KEY(organizationBankId)"
						+ " SELECT 10000 + x, 1, 10001, 'LB' || x FROM SYSTEM_RANGE(1, 11)",
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp)"
						+ " KEY(transactionHeaderId) SELECT 10000 + x, 'TRX-LB-' || x, 'TOPUP', DATEADD(MINUTE, x, CURRENT_DATE - 1)"
						+ " FROM SYSTEM_RANGE(1, 12)",
				"MERGE INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr, balanceAfterTrx)"
						+ " KEY(transactionLineId) SELECT 10000 + x, 10000 + x, 'LB1', 100 * x, 2, 1000 * x FROM SYSTEM_RANGE(1, 12)");
		signIn("coadmin", "secret");
		openMenu("Pool Bank");
		type("txtBankName", "ledger");
		click("btnSearch");
		waitForText("Ledger Bank");
		assertFalse(pageText().contains("BNI"));
		// Eleven matching accounts at ten per page give the pager "[ 1 - 10 / 11 ]", and the next
		// page shows the eleventh. The absence of BNI shows that other banks are filtered out.
		assertTrue(pageText().contains("[ 1 - 10 / 11 ]"));
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("11");

		// The search is repeated to return to the first page before the first View button is used.
		click("btnSearch");
		driver.findElements(By.xpath("//button[normalize-space()='View']")).get(0).click();
		waitForText("Bank Account Transaction Summary");
		// The from-date is yesterday in dd/MM/yyyy format: 86,400,000 ms is one day, the day on
		// which the seeded timestamps start.
		type("dateBoxFrom", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L)));
		click("btnSearch");
		waitForText("TRX-LB-1");
		// TRX-LB-12 is missing from the first ledger page and appears on the next. More than one
		// pager can match, so only a displayed one is clicked.
		assertFalse(pageText().contains("TRX-LB-12"));
		driver.findElements(By.cssSelector(".z-paging-next")).stream().filter(e -> e.isDisplayed()).findFirst().get().click();
		waitForText("TRX-LB-12");

		new Select(byId("listBoxExport")).selectByVisibleText("csv");
		waitIdle();
		click("btnExport");
		// Each number must be followed by a comma, so "TRX-LB-1" cannot be satisfied by TRX-LB-10,
		// 11 or 12.
		String csv = new String(Files.readAllBytes(downloaded(".csv").toPath()), "UTF-8");
		for (int i = 1; i <= 12; i++) {
			assertTrue(csv, csv.contains("TRX-LB-" + i + ","));
		}

		new Select(byId("listBoxExport")).selectByVisibleText("excel");
		waitIdle();
		click("btnExport");
		// The excel export is read as an HSSF workbook, the .xls format, and its text must contain
		// the last line's number.
		try (HSSFWorkbook xls = new HSSFWorkbook(new FileInputStream(downloaded(".xls")))) {
			assertTrue(new ExcelExtractor(xls).getText().contains("TRX-LB-12"));
		}
		new Select(byId("listBoxExport")).selectByVisibleText("pdf");
		waitIdle();
		click("btnExport");
		// Only the %PDF header of the pdf is checked; ISO-8859-1 maps every byte to a character,
		// so decoding cannot fail.
		assertTrue(new String(Files.readAllBytes(downloaded(".pdf").toPath()), "ISO-8859-1").startsWith("%PDF"));

		click("btnBack");
		waitForText("Bank name");
	}
}
