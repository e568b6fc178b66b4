/*
 * Tests the settlement line service's searches over three headers and four lines that are added
 * before each test. The searches cover headers in a date range, the lines of a header, one
 * merchant VA's lines in a range, the lines of every header in a range, and the transactions a
 * line settled. The dates sit on the range edges (00:00:00 on 1 March, 23:59:59 on 31 March,
 * 00:00:00 on 1 April), so the expected counts show which edges are included. Every search pages
 * by offset and limit, with -1 as the limit for all rows.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.entity.SettlementTransactionHeader;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.service.SettlementLineService;
import draritor.va.core.service.exception.BusinessException;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class SettlementLineServiceTest extends ServiceTest {
	/**
	 * The first and last instants of March 2024, so a row at 2024-03-31 23:59:59 falls inside and
	 * one at 2024-04-01 00:00:00 falls outside.
	 */
	private static final String MARCH_FROM = "2024-03-01 00:00:00.000";
	private static final String MARCH_TO = "2024-03-31 23:59:59.999";

	@Autowired
	private SettlementLineService service;

	/** Headers 14000 and 14001 in March, 14002 on 1 April; lines of two accounts across them. */
	@Before
	public void settlements() {
		jdbc.update("INSERT INTO settlement_transaction_header (settlementTransactionHeaderId, fileName, createdDate, status,"
				+ " bizLink, totalCount, totalAmount) VALUES (14000, 'march-a.txt', '2024-03-01 00:00:00', 'S', 1, 2, 300.00),"
				+ " (14001, 'march-b.txt', '2024-03-31 23:59:59', 'P', 0, 1, 50.00),"
				+ " (14002, 'april.txt', '2024-04-01 00:00:00', 'S', 1, 1, 70.00)");
		jdbc.update("INSERT INTO settlement_transaction_line (settlementTransactionLineId, settlement_transaction_header_id,"
				+ " createdDate, merchantVA, transactionCount, settlement_amount) VALUES"
				+ " (14000, 14000, '2024-03-01 00:00:00', 'VA-1', 2, 100.00), (14001, 14000, '2024-03-02 10:00:00', 'VA-2', 1, 200.00),"
				+ " (14002, 14001, '2024-03-31 23:59:59', 'VA-1', 1, 50.00), (14003, 14002, '2024-04-01 00:00:00', 'VA-1', 1, 70.00)");
	}

	@Test
	public void headersOfTheRangeInDateOrderAndPaged() {
		// Only 14000 and 14001 are in March; 14002 of 1 April is left out. The earlier header,
		// 14000, comes first, and its bean carries the header's file name, status, bizLink, count
		// and amount.
		List<SettlementTransactionHeaderBean> march = service.findSettlementTransactionCo(MARCH_FROM, MARCH_TO, 0, -1);
		assertEquals(2, march.size());
		SettlementTransactionHeaderBean first = march.get(0);
		assertEquals(Long.valueOf(14000), first.getSettlementTransactionHeaderId());
		assertEquals("march-a.txt", first.getFileName());
		assertEquals("S", first.getStatus());
		assertEquals(Integer.valueOf(1), first.getBizLink());
		assertEquals(Integer.valueOf(2), first.getTotalCount());
		// compareTo is used because BigDecimal equals also compares scale, so 300.00 would not
		// equal 300.
		assertEquals(0, new java.math.BigDecimal("300").compareTo(first.getTotalAmount()));

		// Offset 1 with limit 1 skips march-a and returns march-b.
		List<SettlementTransactionHeaderBean> secondPage = service.findSettlementTransactionCo(MARCH_FROM, MARCH_TO, 1, 1);
		assertEquals(1, secondPage.size());
		assertEquals("march-b.txt", secondPage.get(0).getFileName());
	}

	@Test
	public void linesOfAHeader() {
		List<SettlementTransactionLine> lines = service.findBySettlementLinesByHeaderId(14000L);
		assertEquals(2, lines.size());
		assertEquals("VA-1", lines.get(0).getMerchantVA());
		assertEquals("march-a.txt", lines.get(1).getTransactionHeader().getFileName());
	}

	@Test
	public void linesOfAnAccountInTheRangeAndPaged() {
		List<SettlementTransactionLine> va1 = service.findAccountSettlementByMemberVA("VA-1", MARCH_FROM, MARCH_TO, 0, -1);
		assertEquals(2, va1.size());
		assertEquals(Long.valueOf(14000), va1.get(0).getSettlementTransactionLineId());
		assertEquals(Long.valueOf(14002), va1.get(1).getSettlementTransactionLineId());

		List<SettlementTransactionLine> page = service.findAccountSettlementByMemberVA("VA-1", MARCH_FROM, MARCH_TO, 1, 1);
		assertEquals(1, page.size());
		assertEquals(Long.valueOf(14002), page.get(0).getSettlementTransactionLineId());
		assertEquals(1, service.findAccountSettlementByMemberVA("VA-2", MARCH_FROM, MARCH_TO, 0, 10).size());
	}

	@Test
	public void linesOfEveryHeaderInTheRangeAndTheRangeIsRequired() throws Exception {
		SettlementTransactionLine criterion = new SettlementTransactionLine();
		criterion.setTransactionHeader(new SettlementTransactionHeader());
		List<SettlementTransactionLine> lines = service.getCOStxSumDetail(criterion,
				Timestamp.valueOf("2024-03-02 00:00:00"), Timestamp.valueOf("2024-04-01 00:00:00"), 0, -1);
		assertEquals(3, lines.size());
		assertEquals(Long.valueOf(14001), lines.get(0).getSettlementTransactionLineId());
		assertEquals(2, service.getCOStxSumDetail(criterion,
				Timestamp.valueOf("2024-03-02 00:00:00"), Timestamp.valueOf("2024-04-01 00:00:00"), 1, 2).size());
		try {
			// A null start date must raise BusinessException; reaching the next line means it did
			// not.
			service.getCOStxSumDetail(criterion, null, Timestamp.valueOf(MARCH_TO), 0, -1);
			throw new AssertionError("no error without a start date");
		} catch (BusinessException expected) {
		}
	}

	@Test
	public void transactionsSettledByALinePaged() {
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTimeStamp,"
				+ " settlement_transaction_line_id) VALUES (14000, 'T-2', '2024-03-01 11:00:00', 14000),"
				+ " (14001, 'T-1', '2024-03-01 10:00:00', 14000), (14002, 'T-3', '2024-03-01 09:00:00', 14001)");
		List<TransactionHeader> all = service.findTransactionHeaderBySettlementLineId(14000L, 0, -1);
		assertEquals(2, all.size());
		assertEquals("T-1", all.get(0).getTransactionNumber());
		List<TransactionHeader> second = service.findTransactionHeaderBySettlementLineId(14000L, 1, 10);
		assertEquals(1, second.size());
		assertEquals("T-2", second.get(0).getTransactionNumber());
	}
}
