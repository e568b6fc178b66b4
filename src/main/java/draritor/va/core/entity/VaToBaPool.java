/*
 * JPA entity for rows of the va_to_ba_pool table. Each row pairs a source pocket with a
 * destination bank code, account and customer name, and an amount, using plain getters and setters
 * with no logic.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "va_to_ba_pool")
public class VaToBaPool implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The database's identity column fills the id on insert, so a new instance's id stays null
	 * until the entity is persisted and flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long vaToBaPoolId;
	private String sourcePocket;
	/**
	 * Held as a Long, so any leading zeros in a bank code are not kept.
	 */
	private Long destinationBankCode;
	private String destinationBankAccount;
	private String destinationCustName;
	private BigDecimal amount;

	public Long getVaToBaPoolId() {
		return vaToBaPoolId;
	}

	public void setVaToBaPoolId(Long vaToBaPoolId) {
		this.vaToBaPoolId = vaToBaPoolId;
	}

	public String getSourcePocket() {
		return sourcePocket;
	}

	public void setSourcePocket(String sourcePocket) {
		this.sourcePocket = sourcePocket;
	}

	public Long getDestinationBankCode() {
		return destinationBankCode;
	}

	public void setDestinationBankCode(Long destinationBankCode) {
		this.destinationBankCode = destinationBankCode;
	}

	public String getDestinationBankAccount() {
		return destinationBankAccount;
	}

	public void setDestinationBankAccount(String destinationBankAccount) {
		this.destinationBankAccount = destinationBankAccount;
	}

	public String getDestinationCustName() {
		return destinationCustName;
	}

	public void setDestinationCustName(String destinationCustName) {
		this.destinationCustName = destinationCustName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
}
