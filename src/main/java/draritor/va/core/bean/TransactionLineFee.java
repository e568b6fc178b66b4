/*
 * Holds one fee line of a transaction: header id, number, type code, timestamp, status,
 * description, source, destination and account numbers, fee amount, drCr, and the balance after
 * it. Only getters are defined, so on a new instance every field is null.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransactionLineFee implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long transactionHeaderId;
	private String transactionNumber;
	private String transactionTypeCode;
	private Date transactionTimeStamp;
	private String status;
	private String description;
	private String srcAccountNumber;
	private String dstAccountNumber;
	/**
	 * Kept apart from srcAccountNumber and dstAccountNumber; this class does not choose between
	 * them.
	 */
	private String accountNumber;
	private BigDecimal feeAmount;
	private Integer drCr;
	/**
	 * Balance after the transaction; no balance before is kept here.
	 */
	private BigDecimal balanceAfterTrx;

	public Long getTransactionHeaderId() {
		return transactionHeaderId;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public Date getTransactionTimeStamp() {
		return transactionTimeStamp;
	}

	public String getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public String getSrcAccountNumber() {
		return srcAccountNumber;
	}

	public String getDstAccountNumber() {
		return dstAccountNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public Integer getDrCr() {
		return drCr;
	}

	public BigDecimal getBalanceAfterTrx() {
		return balanceAfterTrx;
	}
}
