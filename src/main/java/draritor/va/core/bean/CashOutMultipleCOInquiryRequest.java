/*
 * Collects the fields of a cash-out inquiry request: transaction type, mid, amount, currency,
 * source and destination accounts, order id, signature and channel. Values go in through setters;
 * trxId is the only field that can also be read back here.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class CashOutMultipleCOInquiryRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String transactionType;
	private String mid;
	/**
	 * Text, so whatever format the caller sets is kept unchanged; no parsing or range check
	 * happens here.
	 */
	private String amount;
	private String bankName;
	private String destAccount;
	private String destAccountName;
	private String orderId;
	/**
	 * Stored as given; this class computes no signature over the other fields.
	 */
	private String signature;
	private String currency;
	private String channelID;
	private String account;
	private String accountName;
	private String trxId;

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setDestAccount(String destAccount) {
		this.destAccount = destAccount;
	}

	public void setDestAccountName(String destAccountName) {
		this.destAccountName = destAccountName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getTrxId() {
		return trxId;
	}

	public void setTrxId(String trxId) {
		this.trxId = trxId;
	}
}
