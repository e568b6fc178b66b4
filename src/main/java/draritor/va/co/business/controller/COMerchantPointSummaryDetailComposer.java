/*
 * Shows the point transactions of the one merchant chosen on the summary page, with date,
 * reference, handphone and member-name filters, paging, and PDF, CSV and Excel export.
 * doAfterCompose reads the merchant bean from the navigation arguments, counts all of its
 * transactions, loads the first page and then sets up the date boxes. A search click checks the
 * date range, counts again with the filters and calls search(). search() saves the filters it
 * used, so the paging listener loads later pages with the same criteria. Export checks the dates
 * again and passes every matching row to the report helper; Back returns to the summary page.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.repository.TransactionHeaderRepository;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class COMerchantPointSummaryDetailComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COVAMemberSummaryDetailComposer.class);
	public static final String TRX_TEMPLATE_MERCHANT_POINT_DETAIL = "/report/merchant_point_detail.jasper";
	/**
	 * Template that getReport passes to downloadReportDetail for every export format.
	 */
	public static final String TRX_TEMPLATE_MERCHANT_POINT_REPORT = "/report/merchant_point_report.jasper";
	
	private Label lblMemberName, lblPoint, lblDate, lblTrxNumber;
	private Datebox dbFrom, dbTo;
	private Textbox txtRefNum, txtHandphone, txtMemberName;
	/**
	 * Largest allowed span in days between From and To, read from
	 * NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT and enforced on both search and export.
	 */
	private int numOfDaysAccountHistoryLimit;
	
	private Button btnPdf, btnCsv, btnExcel;
	private Window winCoMerchantPointSummary;
	private OrganizationMember organizationMember;
	private TransactionLineService transactionLineService;
	private OrganizationService organizationService;
	private TransactionTypeService transactionTypeService;
	private SystemParameterService systemParameterService;
	private TransactionHeaderRepository transactionHeaderRepository;
	private String currentUser;
	private Organization organization;
	private List<TransactionBean> transactionDetail;
	/**
	 * Clicked merchant's bean. Its source account number, parsed as a long, keys every query, and
	 * its account name goes into the export title and criteria.
	 */
	private TransactionBean bean;
	private Grid gridDetail;
	private Paging paging;
	private int indexSearch;
	private int offset;
	private int limit;
	/**
	 * Total number of matches shown by the pager; set on compose and on a search click, never
	 * inside search() itself.
	 */
	private int count;
	/**
	 * Filters from the last search(), reused by the paging listener instead of the current field
	 * values, so edits that are not yet searched don't change later pages.
	 */
	private Date searchFrom, searchTo;
	private String searchTrxNumber, searchHandphone, searchMemberName;
	
    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	transactionHeaderRepository = (TransactionHeaderRepository) SpringUtil
    		.getBean("transactionHeaderRepository");
    	
    	transactionTypeService = (TransactionTypeService) SpringUtil
        	.getBean("transactionTypeService");
    	
    	transactionLineService = (TransactionLineService) SpringUtil
            	.getBean("transactionLineService");
    
    	organizationService = (OrganizationService) SpringUtil
    		.getBean("organizationService");
    	
    	systemParameterService = (SystemParameterService) SpringUtil
    		.getBean("systemParameterService");
    	
    	modelList = new ListModelList();
    	// Both entries come from the summary composer's getArgs map.
    	organization = (Organization) arg.get("organization");
    	bean = (TransactionBean) arg.get("transactionBean");
    	
    	User user = ContextHelper.getUser();
    	currentUser = user.getLoginId();
    	// This replaces the organization taken from the arguments, so the field ends up as the
    	// logged-in user's own organization.
    	organization = user.getOrganization();
        limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
        numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
    	
		modelList = new ListModelList();
		gridDetail.setRowRenderer(createGridRowRenderer());
		offset=0;
       	indexSearch=offset+1; 
		// Null filters with offset 0 and limit -1 ask for every transaction of the merchant.
		// Long.parseLong throws on a non-numeric account number, and that aborts composing.
		transactionDetail = transactionLineService.getMerchantPointSummaryDetail(Long.parseLong(bean.getSrcAccountNumber()), null, null, null, null, null, 0, -1);
		// This count is the number of all the merchant's point transactions, as a search counts.
		count = transactionDetail.size();
		search();
		// Runs after the first search, so both date boxes are set to today only once that first
		// load is done.
		bindComponents();
    }
	
	/**
	 * Defaults both date boxes to today and keeps To constrained to dates after From; clearing
	 * From removes the constraint.
	 */
	private void bindComponents () {
        dbFrom.setValue(new Date());
        dbTo.setValue(new Date());
        dbFrom.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

			public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CHANGE)) {
                    if (dbFrom.getValue() != null) {
                        dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
                    }
                    else {
                        dbTo.setConstraint("");
                    }
                }
            }
        });
        // The first constraint uses the From value just set, because the change listener fires
        // only on user edits.
        dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}
	
	/**
	 * Export buttons appear only while the current result page has rows.
	 */
	private void export (boolean flag) {
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}
	
	/**
	 * The three export handlers differ only in the format string they pass to getReport.
	 */
	public void onClick$btnPdf() throws NumberFormatException, BusinessException {
		getReport("pdf");
	}
	
	public void onClick$btnCsv() throws NumberFormatException, BusinessException {
		getReport("csv");
	}
	
	public void onClick$btnExcel() throws NumberFormatException, BusinessException {
		getReport("excel");
	}
	
	/**
	 * Null arguments: the summary composer rebuilds its state from the logged-in user.
	 */
	public void onClick$btnBack () {
		navigateTo("~./va/co/business/coMerchantPointSummary.zul", null, winCoMerchantPointSummary);
	}
	
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"),Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		}
		catch (Exception e) {
			logger.error(e);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

            public void render(Row row, Object data, int ind) throws Exception {
                renderDataRow(row, (TransactionBean) data);
            }
            
            @Autowired
            private void renderDataRow(Row row, final TransactionBean transactionBean) {
            	try {
		            // Post-increment, so the first row shows the value that the last load stored
		            // in indexSearch.
		            new Label(indexSearch++ + "").setParent(row);
		            new Label(FormatterUtil.datetimeFormat(transactionBean.getTransactionTimeStamp())).setParent(row);
		            new Label(transactionBean.getTransactionNumber()).setParent(row);
		            new Label(transactionBean.getDstAccountNumber()).setParent(row);
		            new Label(transactionBean.getDstAccountName()).setParent(row);
		            new Label(transactionBean.getPoint().toString()).setParent(row);
		            new Label(transactionBean.getPoint().toString()).setParent(row);
		            		                
            	} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
            }
        };
    }
	
    /**
     * Loads the page at the current offset using the values now in the fields, and sets the pager
     * back to its first page.
     */
    protected void search() {
    	Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
        Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
        String trxNumber = txtRefNum.getValue();
        String handphone = txtHandphone.getValue();
        String memberName = txtMemberName.getValue();
        // The paging listener loads the other pages of this same search.
        searchFrom = effectiveFrom; searchTo = effectiveTo; searchTrxNumber = trxNumber; searchHandphone = handphone; searchMemberName = memberName;
        List<TransactionBean> tlList = new ArrayList<>();
        try {
			// On either exception the trace is printed and tlList stays empty. The grid is then
			// cleared and the export buttons are hidden; a business error is also shown.
			tlList = transactionLineService.getMerchantPointSummaryDetail(Long.parseLong(bean.getSrcAccountNumber()), effectiveFrom, effectiveTo, trxNumber, handphone, memberName, offset, limit);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
			showError(e.getMessage());
		}
	        paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing before adding keeps a single copy of the shared listener across repeated
			// searches.
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging",  onPagingEventListener);
			paging.setParent(divSearchResult);
			// A fresh model replaces the grid contents; export buttons follow whether this page
			// came back empty.
			modelList = new ListModelList();
			if ((tlList != null) && (tlList.size() > 0)) {
				modelList.addAll(tlList);
				export(true);
			}
			else {
				export(false);
			}
			gridDetail.setModel(modelList);
    }
    
    private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

    public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		/**
		 * Turns the zero-based page into an offset and row start: page 3 with limit 25 gives
		 * offset 75, and rows numbered from 76. Nothing here catches service exceptions, so they
		 * leave the listener.
		 */
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
				indexSearch = offset + 1;
				modelList = new ListModelList(transactionLineService.getMerchantPointSummaryDetail(Long.parseLong(bean.getSrcAccountNumber()), searchFrom, searchTo, searchTrxNumber, searchHandphone, searchMemberName, offset, limit));
				gridDetail.setModel(modelList);
			}
		}
	}
	
	/**
	 * Needs both dates set, To not before From, and To within numOfDaysAccountHistoryLimit days of
	 * From, as judged by FormatterUtil.addDate. A failed check only shows a dialog and leaves the
	 * grid as it was.
	 */
	public void onClick$btnSearch() {
        try {
        	offset=0;
           	indexSearch=offset+1;
            Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
	        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
	        if ((effDateFrom != null) && (effDateTo != null)) {
		        if (effDateTo.before(effDateFrom)) {
		        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
		        }
		        else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
		        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",
		        		new String[] {String.valueOf(numOfDaysAccountHistoryLimit)}));
		        }
		        else {
			        Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			        Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			        String trxNumber = txtRefNum.getValue();
			        String handphone = txtHandphone.getValue();
			        String memberName = txtMemberName.getValue();
			        // Counts again with the same filters at offset 0 and limit -1, so the pager
			        // total matches the filtered result that search() then pages through.
			        count = transactionLineService.getMerchantPointSummaryDetail(Long.parseLong(bean.getSrcAccountNumber()), effectiveFrom, effectiveTo, trxNumber, handphone, memberName, 0, -1).size();
			        search();
		        }
	        }
	        else {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
	        }
        }
        catch (WrongValueException e) {
        	logger.error(e.getMessage());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
    }
	
	/**
	 * Repeats the search-click date checks, then builds the report for the whole filtered result
	 * in the given format. The title appends the account name and today's date in dd MMMM yyyy
	 * with no separator between them.
	 */
	private void getReport(String format) throws NumberFormatException, BusinessException {
        try {
        	Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
	        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
	        if ((effDateTo == null) || (effDateFrom == null)) {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
	        }
	        else if (effDateTo.before(effDateFrom)) {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
	        }
	        else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",
	        		new String[] {String.valueOf(numOfDaysAccountHistoryLimit)}));
	        }
	        else {
	        	Map<String, Object> searchCriteria = new HashMap<String, Object>();
	        	TransactionReportUtils reportUtils = new TransactionReportUtils();
	        	Date date = new Date();
	        	SimpleDateFormat formatter = new SimpleDateFormat ("dd MMMM yyyy");
	        	Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
	        	Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
	        	String trxNumber = txtRefNum.getValue();
	        	String handphone = txtHandphone.getValue();
	        	String memberName = txtMemberName.getValue();
	        	List<TransactionHeader> tlList = null;
	        	
	        	String trxTypeCode = "Merchant Point - "+bean.getAccountName()+formatter.format(date);
	        	// Offset 0 and limit -1 export every matching row, not just the visible page.
	        	tlList = transactionLineService.reportMerchantPointSummaryDetail(Long.parseLong(bean.getSrcAccountNumber()), effectiveFrom, effectiveTo, trxNumber, handphone, memberName, 0, -1);
	        	// dateRange prints the raw date box values, not the midnight-adjusted bounds used
	        	// in the query.
	        	searchCriteria.put("dateRange", FormatterUtil.dateFormat(dbFrom.getValue())+" - "+FormatterUtil.dateFormat(dbTo.getValue()));
	        	searchCriteria.put("transactionNumber", trxNumber);
	        	searchCriteria.put("handphone", handphone);
	        	searchCriteria.put("memberName", memberName);
	        	searchCriteria.put("merchantName", bean.getAccountName());
	        	reportUtils.downloadReportDetail(trxTypeCode, tlList, searchCriteria, format, TRX_TEMPLATE_MERCHANT_POINT_REPORT);
	        } 
        }
        catch (WrongValueException e) {
        	showError(e.getMessage());
			logger.error(e.getMessage());
		}
    }
}
