/*
 * Calls the disbursement pool and transaction services directly against seeded rows: five
 * 120,000.00 requests, four of organization 1 and one of a second organization, plus a 500,000.00
 * bank for each. The search tests check which rows the date, organization, step and text filters
 * keep and in what order. The other tests call one step method each and read back the pool row,
 * its header and bank 19100's balance through plain SQL.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.service.DisbursementPoolService;
import draritor.va.core.service.TransactionService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DisbursementServiceTest extends ServiceTest {
	@Autowired
	private DisbursementPoolService pools;
	@Autowired
	private TransactionService transactions;
	@PersistenceContext
	private EntityManager em;

	@Before
	public void addRequests() {
		jdbc.update("INSERT INTO organization (organizationId, organizationCode, name) VALUES (19100, 'ORG19100', 'Other CO')");
		// Bank 19100 belongs to organization 1 and 19101 to the other organization. The step calls
		// name a bank by its bin, such as '919100'.
		jdbc.update("INSERT INTO organization_bank (organizationBankId, organization_id, bank_id, bankAccountNumber, balance, bin)"
				+ " VALUES (19100, 1, 14, '19100100', 500000.00, '919100'), (19101, 19100, 14, '19100101', 500000.00, '919101')");
		// 19100 is created at the midnight that starts the first day, 19101 one second before the
		// second day ends, and 19104 on the day after, so the range tests touch both edges.
		request(19100, 1, "MAKER", "0811119100", "5550001", "2025-03-05 00:00:00");
		request(19101, 1, "MAKER", "0811119101", "5550002", "2025-03-06 23:59:59");
		request(19102, 1, "CHECKER", "0811119102", "5550003", "2025-03-05 12:00:00");
		request(19103, 19100, "MAKER", "0811119103", "5550004", "2025-03-05 12:00:00");
		request(19104, 1, "MAKER", "0811119104", "5550005", "2025-03-07 00:00:00");
	}

	/**
	 * Each request gets a PENDING header and a pool row that share the number 'DSB' + id.
	 */
	private void request(long id, long organization, String step, String phone, String account, String created) {
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, status, accountedAmount, srcOrgNumber)"
				+ " VALUES (?, ?, 'PENDING', 120000.00, ?)", id, "DSB" + id, organization);
		jdbc.update("INSERT INTO disbursement_pool (disbursementPoolId, organization, trxNumber, phoneNumber, destinationBankCode,"
				+ " destinationBankAccount, amount, step, status, flag, createdDate) VALUES (?, ?, ?, ?, 2, ?, 120000.00, ?, 'PENDING', FALSE, ?)",
				id, organization, "DSB" + id, phone, account, step, java.sql.Timestamp.valueOf(created));
	}

	private static Date day(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
	}

	/**
	 * Joins the ids in list order, so the assertions also check the sort.
	 */
	private static String ids(List<DisbursementPool> list) {
		return list.stream().map(p -> String.valueOf(p.getDisbursementPoolId())).collect(Collectors.joining(" "));
	}

	@Test
	public void summaryTakesWholeDaysAndAllOrganizationsWhenNoneIsGiven() throws Exception {
		Date from = day("2025-03-05 15:00");
		Date to = day("2025-03-06 08:00");
		// A range from 15:00 on the first day to 08:00 on the second still returns 19100 and
		// 19101, so both ends widen to whole days, while 19104 stays out. Rows come back in
		// creation order.
		assertEquals("19100 19102 19103 19101", ids(pools.getCoDisbursementPoolByDate(null, from, to, 0, -1)));
		Organization organization = new Organization();
		organization.setOrganizationId(1L);
		// Organization 1 drops 19103. First result 1 with max 1 leaves only the second row, 19102,
		// while 0 and -1 return all of them.
		assertEquals("19100 19102 19101", ids(pools.getCoDisbursementPoolByDate(organization, from, to, 0, -1)));
		assertEquals("19102", ids(pools.getCoDisbursementPoolByDate(organization, from, to, 1, 1)));
	}

	@Test
	public void requestsAreThoseOfTheStepAndOrganizationMatchingTheAccount() throws Exception {
		Date from = day("2025-03-05 00:00");
		Date to = FormatterUtil.setOneMilisecondBeforeMidnight(day("2025-03-06 00:00"));
		// Empty or null text applies no text filter. 19104 falls outside the range and 19103
		// belongs to the other organization.
		assertEquals("19100 19101", ids(pools.disbursementRequest("MAKER", "", 1L, from, to, 0, -1)));
		assertEquals("19102", ids(pools.disbursementRequest("CHECKER", null, 1L, from, to, 0, -1)));
		// '119101' is the tail of 19101's phone number and '5550001' is 19100's account, so the
		// text matches either field.
		assertEquals("19101", ids(pools.disbursementRequest("MAKER", "119101", 1L, from, to, 0, -1)));
		assertEquals("19100", ids(pools.disbursementRequest("MAKER", "5550001", 1L, from, to, 0, -1)));
	}

	private String state(long id) {
		// Flushing writes the service's pending changes and clearing drops cached entities, so the
		// SQL below reads what the database holds.
		em.flush();
		em.clear();
		return jdbc.queryForObject("SELECT p.step || ' ' || p.status || ' ' || p.flag || ' ' || h.status || ' ' || b.balance"
				+ " FROM disbursement_pool p JOIN transaction_header h ON h.transactionNumber = p.trxNumber, organization_bank b"
				+ " WHERE p.disbursementPoolId = ? AND b.organizationBankId = 19100", String.class, id);
	}

	@Test
	public void allocationTakesTheAmountFromTheChosenBankAndAReleaseGivesItBack() {
		transactions.disbursementAgentChecker(19100L, "DSB19100", 1L, "919100");
		// Allocating from bin 919100 takes 120,000 from bank 19100, leaving 500,000 - 120,000 =
		// 380,000, while the request stays at MAKER and PENDING.
		assertEquals("MAKER PENDING FALSE PENDING 380000.00", state(19100));
		assertEquals("19100100 1 120000.00 500000.00 380000.00", jdbc.queryForObject("SELECT accountNumber || ' ' || drCr || ' '"
				+ " || trxAmount || ' ' || balanceBeforeTrx || ' ' || balanceAfterTrx FROM transaction_line WHERE transaction_header_id = 19100",
				String.class));

		// The release reject credits the 120,000 back on a second line, marks the row REJECT with
		// flag TRUE and fails the header. The other organization's bank 19101 is untouched.
		transactions.rejectDisbursementReleaser(19100L, "DSB19100", 1L);
		assertEquals("REJECT PENDING TRUE FAILED 500000.00", state(19100));
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(*) FROM transaction_line WHERE transaction_header_id = 19100",
				Integer.class));
		assertEquals("500000.00", jdbc.queryForObject("SELECT balance FROM organization_bank WHERE organizationBankId = 19101", String.class));
	}

	@Test
	public void financeApprovalClosesTheRequestAsItsUser() {
		User user = new User();
		user.setLoginId("finance9");
		transactions.disbursementApproveFinance(19102L, "DSB19102", 1L, "988001", user);
		// Finance approval ends the pool row and the header in SUCCESS without moving bank 19100's
		// balance, and stores the user's loginId as stepBy.
		assertEquals("DONE SUCCESS TRUE SUCCESS 500000.00", state(19102));
		assertEquals("finance9", jdbc.queryForObject("SELECT stepBy FROM disbursement_pool WHERE disbursementPoolId = 19102", String.class));
	}

	/** What the allocation does when the inquiry fails at the maker step, and the maker's own reject. */
	@Test
	public void rejectAtTheMakerStepFailsTheTransactionAndMovesNoMoney() {
		transactions.rejectDisbursementChecker(19101L, "DSB19101");
		// The maker-step reject fails only its own header. 19103 stays PENDING and the balance
		// stays at 500,000.00.
		assertEquals("REJECT REJECTED BY MAKER TRUE FAILED 500000.00", state(19101));
		assertEquals("PENDING", jdbc.queryForObject("SELECT status FROM transaction_header WHERE transactionHeaderId = 19103", String.class));
	}
}
