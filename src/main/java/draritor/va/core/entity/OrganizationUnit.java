/*
 * Maps a row of organization_unit, pairing one eagerly loaded Unit with a BigDecimal balance.
 * Unlike OrganizationBank and OrganizationMember, it holds no Organization reference.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "organization_unit")
public class OrganizationUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationUnitId;
	/**
	 * Loaded together with the row through the unit_id join; several rows may refer to the same
	 * Unit.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "unit_id")
	private Unit unit;
	/**
	 * No rounding or sign check is applied.
	 */
	private BigDecimal balance;

	public Long getOrganizationUnitId() {
		return organizationUnitId;
	}

	public void setOrganizationUnitId(Long organizationUnitId) {
		this.organizationUnitId = organizationUnitId;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
}
