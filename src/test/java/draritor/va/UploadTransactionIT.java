/*
 * Drives the upload page as the admin of an organization holding 1,000,000.00. Xlsx files of
 * transfers are built here and sent through the file input. They are checked against the members
 * and the balance, listed as pending, and then processed with the admin's password. Database state
 * is read back over a separate JDBC connection to the URL in the jdbc.url property. A file with an
 * invalid row is refused as a whole and leaves no pending header.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import draritor.va.core.common.util.CryptoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

/** An upload of transfers to members, checked, listed as pending, then processed with the password. */
public class UploadTransactionIT extends BrowserTest {

	/** Organization 20000 with 1,000,000.00, its CO_ADM user (password secret) and twelve active members. */
	@Before
	public void organizationWithMembers() throws Exception {
		// The balance is stored encrypted with CryptoUtil, and every member starts at 0 and ACT.
		// Member 20002 has the numeric login id 5550001, which the last upload uses.
		sql("MERGE INTO organization_balance (organizationBalanceId, balanceSummarySecurity) KEY(organizationBalanceId)"
				+ " VALUES (20000, '" + CryptoUtil.encrypt("1000000.00") + "')",
				"MERGE INTO organization (organizationId, organizationCode, name, accountNumber, organization_balance_id)"
						+ " KEY(organizationId) VALUES (20000, 'UPL', 'Upload CO', '8800020000', 20000)",
				"MERGE INTO users (userId, loginId, password, name, type, organization_id) KEY(userId) VALUES (20000,"
						+ " 'upladmin', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'Upload Admin', 'CO_ADM', 20000)",
				"MERGE INTO member (memberId, loginId, name) KEY(memberId) VALUES (20000, 'upl-ani', 'Ani'), (20001, 'upl-budi', 'Budi'), (20002, '5550001', 'Citra')",
				"MERGE INTO organization_member (organizationMemberId, organization_id, member_id, balanceSummary, status)"
						+ " KEY(organizationMemberId) VALUES (20000, 20000, 20000, 0, 'ACT'), (20001, 20000, 20001, 0, 'ACT'), (20002, 20000, 20002, 0, 'ACT')",
				"MERGE INTO member (memberId, loginId, name) KEY(memberId) SELECT 20010 + X, 'upl-' || X, 'M' || X FROM SYSTEM_RANGE(1, 10)",
				"MERGE INTO organization_member (organizationMemberId, organization_id, member_id, balanceSummary, status)"
						+ " KEY(organizationMemberId) SELECT 20010 + X, 20000, 20010 + X, 0, 'ACT' FROM SYSTEM_RANGE(1, 10)");
		signIn("upladmin", "secret");
		openMenu("Upload Transaction");
	}

	@Test
	public void uploadedTransfersAreCheckedListedAndProcessedWithThePassword() throws Exception {
		// One row names a login id that matches no member. The whole file is refused with a
		// message naming it, and no header is written for the organization.
		upload(xlsx(new Object[] { "TRFSAL", "upl-ani", 150000, "Salary March", "IDR" },
				new Object[] { "CSHBCK", "upl-budi", 50000, "Cashback", "IDR" },
				new Object[] { "TRFSAL", "upl-nobody", 10000, "Salary March", "IDR" }));
		waitForText("invalid login Id for login Id upl-nobody");
		closeMessage();
		assertEquals("0", query("SELECT COUNT(*) FROM transaction_header WHERE srcOrgNumber = 20000"));

		// Twelve valid rows make more than one page of ten: 150,000 + 50,000 + 10 × 1,000 =
		// 210,000.00 in all.
		Object[][] rows = new Object[12][];
		rows[0] = new Object[] { "TRFSAL", "upl-ani", 150000, "Salary March", "IDR" };
		rows[1] = new Object[] { "CSHBCK", "upl-budi", 50000, "Cashback", "IDR" };
		for (int i = 1; i <= 10; i++) {
			rows[i + 1] = new Object[] { "TRFSAL", "upl-" + i, 1000, "Salary March", "IDR" };
		}
		upload(xlsx(rows));
		waitForText("[ 1 - 10 / 12 ]");
		nextPage();
		waitForText("[ 11 - 12 / 12 ]");
		assertTrue(pageText().contains("upl-10"));
		previousPage();
		waitForText("Pending");
		String text = pageText();
		// Each row reads: type label, the organization's account, login id, amount, description,
		// currency, two zero figures, Pending. TRFSAL is shown as Salary transfer and CSHBCK as
		// Cashback.
		assertTrue(text, text.contains("Salary transfer\n8800020000\nupl-ani\n150,000.00\nSalary March\nIDR\n0.0\n0.0\nPending"));
		assertTrue(text, text.contains("Cashback\n8800020000\nupl-budi\n50,000.00\nCashback\nIDR\n0.0\n0.0\nPending"));

		// A wrong password leaves all twelve headers pending.
		type("admPassword", "wrong");
		click("btnProcess");
		waitForText("Password Not Match");
		closeMessage();
		assertEquals("12", query("SELECT COUNT(*) FROM transaction_header WHERE srcOrgNumber = 20000 AND status = 'PND'"));

		// Processing starts from the second page, and afterwards the list shows the first page
		// with each row's figures and Success.
		nextPage();
		type("admPassword", "secret");
		click("btnProcess");
		waitForText("Success");
		text = pageText();
		assertTrue(text, text.contains("[ 1 - 10 / 12 ]"));
		assertTrue(text, text.contains("upl-ani\n150,000.00\nSalary March\nIDR\n0.00\n150,000.00\nSuccess"));
		assertTrue(text, text.contains("upl-budi\n50,000.00\nCashback\nIDR\n0.00\n50,000.00\nSuccess"));
		// 1,000,000.00 − 210,000.00 = 790,000.00 remains, still encrypted, and Ani's balance goes
		// from 0 to 150,000.00.
		assertEquals("790000.00", CryptoUtil.decrypt(query("SELECT balanceSummarySecurity FROM organization_balance WHERE organizationBalanceId = 20000")));
		assertEquals("150000.00", query("SELECT balanceSummary FROM organization_member WHERE organizationMemberId = 20000"));

		// a numeric login id, a missing description and an empty row pass; the total is over the 790,000.00 left
		upload(xlsx(new Object[] { "TRFSAL", 5550001, 1000, null, "IDR" }, new Object[0],
				new Object[] { "CSHBCK", "upl-budi", 789500, "Cashback", "IDR" }));
		// 1,000 + 789,500 = 790,500.00, which is 500 over the 790,000.00 left, so the balance
		// check refuses the file even though its rows are valid.
		waitForText("Not enough balance!");
	}

