/*
 * Maps one row of lookup: a code and its display value, grouped by a group code.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "lookup")
public class Lookup implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned on insert. TransactionConstant builds in-memory instances that never get one, so
	 * their id and group code stay null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long lookupId;
	private String lookupGroupCode;
	/**
	 * The code is the value other data stores, for example drCr 1 for Debit in
	 * TransactionConstant; lookupValue is the text shown.
	 */
	private String lookupCode;
	private String lookupValue;

	public Long getLookupId() {
		return lookupId;
	}

	public void setLookupId(Long lookupId) {
		this.lookupId = lookupId;
	}

	public String getLookupGroupCode() {
		return lookupGroupCode;
	}

	public void setLookupGroupCode(String lookupGroupCode) {
		this.lookupGroupCode = lookupGroupCode;
	}

	public String getLookupCode() {
		return lookupCode;
	}

	public void setLookupCode(String lookupCode) {
		this.lookupCode = lookupCode;
	}

	public String getLookupValue() {
		return lookupValue;
	}

	public void setLookupValue(String lookupValue) {
		this.lookupValue = lookupValue;
	}
}
