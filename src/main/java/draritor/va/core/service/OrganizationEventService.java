/*
 * Finds an organization event by event code, or null when none matches. With no order by,
 * duplicates return whichever row comes first.
 */
package draritor.va.core.service;

import draritor.va.core.entity.OrganizationEvent;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrganizationEventService {

	@PersistenceContext
	private EntityManager em;

	public OrganizationEvent findOneByEventCode(String eventCode) {
		return em.createQuery("from OrganizationEvent where eventCode = :code", OrganizationEvent.class)
				.setParameter("code", eventCode).getResultStream().findFirst().orElse(null);
	}
}
