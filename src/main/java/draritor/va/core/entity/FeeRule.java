/*
 * Maps one row of fee_rule: a code and a decimal rate.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "fee_rule")
public class FeeRule implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long feeRuleId;
	private String feeRuleCode;
	/**
	 * Exact decimal; this class stores the rate but never applies it to an amount.
	 */
	private BigDecimal rate;

	public Long getFeeRuleId() {
		return feeRuleId;
	}

	public void setFeeRuleId(Long feeRuleId) {
		this.feeRuleId = feeRuleId;
	}

	public String getFeeRuleCode() {
		return feeRuleCode;
	}

	public void setFeeRuleCode(String feeRuleCode) {
		this.feeRuleCode = feeRuleCode;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
}
