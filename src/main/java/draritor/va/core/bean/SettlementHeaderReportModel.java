/*
 * Carries one settlement header row for a report: summary date, file name, bizlink, status, total
 * count, total amount and reason, all as text with plain accessors. Counts and amounts are
 * strings, so they hold display form and need parsing before any arithmetic.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class SettlementHeaderReportModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String summaryDate;
	private String fileName;
	private String bizlink;
	private String status;
	/**
	 * Count as text, whereas SettlementTransactionHeaderBean holds its totals as Integer and
	 * BigDecimal.
	 */
	private String totalCount;
	private String totalAmount;
	/**
	 * Free text, null until set.
	 */
	private String reason;

	public String getSummaryDate() {
		return summaryDate;
	}

	public void setSummaryDate(String summaryDate) {
		this.summaryDate = summaryDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getBizlink() {
		return bizlink;
	}

	public void setBizlink(String bizlink) {
		this.bizlink = bizlink;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
