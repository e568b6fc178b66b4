/*
 * Drives a transaction report for one organization bank account, passed in as the
 * 'organizationbank' creation argument. The user picks a date range, the matching transactions are
 * counted and shown page by page in a grid, and the report can be printed through the inherited
 * report logic. doAfterCompose looks up services from Spring, takes the account and its
 * organization from the argument, and reads the page size. onClick$btnSearch counts and calls
 * search(), which fills the first page; the paging listener calls refreshModel() for later pages.
 * offset, limit, count and indexSearch carry state between these steps and the row renderer.
 */
package draritor.va.co.business.controller;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

@Deprecated
public class COBankAccountSummaryComposer extends CommonReportComposer {
	private static final long serialVersionUID = -5796729798151490093L;
	private static final Logger logger = Logger.getLogger(COBankAccountSummaryComposer.class);

	private Datebox dbFrom;
	private Datebox dbTo;
	private TransactionLineService transactionLineService;
	private TransactionTypeService transactionTypeService;
	private TransactionHeaderService transactionHeaderService;
	private LookupService lookupService;
	private FeeRuleService feeChargesService;
	private Paging paging;
	/**
	 * Running row number. It is reset to offset + 1 before each page and incremented by the
	 * renderer for every row.
	 */
	private int indexSearch;
	private int offset, limit;
	/**
	 * Total matching transactions, counted on Search and reused as the paging bar's total size.
	 */
	private int count;
	private Window winBankAccountSummary;

	private OrganizationBank organizationBank;

	private SystemParameterService systemParameterService;
	private Organization orgLogin;
	private OrganizationBankService organizationBankService;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		feeChargesService = (FeeRuleService) SpringUtil.getBean("feeChargesService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");

		// The argument must hold an OrganizationBank; its organization is the one whose
		// transactions are queried.
		organizationBank = (OrganizationBank) arg.get("organizationbank");
		orgLogin = organizationBank.getOrganization();

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		// The page size comes from MAX_ROW_PER_PAGE and must parse as an integer.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());

		bindComponents();
	}

	public void onClick$btnSearch() {
		try {
			offset = 0;
			// A new search restarts at the first record, numbered 1.
			indexSearch = offset + 1;

			// Dates are widened to whole days: the from date starts at the beginning of its day
			// and the to date ends one millisecond before midnight. Both are then formatted as
			// timestamp strings, the form findTransactionBank takes.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);

			// The count is the size of the list returned for offset 0 and limit -1, unlike the
			// paged calls in search() and refreshModel().
			count = transactionLineService
					.findTransactionBank(orgLogin.getOrganizationId(), organizationBank.getOrganizationBankId(), null,
							from, to, 0, -1)
					.size();

			search();
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Delegates to the inherited showReport. getReportName and getWindow below return the compiled
	 * JasperReports file path and this screen's window.
	 */
	public void onClick$btnPrint() {
		logger.info("view report");
		showReport();
	}

	public void onClick$btnBack() {
		// Returns to the pool bank page, passing no arguments and this window.
		navigateTo("~./va/co/business/coPoolBank.zul", null, winBankAccountSummary);
	}

	public String getReportName() {
		return "/report/COBankAccountSummary.jasper";
	}

	public Window getWindow() {
		return winBankAccountSummary;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (TransactionBean) data);
			}

			// One label per column: row number, timestamp, source account, amount, direction,
			// status and balance after. A drcr value of 1 shows CREDIT and any other value shows
			// DEBIT. Status APP shows Approve, PND shows Pending, and any other status leaves
			// fixStatus null. Exceptions are logged and render returns normally.
			private void renderDataRow(Row row, TransactionBean transactionLine) {
				try {
					new Label((indexSearch++) + "").setParent(row);
					new Label(FormatterUtil.dateFormat(transactionLine.getTransactionTimeStamp())).setParent(row);
					new Label(transactionLine.getSrcAccountNumber()).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(transactionLine.getAccountedAmount())).setParent(row);
					new Label(((transactionLine.getDrcr().intValue() == 1) ? "CREDIT"
							: "DEBIT")).setParent(row);
					String fixStatus = null;
					if (transactionLine.getStatus().equals("APP")) {
						fixStatus = "Approve";
					} else if (transactionLine.getStatus().equals("PND")) {
						fixStatus = "Pending";
					}
					new Label(fixStatus).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(transactionLine.getBalanceAfter())).setParent(row);

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Fills the first page itself and resets the paging bar to page 0, with count as the total.
	 * The paging listener is removed before being added, so repeated searches register it only
	 * once.
	 */
	protected void search() {
		try {

			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);

			List<TransactionBean> tlList = transactionLineService.findTransactionBank(orgLogin.getOrganizationId(),
					organizationBank.getOrganizationBankId(), null, from, to, offset, limit);

			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.removeEventListener("onPaging", onPagingEventListener);
			paging.addEventListener("onPaging", onPagingEventListener);
			paging.setParent(divSearchResult);

			modelList = new ListModelList();
			if (tlList != null && tlList.size() > 0) {
				modelList.addAll(tlList);
			}

			gridSearchResult.setModel(modelList);

			divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	/**
	 * Converts the chosen page into an offset, page index times limit, and reloads that page. For
	 * example, index 2 with limit 20 gives offset 40.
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
	 * Reloads one page for the current dates and sets the first row number to offset + 1. It then
	 * replaces the grid model with a fresh list. Errors are only logged.
	 */
	void refreshModel(int offset) {
		try {

			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);

			List<TransactionBean> tlList = transactionLineService.findTransactionBank(orgLogin.getOrganizationId(),
					organizationBank.getOrganizationBankId(), null, from, to, offset, limit);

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
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Both dates default to today. dbTo gets an 'after' constraint built from the from date, which
	 * is rebuilt whenever dbFrom changes and cleared when dbFrom is emptied.
	 */
	private void bindComponents() {
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());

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

}
