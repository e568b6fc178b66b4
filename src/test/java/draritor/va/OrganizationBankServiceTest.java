/*
 * Checks how the service lists organization 1's bank accounts. It covers a bank-name filter that
 * ignores case and matches part of the name, and paging by offset and limit. The test first counts
 * the seeded accounts and then adds its own banks and accounts, so the expected counts hold
 * whatever the seed contains.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import draritor.va.core.entity.Bank;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.service.OrganizationBankService;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class OrganizationBankServiceTest extends ServiceTest {
	@Autowired
	private OrganizationBankService service;

	/**
	 * Builds the service's criteria: the organization is always id 1, and the bank is passed only
	 * when a name is given, so a null name filters nothing.
	 */
	private List<OrganizationBank> banks(String name, int offset, int limit) throws Exception {
		Organization organization = new Organization();
		organization.setOrganizationId(1L);
		Bank bank = new Bank();
		bank.setBankName(name);
		return service.getOrganizationBank(organization, name == null ? null : bank, offset, limit);
	}

	@Test
	public void filtersByBankNameAndPages() throws Exception {
		// The test uses a limit of -1 to take every row; this count is the baseline for the total
		// after the inserts.
		int seeded = banks(null, 0, -1).size();
		jdbc.update("INSERT INTO bank (bankId, bankName) VALUES (9001, 'Zeta Savings'), (9002, 'Zeta Trust')");
		jdbc.update("INSERT INTO organization (organizationId, organizationCode, name) VALUES (9001, 'OTHER', 'Other CO')");
		// Account 9003 belongs to organization 9001, so organization 1 gains two accounts, not
		// three.
		jdbc.update("INSERT INTO organization_bank (organizationBankId, organization_id, bank_id, bankAccountNumber)"
				+ " VALUES (9001, 1, 9001, '111'), (9002, 1, 9002, '222'), (9003, 9001, 9001, '333')");

		assertEquals(seeded + 2, banks(null, 0, -1).size());
		List<OrganizationBank> zeta = banks("zeta", 0, -1);
		assertEquals(2, zeta.size());
		assertEquals("Zeta Savings", zeta.get(0).getBank().getBankName());
		// Searching for "TRUST" finds "Zeta Trust", so the filter ignores case and matches part of
		// the name.
		assertEquals(1, banks("TRUST", 0, -1).size());
		// Offset 1 with limit 1 over the two Zeta accounts skips Zeta Savings and returns Zeta
		// Trust.
		List<OrganizationBank> secondPage = banks("zeta", 1, 1);
		assertEquals(1, secondPage.size());
		assertEquals("Zeta Trust", secondPage.get(0).getBank().getBankName());
	}
}
