/*
 * Tests the transaction line service over two COs, 13000 and 13001, and four headers with their
 * lines, added before each test. The searches are the CO transaction list by cobrand,
 * sub-organization, type and page, the lines of a header, and the fee lines of a CO account. The
 * member service is also used to find a member by mobile number within a CO. Each expected id
 * follows from whether a header falls in March, which side of the CO it stands on, and which
 * columns are set.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.TransactionLineService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The searches of the CO transaction summary, its detail and the fee summary. */
public class TransactionLineServiceTest extends ServiceTest {
	/**
	 * The whole of March 2024 to the millisecond, so 13001 at 23:59:59 counts and 13002 of 29
	 * February does not.
	 */
	private static final String FROM = "2024-03-01 00:00:00.000";
	private static final String TO = "2024-03-31 23:59:59.999";

	@Autowired
	private TransactionLineService service;
	@Autowired
	private OrganizationMemberService memberService;

	@Before
	public void addTransactions() {
		jdbc.update("INSERT INTO organization (organizationId, organizationCode, name, accountNumber) VALUES"
				+ " (13000, 'C13000', 'CO A', '8813000'), (13001, 'C13001', 'CO B', '8813001')");
		// 13000 and 13001 are CO A's in March (13001 received), 13002 is CO A's in February, 13003 is CO B's
		jdbc.update("INSERT INTO transaction_header (transactionHeaderId, transactionNumber, transactionTypeCode,"
				+ " transactionTimeStamp, status, feeAmount, srcOrgNumber, dstOrgNumber, srcAccountNumber, cobrandId, subOrgId) VALUES"
				+ " (13000, 'T13000', 'TOPUP', '2024-03-01 00:00:00', 'APP', 0, 13000, NULL, '8813000', 13000, 13000),"
				+ " (13001, 'T13001', 'MRCPAY', '2024-03-31 23:59:59', 'APP', 2500, NULL, 13000, '628100013001', NULL, NULL),"
				+ " (13002, 'T13002', 'MRCPAY', '2024-02-29 23:59:59', 'APP', 2500, 13000, NULL, '8813000', NULL, NULL),"
				+ " (13003, 'T13003', 'MRCPAY', '2024-03-10 10:00:00', 'APP', 2500, 13001, NULL, '8813001', NULL, NULL)");
		jdbc.update("INSERT INTO transaction_line (transactionLineId, transaction_header_id, accountNumber, trxAmount, drCr,"
				+ " balanceAfterTrx) VALUES (13000, 13000, '8813000', 50000, 2, 50000), (13001, 13001, '628100013001', 102500, 1, 0),"
				+ " (13002, 13001, '8813000', 2500, 2, 52500), (13003, 13002, '8813000', 2500, 2, 2500),"
				+ " (13004, 13003, '8813001', 2500, 2, 2500)");
	}

	/**
	 * Runs the search for CO 13000 over March and keeps the header ids in the order returned, so a
	 * test can compare them as one list.
	 */
	private List<Long> ids(Long cobrand, Long subOrg, String type, int offset, int limit) {
		List<Long> ids = new ArrayList<Long>();
		for (TransactionBean bean : service.findTransactionCoBean(13000L, cobrand, subOrg, type, FROM, TO, offset, limit)) {
			ids.add(bean.getTransactionHeaderId());
		}
		return ids;
	}

	@Test
	public void coTransactionsOfTheRangeByCobrandSubOrganizationTypeAndPage() {
		// CO A's two March headers are found: 13000, where it is the source, and 13001, where it
		// is the destination; 13003 belongs to CO B. Cobrand and subOrg 13000 are set only on
		// 13000, MRCPAY keeps only 13001, and offset 1 with limit 1 gives the second.
		assertEquals(Arrays.asList(13000L, 13001L), ids(null, null, null, 0, -1));
		assertEquals(Arrays.asList(13000L), ids(13000L, null, null, 0, -1));
		assertEquals(Arrays.asList(13000L), ids(null, 13000L, null, 0, -1));
		assertEquals(Arrays.asList(13001L), ids(null, null, "MRCPAY", 0, -1));
		assertEquals(Arrays.asList(13001L), ids(null, null, null, 1, 1));

		TransactionBean received = service.findTransactionCoBean(13000L, null, null, "MRCPAY", FROM, TO, 0, -1).get(0);
		assertEquals(Long.valueOf(13000), received.getOrgId());
		assertEquals(0, new BigDecimal("52500").compareTo(received.getBalanceAfter()));
		assertEquals(Integer.valueOf(2), received.getDrcr());
		assertEquals(Timestamp.valueOf("2024-03-31 23:59:59"), received.getTransactionTimeStamp());
	}

	@Test
	public void linesOfAHeaderAndFeeLinesOfTheCoAccount() {
		// Header 13001 has two lines, one per side.
		assertEquals(2, service.findByTransactionHeaderId(13001L).size());

		Organization organization = new Organization();
		organization.setAccountNumber("8813000");
		// From 1 February, account 8813000 yields two fee lines: first 13002 of February, then
		// 13001, each with fee 2500. The top-up 13000, whose fee is 0, is not among them, and an
		// empty type applies no type filter.
		List<TransactionLineFee> fees = service.getTransactionsFee(organization, Timestamp.valueOf("2024-02-01 00:00:00"),
				Timestamp.valueOf(TO), 0, -1, "");
		assertEquals(2, fees.size());
		assertEquals(Long.valueOf(13002), fees.get(0).getTransactionHeaderId());
		assertEquals("8813000", fees.get(1).getAccountNumber());
		assertEquals(0, new BigDecimal("2500").compareTo(fees.get(1).getFeeAmount()));
		// With type MRCPAY, offset 1 with limit 5 leaves one of the two; TOPUP in March finds
		// none.
		assertEquals(1, service.getTransactionsFee(organization, Timestamp.valueOf("2024-02-01 00:00:00"),
				Timestamp.valueOf(TO), 1, 5, "MRCPAY").size());
		assertEquals(0, service.getTransactionsFee(organization, Timestamp.valueOf(FROM), Timestamp.valueOf(TO), 0, -1,
				"TOPUP").size());
	}

	@Test
	public void memberOfAMobileNumberWithinTheCo() {
		// The mobile number is the source account of 13001. The member is linked only to CO 13000,
		// so the search within 13001 gives null.
		jdbc.update("INSERT INTO member (memberId, loginId, mobileNumber) VALUES (13000, 'ani13000', '628100013001')");
		jdbc.update("INSERT INTO organization_member (organizationMemberId, organization_id, member_id) VALUES (13000, 13000, 13000)");
		assertEquals("ani13000", memberService.findOrganizationMemberByMobileNumberAndOrgId("628100013001", 13000L)
				.getMember().getLoginId());
		assertNull(memberService.findOrganizationMemberByMobileNumberAndOrgId("628100013001", 13001L));
	}
}
