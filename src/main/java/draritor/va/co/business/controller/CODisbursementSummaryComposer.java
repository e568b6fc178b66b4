/*
 * Lists disbursement pool records for an organization within a date range in a paged grid, and
 * exports them as an Excel report. doAfterCompose loads the services, the page size and an
 * organization id-to-name map, then sets both dates to today. A search click takes the row count
 * from the size of a full fetch, resets the offset and calls search for the first page. The paging
 * listener reloads later pages with the same filters. offset, limit, count and indexSearch are
 * shared between these steps and the row renderer.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.ReportUtils;
import draritor.va.co.business.report.VaToBaReport;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.BankService;
import draritor.va.core.service.DisbursementPoolService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.event.PagingEvent;

public class CODisbursementSummaryComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -6837360603895573520L;
	private Datebox dbDateFrom;
	private Datebox dbDateTo;
	private Button btnDownload;

	private DisbursementPoolService disbursementPoolService;
	private SystemParameterService systemParameterService; 
	private OrganizationService organizationService; 
	private BankService bankService; 
	private Paging paging;
	private int indexSearch;
	private int offset;
	private int limit;
	private int count;
	private Organization organization;
	/**
	 * Organization names by id, filled once at compose time so each rendered row can show a name
	 * without a service call.
	 */
	private Map<Long, String> mapOrganization;

	protected void search() {
		try{
			// Fetches one page from the current offset; a null or empty result leaves the grid
			// empty but still visible.
			List<DisbursementPool> disbursePools = disbursementPoolService
												   .getCoDisbursementPoolByDate(organization,
																				dbDateFrom.getValue(),
																				dbDateTo.getValue(),
																				offset,
																				limit);
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing before adding keeps one paging listener after repeated searches, so a page
			// change reloads only once.
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging", onPagingEventListener);
			paging.setParent(divSearchResult);
			// A new model for each search replaces whatever the grid showed before.
			modelList = new ListModelList();
			if(disbursePools != null && disbursePools.size() > 0){
				modelList.addAll(disbursePools);	
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			// Business errors are printed and shown to the user; the grid keeps its previous content.
			System.out.println(e.getMessage());
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
		
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		disbursementPoolService = (DisbursementPoolService) SpringUtil.getBean("disbursementPoolService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		// Page size comes from MAX_ROW_PER_PAGE; a non-numeric value makes compose fail in
		// Integer.parseInt.
		limit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode(
						"MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		List<Organization> organizations = organizationService.getAllOrganization();
		if(organizations != null){
			mapOrganization = new HashMap<Long, String>();
		}
		// Keys are organization ids, matched against each record's organization value in the
		// renderer.
		organizations.stream().forEach(org -> {
			mapOrganization.put(org.getOrganizationId(), org.getName());
		});
		
		bindComponents();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data, int index ) throws Exception {

				renderDataRow(row, (DisbursementPool) data);
			}

			private void renderDataRow(Row row, DisbursementPool data) {
				try{
					new Label(indexSearch++ + "")
					.setParent(row);
						// One bank lookup is made per rendered row, keyed by the record's
						// destination bank code.
						Bank bank = bankService.getBankByBankId(data.getDestinationBankCode());
					new Label(mapOrganization.get(data.getOrganization()))
						.setParent(row);
					new Label(bank.getBankName())
						.setParent(row);
					new Label(data.getDestinationBankAccount())
						.setParent(row);
					new Label(data.getDestinationCustName())
						.setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(data.getAmount()))
						.setParent(row);
					
				} catch (Exception e) {
					// A failure in any lookup is only printed, and the row keeps just the cells
					// added before it.
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private void bindComponents() {
		// Both dates start as today, so the first search covers a single day.
		Date today = new Date();
		dbDateFrom.setValue(today);
		dbDateTo.setValue(today);
	}

	public void onClick$btnSearch() {
		try {
			offset = 0;
			indexSearch = offset + 1;
			// The count is the size of a fetch with 0 and -1, which loads the whole range only to
			// size the paging control.
			count = disbursementPoolService.getCoDisbursementPoolByDate(organization, dbDateFrom.getValue(), dbDateTo.getValue(), 0, -1).size();
			search();
		} catch (WrongValueException e) {
			// An invalid date entry makes getValue raise WrongValueException; it is only printed,
			// so the grid is not updated.
			System.out.println(e.getMessage());
		} catch (BusinessException e) {
			System.out.println(e.getMessage());
		}

	}

	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The page index is zero-based, e.g. page 1 with a limit of 20 gives offset 20.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}

		private void refreshModel(int offset) {
			try{
				List<DisbursementPool> baPools = disbursementPoolService
						   .getCoDisbursementPoolByDate(organization,
														dbDateFrom.getValue(),
														dbDateTo.getValue(),
														offset,
														limit);
				// Reset so the renderer numbers this page from offset + 1.
				indexSearch = offset + 1;
				modelList.clear();
				paging.setTotalSize(count);
				// The cleared model is replaced by a new one holding only this page.
				modelList = new ListModelList();
				if(baPools != null && baPools.size() > 0){
					modelList.addAll(baPools);	
				}
				gridSearchResult.setModel(modelList);
			} catch (WrongValueException e) {
				System.out.println(e.getMessage());
			} catch (BusinessException e) {
				System.out.println(e.getMessage());
			}
			
		}
	}

	public void onClick$btnDownload() {
		try {
			// The download button always exports in Excel format.
			download("excel");
		} catch (WrongValueException e) {
			System.out.println(e.getMessage());
		}
	}
	
	private void download(String format) {
		try {
			// Exports every record in the range, not just the page visible in the grid.
			List<DisbursementPool> records = disbursementPoolService.getCoDisbursementPoolByDate(organization, dbDateFrom.getValue(), dbDateTo.getValue(), 0, -1);
			ReportUtils reportUtils = new VaToBaReport();
			Map<String, Object> searchCriteria = new HashMap<String, Object>();
			// Only the start date reaches the report, under the trxDate key.
			searchCriteria.put("trxDate", FormatterUtil.dateFormat(dbDateFrom.getValue()));
			reportUtils.downloadReport(records, format, searchCriteria);
		} catch (WrongValueException e) {
			// Failures are only printed; no message reaches the user.
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
		}
		 
	}

}
