/*
 * Runs a fee summary screen that lists fee transaction lines for one organization within a date
 * range and an optional transaction type, shown in a paged grid and exportable as pdf, csv or
 * excel. A CO_ADM user always sees their own organization, while a SYS_ADM user must pick one from
 * a list. On search, the criteria are validated, every matching row is fetched once to get the
 * total count, and search loads the first page. Later page changes go through the paging listener
 * into refreshModel. The fields coUser, offset, limit, count and indexSearch are shared state, and
 * the grid renderer also reads indexSearch.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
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
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class COFeeSummaryComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COFeeSummaryComposer.class);

	private Datebox dbFrom;
	private Datebox dbTo;
    private Listbox lbTrxType;
    private Listbox lbSelectCO;

    private Label lblAcctNo;
    private Label lbCoName;
    private Label lblExportTo;
    
    private Button btnPdf;
    private Button btnCsv;
    private Button btnExcel;
    
    private Panel panelAccountInformation;
    
    private Row rowSelectCO;
    private Row rowSource;
 
    public static final String REFUND = "Refund";
    public static final String DETAIL = "Detail";

    private TransactionLineService transactionLineService;
    private TransactionTypeService transactionTypeService;
    private SystemParameterService systemParameterService;
    private OrganizationService organizationService;

    private String vaIsNotSearch = "";
    private String vaDest = "";
    private String onlyFee = "";

    private Paging paging;

    private int indexSearch;
    private int offset;
    private int limit;
    private int count;
    
    private Window winCoFeeSummary;
    
    private boolean isUserSuperAdmin;
    
    private Organization coUser;
 
    private int numOfDaysAccountHistoryLimit;

    private Map<String, String> trxTypes;

	private String currentUser;
	
	private final String DEBIT_CHARACTER = "Debit";

	/**
	 * Services must be loaded before anything else here, because the list boxes and the page size
	 * both come from them. If the user type is neither CO_ADM nor SYS_ADM, neither branch runs, so
	 * coUser stays unset and the panels keep their defaults.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		loadServices();

		User user = ContextHelper.getUser();
		currentUser = user.getLoginId();		

		if (user.getType().trim().equalsIgnoreCase("CO_ADM")) {
			//show panel Account Information
			panelAccountInformation.setVisible(true);
			//hide ListBox Select Corporate Customer
			isUserSuperAdmin = false;
			rowSelectCO.setVisible(false);
			//showUser Information 
			coUser = user.getOrganization();
			BigDecimal balanceSum = BigDecimal.ZERO;

			lbCoName.setValue(coUser.getName());
			lblAcctNo.setValue(coUser.getAccountNumber());
		} else if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			//hide panel Account Information
			panelAccountInformation.setVisible(false);
			//display ListBox Select Corporate Customer
			isUserSuperAdmin = true;
			rowSelectCO.setVisible(true);
			// The placeholder item holds a null value and starts selected; the search and report
			// checks treat a null value as "no organization chosen".
			Listitem pleaseSelectCO = new Listitem();
			pleaseSelectCO.setValue(null);
			pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			pleaseSelectCO.setParent(lbSelectCO);
			pleaseSelectCO.setSelected(true);

			List<Organization> listCO = organizationService.getAllOrganization();
			for (Organization organization : listCO) {
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbSelectCO);
			}

		}

		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		Listitem pleaseSelectTrxType = new Listitem();
		pleaseSelectTrxType.setValue(null);
		pleaseSelectTrxType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectTrxType.setParent(lbTrxType);
		pleaseSelectTrxType.setSelected(true);
		
		for (TransactionType transactionType : transactionTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTrxType);
		}

		// Maps each transaction type code to its display name so the renderer can print names
		// instead of codes; if two types share a code, the later one wins.
		trxTypes = new HashMap<String, String>();
		for (TransactionType transactionType : transactionTypes) {
			trxTypes.put(transactionType.getTransTypeCode(), transactionType.getTransTypeName());
		}

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		// Integer.parseInt throws NumberFormatException when the parameter value is not an
		// integer, which aborts composition of the page.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());

		// set number of days for account history limit
		numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode(
				"NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());

		// Must run after the date boxes are injected by super.doAfterCompose; it sets both dates
		// to today.
		bindComponents();

	}

	private void loadServices() {
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
	}

	private void bindComponents() {
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		
        // Whenever the start date changes, the end date box gets an "after <start>" constraint, so
        // an end date before the start is rejected at entry; clearing the start date removes that
        // constraint.
        dbFrom.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

			public void onEvent(Event event) throws Exception {
                final String eventName = event.getName();
                if(eventName.equals("onChange")) {
                    if (dbFrom.getValue() != null) {
                        dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
                    } else {
                        dbTo.setConstraint("");
                    }
                }
            }
        });
        // Applies the same constraint once at startup, since no onChange event has fired yet for
        // the initial date.
        dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}

	/**
	 * Back button, navigates back to the transaction summary page.
	 */
	public void onClick$btnBack() {
		navigateTo("~./va/co/business/coTransactionSummary.zul", null, winCoFeeSummary);
	}

	/**
	 * Search button, validates the criteria and runs the search.
	 */
	public void onClick$btnSearch() {

		try {
			// The same date conversions are repeated in search, refreshModel and getReport, so the
			// count query and every page query use identical bounds.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			// The organization check runs before the date checks, so a SYS_ADM sees the selection
			// error first even when the dates are also invalid.
			if (isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
			} else if (effDateFrom == null || effDateTo == null) {
				// validate date period is filled
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			} else if (effDateTo.before(effDateFrom)) {
				// validate from less than to
				showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
			} else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
				// validate date range is more than alloed by days per report
				showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[] { String
						.valueOf(numOfDaysAccountHistoryLimit) }));
			} else {
				// A new search restarts at the first row, and the row number the renderer prints
				// restarts at 1. Export buttons stay hidden until search finds rows.
				offset = 0;
				indexSearch = 1;
				export(false);
				
				if (isUserSuperAdmin) {
					coUser = lbSelectCO.getSelectedItem().getValue();
				}
				
				TransactionType trxType = lbTrxType.getSelectedItem().getValue();
				String type = "";
				if(trxType!=null){
					type=trxType.getTransTypeCode();
				}
				
				// search new data to get the count
				count = transactionLineService.getTransactionsFee(coUser, effDateFrom, effDateTo, offset, -1, type).size();

				search();
				
			}
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}

	/**
	 * Shows or hides the export label and all three export buttons together.
	 */
	private void export(boolean flag) {
		lblExportTo.setVisible(flag);
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);

	}

	public void onClick$btnPdf() {
		getReport("pdf");
	}

	public void onClick$btnCsv() {
		getReport("csv");
	}

	public void onClick$btnExcel() {
		getReport("excel");
	}

	/**
	 * Builds a TransactionLine for the current organization's account number, with a header
	 * carrying the selected type code only when a type is chosen; it also resets vaIsNotSearch and
	 * vaDest.
	 */
	private TransactionLine initTransactionLine() {
		TransactionLine transactionLine = new TransactionLine();
		TransactionHeader transactionHeader = new TransactionHeader();

		transactionLine.setAccountNumber(coUser.getAccountNumber());
		transactionHeader.setSrcAccountNumber(coUser.getAccountNumber());
		transactionHeader.setDstAccountNumber(coUser.getAccountNumber());
		vaIsNotSearch = "";
		vaDest = "";

		if (lbTrxType.getSelectedItem().getValue() != null) {
			transactionLine.setTransactionHeader(new TransactionHeader());
			transactionLine.getTransactionHeader().setTransactionTypeCode(
					((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
		}

		return transactionLine;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (TransactionLineFee) data);

			}

			// Each call appends cells in a fixed column order: row number, time, type name, source
			// account, destination, fee, debit or credit, status, balance after the transaction,
			// and header id. If any step throws, the error is logged and the row keeps only the
			// cells added so far.
			private void renderDataRow(Row row, TransactionLineFee transactionLine) {
				try {
					// indexSearch is shared with the search methods and increases once per
					// rendered row. For example, with limit 20 on the third page (active page 2),
					// refreshModel sets it to 41, so the rows are numbered 41 to 60.
					new Label(indexSearch++ + "").setParent(row);
					new Label(FormatterUtil.datetimeFormat(transactionLine.getTransactionTimeStamp())).setParent(row);
					// A type code missing from trxTypes gives a null label text.
					new Label(trxTypes.get(transactionLine.getTransactionTypeCode())).setParent(row);
					new Label(transactionLine.getSrcAccountNumber()).setParent(row);

					String vaDestStr = transactionLine.getDstAccountNumber();
					if (vaDestStr != null) {
						new Label(vaDestStr).setParent(row);
					} else {
						new Label("N/A").setParent(row);
					}

					// If formatting the fee throws for any reason, the cell shows zero formatted
					// the same way, so the column never goes missing.
					try {
						new Label(FormatterUtil.bigDecimalFormat(transactionLine.getFeeAmount())).setParent(row);
					} catch (Exception e) {
						new Label(FormatterUtil.bigDecimalFormat(BigDecimal.ZERO)).setParent(row);
					}

					// The value is compared as text: a drCr of 1 or "1" gives Debit, and anything
					// else, including a null that becomes the text "null", gives Credit.
					String drCr = String.valueOf(transactionLine.getDrCr()).equalsIgnoreCase("1") ? DEBIT_CHARACTER
							: "Credit";
					new Label(drCr).setParent(row);

					setStatusTrx(row, transactionLine);

					try {
						new Label(FormatterUtil.bigDecimalFormat(transactionLine.getBalanceAfterTrx()))
								.setParent(row);
					} catch (Exception e) {
						new Label(FormatterUtil.bigDecimalFormat(BigDecimal.ZERO)).setParent(row);
					}
					new Label(transactionLine.getTransactionHeaderId().toString()).setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			// Maps the known three-letter status codes to words. Any other code is shown as it is,
			// and setLabelValue turns a blank status into N/A.
			private void setStatusTrx(Row row, TransactionLineFee transactionLine) {
				if (transactionLine.getStatus().equals("APP")) {
					setLabelValue(row, "Approved");
				} else if (transactionLine.getStatus().equals("PND")) {
					setLabelValue(row, "Pending");
				} else if (transactionLine.getStatus().equals("SUB")) {
					setLabelValue(row, "Submited");
				} else if (transactionLine.getStatus().equals("REJ")) {
					setLabelValue(row, "Rejected");
				} else if (transactionLine.getStatus().equals("CAN")) {
					setLabelValue(row, "Cancelled");
				} else if (transactionLine.getStatus().equals("EXP")) {
					setLabelValue(row, "Expired");
				} else if (transactionLine.getStatus().equals("RFN")) {
					setLabelValue(row, "Refund");
				} else {
					setLabelValue(row, transactionLine.getStatus());
				}
			}
		};
	}

	/**
	 * Fetches the page at the current offset and resets the pager to page 0 with the total from
	 * onClick$btnSearch. A fresh model replaces the old one so the grid re-renders from the new
	 * rows.
	 */
	protected void search() {
		
		Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
		
		if (isUserSuperAdmin) {
			coUser = lbSelectCO.getSelectedItem().getValue();
		}
		
		TransactionType trxType = lbTrxType.getSelectedItem().getValue();
		String type = "";
		if(trxType!=null){
			type=trxType.getTransTypeCode();
		}
		
		List<TransactionLineFee> tlList = transactionLineService.getTransactionsFee(coUser, effDateFrom, effDateTo, offset, limit, type);
 
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing the listener before adding it keeps repeated searches from registering it more
		// than once; this works because the same final instance is passed each time.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);

		modelList = new ListModelList();

		// Export is offered only when the first page holds rows.
		if (tlList != null && tlList.size() > 0) {
			modelList.addAll(tlList);
			export(true);
		} else {
			export(false);
		}
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);

	}

	/**
	 * Kept as one final instance so removeEventListener in search can match the listener that was
	 * added earlier.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The active page index is zero-based. For example, page 2 with limit 20 gives
				// offset 40, so the query starts after the first 40 rows.
				offset = pageNo * limit;

				refreshModel(offset);
			}
		}
	}

	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		try {
			
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			if (isUserSuperAdmin) {
				coUser = lbSelectCO.getSelectedItem().getValue();
			}
			
			TransactionType trxType = lbTrxType.getSelectedItem().getValue();
			String type = "";
			if(trxType!=null){
				type=trxType.getTransTypeCode();
			}
			
			List<TransactionLineFee> tlList = transactionLineService.getTransactionsFee(coUser, effDateFrom, effDateTo, offset, limit, type);

			// Resets the running row number so numbering continues from the page's first row
			// rather than from the last row rendered.
			indexSearch = offset + 1;
			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();

			if (tlList != null && tlList.size() > 0) {
				modelList.addAll(tlList);
			}
			gridSearchResult.setModel(modelList);

		} catch (WrongValueException e) {
			logger.error(e.getMessage());
			showError(e.getMessage());
		}
	}

	/**
	 * Shows the message in a modal error box; a failure to open the box is only logged.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Repeats the search validation because the export buttons act on the current inputs, not on
	 * the last search. When the checks pass, it fetches every matching row with offset 0 and limit
	 * -1 and hands them to TransactionReportUtils in the requested format.
	 */
	private void getReport(String format) {
		try {
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			if (isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
			} else if (effDateFrom == null || effDateTo == null) {
				// validate date period is filled
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			} else if (effDateTo.before(effDateFrom)) {
				// validate from less than to
				showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
			} else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
				// validate date range is more than alloed by days per report
				showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[] { String
						.valueOf(numOfDaysAccountHistoryLimit) }));
			} else {
				Map<String, Object> searchCriteria = new HashMap<String, Object>();

				TransactionReportUtils reportUtils = new TransactionReportUtils();
				
				if (isUserSuperAdmin) {
					coUser = lbSelectCO.getSelectedItem().getValue();
				}
				
				String trxTypeCode=null;
				if(lbTrxType.getSelectedItem().getValue()!=null){
					// The criteria map receives the selected TransactionType's toString text under
					// trxType, while the query below uses its type code.
					trxTypeCode = lbTrxType.getSelectedItem().getValue().toString();
				}
                
				/*
				 * search all not paged data
				 */
				
				TransactionType trxType = lbTrxType.getSelectedItem().getValue();
				String type = "";
				if(trxType!=null){
					type=trxType.getTransTypeCode();
				}
				
				List<TransactionLineFee> tlList = transactionLineService.getTransactionsFee(coUser, effDateFrom, effDateTo, 0, -1, type);

				
				searchCriteria.put("dateRange", FormatterUtil.dateFormat(dbFrom.getValue()) + " - "
						+ FormatterUtil.dateFormat(dbTo.getValue()));
				searchCriteria.put("trxType", trxTypeCode);
				// The report criteria always carry a balance of zero.
				searchCriteria.put("balance", BigDecimal.ZERO);
				searchCriteria.put("vaNumber", coUser.getAccountNumber());

				reportUtils.downloadReportLinesFee(tlList, searchCriteria, format);

			}}
		 catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}

	/**
	 * A blank value becomes an N/A cell, so every row keeps the same number of columns.
	 */
	private void setLabelValue(Row row, String value) {
		if(!ValidatorUtil.isBlank(value)) {
			(new Label(value)).setParent(row);
		} else {
			(new Label("N/A")).setParent(row);
		}
	}
	
	/**
	 * Writes an info line made of the status, a bracketed current timestamp, the login id captured
	 * in doAfterCompose, and the message.
	 */
	private void log(String status, String message) {
		logger.info(status + "[" + new Timestamp(new java.util.Date().getTime()) + "] [by: "
				+ currentUser + "] " + message);
	}

}
