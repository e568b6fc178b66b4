/*
 * Drives a ZK screen that lists one organization member's transactions between two dates, filtered
 * by transaction type and debit/credit. doAfterCompose takes the member from the page arguments,
 * looks up the services, fills the header labels and the filter lists, and reads the paging and
 * date-span limits. Search checks the dates, counts all matching lines, then loads the first page;
 * the paging listener reloads later pages from the same controls. count, offset, limit and
 * indexSearch are shared between searching, paging and row rendering, so a search must run before
 * paging has a valid total. Print hands getReportParameter to the inherited report viewer, while
 * the export buttons fetch every matching line and build a file through TransactionReportUtils.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

/**
 * modelList, gridSearchResult, divSearchResult, arg, navigateTo and showReport are not declared
 * here, so they come from CommonReportComposer.
 */
public class COVAMemberSummaryDetailComposer extends CommonReportComposer {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(COVAMemberSummaryDetailComposer.class);

    /**
     * Header labels, filled once by setLabelValue() from the member passed in; each shows "N/A"
     * when its value is blank.
     */
    private Label lblMemberName;
    private Label lblVANumber;
    private Label lblCOName;
    private Label lblBalance;
    private Label lblDate;

    /**
     * Export buttons stay hidden until a search returns at least one row; page changes leave their
     * visibility as it is.
     */
    private Button btnPdf;
    private Button btnCsv;
    private Button btnExcel;

    private Listbox lbTrxType;
    private Listbox lbDrCr;

    private Datebox dbFrom;
    private Datebox dbTo;

    private Window winCOVAMemberTransactionDetail;

    private Paging paging;

    /**
     * Running row number printed in the first grid column; reset to offset + 1 before each load
     * and incremented once per rendered row.
     */
    private int indexSearch;
    private int offset;
    private int limit;
    /**
     * Total matching rows, set only by the Search button and reused as the pager's total on every
     * page change, so paging keeps the count of the last search.
     */
    private int count;

    /**
     * Member whose history is shown, taken from the "organizationmember" argument and dereferenced
     * by nearly every method, so it must be present.
     */
    private OrganizationMember organizationMember;
    private TransactionLineService transactionLineService;
    private OrganizationService organizationService;
    private TransactionTypeService transactionTypeService;
    private SystemParameterService systemParameterService;
    private OrganizationBankService organizationBankService;
    private TransactionHeaderService transactionHeaderService;
    private User user;

    /**
     * Largest allowed span in days between From and To, read from
     * NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT.
     */
    private int numOfDaysAccountHistoryLimit;
    private String currency;

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        // The super call comes first so the inherited fields and argument map are ready before
        // they are used below.
        super.doAfterCompose(comp);
        user = ContextHelper.getUser();
        organizationMember = (OrganizationMember) arg.get("organizationmember");

        transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
        transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
        organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
        systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
        organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
        transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");

        // The organization's main bank supplies the currency; this must run before setInitialValue
        // because the balance label appends it.
        OrganizationBank orgBank = organizationBankService.findMainOrganizationBank(organizationMember.getOrganization()
                .getOrganizationId());
        currency = orgBank.getCurrency();

