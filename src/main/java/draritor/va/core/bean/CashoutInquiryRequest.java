/*
 * Collects a cash-out inquiry in underscored fields: bank, channel, destination account, order id,
 * signature, store code and type. All are filled through setters; destination_account is the only
 * one read back here.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class CashoutInquiryRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Accessor names follow the underscored field names, as in setBank_code.
	 */
	private String bank_code;
	private String channel_code;
	private String destination_account;
	private String order_id;
	private String signature;
	private String store_code;
	private String type;

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public void setChannel_code(String channel_code) {
		this.channel_code = channel_code;
	}

	public String getDestination_account() {
		return destination_account;
	}

	public void setDestination_account(String destination_account) {
		this.destination_account = destination_account;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStore_code(String store_code) {
		this.store_code = store_code;
	}

	public void setType(String type) {
		this.type = type;
	}
}
