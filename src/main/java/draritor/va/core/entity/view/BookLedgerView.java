/*
 * Read-only JPA mapping of book_ledger_view rows, queried by BookLedgerViewService. The class has
 * getters only, and Hibernate's @Immutable makes it ignore changes to loaded instances, so nothing
 * is written back through it.
 */
package draritor.va.core.entity.view;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Immutable;

/**
 * One line of the book_ledger_view: a transaction line posted on an organization bank account.
 */
@Entity
@Immutable
@Table(name = "book_ledger_view")
public class BookLedgerView implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The transaction line id is the key, so each view row needs a distinct one for the
	 * persistence context to keep rows apart.
	 */
	@Id
	private Long transactionLineId;
	private Long organizationId;
	private Long organizationBankId;
	private String type;
	/**
	 * transactionDate is the only date-typed column and the one BookLedgerViewService filters and
	 * orders on. postDate, amount and balance come back as text.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date transactionDate;
	private String postDate;
	private String transTypeCode;
	private String transTypeName;
	private String transactionNumber;
	private String description;
	private String amount;
	private String debitCredit;
	private String balance;

	public Long getTransactionLineId() {
		return transactionLineId;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public Long getOrganizationBankId() {
		return organizationBankId;
	}

	public String getType() {
		return type;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public String getPostDate() {
		return postDate;
	}

	public String getTransTypeCode() {
		return transTypeCode;
	}

	public String getTransTypeName() {
		return transTypeName;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getDescription() {
		return description;
	}

	public String getAmount() {
		return amount;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public String getBalance() {
		return balance;
	}
}
