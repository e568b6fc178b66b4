/*
 * Summarizes cash-outs from one source account to one destination. It holds the source org id,
 * account number and name; the destination org id, account, name, bank name and bank code; the
 * item count, their total, a fee, and whether the banks differ. Every field starts null and is
 * filled and read through plain accessors.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SummaryCashOutMultipleCO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long srcOrgId;
	private String srcAccNumber;
	private String srcAccName;
	private Long destOrgId;
	private String destAccNumber;
	private String destAccName;
	private String destBankName;
	private String destBankCode;
	/**
	 * Boxed Integer: null means not yet counted, which is separate from zero.
	 */
	private Integer numberOfList;
	private BigDecimal totalAmount;
	/**
	 * Kept apart from totalAmount, and nothing here adds the two. A caller that wants the sum must
	 * compute it; for example, 100000.00 plus 2500.00 gives 102500.00.
	 */
	private BigDecimal fee;
	/**
	 * Boxed Boolean, so it has three states: null, true and false. Unboxing it while it is null
	 * throws NullPointerException.
	 */
	private Boolean isDifferentBank;

	public Long getSrcOrgId() {
		return srcOrgId;
	}

	public void setSrcOrgId(Long srcOrgId) {
		this.srcOrgId = srcOrgId;
	}

	public String getSrcAccNumber() {
		return srcAccNumber;
	}

	public void setSrcAccNumber(String srcAccNumber) {
		this.srcAccNumber = srcAccNumber;
	}

	public String getSrcAccName() {
		return srcAccName;
	}

	public void setSrcAccName(String srcAccName) {
		this.srcAccName = srcAccName;
	}

	public Long getDestOrgId() {
		return destOrgId;
	}

	public void setDestOrgId(Long destOrgId) {
		this.destOrgId = destOrgId;
	}

	public String getDestAccNumber() {
		return destAccNumber;
	}

	public void setDestAccNumber(String destAccNumber) {
		this.destAccNumber = destAccNumber;
	}

	public String getDestAccName() {
		return destAccName;
	}

	public void setDestAccName(String destAccName) {
		this.destAccName = destAccName;
	}

	public String getDestBankName() {
		return destBankName;
	}

	public void setDestBankName(String destBankName) {
		this.destBankName = destBankName;
	}

	public String getDestBankCode() {
		return destBankCode;
	}

	public void setDestBankCode(String destBankCode) {
		this.destBankCode = destBankCode;
	}

	public Integer getNumberOfList() {
		return numberOfList;
	}

	public void setNumberOfList(Integer numberOfList) {
		this.numberOfList = numberOfList;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	/**
	 * Named getIsDifferentBank rather than an is-prefixed getter because the type is Boolean, not
	 * primitive boolean.
	 */
	public Boolean getIsDifferentBank() {
		return isDifferentBank;
	}

	public void setIsDifferentBank(Boolean isDifferentBank) {
		this.isDifferentBank = isDifferentBank;
	}
}
