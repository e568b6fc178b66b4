/*
 * Maps a row of transaction_line, one entry of a transaction against an account, with its amount,
 * a drCr value, the balances before and after, and a status. Each line points at its
 * TransactionHeader through an eager many-to-one join, so several lines can share one header, and
 * loading a line loads the header too.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "transaction_line")
public class TransactionLine implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transactionLineId;
	/**
	 * Saved as transaction_header_id with no cascade, so the header must be persisted first to
	 * have an id for that column.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "transaction_header_id")
	private TransactionHeader transactionHeader;
	private String accountNumber;
	private String description;
	private BigDecimal trxAmount;
	/**
	 * An Integer whose values this class does not define or check.
	 */
	private Integer drCr;
	/**
	 * Both balances are stored as set; nothing here checks that balanceAfterTrx follows from
	 * balanceBeforeTrx and trxAmount.
	 */
	private BigDecimal balanceBeforeTrx;
	private BigDecimal balanceAfterTrx;
	private String status;

	public Long getTransactionLineId() {
		return transactionLineId;
	}

	public void setTransactionLineId(Long transactionLineId) {
		this.transactionLineId = transactionLineId;
	}

	public TransactionHeader getTransactionHeader() {
		return transactionHeader;
	}

	public void setTransactionHeader(TransactionHeader transactionHeader) {
		this.transactionHeader = transactionHeader;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getTrxAmount() {
		return trxAmount;
	}

	public void setTrxAmount(BigDecimal trxAmount) {
		this.trxAmount = trxAmount;
	}

	public Integer getDrCr() {
		return drCr;
	}

	public void setDrCr(Integer drCr) {
		this.drCr = drCr;
	}

	public BigDecimal getBalanceBeforeTrx() {
		return balanceBeforeTrx;
	}

	public void setBalanceBeforeTrx(BigDecimal balanceBeforeTrx) {
		this.balanceBeforeTrx = balanceBeforeTrx;
	}

	public BigDecimal getBalanceAfterTrx() {
		return balanceAfterTrx;
	}

	public void setBalanceAfterTrx(BigDecimal balanceAfterTrx) {
		this.balanceAfterTrx = balanceAfterTrx;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
