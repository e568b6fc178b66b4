/*
 * Maps a row of organization_event: an event code with a start moment and an end moment. The class
 * does not tie startedDate and endedDate together, so callers must keep any ordering between them.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "organization_event")
public class OrganizationEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationEventId;
	private String eventCode;
	/**
	 * TIMESTAMP keeps both the date and the time of day, while DATE would drop the time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date startedDate;
	/**
	 * May be left null; nothing here requires an end moment.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date endedDate;

	public Long getOrganizationEventId() {
		return organizationEventId;
	}

	public void setOrganizationEventId(Long organizationEventId) {
		this.organizationEventId = organizationEventId;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public Date getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Date startedDate) {
		this.startedDate = startedDate;
	}

	public Date getEndedDate() {
		return endedDate;
	}

	public void setEndedDate(Date endedDate) {
		this.endedDate = endedDate;
	}
}
