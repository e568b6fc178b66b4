/*
 * Holds one member row of a report: name, mobile number, login id, organization, a balance, and a
 * delete flag with its time. Each value is set and read through plain accessors, and nothing here
 * derives one field from another.
 */
package draritor.va.co.business.report.model;

import java.math.BigDecimal;
import java.io.Serializable;

public class MemberReportModel implements Serializable {
	/**
	 * Fixed version id. Serialized instances stay readable after a recompile as long as the fields
	 * stay compatible; changing it makes older serialized copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String memberName;
	private String mobileNumber;
	private String loginId;
	private String organizationName;
	/**
	 * BigDecimal, unlike the text fields, so the exact decimal value needs no parsing; it is null
	 * until set.
	 */
	private BigDecimal balanceSummary;
	/**
	 * Text, not a boolean, so any value set here is kept exactly as given; null until set.
	 */
	private String isDelete;
	private String isDeleteTimeStamp;

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}

	public void setBalanceSummary(BigDecimal balanceSummary) {
		this.balanceSummary = balanceSummary;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getIsDeleteTimeStamp() {
		return isDeleteTimeStamp;
	}

	public void setIsDeleteTimeStamp(String isDeleteTimeStamp) {
		this.isDeleteTimeStamp = isDeleteTimeStamp;
	}
}
