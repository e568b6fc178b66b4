/*
 * Shows one organization bank account's ledger entries for a date range in a paged grid, and
 * exports the whole range as a report. doAfterCompose looks up the services, reads the
 * OrganizationBank passed in the composer arguments, fills the export format list and sets today
 * as both dates. A search click counts the matching rows, loads the first page and lets search
 * attach the paging control. Each later page change recomputes the offset and reloads through
 * refreshModel. The shared offset, limit, count and indexSearch fields tie these steps together,
 * so the count must use the same filters as the page fetches.
 */
package draritor.va.co.business.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.common.util.ReportUtils;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.User;
import draritor.va.core.entity.view.BookLedgerView;
import draritor.va.core.service.BookLedgerViewService;
import draritor.va.core.service.SystemParameterService;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class COBankAccountTransactionSummaryComposer extends CommonSearchComposer {
	Logger logger = LoggerFactory.getLogger(COBankAccountTransactionSummaryComposer.class);
	private Window winCoBankAccountTransactionSummary;
	private Label lblInquiryTime;
	private Label lblAccount;
	private Label lblPeriod;
	private Div divSearchResult;
	private Button btnSearch;
	private Datebox dateBoxFrom;
	private Datebox dateBoxTo;
	private Listbox listBoxExport;
	private Button btnExport;
	private User user;
	private int offset;
	/**
	 * Number shown in the first column of the next rendered row; it is reset to offset + 1 before
	 * each load so numbering continues across pages.
	 */
	private int indexSearch;
	/**
	 * Total matching rows from the last search, given to the paging control as its total size.
	 */
	private int count;
	/**
	 * Page size read from the MAX_ROW_PER_PAGE system parameter; a non-numeric value makes
	 * Integer.parseInt throw during compose.
	 */
	private int limit;
	private Paging paging;
	private List<BookLedgerView> ledgerList;
	private Organization organization;
	private OrganizationBank organizationbank;
	private BookLedgerViewService bookLedgerViewService;
	private SystemParameterService systemParameterService;
	/**
	 * Passed as the transaction-type argument on every count and find call, so the grid, the count
	 * and the export share one filter.
	 */
	private final String TRX_TYPE = "BANK";
	/**
	 * Each value is both the label and the value of an export item, and the selected value is
	 * handed to downloadReportDetail as the output format.
	 */
	private String exportList[] = {"pdf", "csv", "excel"};
	/**
	 * Classpath location of the compiled Jasper template used by the export; the leading slash
	 * makes it absolute rather than relative to this class's package.
	 */
	private final String REPORT_PATH = "/report/account_transaction_summary_report.jasper";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		bookLedgerViewService = (BookLedgerViewService) SpringUtil.getBean("bookLedgerViewService");
		systemParameterService = (SystemParameterService)SpringUtil.getBean("systemParameterService");
		user = ContextHelper.getUser();
		// The caller must pass the OrganizationBank under this key, because every query and the
		// export read its organization and bank ids.
		organizationbank = (OrganizationBank) arg.get("organizationbank");
		modelList = new ListModelList();
		// A placeholder item with a null value is selected first, so the export listener keeps the
		// export button disabled until a real format is picked.
		Listitem defaultItem = new Listitem();
		defaultItem.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		defaultItem.setValue(null);
		defaultItem.setSelected(true);
		defaultItem.setParent(listBoxExport);
		for(int i=0;i<exportList.length;i++){
			Listitem item = new Listitem();
			item.setValue(exportList[i]);
			item.setLabel(exportList[i]);
			item.setParent(listBoxExport);
		}
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		dateBoxFrom.setValue(new Date());
		dateBoxTo.setValue(new Date());
		bindComponents();
	}

	private void bindComponents() {
		// Each change of the start date requires the end date to fall after it; clearing the start
		// date removes that requirement.
		dateBoxFrom.addEventListener("onChange", new SerializableEventListener() {

			private static final long serialVersionUID = -5818255426587958999L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onChange")) {
					if(dateBoxFrom.getValue() != null){						
						dateBoxTo.setConstraint("after "+FormatterUtil.dateboxConstraintFormat(dateBoxFrom.getValue()));
					}else{
						dateBoxTo.setConstraint("");
					}
				}
			}
		});
		
		listBoxExport.addEventListener("onSelect", new SerializableEventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if(event.getName().equals("onSelect")){
					// The placeholder item holds null, so choosing it again disables the export
					// button.
					if(listBoxExport.getSelectedItem().getValue() != null){
						btnExport.setDisabled(false);
					}else {
						btnExport.setDisabled(true);
					}
				}
			}
		});
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			@Override
			public void render(Row row, Object data, int index ) throws Exception {

				renderDataRow(row, (BookLedgerView) data);
			}

			private void renderDataRow(Row row, BookLedgerView data) {
				// Relies on indexSearch having been reset before the model is set; with a limit of
				// 20, page 3 starts at offset 40 and numbers its rows 41 to 60.
				new Label(indexSearch++ + "")
						.setParent(row);
				new Label(data.getPostDate())
						.setParent(row);
				// Falls back to the type code when the entry has no type name.
				new Label(data.getTransTypeName() == null ? data.getTransTypeCode() : data.getTransTypeName())
						.setParent(row);
				new Label(data.getTransactionNumber())
						.setParent(row);
				new Label(data.getDescription())
						.setParent(row);
				new Label(data.getAmount())
						.setParent(row);
				new Label(data.getDebitCredit())
						.setParent(row);
				new Label(data.getBalance())
						.setParent(row);
			}
		};
	}
	
	protected void search() {
		// The model built here is local to this method, while refreshModel clears and refills the
		// inherited modelList field.
		ListModelList modelList = new ListModelList();
		// The total comes from the count taken in onClick$btnSearch, and the control returns to
		// the first page for the new result.
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing before adding keeps a single paging listener after repeated searches, so one
		// page change triggers one reload.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);
		modelList.addAll(ledgerList);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {
		
		private static final long serialVersionUID = -3063374333896231556L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Converts the zero-based page into a row offset, e.g. page 2 with a limit of 20
				// gives offset 40.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	public void onClick$btnSearch(){
		// A new search always restarts from the first row.
		offset = 0;
		indexSearch = offset + 1;
		lblInquiryTime.setValue(FormatterUtil.dateTimestampFullFormat(new Date()));
		lblAccount.setValue(user.getName());
		lblPeriod.setValue(FormatterUtil.dateFullFormat(dateBoxFrom.getValue()) + " - " + FormatterUtil.dateFullFormat(dateBoxTo.getValue()));
		// Counts with 0 and -1 in place of offset and limit, the same values the export passes for
		// the whole range.
		count = bookLedgerViewService.countCOTransaction(dateBoxFrom.getValue(),
		    					dateBoxTo.getValue(),
		    					organizationbank.getOrganization().getOrganizationId(),
		    					organizationbank.getOrganizationBankId(),TRX_TYPE,0,-1).intValue();
		// Only the first page is loaded here; later pages are fetched on demand by the paging
		// listener.
		ledgerList = bookLedgerViewService.findAllCoTransaction(dateBoxFrom.getValue(),
						dateBoxTo.getValue(),
						organizationbank.getOrganization().getOrganizationId(),
						organizationbank.getOrganizationBankId(),TRX_TYPE,0,limit);
	    search();
	}
	
	void refreshModel(int offset) {
		paging.setTotalSize(count);
		// Set before the model changes so the renderer numbers the new page from offset + 1.
		indexSearch = offset + 1;
		modelList.clear();
		ledgerList = bookLedgerViewService.findAllCoTransaction(dateBoxFrom.getValue(),
				dateBoxTo.getValue(),
				organizationbank.getOrganization().getOrganizationId(),
				organizationbank.getOrganizationBankId(),TRX_TYPE,offset,limit);
		modelList.addAll(ledgerList);
		gridSearchResult.setModel(modelList);;
	}

	public void onClick$btnBack() {
		// Returns to the bank pool page without passing any arguments.
		navigateTo("~./va/co/business/coPoolBank.zul",null,winCoBankAccountTransactionSummary);
	}

	public void onClick$btnExport() {
		logger.info("export to " + listBoxExport.getSelectedItem().getValue());
		//define parameter
		Date date = new Date();
		// The report name carries today's date as day, full month name and year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		String name = "CO Bank Account Summary " + formatter.format(date);
		// Stays "-" when either date is empty.
		String periode = "-";
		if(dateBoxFrom.getValue() != null && dateBoxTo.getValue() != null){
			periode = FormatterUtil.dateFullFormat(dateBoxFrom.getValue()) + " - " + FormatterUtil.dateFullFormat(dateBoxTo.getValue());
		}
		// The keys org, bank and periode are the parameter names the report template receives.
		Map<String, Object> mapParameter = new HashMap<String, Object>();
		mapParameter.put("org", organizationbank.getOrganization().getName());
		mapParameter.put("bank", organizationbank.getBank().getBankName());
		mapParameter.put("periode", periode);
		
		InputStream templateStream = this.getClass().getResourceAsStream(REPORT_PATH);
		// Fetches every entry in the range with 0 and -1, independent of the page currently shown
		// in the grid.
		List<BookLedgerView> exportList = bookLedgerViewService.findAllCoTransaction(dateBoxFrom.getValue(),
				dateBoxTo.getValue(),
				organizationbank.getOrganization().getOrganizationId(),
				organizationbank.getOrganizationBankId(),TRX_TYPE, 0, -1);
		JRDataSource dataSource = new JRBeanCollectionDataSource(exportList);
		ReportUtils reportUtils = new ReportUtils();
		// The downloaded file name joins the dated report name with the organization name.
		String fileName= name+" "+organizationbank.getOrganization().getName();
		reportUtils.downloadReportDetail(fileName, templateStream, dataSource, mapParameter, listBoxExport.getSelectedItem().getValue());
		
	}
}
