/*
 * Reads organizations: one by primary key, null when absent, or every organization sorted by name
 * in a single unpaged list.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Organization;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrganizationService {

	@PersistenceContext
	private EntityManager em;

	public Organization getOrganizationById(Long organizationId) {
		return em.find(Organization.class, organizationId);
	}

	public List<Organization> getAllOrganization() {
		// All rows load at once, so the list grows with the table.
		return em.createQuery("from Organization order by name", Organization.class).getResultList();
	}
}
