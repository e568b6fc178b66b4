/*
 * Maps a row of transaction_header: one transaction with its number, type code, timestamp, status,
 * amounts and payment details. It also records a source party and a destination party, each
 * described by id, type, organization number, account and bank code. It has no links to other
 * entities, since parties and banks are recorded as plain numbers and strings. TransactionLine
 * rows point at a header, but the header keeps no list of them. Comparison identity comes only
 * from the generated key, which ties equals and hashCode to whether the row has been saved.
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
@Table(name = "transaction_header")
public class TransactionHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the database on insert; equals and hashCode change behaviour once it is set.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transactionHeaderId;
	/**
	 * A String separate from the numeric key; this class does not require it to be unique.
	 */
	private String transactionNumber;
	/**
	 * Held as the code text, not a reference to a TransactionType entity, so no join ties it to an
	 * existing type.
	 */
	private String transactionTypeCode;
	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date transactionTimeStamp;
	private String status;
	private String description;
	private String currency;
	/**
	 * accountedAmount, enteredAmount and feeAmount are set independently; no sum or conversion
	 * between them happens here.
	 */
	private BigDecimal accountedAmount;
	private BigDecimal enteredAmount;
	private BigDecimal feeAmount;
	/**
	 * A Long, unlike the BigDecimal amounts, so it holds whole numbers only.
	 */
	private Long point;
	private String paymentMethod;
	private String orderNumberLoyalty;
	private String billerType;
	private String aggregator;
	/**
	 * An Integer rather than a boolean, so null and any number can be stored; this class gives no
	 * meaning to particular values.
	 */
	private Integer isRegistered;
	// the co-brand and sub-organization the transaction belongs to (read by the CO transaction search)
	private Long cobrandId;
	private Long subOrgId;
	private String settlementStatus;
	/**
	 * The src fields describe one party as plain values; none of them is mapped as an entity link.
	 */
	private Long srcId;
	private String srcType;
	private Long srcOrgNumber;
	private String srcAccountNumber;
	private String srcAccountName;
	private Long srcBankCode;
	/**
	 * The dst fields mirror the src ones for the other party and add a bank name and a bank
	 * account, again as plain values.
	 */
	private Long dstId;
	private String dstType;
	private Long dstOrgNumber;
	private String dstOrgName;
	private String dstAccountNumber;
	private String dstAccountName;
	private Long dstBankCode;
	private String dstBankName;
	private String dstBankAccount;

	public Long getTransactionHeaderId() {
		return transactionHeaderId;
	}

	public void setTransactionHeaderId(Long transactionHeaderId) {
		this.transactionHeaderId = transactionHeaderId;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public void setTransactionTypeCode(String transactionTypeCode) {
		this.transactionTypeCode = transactionTypeCode;
	}

	public Date getTransactionTimeStamp() {
		return transactionTimeStamp;
	}

	public void setTransactionTimeStamp(Date transactionTimeStamp) {
		this.transactionTimeStamp = transactionTimeStamp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getAccountedAmount() {
		return accountedAmount;
	}

	public void setAccountedAmount(BigDecimal accountedAmount) {
		this.accountedAmount = accountedAmount;
	}

	public BigDecimal getEnteredAmount() {
		return enteredAmount;
	}

	public void setEnteredAmount(BigDecimal enteredAmount) {
		this.enteredAmount = enteredAmount;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getOrderNumberLoyalty() {
		return orderNumberLoyalty;
	}

	public void setOrderNumberLoyalty(String orderNumberLoyalty) {
		this.orderNumberLoyalty = orderNumberLoyalty;
	}

	public String getBillerType() {
		return billerType;
	}

	public void setBillerType(String billerType) {
		this.billerType = billerType;
	}

	public String getAggregator() {
		return aggregator;
	}

	public void setAggregator(String aggregator) {
		this.aggregator = aggregator;
	}

	public Integer getIsRegistered() {
		return isRegistered;
	}

	public void setIsRegistered(Integer isRegistered) {
		this.isRegistered = isRegistered;
	}

	public String getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(String settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public Long getSrcId() {
		return srcId;
	}

	public void setSrcId(Long srcId) {
		this.srcId = srcId;
	}

	public String getSrcType() {
		return srcType;
	}

	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	public Long getSrcOrgNumber() {
		return srcOrgNumber;
	}

	public void setSrcOrgNumber(Long srcOrgNumber) {
		this.srcOrgNumber = srcOrgNumber;
	}

	public String getSrcAccountNumber() {
		return srcAccountNumber;
	}

	public void setSrcAccountNumber(String srcAccountNumber) {
		this.srcAccountNumber = srcAccountNumber;
	}

	public Long getSrcBankCode() {
		return srcBankCode;
	}

	public void setSrcBankCode(Long srcBankCode) {
		this.srcBankCode = srcBankCode;
	}

	public Long getDstId() {
		return dstId;
	}

	public void setDstId(Long dstId) {
		this.dstId = dstId;
	}

	public String getDstType() {
		return dstType;
	}

	public void setDstType(String dstType) {
		this.dstType = dstType;
	}

	public Long getDstOrgNumber() {
		return dstOrgNumber;
	}

	public void setDstOrgNumber(Long dstOrgNumber) {
		this.dstOrgNumber = dstOrgNumber;
	}

	public String getDstOrgName() {
		return dstOrgName;
	}

	public void setDstOrgName(String dstOrgName) {
		this.dstOrgName = dstOrgName;
	}

	public String getDstAccountNumber() {
		return dstAccountNumber;
	}

	public void setDstAccountNumber(String dstAccountNumber) {
		this.dstAccountNumber = dstAccountNumber;
	}

	public String getDstAccountName() {
		return dstAccountName;
	}

	public void setDstAccountName(String dstAccountName) {
		this.dstAccountName = dstAccountName;
	}

	public Long getDstBankCode() {
		return dstBankCode;
	}

	public void setDstBankCode(Long dstBankCode) {
		this.dstBankCode = dstBankCode;
	}

	public String getDstBankName() {
		return dstBankName;
	}

	public void setDstBankName(String dstBankName) {
		this.dstBankName = dstBankName;
	}

	public String getDstBankAccount() {
		return dstBankAccount;
	}

	public void setDstBankAccount(String dstBankAccount) {
		this.dstBankAccount = dstBankAccount;
	}

	/** The same stored transaction: equal ids (a row fetched again equals the earlier one). */
	@Override
	public boolean equals(Object other) {
		// This check keeps an unsaved header, whose id is null, equal to itself.
		if (this == other) {
			return true;
		}
		// With a null id on this side the result is false, so two distinct unsaved headers never
		// compare equal, even with identical fields; instanceof also turns a null argument into
		// false.
		return other instanceof TransactionHeader && transactionHeaderId != null
				&& transactionHeaderId.equals(((TransactionHeader) other).transactionHeaderId);
	}

	@Override
	public int hashCode() {
		// Matches equals, since equal ids give equal hashes. Before the id is set, the identity
		// hash is used, so the value changes when the insert assigns the id. Use a header as a
		// HashSet element or HashMap key only after it has been saved, or it will not be found
		// there afterwards.
		return transactionHeaderId == null ? System.identityHashCode(this) : transactionHeaderId.hashCode();
	}
}
