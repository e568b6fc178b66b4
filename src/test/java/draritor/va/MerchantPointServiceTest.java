/*
 * Calls the merchant point queries of TransactionLineService against units and headers inserted
 * before each test. The data mixes rows that should count, for merchant 8816000001 of CO 1, with
 * rows that should not: a header with no point, a BILLER unit and a merchant row of another CO.
 * The summary test checks the per-merchant totals, the name filter and paging. The detail test
 * checks each filter of one merchant's list through numbers, then one paged bean and the report
 * form.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.service.TransactionLineService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The point queries of the merchant point screens. */
public class MerchantPointServiceTest extends ServiceTest {
	/**
	 * Kopi Senja's account number, the merchant of the detail queries.
	 */
	private static final long MERCHANT = 8816000001L;

	@Autowired
	private TransactionLineService service;

	@Before
	public void addPointTransactions() {
		// Listrik Biller is a BILLER unit, so its 7 points stay out of the merchant summary.
		jdbc.update("INSERT INTO unit (unitId, name, accountNumber, unitType) VALUES"
				+ " (16001, 'Kopi Senja', '8816000001', 'MERCHANT'), (16002, 'Toko Bunga', '8816000002', 'MERCHANT'),"
				+ " (16003, 'Listrik Biller', '8816000003', 'BILLER')");
		// Kopi Senja has 10 + 20 + 30 = 60 points; TX-16004 has NULL points and PT-16007 comes
		// from CO 16001, so neither counts.
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp, point,"
				+ " srcOrgNumber, srcAccountNumber, dstAccountNumber, dstAccountName) VALUES"
				+ " (16001, 'PT-16001', '2024-03-01 09:00:00', 10, 1, '8816000001', '081200000001', 'Ani Lestari'),"
				+ " (16002, 'PT-16002', '2024-03-02 23:59:00', 20, 1, '8816000001', '081200000002', 'Budi Santoso'),"
				+ " (16003, 'PT-16003', '2024-03-03 00:00:00', 30, 1, '8816000001', '081200000001', 'Ani Lestari'),"
				+ " (16004, 'TX-16004', '2024-03-02 10:00:00', NULL, 1, '8816000001', '081200000003', 'Citra Dewi'),"
				+ " (16005, 'PT-16005', '2024-03-02 10:00:00', 5, 1, '8816000002', '081200000003', 'Citra Dewi'),"
				+ " (16006, 'PT-16006', '2024-03-02 10:00:00', 7, 1, '8816000003', '081200000003', 'Citra Dewi'),"
				+ " (16007, 'PT-16007', '2024-03-02 10:00:00', 9, 16001, '8816000002', '081200000003', 'Citra Dewi')");
	}

	@Test
	public void summaryTotalsThePointsOfEachMerchantOfTheCo() {
		// With no name filter both merchants come back, Kopi Senja first; 0 and -1 return
		// everything.
		List<TransactionBean> all = service.findMerchantPointSummary(1L, null, "", 0, -1);
		assertEquals(2, all.size());
		assertEquals("Kopi Senja", all.get(0).getAccountName());
		assertEquals("8816000001", all.get(0).getSrcAccountNumber());
		assertEquals(Long.valueOf(60), all.get(0).getPoint());
		assertEquals("Toko Bunga", all.get(1).getAccountName());
		assertEquals(Long.valueOf(5), all.get(1).getPoint());

		// The name is trimmed and matched without regard to case, so ' BUNGA ' finds Toko Bunga.
		List<TransactionBean> byName = service.findMerchantPointSummary(1L, null, " BUNGA ", 0, -1);
		assertEquals(1, byName.size());
		assertEquals("Toko Bunga", byName.get(0).getAccountName());

		// With 1 and 1, only the second merchant, Toko Bunga, comes back.
		List<TransactionBean> secondPage = service.findMerchantPointSummary(1L, null, null, 1, 1);
		assertEquals(1, secondPage.size());
		assertEquals("Toko Bunga", secondPage.get(0).getAccountName());
	}

	@Test
	public void detailFiltersTheMerchantsPointTransactions() throws Exception {
		// With no filters, the three point transactions come back newest first, and TX-16004,
		// which has no point, is left out.
		assertEquals(list("PT-16003", "PT-16002", "PT-16001"), numbers(null, null, null, null, null));
		// Empty filters act as none; the end at 23:59:59.999 keeps PT-16002 and drops PT-16003 at
		// midnight of the next day.
		assertEquals(list("PT-16002", "PT-16001"), numbers(day("2024-03-01"), day("2024-03-02 23:59:59.999"), "", "", ""));
		// The number filter ignores case.
		assertEquals(list("PT-16002"), numbers(null, null, "pt-16002", null, null));
		// The handphone filter '0000001' matches 081200000001, Ani Lestari's two rows.
		assertEquals(list("PT-16003", "PT-16001"), numbers(null, null, null, "0000001", null));
		assertEquals(list("PT-16002"), numbers(null, null, null, null, "budi"));

		// Page 1 of size 1 is the second newest, PT-16002, with each bean field filled from its
		// header.
		List<TransactionBean> page = service.getMerchantPointSummaryDetail(MERCHANT, null, null, null, null, null, 1, 1);
		assertEquals(1, page.size());
		assertEquals("PT-16002", page.get(0).getTransactionNumber());
		assertEquals("081200000002", page.get(0).getDstAccountNumber());
		assertEquals("Budi Santoso", page.get(0).getDstAccountName());
		assertEquals(Long.valueOf(20), page.get(0).getPoint());
		assertEquals(day("2024-03-02 23:59:00"), page.get(0).getTransactionTimeStamp());

		// The report form returns entities; from the first day with Ani's full number it gives
		// PT-16003, then PT-16001.
		List<TransactionHeader> report = service.reportMerchantPointSummaryDetail(MERCHANT, day("2024-03-01"), null, null, "081200000001", null, 0, -1);
		assertEquals(2, report.size());
		assertEquals("PT-16003", report.get(0).getTransactionNumber());
	}

	/**
	 * Collects the transaction numbers of MERCHANT's whole detail list for the given filters.
	 */
	private List<String> numbers(Date from, Date to, String number, String handphone, String name) throws Exception {
		List<String> numbers = new ArrayList<String>();
		for (TransactionBean bean : service.getMerchantPointSummaryDetail(MERCHANT, from, to, number, handphone, name, 0, -1)) {
			numbers.add(bean.getTransactionNumber());
		}
		return numbers;
	}

	private static List<String> list(String... values) {
		return java.util.Arrays.asList(values);
	}

	private static Date day(String text) throws Exception {
		// The pattern is cut to the text's length: 10 characters give yyyy-MM-dd, 19 add the time,
		// and 23 add milliseconds.
		String pattern = "yyyy-MM-dd HH:mm:ss.SSS".substring(0, text.length());
		return new SimpleDateFormat(pattern).parse(text);
	}
}
