/*
 * Seeds three pools of organization 1 around a two-day range, searches the summary screen in a
 * browser and reads the downloaded excel file with Apache POI. The third row is dated one second
 * after midnight on the following day, to check that the range ends with its last day.
 */
package draritor.va;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.junit.Test;

/** The disbursement summary lists the pools of a date range and downloads them as excel. */
public class DisbursementSummaryIT extends BrowserTest {

	@Test
	public void listsAndDownloadsThePoolsOfTheDateRange() throws Exception {
		sql("MERGE INTO disbursement_pool (disbursementPoolId, organization, trxNumber, phoneNumber, destinationBankCode,"
				+ " destinationBankAccount, destinationCustName, amount, step, status, flag, createdDate) KEY(disbursementPoolId) VALUES"
				+ " (19010, 1, 'DSB19010', '0812019010', 2, '7001001001', 'Ayu Lestari', 150000.00, 'DONE', 'SUCCESS', TRUE, '2025-03-05 09:30:00'),"
				+ " (19011, 1, 'DSB19011', '0812019011', 14, '7001001002', 'Bayu Pratama', 275500.50, 'MAKER', 'PENDING', FALSE, '2025-03-06 23:10:00'),"
				+ " (19012, 1, 'DSB19012', '0812019012', 2, '7001001003', 'Citra Dewi', 90000.00, 'MAKER', 'PENDING', FALSE, '2025-03-07 00:00:01')");
		signIn("coadmin", "secret");
		openMenu("Disbursement Summary");
		// Dates are typed day first.
		type("dbDateFrom", "05/03/2025");
		type("dbDateTo", "06/03/2025");
		click("btnSearch");
		waitForText("Bayu Pratama");
		String page = pageText();
		// Each row renders as organization, bank name, account, customer and amount. Bank code 2
		// shows as BRI and 14 as BCA.
		assertTrue(page, page.contains("Demo CO\nBRI\n7001001001\nAyu Lestari\n150,000.00"));
		assertTrue(page, page.contains("Demo CO\nBCA\n7001001002\nBayu Pratama\n275,500.50"));
		assertFalse(page, page.contains("Citra Dewi"));

		click("btnDownload");
		// The download is an .xls workbook whose text holds the chosen start date in its header
		// and the same two rows.
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(downloaded("disbursement report.xls")))) {
			ExcelExtractor extractor = new ExcelExtractor(workbook);
			String text = extractor.getText();
			assertTrue(text, text.contains("Date: 05/03/2025"));
			assertTrue(text, text.contains("Ayu Lestari") && text.contains("Bayu Pratama") && text.contains("BCA"));
			assertFalse(text, text.contains("Citra Dewi"));
		}
	}
}
