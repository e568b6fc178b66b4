/*
 * Maps one row of organization: a code, a name, an account number, and links to one credential row
 * and one balance row, both loaded together with the organization.
 */
package draritor.va.core.entity;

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
@Table(name = "organization")
public class Organization implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationId;
	/**
	 * Plain text; nothing in this class makes it unique.
	 */
	private String organizationCode;
	private String name;
	private String accountNumber;
	/**
	 * Many-to-one through organization_credential_id, so several organizations may point at the
	 * same credential row. EAGER loads it with every organization, including ones reached from
	 * BalanceRecordSummary.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_credential_id")
	private OrganizationCredential organizationCredential;
	/**
	 * Joined through organization_balance_id and also fetched eagerly; a null column leaves this
	 * field null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_balance_id")
	private OrganizationBalance organizationBalance;

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public OrganizationCredential getOrganizationCredential() {
		return organizationCredential;
	}

	public void setOrganizationCredential(OrganizationCredential organizationCredential) {
		this.organizationCredential = organizationCredential;
	}

	public OrganizationBalance getOrganizationBalance() {
		return organizationBalance;
	}

	public void setOrganizationBalance(OrganizationBalance organizationBalance) {
		this.organizationBalance = organizationBalance;
	}
}
