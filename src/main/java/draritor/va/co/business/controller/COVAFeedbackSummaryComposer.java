/*
 * Runs a feedback summary screen in ZK: once composed it fetches services from Spring and sets up
 * the form for the logged-in user's type. An organization admin sees its own account details,
 * while a system admin picks an organization from a list. It also reads the page size and the
 * maximum date span from system parameters. A search checks the inputs, counts every matching
 * feedback, then loads one page into the grid. Paging events reload the grid at a new offset, and
 * the export buttons fetch all matches for a report. The fields offset, limit, count and
 * indexSearch carry paging state between search, the paging listener and the row renderer.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.FeedbackReportUtils;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Feedback;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.FeedbackService;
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
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class COVAFeedbackSummaryComposer extends CommonReportComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(COVAFeedbackSummaryComposer.class);
	private Datebox dbFrom, dbTo;
	private Listbox lbSelectCO;
	private Label lblAcctNo, lbCoName, lblExportTo;
	private Button btnPdf, btnCsv, btnExcel;
	
	private Panel panelAccountInformation;
	private Row rowSelectCO;
	private Textbox txVaNumber;
	
	public static final String REFUND = "Refund";
	public static final String DETAIL = "Detail";

	private FeedbackService feedbackService;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationMemberService organizationMemberService;

	private Paging paging;
	/**
	 * indexSearch is the next row number the renderer prints, offset is the first row of the shown
	 * page, limit is the page size from MAX_ROW_PER_PAGE, and count is the total match count from
	 * the last button search.
	 */
	private int indexSearch, offset, limit, count;
	private Window winCoVaFeedbackSummary;
	/**
	 * True only for SYS_ADM users, whose coUser is taken again from the organization list before
	 * each query.
	 */
	private boolean isUserSuperAdmin;
	/**
	 * Organization whose feedback is queried; for CO_ADM it is fixed when the screen is composed.
	 */
	private Organization coUser;
	/**
	 * Largest allowed span in days between the from and to dates, read from
	 * NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT.
	 */
	private int numOfDaysAccountHistoryLimit;
	private String currentUser;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		loadServices();
		User user = ContextHelper.getUser();
		currentUser = user.getLoginId();
		
		// The type is trimmed and compared case-insensitively; any other type enters neither
		// branch, leaving coUser null and isUserSuperAdmin false.
		if (user.getType().trim().equalsIgnoreCase("CO_ADM")) {
			panelAccountInformation.setVisible(true);
			isUserSuperAdmin = false;
			rowSelectCO.setVisible(false);
			coUser = user.getOrganization();
			lbCoName.setValue(coUser.getName());
			lblAcctNo.setValue(coUser.getAccountNumber());
		}else if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			panelAccountInformation.setVisible(false);
			isUserSuperAdmin = true;
			rowSelectCO.setVisible(true);
			// Placeholder entry with a null value, selected by default; searches and exports test
			// for this null value to demand that an organization is chosen.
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
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Integer.parseInt throws NumberFormatException if either parameter is not a whole number,
		// and that escapes doAfterCompose.
		limit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT")
				.getSystemParameterValue());
		bindComponents();
	}

	private void loadServices() {
		feedbackService = (FeedbackService) SpringUtil
				.getBean("feedbackService");
		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");
		
		organizationService = (OrganizationService) SpringUtil
				.getBean("organizationService");
		organizationMemberService = (OrganizationMemberService) SpringUtil
				.getBean("organizationMemberService");
	}

	@SuppressWarnings("serial")
	private void bindComponents() {
		// Both dates start at today, so the first search covers a single day.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		dbFrom.addEventListener(Events.ON_CHANGE,
				new SerializableEventListener() {
					private static final long serialVersionUID = -5818255426587958999L;

					// Each change to the from date rewrites the to box's "after" constraint;
					// clearing the from date removes the constraint.
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							if (dbFrom.getValue() != null) {
								dbTo.setConstraint("after "
										+ FormatterUtil
												.dateboxConstraintFormat(dbFrom
														.getValue()));
							} else {
								dbTo.setConstraint("");
							}

						}
					}
				});
		dbTo.setConstraint("after "
				+ FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));

	}

	public void onClick$btnBack() {
		navigateTo("~./va/co/business/coVaFeedbackSummary.zul", null,
				winCoVaFeedbackSummary);
	}

	public void onClick$btnSearch() throws BusinessException {
		try {
			// The from date is cut to the start of its day and the to date moved to one
			// millisecond before the next midnight, so both days count in full.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom
					.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo
					.getValue());
			if (isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns
						.getLabel("va.co.business.message.alert.select.co"));
			} else if (effDateFrom == null || effDateTo == null) {
				showError(CommonFns
						.getLabel("va.member.accounthistory.message.dateperiod"));
			} else if (effDateTo.before(effDateFrom)) {
				showError(CommonFns
						.getLabel("va.member.accounthistory.message.date.to.less"));
			} else if (effDateTo.after(FormatterUtil.addDate(effDateFrom,
					numOfDaysAccountHistoryLimit))) {
				showError(CommonFns
						.getLabel(
								"va.member.accounthistory.message.date.history.limit",
								new String[] { String
										.valueOf(numOfDaysAccountHistoryLimit) }));
			} else {
				// A new search starts at the first page with numbering from 1, and export stays
				// hidden until search finds rows.
				offset = 0;
				indexSearch = 1;
				export(false);
				if(isUserSuperAdmin){
					coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
				}
				String mobileNumber = txVaNumber.getValue();
				String issuer = coUser.getOrganizationCode();
				
				// The VA number box is matched as a mobile number within the organization's code.
				// A number that matches no member gives feedbackBy -1, which no feedback has.
				OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber, issuer);
				// An empty box gives null, so feedback from every member of the organization is
				// counted.
				Long feedbackBy = mobileNumber.isEmpty() ? null : -1L;
				if(orgMember!=null){
					feedbackBy = orgMember.getMember().getMemberId();
				}
				// Offset 0 with limit -1 fetches every match only to take its size, which becomes
				// the pager's total.
				count = feedbackService
						.getFeedbacks(coUser, effDateFrom,
								effDateTo, offset, -1, feedbackBy).size();
				search();
			}
		} catch (WrongValueException e) {
			// A datebox whose typed value breaks its constraint throws WrongValueException from
			// getValue, which is shown to the user here.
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

	/**
	 * Each export button passes its format name to getReport, which repeats the search checks
	 * first.
	 */
	public void onClick$btnPdf() {
		getReport("pdf");
	}

	public void onClick$btnCsv() {
		getReport("csv");
	}

	public void onClick$btnExcel() {
		getReport("excel");
	}

	@SuppressWarnings("serial")
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			// Called by the grid for each model item, so each item is expected to be a Feedback.
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Feedback) data);
			}

			private void renderDataRow(Row row, Feedback feedback) {
				try {
					// Post-increment numbers rows in render order; refreshModel sets indexSearch
					// to offset + 1, so with limit 10 the third page starts at 21.
					new Label(indexSearch++ + "").setParent(row);
					new Label(FormatterUtil.datetimeFormat(feedback.getCreatedDate())).setParent(row);
					// The author of the feedback is looked up from createdBy by membership id; any
					// exception here is logged and the row keeps only the labels already added.
					OrganizationMember organizationMember = organizationMemberService.getOrganizationMemberByMembershipId(feedback.getCreatedBy());
					new Label(organizationMember.getMember().getName()).setParent(row);
					new Label(organizationMember.getMember().getMobileNumber()).setParent(row);
					// Null rating, comment, email and reference fields are shown as "-".
					String rating = feedback.getRating()!=null?feedback.getRating().toString():"-";
					new Label(rating).setParent(row);
					String comment = feedback.getComment()!=null?feedback.getComment():"-";
					new Label(comment).setParent(row);
					String email = feedback.getEmail()!=null?feedback.getEmail():"-";
					new Label(email).setParent(row);
					String refNo = feedback.getRefNo()!=null?feedback.getRefNo():"-";
					new Label(refNo).setParent(row);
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
		Long feedbackBy = mobileNumber.isEmpty() ? null : -1L;
		try {
			OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber, issuer);
			if(orgMember!=null){
				feedbackBy = orgMember.getMember().getMemberId();
			}
			List<Feedback> fbList = feedbackService.getFeedbacks(coUser,
					effDateFrom, effDateTo, offset, limit, feedbackBy);

			paging.setTotalSize(count);
			paging.setPageSize(limit);

			// Shows page 0 to match the offset the page was loaded with.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing before adding keeps one registration across repeated searches, so one page
			// change triggers one reload.
			paging.removeEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
			paging.addEventListener(ZulEvents.ON_PAGING,
					onPagingEventListener);
			paging.setParent(divSearchResult);

			// A fresh model replaces the previous results instead of appending to them.
			modelList = new ListModelList();

			if (fbList != null && fbList.size() > 0) {
				modelList.addAll(fbList);
			
				export(true);
			} else {
				export(false);
			}

			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);

		} catch (BusinessException e) {
			// On a BusinessException the stack trace is printed and the grid keeps its earlier
			// contents.
			e.printStackTrace();
		}
	}

	/**
	 * A single shared instance, so that removeEventListener in search finds the same object it
	 * added.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The zero-based page index times the page size gives the first row; page 2 with
				// limit 10 gives offset 20.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	void refreshModel(int offset) throws BusinessException {
		try {
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom
					.getValue());
			Date effDateTo = FormatterUtil
					.setOneMilisecondBeforeMidnight(dbTo.getValue());
			if (isUserSuperAdmin) {
				coUser = (Organization) lbSelectCO.getSelectedItem().getValue();
			}
			String mobileNumber = txVaNumber.getValue();
			String issuer = coUser.getOrganizationCode();
			OrganizationMember orgMember = organizationMemberService
					.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber,
							issuer);
			Long feedbackBy = mobileNumber.isEmpty() ? null : -1L;
			if (orgMember != null) {
				feedbackBy = orgMember.getMember().getMemberId();
			}
			List<Feedback> fbList = feedbackService.getFeedbacks(
							coUser, effDateFrom, effDateTo, offset, limit, feedbackBy);

			// Numbering continues from the page's first row instead of restarting at 1.
			indexSearch = offset + 1;

			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();

			if (fbList != null && fbList.size() > 0) {
				modelList.addAll(fbList);
			}

			gridSearchResult.setModel(modelList);
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Any exception from showing the message box is logged rather than passed on.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"),
					Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} catch (Exception x) {
			logger.error(x);
		}
	}

	/**
	 * Validates like the search button, then fetches every match without paging (offset 0, limit
	 * -1). The list goes to FeedbackReportUtils together with a criteria map holding the date
	 * range text and the VA number.
	 */
	private void getReport(String format) {
		try {

			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom
					.getValue());
			Date effDateTo = FormatterUtil
					.setOneMilisecondBeforeMidnight(dbTo.getValue());
			if (isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns
						.getLabel("va.co.business.message.alert.select.co"));
			} else if (effDateFrom == null || effDateTo == null) {
				showError(CommonFns
						.getLabel("va.member.accounthistory.message.dateperiod"));
			} else if (effDateTo.before(effDateFrom)) {
				showError(CommonFns
						.getLabel("va.member.accounthistory.message.date.to.less"));
			} else if (effDateTo.after(FormatterUtil.addDate(effDateFrom,
					numOfDaysAccountHistoryLimit))) {
				showError(CommonFns
						.getLabel(
								"va.member.accounthistory.message.date.history.limit",
								new String[] { String
										.valueOf(numOfDaysAccountHistoryLimit) }));
			} else {
				Map<String, Object> searchCriteria = new HashMap<String, Object>();
				FeedbackReportUtils reportUtils = new FeedbackReportUtils();
				
				String mobileNumber = txVaNumber.getValue();
				String issuer = coUser.getOrganizationCode();
				
				Long feedbackBy = mobileNumber.isEmpty() ? null : -1L;
				try {
					mobileNumber = txVaNumber.getValue();
					issuer = coUser.getOrganizationCode();
					OrganizationMember orgMember = organizationMemberService.findOrganizationMemberByMobileNumberAndIssuer(mobileNumber,
							issuer);
					if(orgMember!=null){
						feedbackBy = orgMember.getMember().getMemberId();
					}
					List<Feedback> fbList = feedbackService.getFeedbacks(coUser,
							effDateFrom, effDateTo, 0, -1, feedbackBy);
					
					// The range text uses the raw datebox values, not the day-start and day-end
					// times used for the query.
					searchCriteria.put("dateRange",
					FormatterUtil.dateFormat(dbFrom.getValue()) + " - "
							+ FormatterUtil.dateFormat(dbTo.getValue()));
					searchCriteria.put("vaNumber", mobileNumber);
					reportUtils.downloadReportFeedback(fbList, searchCriteria, format);
				} catch (BusinessException e) {
					e.printStackTrace();
				}
				
			}
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Writes an info line with the status, the current timestamp, the login id captured at compose
	 * time and the message.
	 */
	private void log(String status, String message) {

		logger.info(status + "[" + new Timestamp(new Date().getTime()) + "]" + " [by: " + currentUser + "] " + message);
	}
}
