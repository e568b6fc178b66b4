/*
 * Reads system parameters by code inside a read-only transaction.
 */
package draritor.va.core.service;

import draritor.va.core.entity.SystemParameter;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class SystemParameterService {
	@PersistenceContext
	private EntityManager em;

	/** The parameter with the code, or null when there is none. */
	public SystemParameter getSystemParameterByCode(String code) {
		// There is no order by, so when a code is stored more than once, the row returned is
		// unspecified.
		return em.createQuery("from SystemParameter where systemParameterCode = :code", SystemParameter.class)
				.setParameter("code", code).getResultStream().findFirst().orElse(null);
	}
}
