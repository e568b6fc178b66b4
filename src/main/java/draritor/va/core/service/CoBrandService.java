/*
 * Looks up one CoBrand by primary key through the entity manager, returning null when no row has
 * that id.
 */
package draritor.va.core.service;

import draritor.va.core.entity.CoBrand;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CoBrandService {

	@PersistenceContext
	private EntityManager em;

	public CoBrand getById(Long coBrandId) {
		return em.find(CoBrand.class, coBrandId);
	}
}
