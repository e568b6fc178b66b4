/*
 * Finds the organization unit linked to a given unit id, or null when there is none.
 */
package draritor.va.core.service;

import draritor.va.core.entity.OrganizationUnit;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrganizationUnitService {

	@PersistenceContext
	private EntityManager em;

	public OrganizationUnit findOrganizationUnitByUnitId(Long unitId) {
		// Taking the first row without ordering leaves the pick unspecified when several links
		// share one unit.
		return em.createQuery("from OrganizationUnit where unit.unitId = :unit", OrganizationUnit.class)
				.setParameter("unit", unitId).getResultStream().findFirst().orElse(null);
	}
}
