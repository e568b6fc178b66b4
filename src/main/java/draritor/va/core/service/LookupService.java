/*
 * Finds a lookup entry by group code and code, or null when none matches.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Lookup;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LookupService {

	@PersistenceContext
	private EntityManager em;

	public Lookup getLookupByGroupdCodeAndCode(String groupCode, String code) {
		// The first row is taken without any ordering, so duplicates of the pair return an
		// unspecified one.
		return em.createQuery("from Lookup where lookupGroupCode = :group and lookupCode = :code", Lookup.class)
				.setParameter("group", groupCode).setParameter("code", code).getResultStream().findFirst().orElse(null);
	}
}
