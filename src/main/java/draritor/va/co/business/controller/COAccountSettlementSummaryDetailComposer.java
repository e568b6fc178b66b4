/*
 * Shows the transaction headers of one settlement line in a paged grid and exports the member's
 * settlement lines as a report. doAfterCompose reads the SettlementTransactionLine passed under
 * "lines", fills the summary labels and reads the page size, then calls search(). search() loads
 * the first page and the total count. The paging listener calls refreshModel() with the new
 * offset. The row renderer numbers rows from the shared indexSearch counter, which both loaders
 * reset. Static helpers open a page as a modal window.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.FundTransferHeader;
import draritor.va.core.entity.FundTransferLine;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.Unit;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.SettlementLineService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.UnitService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Panelchildren;
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class COAccountSettlementSummaryDetailComposer extends
		CommonSearchComposer {

	private Window winCoAccountSettlementSummaryDetail;
	private Button btnUpload;
	private Button btnDownload;
	private Button btnSubmit;
	private Button btnClose;
	private Button btnBack;

	private Label stxFileName;
	private Label stxDate;
	private Label stxTotalCount;
	private Label stxTotalAmount;
	private Label stxStatus;

	private Div divSearchResult;

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(COAccountSettlementSummaryDetailComposer.class);

	private List<String> errorList = new ArrayList<String>();

	private Map<String, String[]> allData = new LinkedHashMap<String, String[]>();

	private Map<String, String> resultMap = new LinkedHashMap<String, String>();
	private Map<String, OrganizationMember> sourceMap = new LinkedHashMap<String, OrganizationMember>();

	private Map<String, Object> source = new LinkedHashMap<String, Object>();

	private User user;
	private SystemParameterService systemParameterService;
	private OrganizationEventService organizationEventService;
	private OrganizationMemberService organizationMemberService;
	private SettlementLineService settlementLineService;
	private TransactionHeaderService transactionHeaderService;
	@SuppressWarnings("unused")
	private UnitService unitService;

	private Paging paging;
	private int offset;
	/**
	 * Page size taken from the MAX_ROW_PER_PAGE system parameter; used both as the query limit and
	 * as the paging page size.
	 */
	private int limit;
	/**
	 * Total number of transaction headers for the settlement line, fed to the paging component so
	 * it can compute the page count.
	 */
	private int count;
	/**
	 * Number shown in the first column of the next rendered row; search() resets it to 1,
	 * refreshModel() sets it to offset + 1, and the renderer increments it per row.
	 */
	private int indexSearch = 1;

	Integer totalCount = 0;
	Double totalAmount = 0.0;
	Integer totalInvalid = 0;
	private FundTransferHeader ftHeader;
	private List<FundTransferLine> ftLineList;
	private FundTransferLine ftLine;
	Component comp_;

	private Datebox dbFrom;
	private Datebox dbTo;
	private Label lblExportTo;
	private Button btnPdf;
	private Button btnCsv;
	private Button btnExcel;
	public static final String REPORT_PATH_JRXML = "/reportmember/co_account_settlement_summary.jasper";

	private SettlementTransactionLine settlementLine;

	@Wire
	private Tabpanel tabPanel;

	
	/**
	 * Prints the lower-cased name, then splits it on spaces and prints "true" once for each word
	 * found as a substring of sparm.
	 */
	static public void main(String[] args) {
		String name = "PT. SAMPLE COMPANY";
		String sparm = "HADIAH.UNDIAN";
		System.out.println(name.toLowerCase());
		
		
		String[] named = name.split(" ");
		for (String d: named){
			if (sparm.contains(d)) System.out.println("true");
		}
		
		
		
	}



	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call comes first so wired components and arg are available before the
		// labels and services are used.
		super.doAfterCompose(comp);
		this.comp_ = comp;
		loadServices();
		// The caller must pass the settlement line under the "lines" key; the label calls below
		// dereference it directly.
		settlementLine = (SettlementTransactionLine) arg.get("lines");
		
		stxFileName.setValue(settlementLine.getFilename());
		stxDate.setValue(settlementLine.getCreatedDate().toString());
		stxTotalCount.setValue(settlementLine.getTransactionCount()
				.toString());
		stxTotalAmount.setValue(FormatterUtil.bigDecimalFormat(settlementLine.getSettlement_amount()));
		stxStatus.setValue(settlementLine.getStatus());

		// Throws NumberFormatException if the parameter value is not an integer; must run before
		// search(), which uses limit.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

		search();
	}

	private void loadServices() {
		user = ContextHelper.getUser();

		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");
		organizationEventService = (OrganizationEventService) SpringUtil
				.getBean("organizationEventService");

		settlementLineService = (SettlementLineService) SpringUtil
				.getBean("settlementLineService");
		
		transactionHeaderService = (TransactionHeaderService) SpringUtil
				.getBean("transactionHeaderService");
	}

	protected void search() 
	{
		divSearchResult.setVisible(true);
		// Restarts row numbering so the first page is numbered from 1.
		indexSearch = 1;
		
		List<TransactionHeader> trx = settlementLineService.findTransactionHeaderBySettlementLineId(settlementLine.getSettlementTransactionLineId(),0, limit);
		
		// The total is obtained by fetching every header with limit -1 and taking the list size.
		count=settlementLineService.findTransactionHeaderBySettlementLineId(settlementLine.getSettlementTransactionLineId(),0, -1).size();
		modelList = new ListModelList();

		if (trx != null && trx.size() > 0) {
			modelList.addAll(trx);
		}

		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing before adding keeps a single listener registration when search() runs again
		// from the search button.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	/**
	 * For example, page index 2 with limit 20 gives offset 40, so the reloaded rows are numbered
	 * from 41.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception 
		{
			if (event instanceof PagingEvent) 
			{
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = (pageNo * limit);
				refreshModel(offset);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void refreshModel(int offset) {
		// Re-applies the count stored by search(); refreshModel does not query the count again.
		paging.setTotalSize(count);

		// Keeps row numbers continuous across pages, so they match each row's absolute position.
		indexSearch = offset + 1;
		modelList.clear();
		List<TransactionHeader> trx = settlementLineService.findTransactionHeaderBySettlementLineId(settlementLine.getSettlementTransactionLineId(),offset, limit);

		
		if (trx != null && trx.size() > 0) {
			modelList.addAll(trx);
		}
		// Setting the model again makes the grid re-render its rows through the renderer, which
		// reads indexSearch.
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Shows or hides the export label and the three format buttons together.
	 */
	private void export(boolean flag) {
		lblExportTo.setVisible(flag);
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}

	/**
	 * to add listener for button PDF
	 */
	public void onClick$btnPdf() {
		getReport("pdf");
	}

	/**
	 * to add listener for button CSV
	 */
	public void onClick$btnCsv() {
		getReport("csv");
	}

	/**
	 * to add listener for button Excel
	 */
	public void onClick$btnExcel() {
		getReport("excel");
	}
	
	/**
	 * Builds a report of the logged-in member's settlement lines over whole days from dbFrom to
	 * dbTo. The start is cut to midnight and the end is set one millisecond before the next
	 * midnight. Both are formatted as timestamps, and every matching line is fetched with limit
	 * -1. The title and generation time go in as report parameters. Only WrongValueException is
	 * caught; it is shown in a message box and logged.
	 */
	@SuppressWarnings("unused")
	private void getReport(final String format) {
		Date effDateFrom;
		Date effDateTo;
		try {
			String memberVA = user.getUnit().getAccountNumber();
			
			effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			
			
			effDateTo = FormatterUtil
					.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);
			
		
			List<SettlementTransactionLine> stl = settlementLineService.findAccountSettlementByMemberVA(memberVA,from,to, 0, -1);
		
			Map<String, Object> rowGrid = new HashMap<String, Object>();
		
			TransactionReportUtils reportUtils = new TransactionReportUtils();
			
			List<SettlementTransactionLine> tlList = new ArrayList<SettlementTransactionLine>();
			tlList.addAll(stl);
			System.out.println(tlList.size());
			
			// The pattern uses a 12-hour clock, hh, with an AM/PM marker, a.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			Date periode = new Date();
			String formattedDatePeriode = dateFormat.format(periode);
			
			Map<String, Object> mapParameter = new HashMap<String, Object>();
			mapParameter.put("merchant", "CO Account Settlement Summary");
			mapParameter.put("periode", formattedDatePeriode);

			// File name is "MT", then the organization code, then the report title.
			String fileNameCo = "MT"+user.getOrganization().getOrganizationCode()	+ " CO Account Settlement Summary";
			
			reportUtils.downloadReportCOAccountSettlementSummary(fileNameCo,tlList, mapParameter, format, REPORT_PATH_JRXML);
		}catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}		
	}
	
	public void onClick$btnSearch() {
		search();
	}
	
	/**
	 * If the message box itself fails, the exception is only logged.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"),
					Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} catch (Exception e) {
			logger.error(e);
		}
	}

	
	/**
	 * Assumes the composed component sits directly in a Panelchildren whose space holds a Tabbox
	 * with id "tb"; the currently selected tab is closed.
	 */
	public void onClick$btnClose() {
		Panelchildren panelchildren = (Panelchildren) comp_.getParent();
		Tabbox tb = (Tabbox) panelchildren.getFellow("tb");
		final Tab tab = tb.getSelectedTab();
		tab.close();
	}


	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int i) throws Exception {
				renderDataRow(row, (TransactionHeader) data);
			}

			@Autowired
			private void renderDataRow(Row row, TransactionHeader trx) {
				try {
					// The shared counter is read and then incremented, so each rendered row takes
					// the next number.
					new Label(indexSearch++ + "").setParent(row); 
					new Label(trx.getTransactionTimeStamp().toString()).setParent(row);
					new Label(trx.getTransactionTypeCode()).setParent(row); 
					new Label(trx.getPaymentMethod()).setParent(row); 
					new Label(trx.getSrcAccountNumber()).setParent(row); 
					new Label(trx.getDstAccountNumber()).setParent(row); 
					new Label(trx.getAggregator()).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(trx.getAccountedAmount())).setParent(row);
					new Label(trx.getDescription()).setParent(row); 
					new Label(trx.getStatus()).setParent(row);
					new Label(trx.getTransactionNumber()).setParent(row);
				} catch (Exception e) {
					// A failure partway through leaves the row holding only the cells added before
					// it; the error is logged.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	
	public static void showPopup(EventListener<Event> eventListener,
			Map<String, Object> args, String view) throws InterruptedException {
		openModal(view, null, args, eventListener);
	}
	
	/**
	 * Each argument is set as an execution attribute and also passed to createComponents. The
	 * parent attribute is cleared, and the created component's nearest Window ancestor is looked
	 * up. Only when a Window is found does it get a border, a close button, a 1000px width and
	 * modal mode. The listener is registered for both onClose and onCancel.
	 */
	public static void openModal(final String page, Component parent, Map<String, Object> obMap,
			EventListener<Event> onCloseListener) throws InterruptedException {
		for (Map.Entry<String, Object> entry : obMap.entrySet()) {
			Executions.getCurrent().setAttribute(entry.getKey(),
					entry.getValue());
		}
		Executions.getCurrent().setAttribute("zk.ui.util.PARENT", null);

		Component component = Executions.createComponents(page,
				parent, obMap);
		component = getWindow(component);
		if (component instanceof Window) {
			final Window window = (Window) component;
			if (onCloseListener != null) {
				window.addEventListener("onClose", onCloseListener);
				window.addEventListener("onCancel", onCloseListener);
			}
			window.setBorder(true);
			window.setClosable(true);
			window.setTitle(CommonFns.getLabel(""));
			window.setWidth("1000px");
			window.doModal();
		}
	}

	/**
	 * Walks up the parent chain recursively; returns the component itself if it is a Window, or
	 * null if no ancestor is one.
	 */
	public static Component getWindow(Component comp) {
		if (comp != null && !(comp instanceof Window)) {
			return getWindow(comp.getParent());
		}
		return comp;
	}

	/**
	 * Wraps the unit under the "unit" key, in the form that showPopup and openModal take as
	 * arguments.
	 */
	public Map<String, Object> getArgs(Unit unit) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("unit", unit);
		return args;
	}
	
	 /**
	  * Returns to the summary list page with no arguments, replacing this detail window.
	  */
	 public void onClick$btnBack() {
		 	 
			navigateTo("~./va/co/business/coAccountSettlementSummary.zul", null, winCoAccountSettlementSummaryDetail);

	    }
	

}
