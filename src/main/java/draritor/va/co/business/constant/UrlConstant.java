/*
 * Holds the class-path locations of the ZUL pages and the one report design used by the CO
 * business screens, as string constants. Controllers pass them to navigation and modal calls; the
 * settlement summary composer, for example, passes CO_ACCOUNT_SETTLEMENT_SUMMARY_DETAIL to
 * navigateTo. ZK resolves the ~./ prefix against the class path rather than the web application
 * root.
 */
package draritor.va.co.business.constant;

public class UrlConstant {

    /**
     * Detail and drill-down pages; the account settlement summary screen opens
     * CO_ACCOUNT_SETTLEMENT_SUMMARY_DETAIL from the Detail button on each grid row.
     */
    public static final String CO_BANK_ACCOUNT_SUMMARY_SCREEN = "~./va/co/business/coBankAccountTransactionSummary.zul";
    public static final String CO_TRANSACTIN_SUMMARY_DETAIL = "~./va/co/business/coTransactionSummaryDetail.zul";
    public static final String CO_SETTLEMENT_SUMMARY_DETAIL = "~./va/co/business/coSettlementSummaryDetail.zul";
    public static final String CO_ACCOUNT_SETTLEMENT_SUMMARY_DETAIL = "~./va/co/business/coAccountSettlementSummaryDetail.zul";
    public static final String CO_ACCOUNT_SETTLEMENT_SUMMARY = "~./va/co/business/coAccountSettlementSummary.zul";
    public static final String CO_VA_MEMBER_TRANSACTION_DETAIL_SCREEN = "~./va/co/business/coVaMemberTransactionDetail.zul";
    public static final String CO_MERCHANT_POINT_SUMMARY_DETAIL = "~./va/co/business/coMerchantPointSummaryDetail.zul";
    
    
    /**
     * Top-level summary screens. CO_VA_SETTLEMENT_SUMMARY_SCREEN holds the same path as
     * CO_SETTLEMENT_SUMMARY_SCREEN further down.
     */
    public static final String CO_POOL_BANK_SCREEN = "~./va/co/business/coPoolBank.zul";
    public static final String CO_VA_MEMBER_SUMMARY_SCREEN = "~./va/co/business/coVaMemberSummary.zul";
    public static final String CO_VA_MEMBER_SUMMARY_NOMINATIVE_SCREEN = "~./va/co/business/coVaMemberSummaryNominative.zul";
    public static final String CO_VA_TRANSACTION_SUMMARY_SCREEN = "~./va/co/business/coTransactionSummary.zul";
    public static final String CO_VA_SETTLEMENT_SUMMARY_SCREEN = "~./va/co/business/coSettlementSummary.zul";
    public static final String CO_VA_FEEDBACK_SUMMARY_SCREEN = "~./va/co/business/coVaFeedbackSummary.zul";
    public static final String CO_VA_MERCHANT_POINT_SUMMARY_SCREEN = "~./va/co/business/coMerchantPointSummary.zul";
    public static final String CO_VA_CHANGE_NUMBER_SUMMARY_SCREEN = "~./va/co/business/coVaChangeNumberSummary.zul";
    public static final String CO_VA_MEMBER_TRANSACTION_NOMINATIVE_DETAIL_SCREEN = "~./va/co/business/coVaMemberTransactionNominativeDetail.zul";
    public static final String CO_VA_AGENT_SUMMARY_SCREEN = "~./va/co/business/coVaAgentSummary.zul";
    public static final String CO_VA_AGENT_TRANSACTION_DETAIL_SCREEN = "~./va/co/business/coVaAgentTransactionDetail.zul";
    
    /**
     * The only entry that is a .rptdesign report design rather than a ZUL page.
     */
    public static final String CO_VA_MEMBER_SUMMARY_REPORT = "~./va/co/business/COVAMemberSummaryReport.rptdesign";
    
    public static final String CONFIRM_TRANSACTION_REASON = "~./va/co/business/confirmTransactionReason.zul";
    
    /**
     * The name and the file differ: the value points to the disbursementRequestAlocation page.
     */
    public static final String CHECKER_DISBURSEMENT = "~./va/co/business/disbursementRequestAlocation.zul";
    
    public static final String CASH_OUT_MULTIPLE_CO = "~./va/co/business/cashOutMultipleCO.zul";
    
    public static final String CASH_OUT_MULTIPLE_CO_CONFIRM = "~./va/co/business/cashOutMultipleCOConfirm.zul";
    public static final String CASH_OUT_MULTIPLE_CO_CONFIRM_PASSWORD = "~./va/co/business/cashOutMultipleCOConfirmPassword.zul";
    /**
     * The three daily cash-out constants point to merchantBillerCashout pages, so searching the
     * resources for the constant names will not find the files.
     */
    public static final String CASH_OUT_DAILY_CONFIRM_PASSWORD = "~./va/co/business/merchantBillerCashoutConfirmPassword.zul";
    public static final String CASH_OUT_DAILY_SUMMARY = "~./va/co/business/merchantBillerCashoutDailyForm.zul";
    public static final String CASH_OUT_DAILY = "~./va/co/business/merchantBillerCashoutDaily.zul";
    /**
     * Same string as CO_VA_SETTLEMENT_SUMMARY_SCREEN; the two are separate constants, so editing
     * one path leaves the other unchanged.
     */
    public static final String CO_SETTLEMENT_SUMMARY_SCREEN = "~./va/co/business/coSettlementSummary.zul";
    
}
