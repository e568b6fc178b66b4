/*
 * Drives a balance-summary report screen. The user picks a date range, and a system administrator
 * also picks an organization. The code checks the range, counts the matching balance records once,
 * and then shows them one page at a time in a grid. doAfterCompose sets up the screen for the
 * user's type and reads the page size and the longest allowed range from system parameters.
 * onClick$btnSearch validates and counts, search() prepares the paging bar and an empty model, and
 * refreshModel() loads each page. The fields offset, limit, count, coUser and indexSearch carry
 * state between these steps and the row renderer.
 */
package draritor.va.co.business.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.BalanceRecordSummary;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.service.BalanceRecordSummaryService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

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
import org.zkoss.zul.event.PagingEvent;

public class COBalanceRecordSummaryComposer extends CommonReportComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COBalanceRecordSummaryComposer.class);


	private Datebox dbFrom;
	private Datebox dbTo;
	private Listbox lbSelectCO;
	private Label lblAcctNo;
	private Label lbCoName;
	private Label lbBalance;
	private Label lblExportTo;
	private Button btnPdf;
	private Button btnCsv;
	private Button btnExcel;
	private Panel panelAccountInformation;
	private Row rowSelectCO;

	public static final String REFUND = "Refund";

	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private BalanceRecordSummaryService balanceRecordSummaryService;
	private Paging paging;
	/**
	 * Running row number shown in the first grid column. refreshModel sets it to offset + 1 and
	 * the renderer increments it once per rendered row, so with limit 20 the second page starts at
	 * 21.
	 */
	private int indexSearch;
	/**
	 * offset is the index of the first record on the current page, which is the page index times
	 * limit. limit is the page size read from MAX_ROW_PER_PAGE.
	 */
	private int offset, limit;
	/**
	 * Total number of matching records. It is taken only when Search is pressed, then reused as
	 * the paging bar's total size on every page change.
	 */
	private int count;
	private boolean isUserSuperAdmin;
	/**
	 * Organization whose records are queried. For CO_ADM it is fixed to the user's own
	 * organization; for SYS_ADM it is re-read from the list selection before each query. It stays
	 * null for any other user type.
	 */
	private Organization coUser;
	/**
	 * Longest allowed search range in days, read from NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT.
	 */
	private int numOfDaysAccountHistoryLimit;
	private String currentUser;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		loadServices();
		User user = ContextHelper.getUser();
		this.currentUser = user.getLoginId();

		// The user type is trimmed and compared case-insensitively. A CO administrator sees their
		// own organization's panel with the selector hidden, while a system administrator gets the
		// organization selector instead. Any other type matches neither branch.
		if (user.getType().trim().equalsIgnoreCase("CO_ADM")) {
			this.coUser = user.getOrganization();
			panelAccountInformation.setVisible(true);
			isUserSuperAdmin = false;
			rowSelectCO.setVisible(false);

			BigDecimal balanceSum = BigDecimal.ZERO;

			lbCoName.setValue(coUser.getName());
			lblAcctNo.setValue(coUser.getAccountNumber());
			lbBalance.setValue(FormatterUtil.bigDecimalFormat(balanceSum));
		} else if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			panelAccountInformation.setVisible(false);
			isUserSuperAdmin = true;
			rowSelectCO.setVisible(true);
			// A first entry with a null value is selected by default, so onClick$btnSearch can
			// tell that no organization has been picked yet.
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

		// Both parameters go through Integer.parseInt, so a non-numeric value makes doAfterCompose
		// fail with an exception.
		limit = Integer.parseInt(
				systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

		numOfDaysAccountHistoryLimit = Integer.parseInt(
				systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT")
						.getSystemParameterValue());

		bindComponents();
	}

	private void loadServices() {
		this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		this.balanceRecordSummaryService = (BalanceRecordSummaryService) SpringUtil.getBean("balanceRecordSummaryService");
	}

	private void bindComponents() {
		// Both dates default to today, and the first constraint on dbTo is built from that default
		// from date.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());

		// Keeps dbTo's 'after' constraint in step with the chosen from date. When the from date is
		// cleared, the constraint is removed and dbTo accepts any value.
		dbFrom.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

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

		dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}

	public void onClick$btnSearch() throws BusinessException {
		try {

			// The from date is cut to the start of its day and the to date is moved to one
			// millisecond before the next midnight. A range that starts and ends on the same day
			// therefore covers that whole day.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			// For a system administrator, the search is refused while the null 'please select'
			// entry is still chosen.
			if (isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
				return;
			}

			// If either date is null, the 'date period' message is shown. Otherwise the range must
			// not end before it starts, and must not reach past the from date advanced by
			// numOfDaysAccountHistoryLimit days.
			if (effDateFrom != null && effDateTo != null) {
				if (effDateTo.before(effDateFrom)) {
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
					return;
				} else if (effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit",
							new String[] { String.valueOf(numOfDaysAccountHistoryLimit) }));
					return;
				}
			} else {
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
				return;
			}

			// A new search always restarts at the first page and at row number 1.
			offset = 0;
			indexSearch = 1;

			if (isUserSuperAdmin) {
				coUser = (Organization) lbSelectCO.getSelectedItem().getValue();
			}

			// The total is counted once here; search() and later page changes reuse it rather than
			// counting again.
			count = (int) balanceRecordSummaryService.countBalanceRecordSummaries(coUser, effDateFrom, effDateTo);
			search();
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (BalanceRecordSummary) data);
			}

			// Adds one label per column: the row number, the creation date, then six balances. A
			// missing agent balance is shown as '-' instead of a formatted amount. Any exception
			// is logged, and the row keeps whatever labels were added before it.
			private void renderDataRow(Row row, BalanceRecordSummary balanceRecordSummary) {
				try {
					new Label((indexSearch++) + "").setParent(row);
					new Label(FormatterUtil.dateFormat(balanceRecordSummary.getCreatedDate())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(balanceRecordSummary.getCoBalanceInBank())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(balanceRecordSummary.getPoolBalance())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(balanceRecordSummary.getMemberTotalBalance())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(balanceRecordSummary.getEventPoolBalance())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(balanceRecordSummary.getCashbackPoolBalance())).setParent(row);

                    String agentBalance = balanceRecordSummary.getAgentBalance()==null? "-":
                            FormatterUtil.bigDecimalFormat(balanceRecordSummary.getAgentBalance());
                    new Label(agentBalance).setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	protected void search() {
		try {

			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			if (isUserSuperAdmin) {
				coUser = (Organization) lbSelectCO.getSelectedItem().getValue();
			}

			List<BalanceRecordSummary> balanceRecords = this.balanceRecordSummaryService
					.getBalanceRecordSummaries(coUser, effDateFrom, effDateTo, offset, limit);

			logger.info("result : " + balanceRecords.size());

			// The paging bar is reset to page 0 to match the offset 0 set by onClick$btnSearch.
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// The listener is a single field instance, so removing it before adding it keeps
			// repeated searches from registering it more than once.
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging", onPagingEventListener);
			paging.setParent(divSearchResult);

			// An empty model is set first and the grid is shown; refreshModel then fills the first
			// page.
			modelList = new ListModelList();
			gridSearchResult.setModel(modelList);

			divSearchResult.setVisible(true);
			
			refreshModel(offset);
		} catch (BusinessException e) {
			logger.error(e.getMessage());
			showError(e.getMessage());
		}
	}

	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	/**
	 * Turns a page change into an offset and reloads. For example, page index 2 with limit 20
	 * gives offset 40.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Fetches one page of records starting at offset, using the current dates and organization. It
	 * then resets the row number and replaces the grid's model. Errors are only logged, so the
	 * user sees no message when a page fails to load.
	 */
	void refreshModel(int offset) {
		try {

			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			if (isUserSuperAdmin) {
				coUser = (Organization) lbSelectCO.getSelectedItem().getValue();
			}

			List<BalanceRecordSummary> brslist = this.balanceRecordSummaryService
					.getBalanceRecordSummaries(coUser, effDateFrom, effDateTo, offset, limit);

			indexSearch = offset + 1;

			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();

			if (brslist != null && brslist.size() > 0) {
				modelList.addAll(brslist);
			}

			gridSearchResult.setModel(modelList);
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Shows the message in an error dialog; if showing it fails, the failure is logged and not
	 * rethrown.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private void log(String status, String message) {
		logger.info(status + "[" + new Timestamp(new Date().getTime()) + "] [by: " + currentUser + "] " + message);
	}

}
