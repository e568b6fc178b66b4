/*
 * Sums one account's daily cash-out: the account number and name, how many entries were counted,
 * their total amount, and a Unit. Every field starts null and is filled through setters.
 */
package draritor.va.core.bean;

import draritor.va.core.entity.Unit;

import java.io.Serializable;
import java.math.BigDecimal;

public class MerchantBillerCashoutDailyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountNumber;
	private String accountName;
	/**
	 * Boxed Integer, so null means not set, which is distinct from zero.
	 */
	private Integer numberOfList;
	private BigDecimal totalAmount;
	/**
	 * setUnit stores the given reference, so the caller and this bean share the same Unit object.
	 */
	private Unit unit;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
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

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}
}
