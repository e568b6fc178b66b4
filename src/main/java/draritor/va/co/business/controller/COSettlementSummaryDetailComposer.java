/*
 * A ZK composer that shows one settlement transaction header and its lines in a paged grid, and
 * exports those lines as PDF, CSV or Excel. On compose it reads the header id from the
 * "settlementBean" argument, loads all of that header's lines once, fills the header labels and
 * reads the page size and date-span limit from system parameters before rendering the first page.
 * Later pages, and date searches, come either from that preloaded list (when no From date is set)
 * or from the settlement line service for the chosen date range. The fields offset, limit, count
 * and indexSearch are shared by search, refreshModel, the paging listener and the row renderer, so
 * the row number and paging total depend on them being reset before each page is set as the model.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.bean.ReportMonthlyMemberBean;
import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SettlementTransactionHeader;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.repository.SettlementHeaderRepository;
import draritor.va.core.repository.TransactionHeaderRepository;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SettlementLineService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * gridSearchResult, divSearchResult, modelList and arg are not declared here and so come from
 * CommonReportComposer.
 */
public class COSettlementSummaryDetailComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(
			COSettlementSummaryDetailComposer.class);

	private Label lblMemberName;

	private Label lblVANumber;
	
	private Label lblCOName;

	private Label lblBalance;

	private Label lblDate;
	
	private Label lblExportTo;
	
	private Button btnPdf;
 
	
	private Button btnCsv;
	
	private Button btnExcel;
	
	private Listbox lbTrxType;
	
	private Listbox lbDrCr;
	
	private Datebox dbFrom;
	
	private Datebox dbTo;
	
	private Window winCOVAMemberTransactionDetail;
	
	private Window winCoSettlementSummary;
	
	private Paging paging;

	/**
	 * One listener instance is kept so search can remove it and add it again without stacking a
	 * second listener on each search.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	/**
	 * One-based number given to the next rendered row; the renderer increments it per row, so it
	 * must be set to offset + 1 before a page is modelled.
	 */
	private int indexSearch;
	
	private int offset;
	
	/**
	 * Page size, parsed from the MAX_ROW_PER_PAGE system parameter; also the step used to turn a
	 * page index into an offset.
	 */
	private int limit;
	
	/**
	 * Total row count given to the paging control, either the preloaded line count or the size of
	 * a full date-range query.
	 */
	private int count;
	
	private boolean isUserSuperAdmin ;
	
	private OrganizationMember organizationMember;
	
	private TransactionLineService transactionLineService;

	private OrganizationService organizationService ;
	
	private OrganizationMemberService orgMemberService;
	
	private TransactionTypeService transactionTypeService;
	
	private SystemParameterService systemParameterService;
	
	private TransactionHeaderRepository transactionHeaderRepository;
	
	private SettlementHeaderRepository settlementHeaderRepository;
	
	private Organization coUser;
	
	/**
	 * Set only for CO_ADM users who have a co-brand; stays null otherwise.
	 */
	private Long cobrand;
	
	private SettlementLineService settlementLineService;
	
	/**
	 * Shared text for both the header status and each row's status, so every switch overwrites it;
	 * an unmatched code leaves the previous text in place.
	 */
	private String status;
	
	private String statReason;
	
	/**
	 * Maximum number of days a date search may span, from NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT.
	 */
	private int numOfDaysAccountHistoryLimit;
	
	private Listbox lbSelectCO;
	
	private Listbox lbTrxBy;
	
	private Listbox lbTrxTypeCashback;
	
	private Listbox lbBank;
	
	private Listbox lbMonth;
	
	private Listbox lbYear;
	
	private Listbox lbBillerType;
	
	private Listbox lbBillerAggregator;
	
	private Listbox lbStatus;
	
	private String currentUser;
	
	private Label stxDate;
	
	private Label stxFileName;
	
	private Label stxStatus;
	
	private Label stxTotalCount;
	
	private Label stxTotalAmount;
	
	private Organization organization ;
	
	private List<TransactionLine> transactionLines ;
	
	/**
	 * Every line of the viewed header, loaded once in doAfterCompose and reused for undated paging
	 * and for every export.
	 */
	private List<SettlementTransactionLine> settlementLines ;
	
	private SettlementTransactionHeaderBean bean ;
	
    private final String DEBIT_CHARACTER = "Debit"; 

    public static final String STX_TEMPLATE_SETTLEMENT = "/reportmember/settlement_details.jasper";
	
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass must compose first so that the wired components and arg are available to
		// the lines below.
		super.doAfterCompose(comp);

		settlementLineService = (SettlementLineService) SpringUtil.getBean("settlementLineService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		settlementHeaderRepository = (SettlementHeaderRepository) SpringUtil.getBean("settlementHeaderRepository");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		modelList = new ListModelList();
		// The caller must pass "settlementBean"; its header id scopes every later lookup.
		bean = (SettlementTransactionHeaderBean) arg.get("settlementBean");

		User user = ContextHelper.getUser();
		currentUser = user.getLoginId();
		orgMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		// The type check trims and ignores case. CO_ADM users get their own organization as coUser,
		// and cobrand only when the user has a co-brand; other users get the CO the caller passed.
		if (user.getType().trim().equalsIgnoreCase("CO_ADM")) {
			coUser = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
			if (user.getCoBrand() != null) {
				cobrand = user.getCoBrand().getCobrandId();
			}
		} else {
			coUser = (Organization) arg.get("organization");
		}
		
		// These lines are what the grid pages through when no From date is set.
		settlementLines=settlementLineService.findBySettlementLinesByHeaderId(bean.getSettlementTransactionHeaderId());
		
		SettlementTransactionHeader stxHeader = settlementHeaderRepository.findOne(bean.getSettlementTransactionHeaderId());

		// Header codes P, S and F map to Pending, Processed and Failed; any other code leaves
		// status unchanged.
		switch (stxHeader.getStatus()){
		case "P" :
			status = "Pending";
			break;
		case "S" :
			status = "Processed";
			break;
		case "F" : 
			status = "Failed";
			break;
		}
		
		stxFileName.setValue(stxHeader.getFileName());
		stxStatus.setValue(status);
		// The created date is shown in Date.toString form, not through FormatterUtil.
		stxDate.setValue(stxHeader.getCreatedDate().toString());
		stxTotalCount.setValue(stxHeader.getTotalCount().toString());
		stxTotalAmount.setValue(FormatterUtil.bigDecimalFormat(stxHeader.getTotalAmount()));
		
		// Integer.parseInt throws NumberFormatException if the parameter value is not a plain
		// integer, which aborts the compose.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").
				getSystemParameterValue());
		numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		offset = 0;
		indexSearch = offset + 1;
		// The paging total starts as the number of preloaded lines, for example 45 lines with
		// limit 20 gives three pages.
		count = settlementLines.size();
		search();
	}

	private void export(boolean flag) {
		// The export label and the three export buttons are always shown or hidden together.
		lblExportTo.setVisible(flag);
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}

	public void onClick$btnSearch() {
		// Both dates must be present, or the validation alert is shown and nothing is searched.
		if (!doValidate()) {
			return;
		}
		try {
			Long coSource = null;
			Long coDestination = null;
			// A new search always restarts at the first page and row number 1.
			offset = 0;
			indexSearch = offset + 1;
			// From is moved to the start of its day and To to one millisecond before midnight, so
			// the whole To day is included.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			if (effDateFrom==null || effDateTo==null){
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}else{
				if(effDateTo.before(effDateFrom)){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}else{
					// A range longer than the configured number of days after From is rejected
					// with the limit shown in the message.
					if(effDateTo.after(FormatterUtil.addDate(effDateFrom,numOfDaysAccountHistoryLimit))){
						showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit"
								, new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
					}else{
						//Effective From To
						
						SettlementTransactionLine settlementLine = initSettlementLine();
						
						Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
						Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
						
				
						// for counting
						count=settlementLineService.getCOStxSumDetail(
								settlementLine,
								effectiveFrom, 
								effectiveTo, 0, -1).size();
								
						// search then fetches the first page of the same range, while the count
						// above sets the paging total.
						search();
					}
				}

			}	
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
	} catch (BusinessException e) {
		logger.error(e.getMessage());
	}
		
	}
	
	public void onClick$btnBack() {
		// Returns to the settlement summary page.
		navigateTo("~./va/co/business/coSettlementSummary.zul", null,winCoSettlementSummary);

	}
	
	public void onClick$btnPrint() {

		// The report is shown only when both dates are set.
		if (doValidate()) {
			
			logger.info("view report");
			showReport();
		}
	}

	public void onClick$btnPdf() {
		getReport("pdf");

	}
	
	private void showError(String message){
		// Any failure while showing the message box is logged and not passed on.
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
	 * Each grid row gets thirteen labels in a fixed column order, so column changes in the page
	 * layout must follow this order.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
						
			private static final long serialVersionUID = 112257226428925146L;
			
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (SettlementTransactionLine) data);
			}
			
			@SuppressWarnings("unchecked")
			private void renderDataRow(Row row,
					SettlementTransactionLine settlementLine) {
				try {
					
					// Line codes map like the header's, except that S reads Success here rather
					// than Processed.
					switch (settlementLine.getStatus()){
					case "P" :
						status = "Pending";
						break;
					case "S" :
						status = "Success";
						break;
					case "F" : 
						status = "Failed";
						break;
					}
					
					statReason = settlementLine.getStatus().equals("F") ? settlementLine.getStatReason() : "";
					
					// The post-increment numbers rows consecutively across a page, for example 21
					// to 40 on the second page with limit 20.
					new Label(indexSearch++ + "").setParent(row);
					new Label(settlementLine.getMerchantName()).setParent(row);
					new Label(settlementLine.getMerchantVA()).setParent(row);
					new Label(settlementLine.getCount().toString()).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(settlementLine.getAmount())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(settlementLine.getMdrValue())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(settlementLine.getVatValue())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(settlementLine.getChargeValue())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(settlementLine.getSettlement_amount())).setParent(row);
					
					
					new Label(settlementLine.getBankNameDesc()).setParent(row);
					new Label(settlementLine.getBankAcctName()).setParent(row);
					new Label(settlementLine.getBankAcctNumber()).setParent(row);
					
					new Label(status).setParent(row);

				} catch (Exception e) {
					// Any failure is logged and the row keeps only the labels added before it.
					logger.error(e.getMessage(),e);
				}
			}			
		};
	}
	
	
	@SuppressWarnings("unchecked")
	protected void search() {
		try {			
			List<SettlementTransactionLine> tlList = new ArrayList<SettlementTransactionLine>();	
			// The grid model receives the first page: of the lines loaded for the header, or after a
			// date search of the header's lines in that range.
			tlList.addAll(dbFrom.getValue() == null ? settlementLines.subList(0, Math.min(limit, settlementLines.size()))
					: settlementLineService.getCOStxSumDetail(initSettlementLine(), FormatterUtil.discardTimeDetail(dbFrom.getValue()),
							FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue()), 0, limit));

			// The total comes from count, not from this page's size, so the pager can show every
			// page.
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing before adding keeps exactly one paging listener however many times search
			// runs.
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging", onPagingEventListener);
			paging.setParent(divSearchResult);			
			// A fresh model replaces the old one so rows from a previous search do not remain.
			modelList = new ListModelList();

			if (tlList != null && tlList.size() > 0) {
				modelList.addAll(tlList);
				// Export is offered only when the first page has at least one row.
				export(true);
			} else {
				export(false);
			}
			
			gridSearchResult.setModel(modelList);
			
			divSearchResult.setVisible(true);
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The zero-based page index becomes an offset, for example page 2 with limit 20
				// gives offset 40 and rows numbered from 41.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		try {
			// Numbering restarts at offset + 1 so rows show their position in the whole result.
			indexSearch = offset + 1;
			modelList.clear();
			Long coSource = null;
			Long coDestination = null;
			SettlementTransactionLine settlementLine = initSettlementLine();
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			// Without a date search the page is taken from the lines loaded for the header.
			List<SettlementTransactionLine> tlList = dbFrom.getValue() == null
					? settlementLines.subList(offset, Math.min(offset + limit, settlementLines.size()))
					: settlementLineService.getCOStxSumDetail(
					settlementLine,
					effectiveFrom,
					effectiveTo, 
					offset,
					limit);
			// The total is set again so the pager keeps the count of the current search.
			paging.setTotalSize(count);
			modelList = new ListModelList();

			if (tlList != null && tlList.size() > 0) {
				modelList.addAll(tlList);
			}
		
			// The new model triggers the renderer for the page's rows.
			gridSearchResult.setModel(modelList);

		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	/**
	 * The line is given a header carrying the viewed header's id, so the lines fetched are that header's.
	 */
	private SettlementTransactionLine initSettlementLine() {
		SettlementTransactionLine settlementLine = new SettlementTransactionLine();
		SettlementTransactionHeader settlementTransactionHeader = new SettlementTransactionHeader();
		settlementTransactionHeader.setSettlementTransactionHeaderId(bean.getSettlementTransactionHeaderId());
		settlementLine.setTransactionHeader(settlementTransactionHeader);
		
		return settlementLine;
	}
	
	private void setInitialValue() {
		// Both steps dereference component and member fields, so organizationMember and the
		// listboxes must already be set.
		setLabelValue();
		bindComponents();
	}
	
	private void setLabelValue(Row row, String value) {
		// A blank value is shown as N/A so the grid cell is never empty.
		if (!ValidatorUtil.isBlank(value))
			new Label(value).setParent(row);
		else new Label("N/A").setParent(row);
	}

	private void setLabelValue(Label label, String value) {
		// The same N/A rule as the row overload, applied to an existing label.
		label.setValue(!ValidatorUtil.isBlank(value) ? value : "N/A");
	}
	
	private void setLabelValue() {
		// Every label reads through organizationMember, which must be non-null with a member and
		// an organization.
		setLabelValue(lblVANumber, organizationMember.getMember().getLoginId());
		setLabelValue(lblMemberName, organizationMember.getMember().getName());
		setLabelValue(lblCOName, organizationMember.getOrganization().getName());
		setLabelValue(lblBalance, FormatterUtil.bigDecimalFormat(organizationMember.getBalanceSummary()) + " ");
		setLabelValue(lblDate, FormatterUtil.dateFormat(new Date()));
	}

	@SuppressWarnings("unchecked")
	private void bindComponents() {
		// Both dates start as today, so an unchanged search covers one day.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		
		// Changing From keeps To constrained to dates after it, and clearing From removes the
		// constraint.
		dbFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
				
			private static final long serialVersionUID = -5818255426587958999L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CHANGE)) {
					if(dbFrom.getValue()!=null){
						dbTo.setConstraint("after "+ FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
					}else{
						dbTo.setConstraint("");
					}

				}
			}
		});
        // The initial constraint matches the default From date set above.
        dbTo.setConstraint("after "+ FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
		
		// The placeholder item goes in first, so it is the selected, null-valued entry before any
		// real choices.
		initializeListbox(lbDrCr);
		for (Lookup lDrCr : TransactionConstant.DEBET_CREDIT){
			Listitem listitem = new Listitem();
			listitem.setValue(lDrCr);
			listitem.setLabel(lDrCr.getLookupValue());
			listitem.setParent(lbDrCr);
		}
		
		initializeListbox(lbTrxType);
		try {
			// A failure while loading types is logged and leaves only the placeholder in the list.
			List<TransactionType> ttList = this.transactionTypeService.getAllTransactionType();
			for (TransactionType tt : ttList){
				Listitem listitem = new Listitem();
				listitem.setValue(tt);
				listitem.setLabel(tt.getTransTypeName());
				listitem.setParent(lbTrxType);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initializeListbox(Listbox listbox) {
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns
				.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(listbox);
		pleaseSelectStatus.setSelected(true);
	}
	
	public String getReportName() {
		return "/report/COPoolBankReport.jasper";
	}

	public Window getWindow() {
		return winCOVAMemberTransactionDetail;
	}

	public Map<String, Object> getReportParameter() {

		// The organization and account number come from organizationMember, and the dates are
		// passed as entered, without day normalisation.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("orgId", organizationMember.getOrganization()
				.getOrganizationId());
		param.put("accNumber", organizationMember.getMember().getLoginId());
		param.put("effectiveFrom", dbFrom.getValue());
		param.put("effectiveTo", dbTo.getValue());
		// Transaction type and debit or credit filters are added only when a real item is
		// selected.
		if (lbTrxType.getSelectedItem().getValue()!=null){
			param.put("transTypeCode", ((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
		}
		if (lbDrCr.getSelectedItem().getValue()!=null){
			param.put("drcr", ((Lookup)lbDrCr.getSelectedItem().getValue()).getLookupCode());
		}
		return param;
	}
	
	private Boolean doValidate() {
		Boolean result = true;
		try {
			// If showing the alert throws, the exception is logged and validation still returns
			// true.
			if (dbFrom.getValue() == null || dbTo.getValue() == null) {
				Messagebox.show(CommonFns
						.getLabel("va.co.business.message.date.alert"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, 	 Messagebox.EXCLAMATION);
				return false;
			}

			
		} catch (Exception e) {
			logger.error(e.getMessage());

		}
		return result;
	}
	
	/**
	 * Exports every preloaded line of the header, regardless of any date search or the page being
	 * viewed.
	 */
	private void getReport(String format){
		try {
			Map<String, Object> searchCriteria = new HashMap<String, Object>();
			TransactionReportUtils reportUtils = new TransactionReportUtils();
			List<ReportMonthlyMemberBean> tMList = null;			
			 
			List<SettlementTransactionLine> tlList = new ArrayList<SettlementTransactionLine>();	
			tlList.addAll(settlementLines);
			
			ListModelList list = new ListModelList();
			
			for (Iterator<SettlementTransactionLine> iterator = tlList.iterator(); iterator.hasNext();) {
				SettlementTransactionLine tl = iterator.next();
				list.add(tl);
			}

			// The header is read again so the export carries its current status and totals.
			SettlementTransactionHeader stxHeader = settlementHeaderRepository.findOne(bean.getSettlementTransactionHeaderId());
			
			// The same code-to-text mapping as in doAfterCompose, written into the shared status
			// field.
			switch (stxHeader.getStatus()){
			case "P" :
				status = "Pending";
				break;
			case "S" :
				status = "Processed";
				break;
			case "F" : 
				status = "Failed";
				break;
			}
			
			searchCriteria.put("headerFilename", stxHeader.getFileName());
			searchCriteria.put("headerTotalCount", stxHeader.getTotalCount().toString());
			searchCriteria.put("headerTotalAmount", FormatterUtil.bigDecimalFormat(stxHeader.getTotalAmount()));
			searchCriteria.put("headerStatus", status);

			// coUser is set in doAfterCompose. The header file name ends the export name.
			String fileNameCo = "MT"+coUser.getOrganizationCode()+" MT Settlement Details - "+stxHeader.getFileName();
			reportUtils.downloadReportLinesSettlementDetails(fileNameCo, list ,
					searchCriteria, format,STX_TEMPLATE_SETTLEMENT);
		} catch (WrongValueException e) {
			// A WrongValueException is shown to the user as well as logged.
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}
	
}
