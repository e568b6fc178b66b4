/*
 * A mutable bean that holds a source account next to a destination bank name, account, customer
 * name and amount, with plain getters and setters and no checks.
 */
package draritor.va.co.business.report.model;

import java.math.BigDecimal;

public class VaToBaReportModel {
    
    /**
     * Only this field sets the bean apart from DisbursementReportModel.
     */
    private String sourceAccount;
    private String destBankName;
    private String destBankAccount;
    private String destCustName;
    /**
     * The setter stores the given BigDecimal as it is, so null or any scale is accepted, and the
     * field stays null until set.
     */
    private BigDecimal amount;

    public String getSourceAccount() {
        return sourceAccount;
    }

    public void setSourceAccount(String sourceAccount) {
        this.sourceAccount = sourceAccount;
    }

    public String getDestBankName() {
        return destBankName;
    }

    public void setDestBankName(String destBankName) {
        this.destBankName = destBankName;
    }

    public String getDestBankAccount() {
        return destBankAccount;
    }

    public void setDestBankAccount(String destBankAccount) {
        this.destBankAccount = destBankAccount;
    }

    public String getDestCustName() {
        return destCustName;
    }

    public void setDestCustName(String destCustName) {
        this.destCustName = destCustName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    
}
