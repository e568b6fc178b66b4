/*
 * Reads units through JPA queries on the injected EntityManager, with each public call running in
 * a Spring transaction.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Unit;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UnitService {

	@PersistenceContext
	private EntityManager em;

	public List<Unit> findAllByUnitType(String unitType) {
		// Units of one type sorted by name; no match gives an empty list.
		return em.createQuery("from Unit where unitType = :type order by name", Unit.class)
				.setParameter("type", unitType).getResultList();
	}

	public Unit findOneByAccountNumber(String accountNumber) {
		// Null when no unit holds the account; with duplicates, the first row returned.
		return em.createQuery("from Unit where accountNumber = :account", Unit.class)
				.setParameter("account", accountNumber).getResultStream().findFirst().orElse(null);
	}
}
