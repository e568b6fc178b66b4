/*
 * Maps a row of organization_bank, linking one Organization to one Bank and carrying the account's
 * name, number, balance, currency and two further codes. Both links are eager many-to-one joins,
 * so loading a row also loads its Organization and Bank, and many rows may share either one.
 * Values are stored as given, because no accessor checks or converts them.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "organization_bank")
public class OrganizationBank implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationBankId;
	/**
	 * Written through the organization_id column when the row is saved. No cascade is declared, so
	 * saving this row does not save the Organization itself.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_id")
	private Organization organization;
	/**
	 * Joined through bank_id, also without cascade.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "bank_id")
	private Bank bank;
	private String accountName;
	private String bankAccountNumber;
	/**
	 * BigDecimal keeps exact decimal amounts; the scale is whatever the caller or the database
	 * supplies, since nothing here rounds.
	 */
	private BigDecimal balance;
	private String currency;
	private String bin;
	private String fundType;

	public Long getOrganizationBankId() {
		return organizationBankId;
	}

	public void setOrganizationBankId(Long organizationBankId) {
		this.organizationBankId = organizationBankId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Bank getBank() {
		return bank;
	}

	public void setBank(Bank bank) {
		this.bank = bank;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getFundType() {
		return fundType;
	}

	public void setFundType(String fundType) {
		this.fundType = fundType;
	}
}
