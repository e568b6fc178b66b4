/*
 * A ZK screen controller that shows one transaction's header fields and its transaction lines in a
 * paged grid, with a date-range search, printing and report export. doAfterCompose gets the Spring
 * services, reads the transaction bean from the window arguments, fills the header labels, loads
 * the header's lines and reads the page size and day limit from system parameters. It then calls
 * search, which binds the loaded lines to the grid and attaches the paging listener. Page changes
 * go through OnPagingEventListener to refreshModel, which queries the service one page at a time.
 * The fields offset, limit, count and indexSearch are shared by these steps to keep paging totals
 * and row numbers in step.
 */
package draritor.va.co.business.controller;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.repository.TransactionHeaderRepository;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The overrides for getReportName, getWindow and getReportParameter give the superclass what it
 * needs for showReport. The fields modelList, gridSearchResult, divSearchResult and arg are not
 * declared here and come through the superclass chain.
 */
public class COTransactionSummaryDetailComposer extends CommonReportComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COVAMemberSummaryDetailComposer.class);
	
	private Label lblMemberName;
	private Label lblVANumber;
	private Label lblCOName;
	private Label lblBalance;
	private Label lblDate;
	private Button btnPdf;
	private Button btnCsv;
	private Button btnExcel;
	private Listbox lbTrxType;
	private Listbox lbDrCr;
	private Datebox dbFrom;
	private Datebox dbTo;
	private Window winCOVAMemberTransactionDetail;
	private Window winCoTransactionSummary;
	private Paging paging;
	
	/**
	 * Holds the 1-based row number printed in the first grid column. The renderer increments it
	 * once per rendered row, so it must be reset to offset+1 before each model is bound. For
	 * example, offset 20 makes the first row on that page show 21.
	 */
	private int indexSearch;
	/**
	 * Holds the index of the first row on the current page, computed as pageNo * limit.
	 */
	private int offset;
	/**
	 * Holds the page size, parsed from the MAX_ROW_PER_PAGE system parameter.
	 */
	private int limit;
	/**
	 * Holds the total row count given to the paging component. It is set from the preloaded lines
	 * and replaced by the full query size after a successful search.
	 */
	private int count;
	/**
	 * A single listener instance lets search remove and re-add it without registering it twice.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	private OrganizationMember organizationMember;
	private TransactionLineService transactionLineService;
	private OrganizationService organizationService;
	private TransactionTypeService transactionTypeService;
	private SystemParameterService systemParameterService;
	private TransactionHeaderRepository transactionHeaderRepository;
	
	/**
	 * Holds the maximum span allowed between the From and To dates, read from a system parameter.
	 */
	private int numOfDaysAccountHistoryLimit;
	private String currentUser;
	
	/**
	 * These header detail labels are filled once, in doAfterCompose.
	 */
	private org.zkoss.zul.Label trxDate;
	private org.zkoss.zul.Label trxType;
	private org.zkoss.zul.Label trxSource;
	private org.zkoss.zul.Label trxDst;
	private org.zkoss.zul.Label trxAmount;
	private org.zkoss.zul.Label trxStatus;
	private org.zkoss.zul.Label trxFee;
	private org.zkoss.zul.Label trxReferal;
	private org.zkoss.zul.Label trxNumber;
	private org.zkoss.zul.Label trxPaymentMethod;
	private org.zkoss.zul.Label trxOrderNumber;
	private Organization organization;
	/**
	 * Holds the lines of the displayed header, loaded in doAfterCompose; search binds exactly this
	 * list to the grid.
	 */
	private List<TransactionLine> transactionLines;
	
	private TransactionBean bean;
	private final String DEBIT_CHARACTER = "Debit";
	

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs the superclass setup first, because the arg map and component fields used below
		// depend on it.
		super.doAfterCompose(comp);
		//Init Injection
		transactionHeaderRepository = (TransactionHeaderRepository) SpringUtil.getBean("transactionHeaderRepository");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		modelList = new ListModelList<TransactionLine>();
		//get Parameter
		organization=(Organization)arg.get("organization");
		// The bean's transactionHeaderId drives every load below. If the argument is absent, bean
		// is null and the next calls throw out of doAfterCompose.
		bean=(TransactionBean)arg.get("transactionBean");
		
		User user = ContextHelper.getUser();
		currentUser = user.getLoginId();
		// From here on, organization is the logged-in user's organization, replacing the value
		// passed in the arguments.
		organization = user.getOrganization();
		BigDecimal sum =BigDecimal.ZERO;
		transactionLines = transactionLineService.findByTransactionHeaderId(bean.getTransactionHeaderId());
		// findOne supplies the header whose fields fill the labels. If it returns null, the
		// dereferences that follow throw and composition stops.
		TransactionHeader trxHeader=transactionHeaderRepository.findOne(bean.getTransactionHeaderId());
		transactionLines = transactionLineService.findByTransactionHeaderId(trxHeader.getTransactionHeaderId());
		// Looks up the type by the header's type code, only to show the type's readable name.
		TransactionType tipeTrx =transactionTypeService.getTransactionTypeByTransactionTypeCode(trxHeader.getTransactionTypeCode());
		//set transaction Header Detail
		
		trxDate.setValue(trxHeader.getTransactionTimeStamp().toString());
		trxType.setValue(tipeTrx.getTransTypeName());
		trxSource.setValue(trxHeader.getSrcAccountNumber());
		trxDst.setValue( trxHeader.getDstAccountNumber());
		trxAmount.setValue(FormatterUtil.bigDecimalFormat(trxHeader.getAccountedAmount()));
		trxStatus.setValue(trxHeader.getStatus());
		trxFee.setValue(FormatterUtil.bigDecimalFormat(trxHeader.getFeeAmount()));
		trxReferal.setValue(trxHeader.getTransactionHeaderId().toString());
		trxNumber.setValue(trxHeader.getTransactionNumber());
		// Shows "-" when the header has no order number.
		trxOrderNumber.setValue(trxHeader.getOrderNumberLoyalty()!=null?trxHeader.getOrderNumberLoyalty():"-") ;
		// Shows "POINT" only when the payment method equals POINT, ignoring case; any other value,
		// or null, shows "VA". For example, "point" gives POINT and "CARD" gives VA.
		trxPaymentMethod.setValue(trxHeader.getPaymentMethod()!=null?trxHeader.getPaymentMethod().equalsIgnoreCase("POINT")?"POINT":"VA":"VA");
		
		
		//get Limit Parameter
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		// Both parameter values are parsed as int, so a non-numeric value throws
		// NumberFormatException and the screen fails to compose.
		numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
		
		modelList = new ListModelList<TransactionLine>();
		// The renderer is installed before search binds the model, so every row goes through it.
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		// Starts on the first page with numbering at 1. count is taken from the preloaded lines so
		// the paging total matches the rows shown.
		offset = 0;
		indexSearch = offset+1;
		count = transactionLines.size();
		search();
	}
	
	/**
	 * Shows or hides all three export buttons together.
	 */
	private void export(boolean flag){
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}
	
	/**
	 * Validates that both dates are filled, then normalizes From to the start of its day and To to
	 * one millisecond before midnight. It rejects a To earlier than From, or a To beyond From plus
	 * the day limit. On success it recounts the matching lines and redisplays the grid.
	 */
	public void onClick$btnSearch(){
		if (!doValidate()) return;
		try {
			Long coSource = null;
			Long coDestination = null;
			offset = 0;
			indexSearch = offset+1;
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			if(effDateFrom!=null && effDateTo!=null) {
				//check
				if(effDateTo.before(effDateFrom)) {
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}
				else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",new String[] { String.valueOf(numOfDaysAccountHistoryLimit)}));
				}
				else {
					
					TransactionLine transactionLine = initTransactionLine();
					Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
					Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
					// Passing offset 0 and limit -1 asks for the whole result; only its size is
					// kept, as the new paging total.
					count = transactionLineService.getCOTrxSumDetail(transactionLine, organizationMember.getOrganization(), effectiveFrom, effectiveTo, coSource, coDestination, null,  null, 0, -1).size();
					// search binds the lines preloaded in doAfterCompose. Rows from this filtered
					// query appear only once a page change calls refreshModel.
					search();
				}
			} else {
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}
		} catch (WrongValueException e){
			logger.error(e.getMessage());
		}catch (BusinessException e){
			logger.error(e.getMessage());
		}
		 
	}
	
	public void onClick$btnBack(){
		
		// Returns to the summary page with no arguments, inside winCoTransactionSummary.
		navigateTo("~./va/co/business/coTransactionSummary.zul", null, winCoTransactionSummary);
	 
	}
	
	/**
	 * Prints only when both dates are set; showReport uses the report name, window and parameters
	 * supplied by the overrides below.
	 */
	public void onClick$btnPrint(){
		if (!doValidate()) return;
			logger.info("view report");
			showReport();
	}
	
	public void onClick$btnPdf(){
		getReport("pdf");
	}
	
	/**
	 * A failure to open the message box is logged and not rethrown.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
		catch (Exception e) {
			logger.error(e);
		}
	}
	
	public void onClick$btnCsv(){
		getReport("csv");
	}
	
	public void onClick$btnExcel(){
		getReport("excel");
	}
	
	/**
	 * Each row gets its columns in this order: running number, timestamp, type name, source
	 * account, line account (or N/A), amount, Debit/Credit, status, balance after the transaction,
	 * and header id. Any exception stops filling that row; it is logged and rendering continues
	 * with the next row.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
				private static final long serialVersionUID = 112257226428925146L;
				public void render(Row row, Object data,int ind) throws Exception {
					renderDataRow(row, (TransactionLine) data);
				}
				private void renderDataRow(Row row, TransactionLine transactionLine){
					try {
						TransactionType tipeTrx=transactionTypeService.getTransactionTypeByTransactionTypeCode(transactionLine.getTransactionHeader().getTransactionTypeCode());
						// Incrementing the shared counter numbers rows in render order from the
						// value set before binding.
						new Label(indexSearch++ + "").setParent(row);
						new Label(FormatterUtil.datetimeFormat(transactionLine.getTransactionHeader().getTransactionTimeStamp())).setParent(row);
						new Label(tipeTrx.getTransTypeName()).setParent(row);
						new Label(transactionLine.getTransactionHeader().getSrcAccountNumber()).setParent(row);
						String vaDestStr =transactionLine.getAccountNumber();
						if(vaDestStr!=null){
							new Label(vaDestStr).setParent(row);
						}else{
							new Label("N/A").setParent(row);
						}
						// If amount formatting fails, the cell shows a formatted zero instead of
						// leaving a gap in the columns.
						try{
							new Label (FormatterUtil.bigDecimalFormat(transactionLine.getTrxAmount())).setParent(row);
						}catch (Exception e){
							new Label(FormatterUtil.bigDecimalFormat(BigDecimal.ZERO)).setParent(row);
						}
						// String.valueOf turns the drCr value into text, so only a value of 1
						// shows Debit. Any other value, such as 2 or null, shows Credit.
						String drCr = (String.valueOf(transactionLine.getDrCr()).equalsIgnoreCase("1") ? "Debit" : "Credit"); 
						new Label(drCr).setParent(row);
						setStatusTrx(row, transactionLine);
						try{
							new Label(FormatterUtil.bigDecimalFormat(transactionLine.getBalanceAfterTrx())).setParent(row);
						}catch (Exception e){
							new Label(FormatterUtil.bigDecimalFormat(BigDecimal.ZERO)).setParent(row);
						}
						new Label(transactionLine.getTransactionHeader().getTransactionHeaderId().toString()).setParent(row);
					} catch (Exception e) {
						logger.error(e.getMessage(),e);
					}
				}
				
				// The header status APP is checked first and wins over the line status. Otherwise
				// the line's status code is mapped to a word. An unknown code is shown as-is, and
				// a blank one shows N/A. A null status throws, and the exception is caught by
				// renderDataRow.
				private void setStatusTrx(Row row,TransactionLine transactionLine) {
					if (transactionLine.getTransactionHeader().getStatus().equals("APP")) {
	        			setLabelValue(row,  "Approved");
	        		} else if (transactionLine.getStatus().equals("PND")) {
	        			setLabelValue(row,  "Pending");
	        		}  else if (transactionLine.getStatus().equals("SUB")) {
	        			setLabelValue(row,  "Submited");
	        		}  else if (transactionLine.getStatus().equals("REJ")) {
	        			setLabelValue(row,  "Rejected");
	        		}  else if (transactionLine.getStatus().equals("CAN")) {
	        			setLabelValue(row,  "Cancelled");
	        		}  else if (transactionLine.getStatus().equals("EXP")) {
	        			setLabelValue(row,  "Expired");
	        		}  else if (transactionLine.getStatus().equals("RFN")) {
	        			setLabelValue(row,  "Refund");
	        		}  else if (transactionLine.getStatus().equals("FAIL")) {
	        			setLabelValue(row,  "Failed");
	        		}else{
	        			setLabelValue(row, transactionLine.getStatus());
	        		}
				}
			};
	}
	
	
	/**
	 * Copies the preloaded lines and resets paging to page 0 with the current count and limit. It
	 * places the paging bar in divSearchResult and binds a fresh model to the grid. The export
	 * buttons are hidden whether or not rows exist.
	 */
	protected void search(){
		try {
			List<TransactionLine> tlList = new ArrayList<TransactionLine>();
			tlList.addAll(transactionLines);
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing the listener before adding it keeps one registration across repeated
			// searches.
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging", onPagingEventListener);
			paging.setParent(divSearchResult);
			modelList = new ListModelList<TransactionLine>();
			
			if(tlList!=null && tlList.size()>0 ){
				modelList.addAll(tlList);
				export(false);
			} else {
				export(false);
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch(WrongValueException  e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Turns the 0-based active page into a row offset and reloads that page. For example, page 2
	 * with limit 10 gives offset 20, and the rows shown are numbered from 21.
	 */
	public final class OnPagingEventListener implements SerializableEventListener<Event> {
		private static final long serialVersionUID = -8125552194305537782L;
		
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
					PagingEvent evt = (PagingEvent)event;
					int pageNo = evt.getActivePage();
					offset = pageNo * limit;
					refreshModel(offset);
			}
		}
	}
	
	/**
	 * Rebuilds the filter from the listboxes and the normalized dates. It asks the service for
	 * limit rows starting at offset and binds them as a new model. On BusinessException the
	 * earlier clear leaves the bound grid empty.
	 */
	void refreshModel(int offset){
		try{
			indexSearch = offset+1;
			modelList.clear();
			Long coSource = null;
			Long coDestination = null;
			TransactionLine transactionLine = initTransactionLine();
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			List<TransactionLine> tlList = transactionLineService.getCOTrxSumDetail(transactionLine, organizationMember.getOrganization(), effectiveFrom, effectiveTo, coSource, coDestination, null, null, offset, limit); 
			paging.setTotalSize(count);
			modelList = new ListModelList<TransactionLine>();
			if(tlList!=null && tlList.size()>0 ){
				modelList.addAll(tlList);
			}
			gridSearchResult.setModel(modelList);
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Builds an example TransactionLine used as a search filter. The member's login id goes into
	 * the header's source and destination and into the line account. The debit/credit code and
	 * type code are set only when a real item, not the placeholder, is selected. A non-numeric
	 * lookup code makes Integer.valueOf throw NumberFormatException.
	 */
	private TransactionLine initTransactionLine(){
		TransactionLine transactionLine = new TransactionLine();
		TransactionHeader transactionHeader = new TransactionHeader();
		transactionHeader.setSrcAccountNumber(organizationMember.getMember().getLoginId());
		transactionHeader.setDstAccountNumber(organizationMember.getMember().getLoginId());
		transactionLine.setTransactionHeader(transactionHeader);
		if(lbDrCr.getSelectedItem().getValue()!=null) {
			transactionLine.setDrCr(Integer.valueOf(((Lookup)lbDrCr.getSelectedItem().getValue()).getLookupCode()));
		}
		transactionLine.setAccountNumber(organizationMember.getMember().getLoginId());
		if(lbTrxType.getSelectedItem().getValue()!=null) {
			transactionLine.getTransactionHeader().setTransactionTypeCode(((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
		}
		return transactionLine;
	}
	
	/**
	 * Fills the member labels first, then sets the dates, date constraint and listbox items.
	 */
	private void setInitialValue() {
		setLabelValue();
		bindComponents();
	}
	
	/**
	 * Adds a cell to the row, showing N/A instead of a blank value so columns stay aligned.
	 */
	private void setLabelValue(Row row, String value){
		if(!ValidatorUtil.isBlank(value)){
			new Label(value).setParent(row);
		} else {
			new Label("N/A").setParent(row);
		}
	}
	
	/**
	 * Sets the label text, using N/A when the value is blank.
	 */
	private void setLabelValue(Label label, String value){
		label.setValue(!ValidatorUtil.isBlank(value)? value:"N/A");
	}
	
	private void setLabelValue() {
		setLabelValue(lblVANumber, organizationMember.getMember().getLoginId());
		setLabelValue(lblMemberName, organizationMember.getMember().getName());
		setLabelValue(lblCOName, organizationMember.getOrganization().getName());
		setLabelValue(lblBalance, FormatterUtil.bigDecimalFormat(organizationMember.getBalanceSummary()) + " ");
		setLabelValue(lblDate, FormatterUtil.dateFormat(new Date()));
	}
	
	/**
	 * Starts both dates at today. To is constrained to fall after From, and the constraint is
	 * recomputed when From changes or cleared when From is emptied. Each listbox gets a selected
	 * placeholder before its real items.
	 */
	private void bindComponents(){
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		dbFrom.addEventListener("onChange",new SerializableEventListener<Event>() {
			private static final long serialVersionUID = -5818255426587958999L;
			
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onChange")) {
					if (dbFrom.getValue() != null){
						dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
					}else{
						dbTo.setConstraint("");
					}
				}
			}
		});
		dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
		
		//set Debit/kredit
		initializeListbox(lbDrCr);
		// Each item stores the whole Lookup; the label shows its value, while the filter and
		// report parameter use its code.
		for (Lookup lDrCr : TransactionConstant.DEBET_CREDIT) {
			Listitem listitem = new Listitem();
			listitem.setValue(lDrCr);
			listitem.setLabel(lDrCr.getLookupValue());
			listitem.setParent(lbDrCr);
		}
		
		initializeListbox(lbTrxType);
		// If loading the transaction types fails, the failure is logged and the listbox keeps only
		// its placeholder.
		try {
			List<TransactionType> ttList = transactionTypeService.getAllTransactionType();
			for (TransactionType tt : ttList) {
				Listitem listitem = new Listitem();
				listitem.setValue(tt);
				listitem.setLabel(tt.getTransTypeName());
				listitem.setParent(lbTrxType);
			}
		} catch (Exception e){
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * The placeholder holds a null value and starts selected. A null selected value is what
	 * initTransactionLine and getReportParameter read as "no filter".
	 */
	private void initializeListbox(Listbox selectBox) {
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(selectBox);
		pleaseSelectStatus.setSelected(true);
	}
	
	@Override
	public String getReportName() {
		return "/report/COPoolBankReport.jasper";
	}

	@Override
	public Window getWindow() {
		// This window is what the superclass gets through getWindow when it shows the report.
		return winCOVAMemberTransactionDetail;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("orgId", organizationMember.getOrganization().getOrganizationId());
		param.put("accNumber", organizationMember.getMember().getLoginId());
		param.put("effectiveFrom", dbFrom.getValue());
		param.put("effectiveTo", dbTo.getValue());
		if(lbTrxType.getSelectedItem().getValue()!=null) {
			param.put("transTypeCode", ((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
		}
		if(lbDrCr.getSelectedItem().getValue()!=null) {
			param.put("drcr", ((Lookup)lbDrCr.getSelectedItem().getValue()).getLookupCode());
		}
		return param;
	}
	
	/**
	 * Returns false only when a date is empty, after showing an alert. If the alert itself throws,
	 * the error is logged and the result stays true.
	 */
	private Boolean doValidate(){
		Boolean result = true;
		try {
			if(!(dbFrom.getValue()!=null && dbTo.getValue()!=null)){
				Messagebox.show(CommonFns.getLabel("va.co.business.message.date.alert"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				return false;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Applies the same date normalization and range checks as the search button. When the range is
	 * valid, it runs the full query for the filter and collects the report criteria into a map. A
	 * WrongValueException, such as a date breaking its constraint, is shown to the user and
	 * logged.
	 */
	private void getReport(String format) {
		try {
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			if(effDateFrom!=null && effDateTo!=null) {
				//check
				if(effDateTo.before(effDateFrom)) {
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}
				else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",new String[] { String.valueOf(numOfDaysAccountHistoryLimit)}));
				}
				else {
					Map<String, Object> searchCriteria = new HashMap<>();
					try {
						String trxTypeCode = null;
						if(lbTrxType.getSelectedItem().getValue() != null) {
							trxTypeCode = lbTrxType.getSelectedItem().getValue().toString();
						}
						transactionLineService.getCOTrxSumDetail(initTransactionLine(), organizationMember.getOrganization(), effDateFrom, effDateTo, null, null, null, null, 0, -1);
						
						searchCriteria.put("dateRange", FormatterUtil.dateFormat(dbFrom.getValue())+" - "+FormatterUtil.dateFormat(dbTo.getValue()));
						searchCriteria.put("trxType", trxTypeCode);
						searchCriteria.put("name", organizationMember.getMember().getName());
						searchCriteria.put("balance", organizationMember.getBalanceSummary());
						searchCriteria.put("vaNumber", organizationMember.getMember().getLoginId());
						
					} catch (BusinessException e) {
						e.printStackTrace();
					}
				}
			} else {
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}
		} catch(WrongValueException  e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}
}
