/*
 * Maps a row of the users table: a login id, password, name and type, plus eager many-to-one links
 * to Organization, CoBrand, SubOrganization, Unit and FunctionGroup. Loading a user therefore
 * loads all five linked objects with it. None of the links cascades, so each linked row must
 * already be stored before a user that references it is saved.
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
@Table(name = "users")
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long userId;
	/**
	 * This class declares no uniqueness on it.
	 */
	private String loginId;
	/**
	 * Stored and returned as given; this class does not hash or compare it.
	 */
	private String password;
	private String name;
	/**
	 * Free text with no values fixed here.
	 */
	private String type;
	/**
	 * This class sets no requirement that any of the five links be present, so each may be null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_id")
	private Organization organization;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "co_brand_id")
	private CoBrand coBrand;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "sub_organization_id")
	private SubOrganization subOrg;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "unit_id")
	private Unit unit;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "function_group_id")
	private FunctionGroup functionGroup;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public CoBrand getCoBrand() {
		return coBrand;
	}

	public void setCoBrand(CoBrand coBrand) {
		this.coBrand = coBrand;
	}

	public SubOrganization getSubOrg() {
		return subOrg;
	}

	public void setSubOrg(SubOrganization subOrg) {
		this.subOrg = subOrg;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public FunctionGroup getFunctionGroup() {
		return functionGroup;
	}

	public void setFunctionGroup(FunctionGroup functionGroup) {
		this.functionGroup = functionGroup;
	}
}
