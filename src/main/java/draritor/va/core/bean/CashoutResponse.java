/*
 * Holds a cash-out response in underscored fields: source account and balance, names, bank,
 * destination account, order id, reference number, status with description, and trx id. Every
 * field has a setter, but status is the only one with a getter, so users of this class can read
 * back the status alone.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class CashoutResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String account;
	/**
	 * Text, not a number, so the balance keeps whatever form it was set in and must be parsed
	 * before any sum.
	 */
	private String account_balance;
	private String account_name;
	private String bank_code;
	private String bank_name;
	private String destination_account;
	private String destination_account_name;
	private String order_id;
	private String ref_no;
	/**
	 * status and status_desc are separate fields; setting one leaves the other unchanged.
	 */
	private String status;
	private String status_desc;
	private String trx_id;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setDestination_account(String destination_account) {
		this.destination_account = destination_account;
	}

	public void setDestination_account_name(String destination_account_name) {
		this.destination_account_name = destination_account_name;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setRef_no(String ref_no) {
		this.ref_no = ref_no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public void setTrx_id(String trx_id) {
		this.trx_id = trx_id;
	}
}
