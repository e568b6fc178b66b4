/*
 * Builds a screen that lists account number changes within one organization over a date range,
 * optionally narrowed to one VA number, with paging and PDF, CSV or Excel download. doAfterCompose
 * sets the screen up by user type: a CO_ADM user is tied to their own organization, while a
 * SYS_ADM user must pick one from a list. It also reads the page size and the longest allowed
 * range from system parameters. A search validates the inputs, stores the total row count and then
 * calls search() for the first page. Later pages are loaded by refreshModel through the paging
 * listener, and all of these share the offset, limit, count, indexSearch and coUser fields.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.AccountChangeReportUtils;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.AccountChange;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.AccountChangeService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class COVAChangeNumberSummaryComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COVAChangeNumberSummaryComposer.class);
	
	
	private Datebox dbFrom;
	private Datebox dbTo;
	private Listbox lbSelectCO;
	private Label lblAcctNo;
	private Label lbCoName;
	private Label lblExportTo;
	private Button btnPdf;
	private Button btnCsv;
	private Button btnExcel;
	private Panel panelAccountInformation;
	private Row rowSelectCO;
	private Textbox txVaNumber;
	
	public static final String REFUND = "Refund";
	public static final String DETAIL = "Detail";
	
	private AccountChangeService accountChangeService;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationMemberService organizationMemberService;

	/**
	 * indexSearch is the row number the renderer shows next, offset is the first row of the
	 * current page, limit is the page size from MAX_ROW_PER_PAGE, and count is the total row count
	 * reported to the paging bar.
	 */
	private Paging paging;
	private int indexSearch;
	private int offset;
	private int limit;
	private int count;
	private Window winCoVaChangeNumberSummary;

	/**
	 * True only for SYS_ADM users; when set, coUser is read again from lbSelectCO before every
	 * query instead of staying fixed.
	 */
	private boolean isUserSuperAdmin;

	/**
	 * For CO_ADM this is fixed once at compose time; for SYS_ADM it is overwritten with the
	 * listbox selection by each search, page change and report.
	 */
	private Organization coUser;
	/**
	 * Maximum span in days between the from and to dates, read from
	 * NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT and checked before any query runs.
	 */
	private int numOfDaysAccountHistoryLimit;
	private String currentUser;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		loadServices();

		User user = ContextHelper.getUser();
		
		currentUser = user.getLoginId();
				
		if(user.getType().trim().equalsIgnoreCase("CO_ADM")){
			panelAccountInformation.setVisible(true);
			isUserSuperAdmin=false;
			rowSelectCO.setVisible(false);
			
			coUser = user.getOrganization();
			lbCoName.setValue(coUser.getName());
			lblAcctNo.setValue(coUser.getAccountNumber());
		}
		else if(user.getType().trim().equalsIgnoreCase("SYS_ADM")){
			panelAccountInformation.setVisible(false);
			isUserSuperAdmin = true;
			rowSelectCO.setVisible(true);
			
			// A pre-selected placeholder with a null value, so the null check in onClick$btnSearch
			// and getReport catches a SYS_ADM user who has not chosen an organization.
			Listitem pleaseSelectCO = new Listitem();
			pleaseSelectCO.setValue(null);
			pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			pleaseSelectCO.setParent(lbSelectCO);
			pleaseSelectCO.setSelected(true);
			
			List<Organization> listCO = organizationService.getAllOrganization();
			for(Organization organization : listCO){
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbSelectCO);
			}			
		}
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		limit = Integer.parseInt(this.systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
		bindComponents();
	}
	
	private void loadServices() {
		accountChangeService = (AccountChangeService)SpringUtil.getBean("accountChangeService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService"); 		
	}
	
	private void bindComponents() {
		// Both dates start as today, and dbTo is constrained to fall after dbFrom; the listener
		// keeps that constraint in step whenever dbFrom changes and drops it when dbFrom is
		// cleared.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		dbFrom.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onChange")) {
					if (dbFrom.getValue() != null) {
						dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
					} else {
						dbTo.setConstraint("");
					}
				}
			}
		});
		// The listener fires only on later changes, so the starting constraint for today's date
		// has to be set here directly.
		dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}
	
	public void onClick$btnBack() {
		navigateTo("~./va/co/business/coVaChangeNumberSummary.zul", null,winCoVaChangeNumberSummary);
	}
	
	public void onClick$btnSearch() throws BusinessException {
		try {
			// The start is moved to the beginning of its day and the end to one millisecond before
			// midnight, so from = to = the same day covers 00:00:00.000 through 23:59:59.999.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			// The selected item's value is null only for the placeholder, so the user is asked to
			// pick an organization before the dates are checked.
			if(isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue()==null){
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));			
			}
			else if (effDateFrom!=null && effDateTo!=null) {
				if (effDateTo.before(effDateFrom)){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
				}else{				
					// A new search starts again at the first row and the first row number, and the
					// export buttons stay hidden until search() finds results.
					offset = 0;
					indexSearch = 1;
					export(false);

					if(isUserSuperAdmin){
						coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
					}

					String mobileNumber = txVaNumber.getValue();
					String issuer = coUser.getOrganizationCode();
					// The VA number is resolved to a member login id within the organization. When
					// no member matches a number, the query gets an empty login id, which no change has.
					OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber, issuer);
					// With an empty VA number the login id is null; otherwise it starts as an
					// empty string and is replaced only when a member is found.
					String loginId = mobileNumber.isEmpty() ? null : "";
					if(orgMember!=null){
						loginId = orgMember.getMember().getLoginId();
					}
					
					// The total for the paging bar is the size of the list returned for offset 0
					// and limit -1; search() and refreshModel reuse this count and do not compute
					// it again.
					count = accountChangeService.getAccountChanges(coUser,effDateFrom, effDateTo, offset, -1, loginId).size();
					
					search();
				}
			} 
			else {
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}
			
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}
	
	private void export(boolean flag) {
		lblExportTo.setVisible(flag);
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}
	
	public void onClick$btnPdf(){
		getReport("pdf");
	}
	
	public void onClick$btnCsv(){
		getReport("csv");
	}
	
	public void onClick$btnExcel(){
		getReport("excel");
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (AccountChange) data);
			}

			private void renderDataRow(org.zkoss.zul.Row row, AccountChange accountChange) {
				try {
					// Row numbers continue across pages, because refreshModel resets indexSearch
					// to offset + 1 before rendering a page.
					new Label(indexSearch++ + "").setParent(row);
					new Label(FormatterUtil.datetimeFormat(accountChange.getCreatedDate())).setParent(row);
					new Label(accountChange.getLoginId()).setParent(row);
					new Label(accountChange.getAccount()).setParent(row);
					new Label(accountChange.getNewAccount()).setParent(row);					
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	protected void search() {
		Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
		
		if(isUserSuperAdmin){
			coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
		}
		
		String mobileNumber = txVaNumber.getValue();
		String issuer = coUser.getOrganizationCode();
		String loginId = mobileNumber.isEmpty() ? null : "";
		try {
			OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber, issuer);
			if(orgMember!=null){
				loginId = orgMember.getMember().getLoginId();
			}
			
			List<AccountChange> acList = accountChangeService.getAccountChanges(coUser, effDateFrom, effDateTo, offset, limit, loginId);
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing the listener before adding it keeps repeated searches from stacking several
			// paging handlers on the same component.
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging", onPagingEventListener);
			paging.setParent(divSearchResult);
			
			modelList = new ListModelList();
			// The export buttons appear only when the first page has at least one row.
			if (acList != null && acList.size() > 0) {
				modelList.addAll(acList);
				export(true);
			} else {
				export(false);
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A single listener instance is kept so that removeEventListener in search() matches the one
	 * that was added earlier.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Converts the zero-based page index into a row offset; for example, page index 2
				// with limit 10 gives offset 20, and the rows are then numbered from 21.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}

	}
	
	@SuppressWarnings({ "unchecked" })
	void refreshModel(int offset) throws BusinessException {
		try {
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			if(isUserSuperAdmin){
				coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
			}
			
			String mobileNumber = txVaNumber.getValue();
			String issuer = coUser.getOrganizationCode();
			OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber, issuer);
			String loginId = mobileNumber.isEmpty() ? null : "";
			if(orgMember!=null){
				loginId = orgMember.getMember().getLoginId();
			}
			List<AccountChange> acList = accountChangeService.getAccountChanges(coUser, effDateFrom, effDateTo, offset, limit, loginId);
			
			indexSearch = offset + 1;
			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();
			if (acList != null && acList.size() > 0) {
				modelList.addAll(acList);
			}
			gridSearchResult.setModel(modelList);

		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Any failure while showing the message box is only logged, so callers never see an exception
	 * from reporting an error.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Repeats the organization and date checks of onClick$btnSearch, because the export buttons
	 * can be clicked after the fields were edited. It then queries with offset 0 and limit -1, the
	 * same arguments used for the count, so the file holds every counted row rather than only the
	 * page on screen.
	 */
	private void getReport(String format) {
		try {
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			if(isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue()==null){
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));			
			}
			else if (effDateFrom!=null && effDateTo!=null) {
				if (effDateTo.before(effDateFrom)){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
				}else{				
					if(isUserSuperAdmin){
						coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
					}
					Map<String, Object> searchCriteria = new HashMap<String, Object>();
					AccountChangeReportUtils reportUtils = new AccountChangeReportUtils();
					String mobileNumber = txVaNumber.getValue();
					String issuer = coUser.getOrganizationCode();
					String loginId = null;					
					
					try {
						mobileNumber = txVaNumber.getValue();
						issuer = coUser.getOrganizationCode();
						
						OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber, issuer);
						loginId = mobileNumber.isEmpty() ? null : "";
						if(orgMember!=null){
							loginId = orgMember.getMember().getLoginId();
						}
						
						List<AccountChange> acList = accountChangeService.getAccountChanges(coUser, effDateFrom, effDateTo, 0, -1, loginId);
						
						// The date range in the report header is formatted from the raw datebox
						// values, not the normalized start and end times, and vaNumber is passed
						// as typed, even when empty.
						searchCriteria.put("dateRange", FormatterUtil.dateFormat(dbFrom.getValue())+" - "+FormatterUtil.dateFormat(dbTo.getValue()));
						searchCriteria.put("vaNumber", mobileNumber);

						reportUtils.downloadReportChangeNumber(acList, searchCriteria, format);
					} catch (BusinessException e) {
						e.printStackTrace();
					}
				}
			} 
			else {
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}	
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}
	
	private void log(String status, String message) {
		logger.info(status + "[" + new Timestamp(new Date().getTime()) + "] [by: " + currentUser + "] " + message);
	}
}
