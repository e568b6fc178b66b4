/*
 * Maps one row of member: a login id, a name, a mobile number, an email and a verification flag.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "member")
public class Member implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long memberId;
	/**
	 * Plain text; nothing in this class makes it unique or ties it to User.
	 */
	private String loginId;
	private String name;
	private String mobileNumber;
	private String email;
	/**
	 * An Integer, so it may be null as well as any number; this class gives no meaning to its
	 * values.
	 */
	private Integer verifiedFlag;

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getVerifiedFlag() {
		return verifiedFlag;
	}

	public void setVerifiedFlag(Integer verifiedFlag) {
		this.verifiedFlag = verifiedFlag;
	}
}
