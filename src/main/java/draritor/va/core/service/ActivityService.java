package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ActivityService {

	@PersistenceContext
	private EntityManager em;

	public void createActivity(String fromUserId, String toUserId, String type, String description, String value, String status, String requestFrom) {
		throw new UnsupportedOperationException("TODO");
	}
}
