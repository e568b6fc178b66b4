/*
 * Carries one settlement line for a report: merchant name and merchantVA, the bank account,
 * totals, settlement id, status with remarks and reason, the mdr, vat and charge values, the
 * settlement amount, file name, transaction count and created date. Every value is text with a
 * plain getter and setter. Numbers therefore arrive already formatted, and no field is derived
 * from another here.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class SettlementLineReportModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String merchantName;
	private String merchantVA;
	/**
	 * Bank account number, account name and bank name are set independently; nothing here checks
	 * that they belong together.
	 */
	private String bankAcctNumber;
	private String bankAcctName;
	private String bankName;
	/**
	 * totalAmount and settlementAmount are both kept. This class computes neither one from the
	 * other or from mdrValue, vatValue and chargeValue, so the caller must set each.
	 */
	private String totalAmount;
	/**
	 * totalCount and transactionCount are separate fields, each set on its own.
	 */
	private String totalCount;
	private String settlementID;
	private String status;
	private String remarks;
	private String reason;
	private String mdrValue;
	private String vatValue;
	private String chargeValue;
	private String settlementAmount;
	/**
	 * Spelled filename here, while the header models use fileName, so the accessors are
	 * getFilename and setFilename.
	 */
	private String filename;
	private String transactionCount;
	/**
	 * Created date as text, in whatever format the caller chose.
	 */
	private String createdDate;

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

	public String getBankAcctNumber() {
		return bankAcctNumber;
	}

	public void setBankAcctNumber(String bankAcctNumber) {
		this.bankAcctNumber = bankAcctNumber;
	}

	public String getBankAcctName() {
		return bankAcctName;
	}

	public void setBankAcctName(String bankAcctName) {
		this.bankAcctName = bankAcctName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getSettlementID() {
		return settlementID;
	}

	public void setSettlementID(String settlementID) {
		this.settlementID = settlementID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMdrValue() {
		return mdrValue;
	}

	public void setMdrValue(String mdrValue) {
		this.mdrValue = mdrValue;
	}

	public String getVatValue() {
		return vatValue;
	}

	public void setVatValue(String vatValue) {
		this.vatValue = vatValue;
	}

	public String getChargeValue() {
		return chargeValue;
	}

	public void setChargeValue(String chargeValue) {
		this.chargeValue = chargeValue;
	}

	public String getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(String settlementAmount) {
		this.settlementAmount = settlementAmount;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(String transactionCount) {
		this.transactionCount = transactionCount;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
