/*
 * Maps a row of settlement_transaction_header, holding a file name, a creation moment, a status
 * with a reason, a count and an amount total. SettlementTransactionLine rows point at a header
 * through settlement_transaction_header_id. The header keeps no list of its lines, so lines are
 * reached only by querying from the line side.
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
@Table(name = "settlement_transaction_header")
public class SettlementTransactionHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long settlementTransactionHeaderId;
	private String fileName;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;
	private String status;
	private String statReason;
	private Integer bizLink;
	/**
	 * Set by callers. This class does not add up the lines, so these totals match them only if the
	 * writer keeps them in step.
	 */
	private Integer totalCount;
	private BigDecimal totalAmount;

	public Long getSettlementTransactionHeaderId() {
		return settlementTransactionHeaderId;
	}

	public void setSettlementTransactionHeaderId(Long settlementTransactionHeaderId) {
		this.settlementTransactionHeaderId = settlementTransactionHeaderId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatReason() {
		return statReason;
	}

	public void setStatReason(String statReason) {
		this.statReason = statReason;
	}

	public Integer getBizLink() {
		return bizLink;
	}

	public void setBizLink(Integer bizLink) {
		this.bizLink = bizLink;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
}
