/*
 * Maps a row of system_parameter, a code paired with a text value. Both are plain strings, so the
 * reader must parse any number or flag stored in a value. This class declares no uniqueness on the
 * code.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "system_parameter")
public class SystemParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long systemParameterId;
	private String systemParameterCode;
	/**
	 * Null or empty values pass through unchanged.
	 */
	private String systemParameterValue;

	public Long getSystemParameterId() {
		return systemParameterId;
	}

	public void setSystemParameterId(Long systemParameterId) {
		this.systemParameterId = systemParameterId;
	}

	public String getSystemParameterCode() {
		return systemParameterCode;
	}

	public void setSystemParameterCode(String systemParameterCode) {
		this.systemParameterCode = systemParameterCode;
	}

	public String getSystemParameterValue() {
		return systemParameterValue;
	}

	public void setSystemParameterValue(String systemParameterValue) {
		this.systemParameterValue = systemParameterValue;
	}
}
