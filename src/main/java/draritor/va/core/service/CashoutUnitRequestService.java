/*
 * Saves cashout unit requests by persisting the given entity in the service's transaction.
 */
package draritor.va.core.service;

import draritor.va.core.entity.CashoutUnitRequest;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CashoutUnitRequestService {

	@PersistenceContext
	private EntityManager em;

	public void saveCashoutUnitRequest(CashoutUnitRequest cashoutUnitRequest) {
		// persist is meant for new instances; a stored, detached one may raise
		// EntityExistsException instead of being updated.
		em.persist(cashoutUnitRequest);
	}
}