        // An empty model and the renderer are set up before any data arrives.
        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
        // Page size from MAX_ROW_PER_PAGE; a non-numeric value throws NumberFormatException and
        // stops the screen from composing.
        limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
                .getSystemParameterValue());
        export(false);

        // Fills the header labels, defaults both dates to today and builds the filter lists.
        setInitialValue();
        numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode(
                "NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
    }

    @SuppressWarnings("unchecked")
    private void export(boolean flag) {
        btnCsv.setVisible(flag);
        btnPdf.setVisible(flag);
        btnExcel.setVisible(flag);
    }

    @SuppressWarnings("unchecked")
    public void onClick$btnSearch() {
        // Stops when either date is empty; doValidate has already shown the message.
        if (!doValidate()) {
            return;
        }

        // A new search always starts on the first page, with numbering from 1.
        offset = 0;
        indexSearch = offset + 1;
        // From is moved to the start of its day and To to one millisecond before midnight, so both
        // end days are included in full.
        Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
        if (effDateFrom != null && effDateTo != null) {
            if (effDateTo.before(effDateFrom)) {
                showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
            } else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
                showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",
                        new String[] { String.valueOf(numOfDaysAccountHistoryLimit) }));
            } else {
                Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
                Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
                String from = FormatterUtil.dateTimestampFormat(effectiveFrom);
                String to = FormatterUtil.dateTimestampFormat(effectiveTo);
                String type = null;
                // The placeholder item carries null, which leaves type null and means no type
                // filter.
                if (lbTrxType.getSelectedItem().getValue() != null) {
                    TransactionType trxType = (TransactionType) lbTrxType.getSelectedItem().getValue();
                    type = trxType.getTransTypeCode();
                }
                Long subOrgId = null;
                // A user tied to a sub-organization is limited to it; otherwise the filter stays
                // null.
                if (user.getSubOrg() != null) {
                    subOrgId = user.getSubOrg().getSubOrganizationId();
                }
                // The total is the size of an unpaged fetch: offset 0 and limit -1 ask the service
                // for every matching line, and only the count is kept.
                count = transactionLineService.findTransactionMemberDetail(
                        organizationMember.getOrganization().getOrganizationId(),
                        organizationMember.getOrganizationMemberId(), subOrgId, type, drCr(), from, to, 0, -1).size();
                search();
            }
        } else {
            showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
        }
    }

    /**
     * Loads the page at the current offset and resets the pager to its first page; the caller sets
     * offset and count beforehand.
     */
    @SuppressWarnings("unchecked")
    protected void search() {
        Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
        Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
        String from = FormatterUtil.dateTimestampFormat(effectiveFrom);
        String to = FormatterUtil.dateTimestampFormat(effectiveTo);
        String type = null;
        if (lbTrxType.getSelectedItem().getValue() != null) {
            TransactionType trxType = (TransactionType) lbTrxType.getSelectedItem().getValue();
            type = trxType.getTransTypeCode();
        }
        Long subOrgId = null;
        if (user.getSubOrg() != null) {
            subOrgId = user.getSubOrg().getSubOrganizationId();
        }

        List<TransactionBean> tlList = transactionLineService.findTransactionMemberDetail(organizationMember
                .getOrganization().getOrganizationId(), organizationMember.getOrganizationMemberId(), subOrgId, type,
                drCr(), from, to, offset, limit);

        paging.setTotalSize(count);
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        // Removing before adding keeps repeated searches from registering the listener twice,
        // which would reload on each page click once per registration.
        paging.removeEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
        paging.addEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
        paging.setParent(divSearchResult);

        // List Rendering
        modelList = new ListModelList();
        // A null or empty result leaves the grid empty and hides the export buttons.
        if (tlList != null && tlList.size() > 0) {
            modelList.addAll(tlList);
            export(true);
        } else {
            export(false);
        }
        // Setting the model makes the grid render each row through createGridRowRenderer, which
        // reads indexSearch.
        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);
    }

    public void onClick$btnBack() {
        navigateTo("~./va/co/business/coVaMemberSummary.zul", null, winCOVAMemberTransactionDetail);
    }

    /**
     * Prints through the inherited showReport using getReportName and getReportParameter; only the
     * presence of both dates is checked here, not the span limit.
     */
    public void onClick$btnPrint() {
        if (!doValidate()) {
            return;
        } else {
            logger.info("view report");
            showReport();
        }
    }

    /**
     * Each export button passes a format name to getReport, which performs its own date checks.
     */
    public void onClick$btnPdf() {
        getReport("pdf");
    }

    /**
     * A failure while showing the message box is logged, not rethrown, so callers carry on.
     */
    private void showError(final String message) {
        try {
            Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public void onClick$btnCsv() {
        getReport("csv");
    }

    public void onClick$btnExcel() {
        getReport("excel");
    }

    /**
     * Each row gets cells in a fixed order: number, timestamp, type, source, destination, amount,
     * direction, status, transaction number and balance after; this order must match the grid's
     * columns.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 112257226428925146L;

            @Override
            public void render(final Row row, final Object data, int ind) throws Exception {
                renderDataRow(row, (TransactionBean) data);
            }

            private void renderDataRow(Row row, TransactionBean transactionLine) {

                try {
                    // Post-increment: the first row rendered gets offset + 1, e.g. the third page
                    // with a limit of 20 starts at 41.
                    new Label(indexSearch++ + "").setParent(row);

                    // The pattern prints a 24-hour hour together with an AM/PM marker; a new
                    // formatter is created per row.
                    setLabelValue(row, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(transactionLine
                            .getTransactionTimeStamp()));
                    setLabelValue(row, transactionLine.getTransactionType());
                    setLabelValue(row, transactionLine.getSrcAccountNumber());
                    setLabelValue(row, transactionLine.getDstAccountNumber());
                    setLabelValue(row, FormatterUtil.bigDecimalFormat(transactionLine.getAccountedAmount()));
                    // A drcr of 1 shows DEBIT and any other value CREDIT; a null drcr throws and
                    // is caught below.
                    setLabelValue(row, transactionLine.getDrcr().intValue() == 1 ? "DEBIT" : "CREDIT");
                    setStatusTrx(row, transactionLine);
                    setLabelValue(row, transactionLine.getTransactionNumber());
                    if (transactionLine.getBalanceAfter() != null) {
                        setLabelValue(row, FormatterUtil.bigDecimalFormat(transactionLine.getBalanceAfter()));
                    } else {
                        setLabelValue(row, null);
                    }

                } catch (Exception e) {
                    // Any exception while building a row is only logged, leaving that row with the
                    // cells added so far.
                    logger.error(e.getMessage(), e);
                }
            }
            
            // Known status codes become words and unknown codes are shown as they are; a null
            // status throws NullPointerException, which renderDataRow catches.
            private void setStatusTrx(Row row, TransactionBean transactionLine){
                if (transactionLine.getStatus().equals("APP")) {
                    setLabelValue(row, "Approved");
                }else if(transactionLine.getStatus().equals("PND")){
                    setLabelValue(row, "Pending");
                }else if(transactionLine.getStatus().equals("SUB")){
                    setLabelValue(row, "Submited");
                }else if(transactionLine.getStatus().equals("REJ")){
                    setLabelValue(row, "Rejected");
                }else if(transactionLine.getStatus().equals("CAN")){
                    setLabelValue(row, "Cancelled");
                }else if(transactionLine.getStatus().equals("EXP")){
                    setLabelValue(row, "Expired");
                }else if(transactionLine.getStatus().equals("RFN")){
                    setLabelValue(row, "Refund");
                }else if(transactionLine.getStatus().equals("FAIL")){
                    setLabelValue(row, "Failed");
                }else {
                    setLabelValue(row, transactionLine.getStatus());
                }
            }
        };
    }

    /**
     * One shared instance, so search can find it in removeEventListener.
     */
    private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -8125552194305537782L;

        @Override
        public void onEvent(final Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // Page index 2 with a limit of 20 gives offset 40.
                offset = pageNo * limit;
                refreshModel(offset);
            }
        }
    }

    /**
     * Reloads one page with the controls' current values; count is not recomputed and export
     * visibility is left as it is.
     */
    @SuppressWarnings("unchecked")
    void refreshModel(int offset) {
        // Numbering continues across pages rather than restarting at 1.
        indexSearch = offset + 1;
        modelList.clear();
        Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
        Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
        String from = FormatterUtil.dateTimestampFormat(effectiveFrom);
        String to = FormatterUtil.dateTimestampFormat(effectiveTo);
        String type = null;
        if (lbTrxType.getSelectedItem().getValue() != null) {
            TransactionType trxType = (TransactionType) lbTrxType.getSelectedItem().getValue();
            type = trxType.getTransTypeCode();
        }
        Long subOrgId = null;
        if (user.getSubOrg() != null) {
            subOrgId = user.getSubOrg().getSubOrganizationId();
        }
        List<TransactionBean> tlList = transactionLineService.findTransactionMemberDetail(organizationMember
                .getOrganization().getOrganizationId(), organizationMember.getOrganizationMemberId(), subOrgId, type,
                drCr(), from, to, offset, limit);

        paging.setTotalSize(count);

        modelList = new ListModelList();
        if (tlList != null && tlList.size() > 0) {
            modelList.addAll(tlList);
        }
        gridSearchResult.setModel(modelList);
    }

    /**
     * Builds an unsaved line used only as a filter for findMemberTrxDetail: the member's login id
     * as account, source and destination, MEMBER on both sides, plus the selected type code and
     * direction.
     */
    private TransactionLine initTransactionLine() {
        TransactionLine transactionLine = new TransactionLine();
        TransactionHeader transactionHeader = new TransactionHeader();

        transactionHeader.setSrcAccountNumber(organizationMember.getMember().getLoginId());
        transactionHeader.setDstAccountNumber(organizationMember.getMember().getLoginId());
        transactionHeader.setSrcId(organizationMember.getOrganizationMemberId());
        transactionHeader.setSrcType("MEMBER");
        transactionHeader.setDstId(organizationMember.getOrganizationMemberId());
        transactionHeader.setDstType("MEMBER");

        transactionLine.setTransactionHeader(transactionHeader);
        transactionLine.setAccountNumber(organizationMember.getMember().getLoginId());

        if (lbTrxType.getSelectedItem().getValue() != null) {
            transactionLine.getTransactionHeader().setTransactionTypeCode(
                    ((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
        }
        transactionLine.setDrCr(drCr());
        return transactionLine;
    }

    /** The drCr value of the chosen Debit/Credit item, or null for the placeholder. */
    private Integer drCr() {
        // Integer.valueOf throws NumberFormatException if the lookup code is not a number.
        Lookup drCr = (Lookup) lbDrCr.getSelectedItem().getValue();
        return drCr == null ? null : Integer.valueOf(drCr.getLookupCode());
    }

    private void setInitialValue() {
        setLabelValue();
        bindComponents();
    }

    /**
     * A blank value becomes "N/A" so each row keeps the same number of cells and the columns stay
     * aligned.
     */
    private void setLabelValue(Row row, String value) {
        if (!ValidatorUtil.isBlank(value)) {
            new Label(value).setParent(row);
        } else {
            new Label("N/A").setParent(row);
        }
    }

    private void setLabelValue(Label label, String value) {
        label.setValue(!ValidatorUtil.isBlank(value) ? value : "N/A");
    }

    /**
     * The date label shows the day the screen was opened.
     */
    private void setLabelValue() {
        setLabelValue(lblMemberName, organizationMember.getMember().getName());
        setLabelValue(lblVANumber, organizationMember.getMember().getLoginId());
        setLabelValue(lblCOName, organizationMember.getOrganization().getName());
        setLabelValue(lblBalance, FormatterUtil.bigDecimalFormat(organizationMember.getBalanceSummary()) + " "
                + currency);
        setLabelValue(lblDate, FormatterUtil.dateFormat(new Date()));
    }

    @SuppressWarnings("unchecked")
    private void bindComponents() {
        // Both dates default to today, giving a single-day range.
        dbFrom.setValue(new Date());
        dbTo.setValue(new Date());

        // Changing From moves To's "after" constraint; clearing From removes the constraint.
        dbFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

            private static final long serialVersionUID = -5818255426587958999L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CHANGE)) {
                    if (dbFrom.getValue() != null) {
                        dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
                    } else {
                        dbTo.setConstraint("");
                    }
                }
            }
        });
        // Initial constraint based on today's From, before any change event fires.
        dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
        // Placeholder items come first and selected, so getSelectedItem() returns an item before
        // the user chooses; drCr() and the type lookups depend on this.
        initializeListbox(lbDrCr);
        for (Lookup lDrCr : TransactionConstant.DEBET_CREDIT) {
            Listitem listitem = new Listitem();
            listitem.setValue(lDrCr);
            listitem.setLabel(lDrCr.getLookupValue());
            listitem.setParent(lbDrCr);
        }
        initializeListbox(lbTrxType);
        // If loading types fails the error is logged and the list keeps only the placeholder.
        try {
            List<TransactionType> ttList = transactionTypeService.getAllTransactionType();
            for (TransactionType tt : ttList) {
                Listitem listitem = new Listitem();
                listitem.setValue(tt);
                listitem.setLabel(tt.getTransTypeName());
                listitem.setParent(lbTrxType);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The null value marks "no filter" wherever a selection is read.
     */
    private void initializeListbox(Listbox listbox) {
        Listitem pleaseSelectStatus = new Listitem();
        pleaseSelectStatus.setValue(null);
        pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
        pleaseSelectStatus.setParent(listbox);
        pleaseSelectStatus.setSelected(true);
    }

    @Override
    public String getReportName() {
        return "/report/COPoolBankReport.jasper";
    }

    @Override
    public Window getWindow() {
        return winCOVAMemberTransactionDetail;
    }

    /**
     * Dates are passed as picked, without the start-of-day and end-of-day changes search applies;
     * type and direction are added only when chosen, so a missing key means no filter.
     */
    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orgId", organizationMember.getOrganization().getOrganizationId());
        param.put("accNumber", organizationMember.getMember().getLoginId());
        param.put("effectiveFrom", dbFrom.getValue());
        param.put("effectiveTo", dbTo.getValue());

        if (lbTrxType.getSelectedItem().getValue() != null) {
            param.put("transTypeCode", ((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
        }
        if (drCr() != null) {
            // Sent as text, e.g. "1" for the lookup whose code is 1.
            param.put("drcr", drCr().toString());
        }

        return param;
    }

    /**
     * Checks only that both dates are present; range checks happen in onClick$btnSearch and
     * getReport.
     */
    private Boolean doValidate() {
        Boolean result = true;
        try {
            if (!(dbFrom.getValue() != null && dbTo.getValue() != null)) {
                Messagebox.show(CommonFns.getLabel("va.co.business.message.date.alert"),
                        CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
                return false;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return result;

    }

    /**
     * Builds a downloadable file: repeats Search's date checks, fetches every matching line
     * unpaged, and passes them with header values to TransactionReportUtils.
     */
    @SuppressWarnings("unused")
    private void getReport(String format) {
        try {
            Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
            Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
            if (effDateFrom != null && effDateTo != null) {
                if (effDateTo.before(effDateFrom)) {
                    showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
                } else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
                    showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",
                            new String[] { String.valueOf(numOfDaysAccountHistoryLimit) }));
                } else {
                    Map<String, Object> searchCriteria = new HashMap<String, Object>();
                    TransactionReportUtils reportUtils = new TransactionReportUtils();
                    String trxTypeCode = null;

                    if (lbTrxType.getSelectedItem().getValue() != null) {
                        // The text comes from the selected value's toString(), not from
                        // getTransTypeCode().
                        trxTypeCode = lbTrxType.getSelectedItem().getValue().toString();
                    }
                    String from = FormatterUtil.dateTimestampFormat(effDateFrom);
                    String to = FormatterUtil.dateTimestampFormat(effDateTo);

                    List<TransactionLine> tlList = null;
                    try {
                        // Offset 0 and limit -1 fetch every line matching the filter line; on
                        // BusinessException the message is shown and nothing is downloaded.
                        tlList = transactionLineService.findMemberTrxDetail(initTransactionLine(),
                                organizationMember.getOrganization(), effDateFrom, effDateTo, null, null, null, null,
                                0, -1);
                    } catch (BusinessException e) {
                        e.printStackTrace();
                        showError(e.getMessage());
                        return;
                    }
                    String status = "Unregister";
                    // A verified flag of 2 reports "Register"; any other value reports
                    // "Unregister".
                    if (organizationMember.getMember().getVerifiedFlag().intValue() == 2) {
                        status = "Register";
                    }

                    // The range text uses the picked dates, not the time-adjusted ones.
                    searchCriteria.put(
                            "dateRange",
                            FormatterUtil.dateFormat(dbFrom.getValue()) + " - "
                                    + FormatterUtil.dateFormat(dbTo.getValue()));
                    searchCriteria.put("trxType", trxTypeCode);
                    searchCriteria.put("name", organizationMember.getMember().getName());
                    searchCriteria.put("balance", organizationMember.getBalanceSummary());
                    searchCriteria.put("vaNumber", organizationMember.getMember().getLoginId());
                    searchCriteria.put("status", status);
                    reportUtils.downloadReportLines(tlList, searchCriteria, format);
                }
            } else {
                showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
            }
        } catch (WrongValueException e) {
            showError(e.getMessage());
            logger.error(e.getMessage());
        }
    }

}
