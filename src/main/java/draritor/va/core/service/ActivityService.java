/*
 * Records an activity by copying the seven arguments onto a new Activity and persisting it in the
 * service's transaction.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Activity;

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
		Activity activity = new Activity();
		activity.setFromUserId(fromUserId);
		activity.setToUserId(toUserId);
		activity.setType(type);
		activity.setDescription(description);
		activity.setValue(value);
		activity.setStatus(status);
		activity.setRequestFrom(requestFrom);
		// persist only schedules the insert; the row is written when the transaction flushes or
		// commits, and database errors surface there.
		em.persist(activity);
	}
}
