/*
 * Seeds two merchants and their point transactions, then walks through the Merchant Point summary
 * and one merchant's detail in the browser: paging, date and handphone filters, and CSV export.
 * MERGE keyed on constant ids lets a rerun keep the same rows. Most page or filter changes are
 * followed by waitUntilShown, which waits for one expected text to appear and another to go, so a
 * check does not pass against the previous table.
 */
package draritor.va;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.openqa.selenium.By;

/** Merchant point totals of the CO, then one merchant's point transactions. */
public class MerchantPointIT extends BrowserTest {

	@Test
	public void listsMerchantPointsAndSearchesAndExportsOneMerchantsTransactions() throws Exception {
		// Kopi Senja gets 10, 20 and 30 points plus ten one-point PX rows, 70 points and 13 rows
		// in all; Toko Bunga gets 5.
		sql("MERGE INTO unit (unitId, name, accountNumber, unitType) KEY(unitId) VALUES"
				+ " (16001, 'Kopi Senja', '8816000001', 'MERCHANT'), (16002, 'Toko Bunga', '8816000002', 'MERCHANT')",
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, point,"
				+ " srcOrgNumber, srcAccountNumber, dstAccountNumber, dstAccountName) KEY(transactionHeaderId) VALUES"
				+ " (16001, 'PT-16001', '2024-03-01 09:00:00', 10, 1, '8816000001', '081200000001', 'Ani Lestari'),"
				+ " (16002, 'PT-16002', '2024-03-02 23:59:00', 20, 1, '8816000001', '081200000002', 'Budi Santoso'),"
				+ " (16003, 'PT-16003', '2024-03-03 08:00:00', 30, 1, '8816000001', '081200000001', 'Ani Lestari'),"
				+ " (16004, 'PT-16004', '2024-03-02 10:00:00', 5, 1, '8816000002', '081200000003', 'Citra Dewi')",
				"MERGE INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, point, srcOrgNumber,"
				+ " srcAccountNumber, dstAccountNumber, dstAccountName) KEY(transactionHeaderId) SELECT 16010 + X, 'PX-' || X,"
				+ " DATEADD(MINUTE, X, TIMESTAMP '2024-03-02 12:00:00'), 1, 1, '8816000001', '0877' || (100000 + X), 'Extra'"
				+ " FROM SYSTEM_RANGE(1, 10)");
		signIn("coadmin", "secret");
		wait.until(d -> d.getCurrentUrl().contains("main.zul"));
		openMenu("Merchant Point");
		click("btnSearch");
		waitForText("Kopi Senja");
		String summary = pageText().replaceAll("\\s+", " ");
		// Each total is checked with a trailing space so it cannot match the start of a longer
		// number.
		assertTrue(summary, summary.contains("Kopi Senja 70 ") && summary.contains("Toko Bunga 5 "));

		// The name filter is typed in lower case and still finds Kopi Senja alone.
		type("txMerchantName", "kopi");
		click("btnSearch");
		waitUntilShown("Kopi Senja", "Toko Bunga");
		driver.findElement(By.xpath("//button[normalize-space()='Detail']")).click();
		waitForText("Merchant Point Detail - Kopi Senja");
		assertTrue(pageText().contains("PT-16003"));
		// Thirteen rows show at ten a page, newest first: PT-16003, PT-16002 and PX-10 to PX-3, so
		// the second page holds PX-2, PX-1 and PT-16001.
		waitForText("[ 1 - 10 / 13 ]");
		nextPage();
		waitUntilShown("PT-16001", "PT-16003");

		// The range from the first to the second day drops PT-16003 and leaves twelve rows:
		// PT-16002 and PX-10 to PX-2 on page one, PX-1 and PT-16001 on page two.
		type("dbFrom", "01/03/2024");
		waitIdle();
		type("dbTo", "02/03/2024");
		click("btnSearch");
		waitUntilShown("PT-16002", "PT-16003");
		nextPage();
		waitUntilShown("PT-16001", "PT-16002");
		// The export is taken from page two but holds rows of both pages.
		click("btnCsv");
		File export = downloaded(".csv");
		String all = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
		assertTrue(all, all.contains("PT-16002") && all.contains("PX-10") && all.contains("PT-16001"));
		// Deleted before the next export, which is found by the same .csv suffix.
		export.delete();
		// '0000002' appears only in 081200000002; the PX numbers 0877100001 to 0877100010 have too
		// few zeros in a row.
		type("txtHandphone", "0000002");
		click("btnSearch");
		waitUntilShown("Budi Santoso", "PT-16001");

		click("btnCsv");
		String csv = new String(Files.readAllBytes(downloaded(".csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("PT-16002") && csv.contains("081200000002") && csv.contains("Budi Santoso")
				&& !csv.contains("PT-16001"));

		// Back returns to the summary screen.
		click("btnBack");
		waitForText("Merchant name");
	}

	/**
	 * Clicks the first next-page button on the page, without narrowing to a pager id.
	 */
	private void nextPage() {
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitIdle();
	}

	/** Waits until the page shows one text and no longer the other. */
	private void waitUntilShown(String shown, String gone) {
		// Reads the whole body text on each poll.
		wait.until(d -> {
			String text = d.findElement(By.tagName("body")).getText();
			return text.contains(shown) && !text.contains(gone);
		});
	}
}
