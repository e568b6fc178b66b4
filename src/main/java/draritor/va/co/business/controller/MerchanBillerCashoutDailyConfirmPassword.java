/*
 * Settles a batch of daily merchant and biller cashouts once the user confirms with their password
 * in a ZK window. doAfterCompose gets the services from Spring and reads the batch, the
 * per-account transaction map and the destination bank and account from the window arguments. It
 * also loads the user's main organization bank, the organization balance and the fee. After the
 * password is verified, doPayment handles each bean in turn: it deducts the balance, saves a
 * cashout request, marks that account's transactions settled and records an activity. Accounts
 * that fail are gathered and reported in a single message, then the list page is shown again.
 */
package draritor.va.co.business.controller;

import draritor.va.core.bean.MerchantBillerCashoutDailyBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Activity;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.CashoutUnitRequest;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashoutUnitRequestService;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.exception.BusinessException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class MerchanBillerCashoutDailyConfirmPassword extends CommonComposer {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(CashOutMultipleCOConfirmComposer.class);

    private static final String INQUIRY_URL = "http://203.0.113.10:8111/payment-gateway/bni/transfer-online";
    private static final String PAYMENT_URL = "http://203.0.113.10:8111/payment-gateway/bni/transfer-online";
    private static final String DESCRIPTION_ACTIVITY = "Merchant/Billler Cashout Daily";
    private static final String TYPE_ACTIVITY = "TRF_MRC_BILL_CASHOUT_DAILY";
    private static final String APPROVE = "APPROVE";
    private static final String APPROVED = "APPROVED";
    private static final String STATUS_SETTLED = "SETTLED";
    private static final String STATUS_FAILED = "FAILED";

    /**
     * Only this declaration refers to this list; doPayment reads its transactions from trxListMap
     * instead.
     */
    private List<TransactionHeader> transactionHeaderList;
    private List<MerchantBillerCashoutDailyBean> cashoutDailyBeanList;
    private List<String> accuntNumberList;
    /**
     * Maps an account number to the transaction headers that are settled when that account's
     * cashout succeeds.
     */
    private Map<String, List<TransactionHeader>> trxListMap;
    private Bank bank;
    private String accountNumber;
    private String accuntName;
    private String note;
    private BigDecimal fee;
    /**
     * Set again for each bean in doPayment and then read by deduct, so deduct gives the right fee
     * only when called from that loop.
     */
    private Boolean isDifferentBank;

    private TransactionService transactionService;
    private ActivityService activityService;
    private CashoutUnitRequestService cashoutUnitRequestService;

    private UserPasswordGenerator userPasswordGenerator;
    private TransactionHeaderService transactionHeaderService;
    private OrganizationBankService organizationBankService;
    private FeeRuleService feeRuleService;
    private OrganizationUnitService organizationUnitService;
    private OrganizationService organizationService;

    /**
     * Created fresh at the start of each doPayment run and read afterwards by onClick$btnCash to
     * build the result message.
     */
    private List<String> failedList;

    private User user;
    private OrganizationBank organizationBank;
    private OrganizationBalance organizationBalance;

    private Textbox txtPassword;

    private Window winCashOutConfirmPassword;

    private Window winCashoutDailyForm;

    /**
     * The casts of the window arguments are unchecked, which is why the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        userPasswordGenerator = (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");
        organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
        feeRuleService = (FeeRuleService) SpringUtil.getBean("feeRuleService");
        activityService = (ActivityService) SpringUtil.getBean("activityService");
        organizationUnitService = (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");
        organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
        transactionService = (TransactionService) SpringUtil.getBean("transactionService");
        cashoutUnitRequestService = (CashoutUnitRequestService) SpringUtil.getBean("cashoutUnitRequestService");
        transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");

        user = ContextHelper.getUser();
        // These arguments are passed in by the window that opens this one; a missing key leaves
        // the field null.
        trxListMap = (Map<String, List<TransactionHeader>>) arg.get("trxListMap");
        cashoutDailyBeanList = (List<MerchantBillerCashoutDailyBean>) arg.get("cashoutDailyBeanList");
        bank = (Bank) arg.get("bank");
        accountNumber = (String) arg.get("accountNumber");
        accuntName = (String) arg.get("accuntName");
        note = (String) arg.get("note");

        // The main bank is used for the same-bank comparison and as the source passed to the
        // balance transaction.
        organizationBank = organizationBankService.findMainOrganizationBank(user.getOrganization().getOrganizationId());
        organizationBalance = organizationService.getOrganizationById(user.getOrganization().getOrganizationId())
                .getOrganizationBalance();
        FeeRule feeRule = feeRuleService.getFeeRuleByCode("850500383492799");
        // With no fee rule the fee is zero, so a transfer to another bank then costs only the
        // bean's total amount.
        fee = feeRule == null ? new BigDecimal(0) : feeRule.getRate();

    }

    /**
     * Cash Process
     * 
     * @throws BusinessException
     * 
     */

    public void onClick$btnCash() throws BusinessException {

        // The empty check runs first, so verify is called only when a password was actually
        // entered.
        if (txtPassword.getValue().isEmpty()) {
            Messagebox.show("Please fill in your password", CommonFns.getLabel("va.common.error"), Messagebox.OK,
                    "z-msgbox z-msgbox-exclamation");
        } else if (!userPasswordGenerator.verify(user, txtPassword.getValue())) {
            Messagebox.show("Password Not Match", CommonFns.getLabel("va.common.error"), Messagebox.OK,
                    "z-msgbox z-msgbox-exclamation");
        } else {

            // The cashouts run only after the password matches; a wrong or empty password just
            // shows an error and leaves the window open.
            doPayment();

            // Show message
            if (!failedList.isEmpty()) {
                Messagebox.show("Failed cashout for account number : " + String.join(", ", failedList),
                        CommonFns.getLabel("va.common.info"), Messagebox.OK, "z-msgbox z-msgbox-information");
            } else {
                Messagebox.show(CommonFns.getLabel("va.cashout.message.save"), CommonFns.getLabel("va.common.success"),
                        Messagebox.OK, "z-msgbox z-msgbox-information");
            }

            winCashOutConfirmPassword.detach();
            // Reloads the daily cashout list page inside the form window.
            navigateTo("~./va/co/business/merchantBillerCashoutDaily.zul", null, winCashoutDailyForm);
        }
    }

    public void doPayment() throws BusinessException {
        failedList = new ArrayList<String>();

        for (MerchantBillerCashoutDailyBean cashout : cashoutDailyBeanList) {
            BigDecimal sumAmountAndFee = new BigDecimal(0);
            sumAmountAndFee = cashout.getTotalAmount();

            // Banks are matched by name without regard to case, so for example "Bank A" and "bank
            // a" count as the same bank and no fee applies.
            isDifferentBank = (organizationBank.getBank().getBankName().equalsIgnoreCase(bank.getBankName())) ? false
                    : true;
            // Transfers to another bank carry the fee
            if (isDifferentBank) {
                sumAmountAndFee = sumAmountAndFee.add(fee);
            }

            // The activity is built before the try blocks so that either catch can record it with
            // FAILED status; its value is APPROVE in both outcomes.
            Activity activity = new Activity();
            activity.setDescription(DESCRIPTION_ACTIVITY + " from " + user.getOrganization().getAccountNumber() + " to "
                    + cashout.getAccountNumber());
            activity.setType(TYPE_ACTIVITY);
            activity.setValue(APPROVE);
            activity.setFromUserId(user.getOrganization().getAccountNumber());
            activity.setToUserId(cashout.getAccountNumber());

            try {
                try {
                    // Order per bean: check the account has transactions, deduct the balance,
                    // record the cashout request, then mark that account's transactions as
                    // settled. Any exception in these steps puts the account in failedList and
                    // records a FAILED activity.
                    // The map is keyed by the bean's account number. A missing key gives null, and
                    // the resulting exception is caught below, so the account is counted as failed
                    // just like an empty list, before anything is deducted or saved.
                    List<TransactionHeader> trxFilter = trxListMap.get(cashout.getAccountNumber());
                    if (trxFilter.isEmpty()) {
                        // No transactions for this account counts as a failure
                        throw new Exception();
                    }
                    deduct(cashout);
                    // Each bean gets its own random UUID as the request's transaction number.
                    createCashOutUnitRequest(cashout, UUID.randomUUID().toString());

                    // Looping for update settlement status
                    for (TransactionHeader trx : trxFilter) {
                        // Each header is fetched again by transaction number and source
                        // organization number, and that fetched copy is the one saved; headers
                        // that are not found are skipped without failing the account.
                        TransactionHeader trxForUpdate = transactionHeaderService
                                .getTransactionHeaderByTrxNumber(trx.getTransactionNumber(), trx.getSrcOrgNumber());
                        if (trxForUpdate != null) {
                            // The value "1" is written as the settled status.
                            trxForUpdate.setSettlementStatus("1");
                            transactionHeaderService.save(trxForUpdate);
                            logger.info("success update settlement status transaction_number : "
                                    + trx.getTransactionNumber());
                        }
                    }

                } catch (Exception e) {
                    // This catch handles any exception from the steps above, including the
                    // empty-list and missing-key cases.
                    failedList.add(cashout.getAccountNumber());
                    activity.setStatus(STATUS_FAILED);
                    createActivity(activity);
                    e.printStackTrace();
                    logger.error("failed update settlement status account_number :" + cashout.getAccountNumber());
                    // The continue skips the SETTLED activity below.
                    continue;
                }
            } catch (Exception e) {
                // This outer catch is reached only when the inner catch itself throws, for example
                // from createActivity. In that case the account is added to failedList a second
                // time.
                failedList.add(cashout.getAccountNumber());
                activity.setStatus(STATUS_FAILED);
                createActivity(activity);
                logger.error(e.getMessage());
                continue;
            }

            // Success
            activity.setStatus(STATUS_SETTLED);
            // An exception here escapes doPayment and stops the remaining beans, so
            // onClick$btnCash shows no message.
            createActivity(activity);
        }
    }

    /**
     * Looks up the bean's organization unit and asks the transaction service to move the bean's
     * total out of the organization balance. The fee is added only when isDifferentBank was set
     * true for this bean.
     */
    public void deduct(MerchantBillerCashoutDailyBean cashoutBean) throws BusinessException {

        OrganizationUnit organizationUnit = organizationUnitService
                .findOrganizationUnitByUnitId(cashoutBean.getUnit().getUnitId());
        // Transaction
        transactionService.balanceCashoutDaily(organizationBank, organizationUnit, organizationBalance,
                cashoutBean.getTotalAmount(), isDifferentBank ? fee : BigDecimal.ZERO);
    }

    /**
     * Builds and saves one approved request for the bean, with its total encrypted through
     * CryptoUtil and its currency set to IDR.
     */
    public void createCashOutUnitRequest(MerchantBillerCashoutDailyBean cashoutDailyBean, String trxId)
            throws BusinessException {
        // Cashout Unit Request
        CashoutUnitRequest cashoutUnitRequest = new CashoutUnitRequest();
        cashoutUnitRequest.setAmountSecurity(CryptoUtil.encrypt(cashoutDailyBean.getTotalAmount()));
        cashoutUnitRequest.setCurrency("IDR");
        // Every request in a run goes to the single account chosen on the form, under the account
        // name entered with it.
        cashoutUnitRequest.setDestinationBankAccount(accountNumber);
        cashoutUnitRequest.setDestinationCustName(accuntName);
        cashoutUnitRequest.setOrganization(user.getOrganization().getOrganizationId());
        cashoutUnitRequest.setSourceLoginId(user.getLoginId());
        // The bank id is converted to a long for the destination bank code.
        cashoutUnitRequest.setDstBankCode(bank.getBankId().longValue());
        cashoutUnitRequest.setStatus(APPROVED);
        cashoutUnitRequest.setTrxNumber(trxId);
        // The creation time is the current server time, and the creator is the logged-in user.
        cashoutUnitRequest.setCreatedDate(new Date());
        cashoutUnitRequest.setCreatedBy(user.getUserId());
        cashoutUnitRequestService.saveCashoutUnitRequest(cashoutUnitRequest);
    }

    /**
     * Passes the activity's fields to the activity service in the order the service expects, with
     * an empty string as the last argument.
     */
    public void createActivity(Activity activity) throws BusinessException {
        activityService.createActivity(activity.getFromUserId(), activity.getToUserId(), activity.getType(),
                activity.getDescription(), activity.getValue(), activity.getStatus(), "");
    }

}
