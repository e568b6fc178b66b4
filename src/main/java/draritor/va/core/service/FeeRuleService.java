/*
 * Finds the fee rule with a given code, or null when none matches.
 */
package draritor.va.core.service;

import draritor.va.core.entity.FeeRule;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FeeRuleService {

	@PersistenceContext
	private EntityManager em;

	public FeeRule getFeeRuleByCode(String code) {
		// With no order by, the database decides which row comes back when several share a code.
		return em.createQuery("from FeeRule where feeRuleCode = :code", FeeRule.class)
				.setParameter("code", code).getResultStream().findFirst().orElse(null);
	}
}
