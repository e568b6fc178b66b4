/*
 * Holds one transaction: header id, number, type, timestamp, status, description, aggregator,
 * payment method, amounts, balances before and after, drcr, point, org, cobrand and sub-org ids,
 * subCO, and source and destination accounts. Most fields have only a getter; subCO,
 * srcAccountNumber and dstAccountNumber are the only ones with setters.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransactionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long transactionHeaderId;
	private String transactionNumber;
	private String transactionType;
	private Date transactionTimeStamp;
	private String status;
	private String thDescription;
	private String thAggregator;
	private String paymentMethod;
	/**
	 * accountedAmount and feeAmount are separate fields; this class neither combines them nor
	 * relates them to the balances.
	 */
	private BigDecimal accountedAmount;
	private BigDecimal feeAmount;
	private BigDecimal balanceBefore;
	private BigDecimal balanceAfter;
	/**
	 * Boxed Integer, so null stays possible; this class gives its values no meaning.
	 */
	private Integer drcr;
	private Long point;
	private Long orgId;
	private Long cobrandId;
	private Long subOrgId;
	/**
	 * Has a setter, unlike most fields here, so its value can be replaced at any time.
	 */
	private String subCO;
	private String accountName;
	private String srcAccountNumber;
	private String srcAccountName;
	private String dstAccountNumber;
	private String dstAccountName;

	public Long getTransactionHeaderId() {
		return transactionHeaderId;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public Date getTransactionTimeStamp() {
		return transactionTimeStamp;
	}

	public String getStatus() {
		return status;
	}

	public String getThDescription() {
		return thDescription;
	}

	public String getThAggregator() {
		return thAggregator;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public BigDecimal getAccountedAmount() {
		return accountedAmount;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public BigDecimal getBalanceBefore() {
		return balanceBefore;
	}

	public BigDecimal getBalanceAfter() {
		return balanceAfter;
	}

	public Integer getDrcr() {
		return drcr;
	}

	public Long getPoint() {
		return point;
	}

	public Long getOrgId() {
		return orgId;
	}

	public Long getCobrandId() {
		return cobrandId;
	}

	public Long getSubOrgId() {
		return subOrgId;
	}

	public String getSubCO() {
		return subCO;
	}

	public void setSubCO(String subCO) {
		this.subCO = subCO;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getSrcAccountNumber() {
		return srcAccountNumber;
	}

	/**
	 * Replaces the source account number only; srcAccountName has no setter, so the name keeps its
	 * value.
	 */
	public void setSrcAccountNumber(String srcAccountNumber) {
		this.srcAccountNumber = srcAccountNumber;
	}

	public String getSrcAccountName() {
		return srcAccountName;
	}

	public String getDstAccountNumber() {
		return dstAccountNumber;
	}

	/**
	 * Replaces the destination number only; dstAccountName keeps its value.
	 */
	public void setDstAccountNumber(String dstAccountNumber) {
		this.dstAccountNumber = dstAccountNumber;
	}

	public String getDstAccountName() {
		return dstAccountName;
	}
}
