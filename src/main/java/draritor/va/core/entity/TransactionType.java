/*
 * Maps a row of transaction_type: a generated key plus a code, a name and a description, all held
 * as strings. TransactionHeader stores a type as its code text rather than linking to this entity.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "transaction_type")
public class TransactionType implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transTypeId;
	/**
	 * toString returns this value, so it is what appears wherever the object is turned into text.
	 */
	private String transTypeCode;
	private String transTypeName;
	private String transTypeDesc;

	public Long getTransTypeId() {
		return transTypeId;
	}

	public void setTransTypeId(Long transTypeId) {
		this.transTypeId = transTypeId;
	}

	public String getTransTypeCode() {
		return transTypeCode;
	}

	public void setTransTypeCode(String transTypeCode) {
		this.transTypeCode = transTypeCode;
	}

	public String getTransTypeName() {
		return transTypeName;
	}

	public void setTransTypeName(String transTypeName) {
		this.transTypeName = transTypeName;
	}

	public String getTransTypeDesc() {
		return transTypeDesc;
	}

	public void setTransTypeDesc(String transTypeDesc) {
		this.transTypeDesc = transTypeDesc;
	}

	/** The code, which the screens pass on as the chosen type of a report. */
	@Override
	public String toString() {
		// Returns null when no code is set, and string concatenation then shows the text null.
		return transTypeCode;
	}
}
