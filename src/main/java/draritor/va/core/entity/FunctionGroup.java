/*
 * Maps one row of function_group: a generated id and a code.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "function_group")
public class FunctionGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long functionGroupId;
	/**
	 * Plain text; nothing in this class makes codes unique.
	 */
	private String functionGroupCode;

	public Long getFunctionGroupId() {
		return functionGroupId;
	}

	public void setFunctionGroupId(Long functionGroupId) {
		this.functionGroupId = functionGroupId;
	}

	public String getFunctionGroupCode() {
		return functionGroupCode;
	}

	public void setFunctionGroupCode(String functionGroupCode) {
		this.functionGroupCode = functionGroupCode;
	}
}
