/*
 * Carries one row of a report on a changed number: a date, a login id, and the old and new number,
 * all as text with plain accessors.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class AccountChangeReportModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Already formatted text, so the caller picks the date format before setting it.
	 */
	private String date;
	private String loginId;
	private String oldNumber;
	private String newNumber;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getOldNumber() {
		return oldNumber;
	}

	public void setOldNumber(String oldNumber) {
		this.oldNumber = oldNumber;
	}

	public String getNewNumber() {
		return newNumber;
	}

	public void setNewNumber(String newNumber) {
		this.newNumber = newNumber;
	}
}
