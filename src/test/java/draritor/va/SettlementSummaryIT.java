/*
 * Drives the settlement summary page in a browser through one sequence: search the March headers,
 * page them, export the summary, open one settlement, page its lines, search its lines by range,
 * export them and go back. The seed is shaped for these steps. There are twelve March headers so
 * the list takes two pages. Header 14100 has two March lines and eleven April lines. A header of
 * April must not appear.
 */
package draritor.va;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.openqa.selenium.By;

/** Settlements of a date range, one settlement's header and lines, exports, back. */
public class SettlementSummaryIT extends BrowserTest {

	@Test
	public void listsTheSettlementsOfARangeOpensOneExportsAndGoesBack() throws Exception {
		// Header 14100 of 5 March is the one opened later, and 14101 of 2 April must stay out of
		// the March list. Its two lines, one failed with a reason, are what the detail and its csv
		// show.
		sql("MERGE INTO settlement_transaction_header (settlementTransactionHeaderId, fileName, createdDate, status, bizLink,"
				+ " totalCount, totalAmount) KEY(settlementTransactionHeaderId) VALUES"
				+ " (14100, 'settle-14100.txt', '2024-03-05 10:00:00', 'S', 1, 2, 350.00),"
				+ " (14101, 'settle-14101.txt', '2024-04-02 10:00:00', 'P', 0, 1, 10.00)",
				"MERGE INTO settlement_transaction_line (settlementTransactionLineId, settlement_transaction_header_id, settlementId,"
				+ " filename, createdDate, merchantName, merchantVA, count, transactionCount, amount, mdrValue, vatValue, chargeValue,"
				+ " settlement_amount, bankNameDesc, bankAcctName, bankAcctNumber, status, statReason) KEY(settlementTransactionLineId) VALUES"
				+ " (14100, 14100, 'ST-14100', 'settle-14100.txt', '2024-03-05 10:00:00', 'Kopi Satu', '8800000301', 3, 3, 150.00,"
				+ " 1.50, 0.15, 1.00, 147.35, 'BNI', 'Kopi Satu', '111222', 'S', NULL),"
				+ " (14101, 14100, 'ST-14101', 'settle-14100.txt', '2024-03-05 10:00:00', 'Roti Dua', '8800000302', 4, 4, 200.00,"
				+ " 2.00, 0.20, 1.00, 196.80, 'BCA', 'Roti Dua', '333444', 'F', 'Account closed')",
				// eleven more settlements later in March, so the range takes two pages
				"MERGE INTO settlement_transaction_header (settlementTransactionHeaderId, fileName, createdDate, status, bizLink,"
				+ " totalCount, totalAmount) KEY(settlementTransactionHeaderId) SELECT 14110 + X, 'settle-' || (14110 + X) || '.txt',"
				+ " DATEADD('DAY', X, TIMESTAMP '2024-03-10 10:00:00'), 'S', 0, 1, 1.00 FROM SYSTEM_RANGE(0, 10)",
				// eleven more April lines of 14100, so its lines take two pages, and an April line of 14101
				"MERGE INTO settlement_transaction_line (settlementTransactionLineId, settlement_transaction_header_id, createdDate,"
				+ " merchantName, merchantVA, count, amount, mdrValue, vatValue, chargeValue, settlement_amount, status) KEY(settlementTransactionLineId) SELECT 14110 + X, 14100,"
				+ " DATEADD('DAY', X, TIMESTAMP '2024-04-01 10:00:00'), 'Pasar ' || (100 + X), '88', 1, 1.00, 0, 0, 0, 1.00, 'S' FROM SYSTEM_RANGE(0, 10)",
				"MERGE INTO settlement_transaction_line (settlementTransactionLineId, settlement_transaction_header_id, createdDate,"
				+ " merchantName, merchantVA, count, amount, mdrValue, vatValue, chargeValue, settlement_amount, status) KEY(settlementTransactionLineId) VALUES"
				+ " (14109, 14101, '2024-04-20 10:00:00', 'Mie Tiga', '88', 1, 1.00, 0, 0, 0, 1.00, 'S')");
		signIn("coadmin", "secret");
		openMenu("Settlement Summary");
		type("dbFrom", "01/03/2024");
		type("dbTo", "31/03/2024");
		click("btnSearch");
		// The March headers are 14100 (5 March) and 14110 to 14120 (10 to 20 March), twelve in
		// all. With ten per page, 14120 lands on the second page.
		waitForText("settle-14100.txt");
		assertFalse(pageText().contains("settle-14101.txt"));
		assertFalse(pageText().contains("settle-14120.txt"));
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("settle-14120.txt");
		assertFalse(pageText().contains("settle-14100.txt"));
		driver.findElement(By.cssSelector(".z-paging-previous")).click();
		waitForText("settle-14100.txt");

		// The summary csv covers both pages, holding 14100 and 14120, along with the text
		// Processed and the amount 350.00.
		click("btnCsv");
		String summary = read(downloaded(".csv"));
		assertTrue(summary, summary.contains("settle-14100.txt") && summary.contains("Processed") && summary.contains("350.00")
				&& summary.contains("settle-14120.txt"));

		// Opens the Detail of the row that holds settle-14100.txt; the header's figures appear
		// above its lines.
		driver.findElement(By.xpath("//tr[contains(.,'settle-14100.txt')]//button[normalize-space()='Detail']")).click();
		waitForText("Roti Dua");
		String detail = pageText();
		assertTrue(detail, detail.contains("Kopi Satu") && detail.contains("Processed") && detail.contains("350.00"));
		// Header 14100 has thirteen lines: Kopi Satu, Roti Dua, then Pasar 100 to 110. Ten per
		// page pushes Pasar 108 and Pasar 110 to the second page.
		assertFalse(detail, detail.contains("Pasar 108"));
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("Pasar 110");

		// A March range narrows the detail to the two March lines, with no Pasar line and no
		// period-length message.
		type("dbFrom", "01/03/2024");
		type("dbTo", "31/03/2024");
		click("btnSearch");
		waitForText("Kopi Satu");
		assertFalse(pageText().contains("may not be longer") || pageText().contains("Pasar"));

		click("btnCsv");
		String lines = read(downloaded(".csv"));
		assertTrue(lines, lines.contains("Kopi Satu") && lines.contains("Roti Dua") && lines.contains("Account closed"));

		type("dbFrom", "01/04/2024");
		type("dbTo", "30/04/2024");
		click("btnSearch");
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitForText("Pasar 110");
		assertFalse(pageText().contains("Mie Tiga"));

		click("btnBack");
		waitForText("Transaction type");
	}

	/** Reads the download and removes it, so the next one is found alone. */
	private static String read(File file) throws Exception {
		// Decoded as UTF-8 whatever the platform's default charset is.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		file.delete();
		return text;
	}
}
