/*
 * Drives a ZK screen that lists the settlement lines for the logged-in user's unit account number
 * within a chosen date range, one page at a time. It also offers PDF, CSV and Excel export and a
 * Detail page for each row. doAfterCompose loads the user and services, defaults both date boxes
 * to today and reads the page size from a system parameter. search then queries the first page,
 * takes a total count and stores the range. Paging events reuse that stored range through
 * refreshModel, while the row renderer numbers rows from the shared indexSearch counter. Export
 * reads the date boxes afresh at click time and fetches every matching line.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.constant.UrlConstant;
import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.FundTransferHeader;
import draritor.va.core.entity.FundTransferLine;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.SettlementLineService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.UnitService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

/**
 * Bound to the account settlement summary window; components such as dbFrom, dbTo, paging and the
 * export buttons are used as fields, so the page must supply them.
 */
public class COAccountSettlementSummaryComposer extends CommonSearchComposer {
	private Window winCoAccountSettlementSummary;
	private Button btnUpload, btnDownload, btnSubmit, btnClose;
	private Button btnSearch;
	private Textbox txtVA, txtPassword;
	private Div divSearchResult;

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COAccountSettlementSummaryComposer.class);

	private List<String> errorList = new ArrayList<String>();
	private Map<String, String[]> allData = new LinkedHashMap<String, String[]>();
	private Map<String, String> resultMap = new LinkedHashMap<String, String>();
	private Map<String, OrganizationMember> sourceMap = new LinkedHashMap<>();
	private Map<String, Object> source = new LinkedHashMap<>();
	private User user;

	private SystemParameterService systemParameterService;
	private OrganizationEventService organizationEventService;
	private OrganizationMemberService organizationMemberService;
	private SettlementLineService settlementLineService;
	private UnitService unitService;

	// Paging
	private Paging paging;
	private int offset;
	/**
	 * Page size, read once from MAX_ROW_PER_PAGE; it is also the step between page offsets.
	 */
	private int limit;
	/**
	 * Total number of matching lines, set by search and reused unchanged by every later page
	 * change.
	 */
	private int count;
	/**
	 * Formatted range of the last search, so later pages stay on that range even if the date boxes
	 * change.
	 */
	private String searchFrom, searchTo;
	/**
	 * Running row number shown in the first column; search resets it to 1 and refreshModel sets it
	 * to offset + 1.
	 */
	private int indexSearch = 1;

	Integer totalCount = 0;
	Double totalAmount = 0.0;
	Integer totalInvalid = 0;

	private FundTransferHeader ftHeader;
	private List<FundTransferLine> ftLineList;
	private FundTransferLine ftLine;

	Component comp_;

	private Datebox dbFrom, dbTo;
	private Label lblExportTo;
	private Button btnPdf, btnCsv, btnExcel;

	public static final String REPORT_PATH_JRXML = "/reportmember/co_account_settlement_summary.jasper";

	@Wire
	private Tabpanel tabPanel;

	/**
	 * Splits the name on spaces and prints "true" for each word found as a case-sensitive
	 * substring of sparm. Here ACME, TRADING and CO each fail that test, so only "acme trading co"
	 * prints.
	 */
	public static void main(String[] args) {
		String name = "ACME TRADING CO";
		String sparm = "HADIAH.UNDIAN";

		System.out.println(name.toLowerCase());

		String[] named = name.split(" ");
		for (String d : named) {
			if (sparm.contains(d)) {
				System.out.println("true");

			}

		}

	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.comp_ = comp;
		// loadServices must run before the page size is read, because the next statement uses
		// systemParameterService, which it assigns.
		loadServices();
		bindComponents();

		// Paging
		this.limit = Integer
				.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

	}

	/**
	 * Both dates start at today. The listener keeps dbTo's constraint tied to the current dbFrom
	 * value and clears it when dbFrom is emptied.
	 */
	private void bindComponents() {
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		dbFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

			private static final long serialVersionUID = -5818255426587958999L;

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
		// Sets the first constraint by hand, since the listener fires only on a later change.
		dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}

	/**
	 * Only three services are fetched here; the others stay null.
	 */
	private void loadServices() {
		this.user = ContextHelper.getUser();
		this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		this.organizationEventService = (OrganizationEventService) SpringUtil.getBean("organizationEventService");
		this.settlementLineService = (SettlementLineService) SpringUtil.getBean("settlementLineService");
	}

	/**
	 * Builds an inclusive range covering whole days: dates 5th to 7th become 5th 00:00:00.000 to
	 * 7th 23:59:59.999, so lines from any time on the last day match.
	 */
	protected void search() {
		String memberVA = this.user.getUnit().getAccountNumber();
		Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

		String from = FormatterUtil.dateTimestampFormat(effDateFrom);
		String to = FormatterUtil.dateTimestampFormat(effDateTo);
		searchFrom = from;
		searchTo = to;

		divSearchResult.setVisible(true);
		System.out.println(limit);
		List<SettlementTransactionLine> stl = this.settlementLineService.findAccountSettlementByMemberVA(memberVA, from,
				to, 0, limit);
		// A second query with limit -1; the size of the list it returns becomes the total that
		// paging shows.
		count = this.settlementLineService.findAccountSettlementByMemberVA(memberVA, from, to, 0, -1).size();

		this.modelList = new ListModelList();
		indexSearch = 1;

		if (stl != null && stl.size() > 0) {
			this.modelList.addAll(stl);
			// Export controls appear only when the first page has at least one row.
			export(true);
		} else {
			export(false);
		}

		paging.setTotalSize(count);
		paging.setPageSize(limit);

		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing the single listener instance before adding it keeps repeated searches from
		// attaching it twice, which would fire each page change twice.
		paging.removeEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
		paging.addEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
		paging.setParent(divSearchResult);
		gridSearchResult.setModel(this.modelList);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {

		/**
		 * add serial version uid for serialization
		 */
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Zero-based page number times page size: with limit 20, page index 2 gives offset
				// 40, and rows are numbered from 41.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * The other pages of the last search: its range and its count, not the date boxes as they are now.
	 */
	public void refreshModel(int offset) {
		String memberVA = this.user.getUnit().getAccountNumber();
		String from = searchFrom;
		String to = searchTo;
		paging.setTotalSize(count);
		indexSearch = offset + 1;

		// The list is cleared first, so a null or empty result leaves the grid empty rather than
		// showing the previous page.
		this.modelList.clear();
		List<SettlementTransactionLine> stl = this.settlementLineService.findAccountSettlementByMemberVA(memberVA, from,
				to, offset, limit);

		if (stl != null) {
			if (stl.size() > 0) {
				this.modelList.addAll(stl);
			}
		}

		gridSearchResult.setModel(this.modelList);

	}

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
	 * Unlike paging, this reads the date boxes at click time, so the export follows the dates
	 * shown now, not the last search. It also passes limit -1 to fetch every line.
	 */
	private void getReport(String format) {
		try {

			String memberVA = this.user.getUnit().getAccountNumber();
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);

			List<SettlementTransactionLine> stl = this.settlementLineService.findAccountSettlementByMemberVA(memberVA,
					from, to, 0, -1);

			Map<String, Object> paramMap = new HashMap<String, Object>();

			TransactionReportUtils reportUtils = new TransactionReportUtils();

			List<SettlementTransactionLine> tlList = new ArrayList<>();

			tlList.addAll(stl);

			System.out.println(tlList.size());

			// The period parameter is the export time in a 12-hour format with an AM/PM marker,
			// not the searched range.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			Date periode = new Date();
			String formattedDatePeriode = dateFormat.format(periode);

			Map<String, Object> mapParameter = new HashMap<>();
			mapParameter.put("merchant", "CO Account Settlement Summary");
			mapParameter.put("periode", formattedDatePeriode);

			String fileNameCo = "MT" + this.user.getOrganization().getOrganizationCode() + " CO Account Settlement Summary";
			reportUtils.downloadReportCOAccountSettlementSummary(fileNameCo, tlList, mapParameter, format,
					REPORT_PATH_JRXML);

		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}

	}

	public void onClick$btnSearch() {
		this.search();
	}

	/**
	 * A failure while showing the message box is only logged.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Requires the root component's parent to be a Panelchildren whose fellow "tb" is a Tabbox;
	 * otherwise the cast or lookup throws. Closes whichever tab is selected.
	 */
	public void onClick$btnClose() {
		Panelchildren panelchildren = (Panelchildren) comp_.getParent();
		Tabbox tb = (Tabbox) panelchildren.getFellow("tb");
		Tab tab = tb.getSelectedTab();
		tab.close();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (SettlementTransactionLine) data);
			}

			@Autowired
			private void renderDataRow(Row row, final SettlementTransactionLine line) {
				try {

					new Label((indexSearch++) + "").setParent(row); // No
					new Label(line.getCreatedDate().toString()).setParent(row);
					new Label(line.getFilename()).setParent(row);
					new Label(line.getMerchantName()).setParent(row);
					new Label(line.getMerchantVA()).setParent(row);

					new Label(line.getTransactionCount().toString()).setParent(row);

					// Amount
					new Label(FormatterUtil.bigDecimalFormat(line.getSettlement_amount())).setParent(row);
					new Label(line.getBankNameDesc()).setParent(row);
					new Label(line.getBankAcctNumber()).setParent(row);
					new Label(line.getStatus()).setParent(row);

					Div actionDiv = new Div();
					Button detailButton = new Button("Detail");
					detailButton.setParent(actionDiv);

					detailButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 4354792252688672235L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(UrlConstant.CO_ACCOUNT_SETTLEMENT_SUMMARY_DETAIL, getArgs(line),
										winCoAccountSettlementSummary);
							}
						}
					});

					actionDiv.setParent(row);

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Opens the view as a modal with no parent component.
	 */
	public static void showPopup(EventListener<Event> eventListener, Map<String, Object> args, String view)
			throws InterruptedException {
		openModal(view, null, args, eventListener);
	}

	/**
	 * Each argument is set both as an execution attribute and as a creation argument. The modal is
	 * shown only if the created component or one of its ancestors is a Window. Otherwise nothing
	 * is displayed and the listener is not attached.
	 */
	public static void openModal(String page, Component parent, Map<String, Object> obMap,
			EventListener<Event> onCloseListener) throws InterruptedException {

		for (Entry<String, Object> entry : obMap.entrySet()) {
			Executions.getCurrent().setAttribute(entry.getKey(), entry.getValue());
		}

		Executions.getCurrent().setAttribute("zk.ui.util.PARENT", null);
		// component window
		Component component = Executions.createComponents(page, parent, obMap);

		component = getWindow(component);

		if (component instanceof Window) {

			Window window = (Window) component;
			if (onCloseListener != null) {
				// The same listener handles onClose and onCancel, so either way of dismissing the
				// window reaches the caller.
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
	 * Walks up the parent chain and returns the first Window, the component itself if it is one,
	 * or null when no ancestor is a Window.
	 */
	public static Component getWindow(Component comp) {
		if (comp != null && !(comp instanceof Window)) {
			return getWindow(comp.getParent());
		} else {
			return comp;
		}
	}

	/**
	 * The detail page receives the clicked line under the single key "lines".
	 */
	public Map<String, Object> getArgs(SettlementTransactionLine line) throws Exception {

		Map<String, Object> args = new HashMap<>();
		args.put("lines", line);
		return args;
	}
}
