/*
 * Maps a row of the organization_balance table: a key generated by the database plus one text
 * value. The @Id sits on a field, so JPA reads and writes the fields directly and does not go
 * through the getters and setters.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "organization_balance")
public class OrganizationBalance implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null on a new object until the insert assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationBalanceId;
	private String balanceSummarySecurity;

	public Long getOrganizationBalanceId() {
		return organizationBalanceId;
	}

	public void setOrganizationBalanceId(Long organizationBalanceId) {
		this.organizationBalanceId = organizationBalanceId;
	}

	public String getBalanceSummarySecurity() {
		return balanceSummarySecurity;
	}

	public void setBalanceSummarySecurity(String balanceSummarySecurity) {
		this.balanceSummarySecurity = balanceSummarySecurity;
	}
}
