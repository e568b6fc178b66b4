/*
 * Checks two methods behind the daily merchant cash-out, on TransactionService and
 * TransactionHeaderService, against rows inserted with plain JDBC. The first test applies two
 * cash-outs to one bank, unit and CO balance and reads the stored balances back. The second
 * inserts seven headers that differ in status, type, CO, date, account or settlement, then checks
 * which ones the listing returns, in what order and on which page.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class MerchantBillerCashoutDailyTest extends ServiceTest {
	@Autowired
	private TransactionService transactionService;
	@Autowired
	private TransactionHeaderService transactionHeaderService;
	/**
	 * The test's persistence context, used only to flush the services' pending changes.
	 */
	@PersistenceContext
	private EntityManager em;

	@Test
	public void cashoutTakesAmountAndFeeFromTheBankAmountFromTheUnitAndFeeFromTheCo() {
		// The balance is stored encrypted, so it is written through CryptoUtil.
		jdbc.update("INSERT INTO organization_balance (organizationBalanceId, balanceSummarySecurity) VALUES (18001, ?)",
				CryptoUtil.encrypt(new BigDecimal("100000.00")));
		jdbc.update("INSERT INTO organization_bank (organizationBankId, organization_id, bank_id, balance) VALUES (18001, 1, 9, 500000.00)");
		jdbc.update("INSERT INTO organization_unit (organizationUnitId, unit_id, balance) VALUES (18001, 1, 80000.00)");
		// The entities carry only their ids; the amounts asserted below come from the rows
		// inserted above.
		OrganizationBank bank = new OrganizationBank();
		bank.setOrganizationBankId(18001L);
		OrganizationUnit unit = new OrganizationUnit();
		unit.setOrganizationUnitId(18001L);
		OrganizationBalance balance = new OrganizationBalance();
		balance.setOrganizationBalanceId(18001L);

		// The first cash-out takes 30000.00 with a 6500.00 fee, and the second 1000.00 with none.
		transactionService.balanceCashoutDaily(bank, unit, balance, new BigDecimal("30000.00"), new BigDecimal("6500.00"));
		transactionService.balanceCashoutDaily(bank, unit, balance, new BigDecimal("1000.00"), BigDecimal.ZERO);
		// flush writes the persistence context's pending changes so the JDBC queries below see
		// them.
		em.flush();

		// The bank pays amount and fee both times: 500000.00 − 36500.00 − 1000.00 = 462500.00; the
		// unit pays only the amounts: 80000.00 − 30000.00 − 1000.00 = 49000.00.
		assertEquals(new BigDecimal("462500.00"), jdbc.queryForObject("SELECT balance FROM organization_bank WHERE organizationBankId = 18001", BigDecimal.class));
		assertEquals(new BigDecimal("49000.00"), jdbc.queryForObject("SELECT balance FROM organization_unit WHERE organizationUnitId = 18001", BigDecimal.class));
		String summary = jdbc.queryForObject("SELECT balanceSummarySecurity FROM organization_balance WHERE organizationBalanceId = 18001", String.class);
		// The CO bears only the fee: 100000.00 − 6500.00 − 0 = 93500.00; compareTo ignores the
		// scale of the decrypted value, which equals would not.
		assertEquals(0, new BigDecimal(CryptoUtil.decrypt(summary)).compareTo(new BigDecimal("93500.00")));
	}

	@Test
	public void listsTheCoUnsettledApprovedTransactionsOfTheTypeAccountAndDays() {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Exactly seven days of milliseconds before now.
		Timestamp weekAgo = new Timestamp(System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
		String insert = "INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode, status,"
				+ " settlementStatus, srcOrgNumber, dstAccountNumber, transactionTimeStamp, enteredAmount) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 10)";
		// T1 is the base case, and each later row varies it: T2 has settlement '0' and another
		// account, T3 has '1', T4 status PND, T5 type BILL, T6 CO 2, and T7 is a week old.
		jdbc.update(insert, 18001, "T1", "MRCPAY", "APP", null, 1, "8800000101", now);
		jdbc.update(insert, 18002, "T2", "MRCPAY", "APP", "0", 1, "8800000102", now);
		jdbc.update(insert, 18003, "T3", "MRCPAY", "APP", "1", 1, "8800000101", now);
		jdbc.update(insert, 18004, "T4", "MRCPAY", "PND", null, 1, "8800000101", now);
		jdbc.update(insert, 18005, "T5", "BILL", "APP", null, 1, "8800000101", now);
		jdbc.update(insert, 18006, "T6", "MRCPAY", "APP", null, 2, "8800000101", now);
		jdbc.update(insert, 18007, "T7", "MRCPAY", "APP", null, 1, "8800000101", weekAgo);

		Date today = new Date();
		// Today's MRCPAY rows of CO 1 are T1 and T2: settlement null and '0' are both kept and '1'
		// is not; 0 and -1 return the whole list.
		assertEquals("[T1, T2]", numbers(transactionHeaderService.getAllMerchantBillerCashoutDaily(1L, "MRCPAY", null, today, today, 0, -1)));
		// With 1 and 1, only the second of the two, T2, comes back.
		assertEquals("[T2]", numbers(transactionHeaderService.getAllMerchantBillerCashoutDaily(1L, "MRCPAY", null, today, today, 1, 1)));
		// Filtered to 8800000101 over the week, T7 and T1 remain, oldest first; T2's account
		// differs.
		assertEquals("[T7, T1]", numbers(transactionHeaderService.getAllMerchantBillerCashoutDaily(1L, "MRCPAY", "8800000101", weekAgo, today, 0, -1)));
		assertEquals("[T5]", numbers(transactionHeaderService.getAllMerchantBillerCashoutDaily(1L, "BILL", null, today, today, 0, 10)));
	}

	/**
	 * Transaction numbers in list order, as "[T1, T2]".
	 */
	private static String numbers(List<TransactionHeader> list) {
		List<String> numbers = new ArrayList<>();
		for (TransactionHeader trx : list) {
			numbers.add(trx.getTransactionNumber());
		}
		return numbers.toString();
	}
}
