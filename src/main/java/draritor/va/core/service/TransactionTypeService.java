/*
 * Looks up transaction types with JPA queries through a container-injected EntityManager; the
 * class-level @Transactional wraps each public call in a Spring transaction.
 */
package draritor.va.core.service;

import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.exception.BusinessException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransactionTypeService {

	@PersistenceContext
	private EntityManager em;

	public List<TransactionType> getAllTransactionType() throws BusinessException {
		// Sorted by code; an empty table yields an empty list, not null.
		return em.createQuery("from TransactionType order by transTypeCode", TransactionType.class).getResultList();
	}

	public TransactionType getTransactionTypeByTransactionTypeCode(String transTypeCode) {
		// The query has no ORDER BY, so with duplicate codes the first row the database returns
		// wins; no match gives null.
		return em.createQuery("from TransactionType where transTypeCode = :code", TransactionType.class)
				.setParameter("code", transTypeCode).getResultStream().findFirst().orElse(null);
	}
}
