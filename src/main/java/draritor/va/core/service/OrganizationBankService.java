/*
 * Read-only queries on an organization's banks: a paged list filtered by bank name, the full list,
 * the bank with the MAIN fund type, and a lookup by bin.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Bank;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.service.exception.BusinessException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class OrganizationBankService {
	@PersistenceContext
	private EntityManager em;

	/**
	 * The banks of the organization, filtered by bank name (contains, any case) when the bank has
	 * one; limit -1 gives all rows from offset.
	 */
	public List<OrganizationBank> getOrganizationBank(Organization organization, Bank bank, int offset, int limit)
			throws BusinessException {
		// A null bank or bank name becomes empty text, giving the pattern %% that matches every
		// bank name. A name of " North Bank " becomes %north bank%.
		String name = bank == null || bank.getBankName() == null ? "" : bank.getBankName().trim().toLowerCase();
		// The path bank.bankName joins the bank, so organization banks with no bank or a null name
		// never match, even unfiltered. Any % or _ in the name acts as a wildcard.
		TypedQuery<OrganizationBank> query = em.createQuery("from OrganizationBank where organization.organizationId = :org"
				+ " and lower(bank.bankName) like :name order by bank.bankName, organizationBankId", OrganizationBank.class)
				.setParameter("org", organization.getOrganizationId()).setParameter("name", "%" + name + "%");
		return Paging.page(query, offset, limit);
	}

	public List<OrganizationBank> getOrganizationBankByOrgId(Long organizationId) {
		// Unpaged, in ascending id order.
		return em.createQuery("from OrganizationBank where organization.organizationId = :org order by organizationBankId",
				OrganizationBank.class).setParameter("org", organizationId).getResultList();
	}

	/** The organization's bank whose fund type is MAIN, or null. */
	public OrganizationBank findMainOrganizationBank(Long organizationId) {
		// Sorting by id before taking the first makes the lowest id win when an organization has
		// several MAIN banks.
		return em.createQuery("from OrganizationBank where organization.organizationId = :org and fundType = 'MAIN'"
				+ " order by organizationBankId", OrganizationBank.class).setParameter("org", organizationId)
				.getResultStream().findFirst().orElse(null);
	}

	public OrganizationBank getOrganizationBankByBin(String bin) {
		// The bin is matched across all organizations; the lowest id wins on duplicates, and no
		// match gives null.
		return em.createQuery("from OrganizationBank where bin = :bin order by organizationBankId", OrganizationBank.class)
				.setParameter("bin", bin).getResultStream().findFirst().orElse(null);
	}
}
