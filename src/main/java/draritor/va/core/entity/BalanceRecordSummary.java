/*
 * Maps one row of balance_record_summary: an organization, a creation timestamp and six balance
 * amounts recorded together.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "balance_record_summary")
public class BalanceRecordSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long balanceRecordSummaryId;
	/**
	 * Joined through organization_id and fetched eagerly. Loading a summary therefore also loads
	 * its Organization, which in turn eagerly loads its credential and balance. A null
	 * organization_id leaves this field null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_id")
	private Organization organization;
	/**
	 * Stored with the date and the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;
	/**
	 * Each of the six amounts is a BigDecimal that stays null until set. The class keeps them
	 * independent and checks no sum; for example, memberTotalBalance is not compared with the
	 * others. BigDecimal keeps exact decimals, so 0.10 plus 0.20 gives exactly 0.30 when these
	 * values are added elsewhere.
	 */
	private BigDecimal coBalanceInBank;
	private BigDecimal poolBalance;
	private BigDecimal memberTotalBalance;
	private BigDecimal eventPoolBalance;
	private BigDecimal cashbackPoolBalance;
	private BigDecimal agentBalance;

	public Long getBalanceRecordSummaryId() {
		return balanceRecordSummaryId;
	}

	public void setBalanceRecordSummaryId(Long balanceRecordSummaryId) {
		this.balanceRecordSummaryId = balanceRecordSummaryId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public BigDecimal getCoBalanceInBank() {
		return coBalanceInBank;
	}

	public void setCoBalanceInBank(BigDecimal coBalanceInBank) {
		this.coBalanceInBank = coBalanceInBank;
	}

	public BigDecimal getPoolBalance() {
		return poolBalance;
	}

	public void setPoolBalance(BigDecimal poolBalance) {
		this.poolBalance = poolBalance;
	}

	public BigDecimal getMemberTotalBalance() {
		return memberTotalBalance;
	}

	public void setMemberTotalBalance(BigDecimal memberTotalBalance) {
		this.memberTotalBalance = memberTotalBalance;
	}

	public BigDecimal getEventPoolBalance() {
		return eventPoolBalance;
	}

	public void setEventPoolBalance(BigDecimal eventPoolBalance) {
		this.eventPoolBalance = eventPoolBalance;
	}

	public BigDecimal getCashbackPoolBalance() {
		return cashbackPoolBalance;
	}

	public void setCashbackPoolBalance(BigDecimal cashbackPoolBalance) {
		this.cashbackPoolBalance = cashbackPoolBalance;
	}

	public BigDecimal getAgentBalance() {
		return agentBalance;
	}

	public void setAgentBalance(BigDecimal agentBalance) {
		this.agentBalance = agentBalance;
	}
}
