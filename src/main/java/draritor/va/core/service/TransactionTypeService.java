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
		throw new UnsupportedOperationException("TODO");
	}

	public TransactionType getTransactionTypeByTransactionTypeCode(String transTypeCode) {
		throw new UnsupportedOperationException("TODO");
	}
}
