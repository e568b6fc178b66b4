/*
 * Maps a row of organization_credential: a generated key and three text values named scpUid,
 * scpPwd and scpMid. The class has no links to other entities, and its accessors store and return
 * the values unchanged.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "organization_credential")
public class OrganizationCredential implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationCredentialId;
	private String scpUid;
	/**
	 * This class applies no transformation to it, so what a caller sets is what is written to the
	 * column.
	 */
	private String scpPwd;
	private String scpMid;

	public Long getOrganizationCredentialId() {
		return organizationCredentialId;
	}

	public void setOrganizationCredentialId(Long organizationCredentialId) {
		this.organizationCredentialId = organizationCredentialId;
	}

	public String getScpUid() {
		return scpUid;
	}

	public void setScpUid(String scpUid) {
		this.scpUid = scpUid;
	}

	public String getScpPwd() {
		return scpPwd;
	}

	public void setScpPwd(String scpPwd) {
		this.scpPwd = scpPwd;
	}

	public String getScpMid() {
		return scpMid;
	}

	public void setScpMid(String scpMid) {
		this.scpMid = scpMid;
	}
}
