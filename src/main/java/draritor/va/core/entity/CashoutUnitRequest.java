/*
 * Maps one row of cashout_unit_request. It holds the source login id, a transaction number, the
 * destination bank code, account and customer name, an amount held as text, a currency, a status,
 * and who created the row and when.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "cashout_unit_request")
public class CashoutUnitRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long cashoutUnitRequestId;
	/**
	 * A plain id, not a mapped relation, so loading a request never loads an Organization.
	 * BalanceRecordSummary, by contrast, maps one.
	 */
	private Long organization;
	private String sourceLoginId;
	private String trxNumber;
	/**
	 * A number, while the destination account beside it is text, so leading zeros survive only in
	 * the account.
	 */
	private Long dstBankCode;
	private String destinationBankAccount;
	private String destinationCustName;
	/**
	 * Kept as a String; this class neither parses nor checks it as an amount.
	 */
	private String amountSecurity;
	private String currency;
	/**
	 * Free text; no allowed values are enforced here.
	 */
	private String status;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;
	/**
	 * A numeric id, unlike sourceLoginId, which is a text login id.
	 */
	private Long createdBy;

	public Long getCashoutUnitRequestId() {
		return cashoutUnitRequestId;
	}

	public void setCashoutUnitRequestId(Long cashoutUnitRequestId) {
		this.cashoutUnitRequestId = cashoutUnitRequestId;
	}

	public Long getOrganization() {
		return organization;
	}

	public void setOrganization(Long organization) {
		this.organization = organization;
	}

	public String getSourceLoginId() {
		return sourceLoginId;
	}

	public void setSourceLoginId(String sourceLoginId) {
		this.sourceLoginId = sourceLoginId;
	}

	public String getTrxNumber() {
		return trxNumber;
	}

	public void setTrxNumber(String trxNumber) {
		this.trxNumber = trxNumber;
	}

	public Long getDstBankCode() {
		return dstBankCode;
	}

	public void setDstBankCode(Long dstBankCode) {
		this.dstBankCode = dstBankCode;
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

	public String getAmountSecurity() {
		return amountSecurity;
	}

	public void setAmountSecurity(String amountSecurity) {
		this.amountSecurity = amountSecurity;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}
}
