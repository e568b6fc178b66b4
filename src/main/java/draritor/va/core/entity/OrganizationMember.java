/*
 * Maps a row of organization_member, the link between one Organization and one Member, carrying a
 * balance, a status and deletion markers. Both links load eagerly with the row. Deletion state is
 * kept as two plain strings, isDelete and isDeleteTimeStamp, and this class does not restrict
 * their values.
 */
package draritor.va.core.entity;

import java.math.BigDecimal;
import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "organization_member")
public class OrganizationMember implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationMemberId;
	/**
	 * Many rows may point at the same Organization. No cascade is declared, so the Organization
	 * must already be stored before this row is saved.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_id")
	private Organization organization;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "member_id")
	private Member member;
	private BigDecimal balanceSummary;
	private String status;
	private String isDelete;
	/**
	 * Kept as a String, not a Date, so its format is whatever the writer chose, and it sorts only
	 * as text.
	 */
	private String isDeleteTimeStamp;

	public Long getOrganizationMemberId() {
		return organizationMemberId;
	}

	public void setOrganizationMemberId(Long organizationMemberId) {
		this.organizationMemberId = organizationMemberId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}

	public void setBalanceSummary(BigDecimal balanceSummary) {
		this.balanceSummary = balanceSummary;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
