/*
 * Maps a row of settlement_transaction_line. Each row is one merchant entry under a
 * SettlementTransactionHeader, with two counts, five BigDecimal amounts, a bank name, an account
 * name and number, and a status with reason and remarks. Each line refers to its header through an
 * eager many-to-one join, so loading a line also loads the header. The line also keeps its own
 * filename and createdDate, which are separate columns from the header's fileName and createdDate,
 * and this class does not keep them in step.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "settlement_transaction_line")
public class SettlementTransactionLine implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long settlementTransactionLineId;
	/**
	 * Written as settlement_transaction_header_id. No cascade is declared, so the header must be
	 * stored first, because its generated id is what the join column records. For example, a
	 * header saved with id 7 lets each of its lines be saved with settlement_transaction_header_id
	 * 7.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "settlement_transaction_header_id")
	private SettlementTransactionHeader transactionHeader;
	private String settlementId;
	/**
	 * This field has a lower-case n, unlike the header's fileName, so JPQL queries must use
	 * filename for lines and fileName for headers.
	 */
	private String filename;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;
	private String merchantName;
	private String merchantVA;
	/**
	 * count and transactionCount are independent columns; nothing here derives one from the other.
	 */
	private Integer count;
	private Integer transactionCount;
	/**
	 * This class computes none of these amounts from the others; each holds what the writer set,
	 * at the scale it was given.
	 */
	private BigDecimal amount;
	private BigDecimal mdrValue;
	private BigDecimal vatValue;
	private BigDecimal chargeValue;
	/**
	 * The underscore carries into getSettlement_amount and setSettlement_amount, so bean property
	 * paths and JPQL both use settlement_amount.
	 */
	private BigDecimal settlement_amount;
	private String bankNameDesc;
	private String bankAcctName;
	private String bankAcctNumber;
	/**
	 * status and statReason are free text here, and no values are enforced.
	 */
	private String status;
	private String statReason;
	private String remarks;

	public Long getSettlementTransactionLineId() {
		return settlementTransactionLineId;
	}

	public void setSettlementTransactionLineId(Long settlementTransactionLineId) {
		this.settlementTransactionLineId = settlementTransactionLineId;
	}

	public SettlementTransactionHeader getTransactionHeader() {
		return transactionHeader;
	}

	public void setTransactionHeader(SettlementTransactionHeader transactionHeader) {
		this.transactionHeader = transactionHeader;
	}

	public String getSettlementId() {
		return settlementId;
	}

	public void setSettlementId(String settlementId) {
		this.settlementId = settlementId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantVA() {
		return merchantVA;
	}

	public void setMerchantVA(String merchantVA) {
		this.merchantVA = merchantVA;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(Integer transactionCount) {
		this.transactionCount = transactionCount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getMdrValue() {
		return mdrValue;
	}

	public void setMdrValue(BigDecimal mdrValue) {
		this.mdrValue = mdrValue;
	}

	public BigDecimal getVatValue() {
		return vatValue;
	}

	public void setVatValue(BigDecimal vatValue) {
		this.vatValue = vatValue;
	}

	public BigDecimal getChargeValue() {
		return chargeValue;
	}

	public void setChargeValue(BigDecimal chargeValue) {
		this.chargeValue = chargeValue;
	}

	public BigDecimal getSettlement_amount() {
		return settlement_amount;
	}

	public void setSettlement_amount(BigDecimal settlement_amount) {
		this.settlement_amount = settlement_amount;
	}

	public String getBankNameDesc() {
		return bankNameDesc;
	}

	public void setBankNameDesc(String bankNameDesc) {
		this.bankNameDesc = bankNameDesc;
	}

	public String getBankAcctName() {
		return bankAcctName;
	}

	public void setBankAcctName(String bankAcctName) {
		this.bankAcctName = bankAcctName;
	}

	public String getBankAcctNumber() {
		return bankAcctNumber;
	}

	public void setBankAcctNumber(String bankAcctNumber) {
		this.bankAcctNumber = bankAcctNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatReason() {
		return statReason;
	}

	public void setStatReason(String statReason) {
		this.statReason = statReason;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
