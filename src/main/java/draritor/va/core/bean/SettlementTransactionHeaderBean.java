/*
 * Holds one settlement header as typed values: id, creation Date, file name, bizLink, status,
 * reason, count and amount. The constructor fixes all eight and only getters exist, so no field
 * can be reassigned after the bean is built.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SettlementTransactionHeaderBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long settlementTransactionHeaderId;
	private Date createdDate;
	private String fileName;
	private Integer bizLink;
	private String status;
	private String statReason;
	private Integer totalCount;
	/**
	 * Exact decimal total, in contrast to the text total of SettlementHeaderReportModel.
	 */
	private BigDecimal totalAmount;

	/**
	 * Arguments are stored in order with no null or range check. The Date is kept by reference, so
	 * changing the caller's Date later also changes this bean's createdDate.
	 */
	public SettlementTransactionHeaderBean(Long settlementTransactionHeaderId, Date createdDate, String fileName, Integer bizLink,
			String status, String statReason, Integer totalCount, BigDecimal totalAmount) {
		this.settlementTransactionHeaderId = settlementTransactionHeaderId;
		this.createdDate = createdDate;
		this.fileName = fileName;
		this.bizLink = bizLink;
		this.status = status;
		this.statReason = statReason;
		this.totalCount = totalCount;
		this.totalAmount = totalAmount;
	}

	public Long getSettlementTransactionHeaderId() {
		return settlementTransactionHeaderId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getFileName() {
		return fileName;
	}

	public Integer getBizLink() {
		return bizLink;
	}

	public String getStatus() {
		return status;
	}

	public String getStatReason() {
		return statReason;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
}
