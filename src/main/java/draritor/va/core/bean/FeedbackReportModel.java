/*
 * Carries one feedback report row: date, vaNumber, vaName, rating, comment, refNo and email, all
 * text with plain getters and setters.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class FeedbackReportModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set as already formatted text; this class neither parses nor checks it.
	 */
	private String date;
	private String vaNumber;
	private String vaName;
	/**
	 * Text, so a caller that sorts or averages ratings must parse them first; null until set.
	 */
	private String rating;
	private String comment;
	private String refNo;
	private String email;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getVaNumber() {
		return vaNumber;
	}

	public void setVaNumber(String vaNumber) {
		this.vaNumber = vaNumber;
	}

	public String getVaName() {
		return vaName;
	}

	public void setVaName(String vaName) {
		this.vaName = vaName;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