	@Test
	public void aFileThatIsNotXlsxOrCannotBePaidGivesItsMessage() throws Exception {
		// The csv's extension makes the page refuse it, and the message names the temporary file.
		File csv = File.createTempFile("transfers", ".csv");
		java.nio.file.Files.write(csv.toPath(), "TRFSAL,upl-ani,1000,Salary,IDR".getBytes());
		upload(csv);
		waitForText("file extension must be xlsx : " + csv.getName());
		closeMessage();

		// A text amount, "lots", makes the file fail with the general error message.
		upload(xlsx(new Object[] { "TRFSAL", "upl-ani", "lots", "Salary March", "IDR" }));
		waitForText("An error occurred");
		closeMessage();

		// 600,000 + 400,000.01 = 1,000,000.01, one cent over the 1,000,000.00 balance, so the file
		// is refused and nothing is left pending.
		upload(xlsx(new Object[] { "TRFSAL", "upl-ani", 600000, "Salary March", "IDR" },
				new Object[] { "CSHBCK", "upl-budi", 400000.01, "Cashback", "IDR" }));
		waitForText("Not enough balance!");
		closeMessage();
		assertEquals("0", query("SELECT COUNT(*) FROM transaction_header WHERE srcOrgNumber = 20000 AND status = 'PND'"));
	}

	/** An xlsx with the header row and the given rows (a number is written as a numeric cell, null as no cell). */
	private File xlsx(Object[]... rows) throws Exception {
		File file = File.createTempFile("transfers", ".xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			XSSFSheet sheet = workbook.createSheet();
			Object[] header = { "Transaction Type", "Destination", "Amount", "Description", "Currency", "Event Code" };
			// Sheet row 0 is the header and sheet row i holds rows[i - 1], so i runs up to
			// rows.length. An empty array gives a row with no cells, and the header's Event Code
			// column gets no values.
			for (int i = 0; i <= rows.length; i++) {
				Object[] values = i == 0 ? header : rows[i - 1];
				XSSFRow row = sheet.createRow(i);
				for (int j = 0; j < values.length; j++) {
					// A null leaves the cell out, a number becomes a numeric cell through
					// doubleValue (so 400000.01 is a double), and anything else is cast to String.
					if (values[j] == null) {
						continue;
					} else if (values[j] instanceof Number) {
						row.createCell(j).setCellValue(((Number) values[j]).doubleValue());
					} else {
						row.createCell(j).setCellValue((String) values[j]);
					}
				}
			}
			workbook.write(out);
		}
		return file;
	}

	/**
	 * Sends the file's absolute path to the page's file input, which starts the upload, then waits
	 * for the page to settle.
	 */
	private void upload(File file) {
		byId("fileUpload");
		driver.findElement(By.cssSelector("input[type=file]")).sendKeys(file.getAbsolutePath());
		waitIdle();
	}

	private void nextPage() {
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitIdle();
	}

	private void previousPage() {
		driver.findElement(By.cssSelector(".z-paging-previous")).click();
		waitIdle();
	}

	private void closeMessage() {
		// Closes the open message box by its button.
		driver.findElement(By.xpath("//button[contains(@class,'z-messagebox-button')]")).click();
		waitIdle();
	}

	/**
	 * Opens a new connection for each call as sa with an empty password and returns the first
	 * column of the first row as text; each query used here returns exactly one row.
	 */
	private static String query(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
				ResultSet result = connection.createStatement().executeQuery(sql)) {
			result.next();
			return result.getString(1);
		}
	}
}
