/*
 * Carries one row of a member list with people_name, va_number, organization_name and
 * balance_summary. All are text, with getters and setters in the same underscored naming.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class ReportCoVaMemberNominative implements Serializable {
	private static final long serialVersionUID = 1L;

	private String people_name;
	private String va_number;
	private String organization_name;
	/**
	 * Text here, unlike the BigDecimal balance of MemberReportModel, so it is kept in whatever
	 * form it was set.
	 */
	private String balance_summary;

	public String getPeople_name() {
		return people_name;
	}

	public void setPeople_name(String people_name) {
		this.people_name = people_name;
	}

	public String getVa_number() {
		return va_number;
	}

	public void setVa_number(String va_number) {
		this.va_number = va_number;
	}

	public String getOrganization_name() {
		return organization_name;
	}

	public void setOrganization_name(String organization_name) {
		this.organization_name = organization_name;
	}

	public String getBalance_summary() {
		return balance_summary;
	}

	public void setBalance_summary(String balance_summary) {
		this.balance_summary = balance_summary;
	}
}
