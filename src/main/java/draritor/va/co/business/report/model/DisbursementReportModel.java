/*
 * A mutable bean with a destination bank name, account, customer name and amount, read and written
 * only through plain getters and setters, with no validation.
 */
package draritor.va.co.business.report.model;

import java.math.BigDecimal;

public class DisbursementReportModel {
    
    private String destBankName;
    private String destBankAccount;
    private String destCustName;
    /**
     * BigDecimal keeps whatever scale the caller sets, and like every field here it starts null
     * until set.
     */
    private BigDecimal amount;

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
