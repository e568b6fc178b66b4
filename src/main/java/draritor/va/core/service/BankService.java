/*
 * Reads banks: one by id, or all of them sorted by bank name.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Bank;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BankService {

	@PersistenceContext
	private EntityManager em;

	/**
	 * em.find returns null when no bank has the id.
	 */
	public Bank getBankByBankId(Long bankId) {
		return em.find(Bank.class, bankId);
	}

	public List<Bank> getAllBanks() {
		// No paging: the whole table comes back in one list.
		return em.createQuery("from Bank order by bankName", Bank.class).getResultList();
	}
}
