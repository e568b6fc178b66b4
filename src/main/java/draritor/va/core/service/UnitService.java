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
		throw new UnsupportedOperationException("TODO");
	}

	public Unit findOneByAccountNumber(String accountNumber) {
		throw new UnsupportedOperationException("TODO");
	}
}
