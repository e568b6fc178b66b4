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
		throw new UnsupportedOperationException("TODO");
	}
}
