/*
 * Service test of the ledger view. It inserts lines for one account plus one line elsewhere, then
 * checks the day bounds of the period, posting order, paging, number and Credit formatting, the
 * count up to now and the account type filter.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.entity.view.BookLedgerView;
import draritor.va.core.service.BookLedgerViewService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BookLedgerViewServiceTest extends ServiceTest {
	@Autowired
	private BookLedgerViewService service;

	/** Three lines on the MAIN bank account (1, 2 and 4 June), one on another account. */
	@Before
	public void addLedger() {
		// The third header falls exactly at midnight of its day and the first one minute before
		// midnight, so both ends of a period are tested.
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, transactionTimeStamp)"
				+ " VALUES (9001, 'T1', 'TOPUP', '2024-06-01 23:59:00'), (9002, 'T2', 'TOPUP', '2024-06-02 08:00:00'),"
				+ " (9003, 'T3', 'TOPUP', '2024-06-04 00:00:00')");
		// Lines are inserted out of id order so the order check is meaningful; drCr 2 is shown as
		// Credit.
		jdbc.update("INSERT INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr, balanceAfterTrx)"
				+ " VALUES (9003, 9003, '1234567890', 30, 2, 60), (9001, 9001, '1234567890', 10, 2, 10),"
				+ " (9002, 9002, '1234567890', 20, 2, 30), (9004, 9002, 'ELSEWHERE', 5, 1, 0)");
	}

	/**
	 * Dates are parsed at the start of the day in the default time zone; a limit of -1 returns
	 * every row, as the first checks show.
	 */
	private List<BookLedgerView> rows(String from, String to, int offset, int limit) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		return service.findAllCoTransaction(day.parse(from), day.parse(to), 1L, 1L, "BANK", offset, limit);
	}

	@Test
	public void listsTheBankRowsOfWholeDaysInPostingOrderPageByPage() throws Exception {
		List<BookLedgerView> all = rows("2024-06-01", "2024-06-02", 0, -1);
		assertEquals(2, all.size());
		assertEquals("T1", all.get(0).getTransactionNumber());
		assertEquals("10.00", all.get(0).getAmount());
		assertEquals("Credit", all.get(0).getDebitCredit());
		assertEquals("30.00", all.get(1).getBalance());

		// Extending the period to the fourth day takes in the midnight row T3, which is the first
		// row of the page at offset 2.
		assertEquals(3, rows("2024-06-01", "2024-06-04", 0, -1).size());
		assertEquals("T3", rows("2024-06-01", "2024-06-04", 2, 2).get(0).getTransactionNumber());
		// The 5.00 line of T2 is on another account and never appears.
		assertEquals(0, rows("2024-06-01", "2024-06-04", 0, -1).stream()
				.filter(r -> r.getTransactionNumber().equals("T2") && r.getAmount().equals("5.00")).count());
		assertEquals(Long.valueOf(3), service.countCOTransaction(new SimpleDateFormat("yyyy-MM-dd").parse("2024-06-01"),
				new Date(), 1L, 1L, "BANK", 0, -1));
		assertEquals(0, service.findAllCoTransaction(new Date(0), new Date(), 1L, 1L, "CASH", 0, -1).size());
	}
}
