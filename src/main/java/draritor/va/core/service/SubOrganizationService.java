/*
 * Looks up a SubOrganization by primary key, returning null when no row has that id.
 */
package draritor.va.core.service;

import draritor.va.core.entity.SubOrganization;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SubOrganizationService {

	@PersistenceContext
	private EntityManager em;

	public SubOrganization getSubOrganizationById(Long subOrganizationId) {
		return em.find(SubOrganization.class, subOrganizationId);
	}
}
