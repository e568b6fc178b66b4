package draritor.va.core.service;

import draritor.va.core.entity.Feedback;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FeedbackService {

	@PersistenceContext
	private EntityManager em;

	public List<Feedback> getFeedbacks(Organization organization, Date from, Date to, int offset, int limit, Long feedbackBy) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}
}
