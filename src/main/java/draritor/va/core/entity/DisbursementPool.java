/*
 * Maps one row of disbursement_pool. It holds a transaction number, a phone number, destination
 * bank details, an amount, a step with who set it, a status and a flag, plus creation and last
 * update times.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "disbursement_pool")
public class DisbursementPool implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long disbursementPoolId;
	/**
	 * A plain organization id with no mapped relation, so nothing else is loaded with a row.
	 */
	private Long organization;
	private String trxNumber;
	private String phoneNumber;
	private Long destinationBankCode;
	private String destinationBankAccount;
	private String destinationCustName;
	/**
	 * A BigDecimal, so the amount is exact and numeric, unlike the text amount on
	 * CashoutUnitRequest.
	 */
	private BigDecimal amount;
	/**
	 * step, stepBy and status are free strings; nothing here orders the steps or checks their
	 * values.
	 */
	private String step;
	private String stepBy;
	private String status;
	/**
	 * A Boolean has three states: true, false, and null when the column is empty.
	 */
	private Boolean flag;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;
	/**
	 * Only the setter changes this field. The class has no callback that stamps it on update, so
	 * it changes only when a caller sets it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date lastUpdateDate;

	public Long getDisbursementPoolId() {
		return disbursementPoolId;
	}

	public void setDisbursementPoolId(Long disbursementPoolId) {
		this.disbursementPoolId = disbursementPoolId;
	}

	public Long getOrganization() {
		return organization;
	}

	public void setOrganization(Long organization) {
		this.organization = organization;
	}

	public String getTrxNumber() {
		return trxNumber;
	}

	public void setTrxNumber(String trxNumber) {
		this.trxNumber = trxNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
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

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getStepBy() {
		return stepBy;
	}

	public void setStepBy(String stepBy) {
		this.stepBy = stepBy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
