/*
 * Maps one row of activity holding from and to user ids, a type, a description, a value, a status
 * and a request origin, all as text.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "activity")
public class Activity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long activityId;
	/**
	 * User ids are stored as strings with no mapped relation, so no user is loaded with an
	 * activity.
	 */
	private String fromUserId;
	private String toUserId;
	/**
	 * Type and status are free strings; nothing here limits their values.
	 */
	private String type;
	private String description;
	/**
	 * The field is named value in JPQL, but the column is activity_value in native SQL.
	 */
	@Column(name = "activity_value")
	private String value;
	private String status;
	private String requestFrom;

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRequestFrom() {
		return requestFrom;
	}

	public void setRequestFrom(String requestFrom) {
		this.requestFrom = requestFrom;
	}
}
