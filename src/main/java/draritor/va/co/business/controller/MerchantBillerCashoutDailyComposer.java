/*
 * Lets a user pick an account type (merchant or biller) and, optionally, one account of that type.
 * The user then searches daily cashout transactions over a date range, page by page, ticks rows
 * into a selection, and hands that selection to a cashout form. doAfterCompose wires the services,
 * fills the type list and installs a listener that rebuilds the account list on each type change.
 * onClick$btnSearch stores the filter in fields, counts all matches, and lets search() show the
 * first page. Paging events and the select-all box reload a page through refreshModel with the
 * same stored filter. The selection lives in transactionHeaderList, shared by the renderer, the
 * checkbox handlers and onClick$btnCashout.
 */
package draritor.va.co.business.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.Unit;
import draritor.va.core.entity.User;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.UnitService;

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
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class MerchantBillerCashoutDailyComposer extends CommonSearchComposer {

	private static final Logger logger = Logger.getLogger(MerchantBillerCashoutDailyComposer.class);

	private int indexSearch;
	/**
	 * Zero-based row offset of the page on screen, equal to the active page times limit; each new
	 * search resets it to 0.
	 */
	private int offset;
	/**
	 * Rows per page, read from the MAX_ROW_PER_PAGE system parameter; it is both the pager's page
	 * size and the query limit.
	 */
	private int limit;
	/**
	 * Total matches for the stored filter, taken once per search from an unpaged query and reused
	 * for every page change.
	 */
	private int count;

	/**
	 * The filter is captured at search time so later page fetches use the same criteria even if
	 * the inputs are edited meanwhile.
	 */
	private Date dateForm;
	private Date dateTo;
	/**
	 * True while select-all is on; the row renderer reads it to decide whether each rendered row
	 * joins the selection.
	 */
	private boolean checkAllList;
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();
	private String accTypeName;
	/**
	 * Account type code mapped from the chosen user type through accountTypeMap; null means no
	 * type was chosen.
	 */
	private String accountType;
	/**
	 * Account number of the chosen unit, or null to search every account of the type.
	 */
	private String dstAccountNumber;

	private Map<String, String> accountTypeMap;

	private Window winCashoutDaily;

	private Listbox lbCo;
	private Listbox lbAccountName;
	private Datebox dbEffDateFrom;
	private Datebox dbEffDateTo;
	private Textbox txtReferenceId;
	private Checkbox selectedAllCheckBox;
	private Button btnCashout;
	private Paging paging;
	private Row rowAccount;

	private User user;

	/**
	 * Selected transactions, kept across page changes; membership is tested with contains, so
	 * TransactionHeader equality decides whether a freshly loaded row counts as selected.
	 */
	private List<TransactionHeader> transactionHeaderList;

	private TransactionHeaderService transactionHeaderService;
	private UnitService unitService;
	private SystemParameterService systemParameterService;

	private static final String BILLER = "BILLER";
	private static final String MERCHANT = "MERCHANT";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");
		unitService = (UnitService) SpringUtil.getBean("unitService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");

		user = ContextHelper.getUser();

		transactionHeaderList = new ArrayList<>();

		// Start with nothing selected so the select-all box and its flag agree.
		selectedAllCheckBox.setChecked(false);
		checkAllList = false;

		List<String> userTypes = new ArrayList<>();

		userTypes.add(MERCHANT);
		userTypes.add(BILLER);

		// The placeholder carries a null value, which both the type listener and onClick$btnSearch
		// read as no choice.
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbCo);
		pleaseSelectStatus.setSelected(true);

		for (String userType : userTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(userType);
			listitem.setLabel(userType);
			listitem.setParent(lbCo);
		}
		accTypeName = "";

		// Each type change rebuilds the account list from units of that type and shows the account
		// row; choosing the placeholder hides the row instead.
		lbCo.addEventListener(Events.ON_SELECT, new EventListener() {
			private List<Unit> listAccount;
			private Listitem pleaseSelectAccount;
			private Listitem listitem;

			public void onEvent(Event event) throws Exception {

				String userType = (String) lbCo.getSelectedItem().getValue();

				if (userType != null) {
					rowAccount.setVisible(true);

					accTypeName = userType;

					Long unitId = 0L;

					listAccount = null;
					pleaseSelectAccount = null;
					listitem = null;
					// Old items are removed first, so accounts of the previous type disappear and
					// any earlier account choice is dropped.
					lbAccountName.getItems().clear();
					if (accTypeName.equals(BILLER)) {
						listAccount = unitService.findAllByUnitType(BILLER);

					} else if (accTypeName.equals(MERCHANT)) {
						boolean isBiller = false;
						listAccount = unitService.findAllByUnitType(MERCHANT);

					}

					// A null-valued placeholder lets a search run over every account of the type.
					pleaseSelectAccount = new Listitem();
					pleaseSelectAccount.setValue(null);
					pleaseSelectAccount.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
					pleaseSelectAccount.setParent(lbAccountName);
					pleaseSelectAccount.setSelected(true);

					if (listAccount != null) {
					}
					// Each item holds the Unit itself; onClick$btnSearch reads its account number
					// from the selected item.
					for (Unit unit : listAccount) {
						listitem = new Listitem();
						listitem.setValue(unit);
						listitem.setLabel(unit.getName());
						listitem.setParent(lbAccountName);
					}

				} else {
					rowAccount.setVisible(false);
				}
			}
		});
		// Maps a user type to the account type code sent to the query, e.g. BILLER to BILL.
		accountTypeMap = new HashMap<>();
		accountTypeMap.put(MERCHANT, "MRCPAY");
		accountTypeMap.put(BILLER, "BILL");

		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Integer.parseInt throws if the parameter is not a whole number, which stops composing
		// before bindComponents runs.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

		bindComponents();
	}

	/**
	 * Defaults both dates to today and keeps the end date constrained to after the start date,
	 * both at startup and whenever the start date changes.
	 */
	private void bindComponents() {
		dbEffDateFrom.setValue(new Date());
		dbEffDateTo.setValue(new Date());

		dbEffDateFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

			public void onEvent(final Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CHANGE)) {
					if (dbEffDateFrom.getValue() != null) {
						// The constraint is rebuilt from the new start date; clearing the start
						// date removes it.
						dbEffDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
					} else {
						dbEffDateTo.setConstraint("");
					}
				}

			}
		});

		dbEffDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
	}

	/**
	 * Renders one TransactionHeader per row: a selection checkbox, then id, destination account
	 * number and name, timestamp, a fixed count, entered amount and fee.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int index) throws Exception {
				renderDataRow(row, (TransactionHeader) data);

			}

			private void renderDataRow(Row row, TransactionHeader trx) {
				try {
					Div checkDiv = new Div();
					Checkbox cashoutCheckBox = new Checkbox("");
					cashoutCheckBox.setParent(checkDiv);
					cashoutCheckBox.setChecked(false);
					// Rendering re-applies the select-all state. With it on, each rendered row is
					// added to the selection; with it off, each rendered row shows whether it is in
					// the selection. The model holds one page, so select-all reaches only the
					// current page's rows.
					if (checkAllList) {
						cashoutCheckBox.setChecked(true);
						if (!transactionHeaderList.contains(trx)) {
							transactionHeaderList.add(trx);
						}
					} else {
						cashoutCheckBox.setChecked(transactionHeaderList.contains(trx));
					}
					// Ticking or unticking one row turns select-all off, toggles that row's
					// membership and updates the cashout button.
					cashoutCheckBox.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

						private static final long serialVersionUID = 8686595874058670153L;

						public void onEvent(final Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CHECK)) {
								selectedAllCheckBox.setChecked(false);
								checkAllList = false;
								if (transactionHeaderList.contains(trx)) {
									transactionHeaderList.remove(trx);
								} else {
									transactionHeaderList.add(trx);
								}
								setDisableButtonCashout();
							}

						}

					});
					checkDiv.setParent(row);
					new Label(trx.getTransactionHeaderId().toString()).setParent(row);
					new Label(trx.getDstAccountNumber()).setParent(row);
					new Label(trx.getDstAccountName()).setParent(row);
					// Any exception while formatting shows a dash so the remaining cells still
					// render.
					try {
						new Label(FormatterUtil.dateFormat(trx.getTransactionTimeStamp())).setParent(row);
					} catch (Exception e) {
						new Label("-").setParent(row);
					}
					// Each row is a single transaction, so the count column is always 1.
					new Label("1").setParent(row);
					// Amounts fall back to 0.00 when formatting throws.
					try {
						new Label(FormatterUtil.bigDecimalFormat(trx.getEnteredAmount())).setParent(row);
					} catch (Exception e) {
						new Label("0.00").setParent(row);
					}

					try {
						new Label(FormatterUtil.bigDecimalFormat(trx.getFeeAmount())).setParent(row);
					} catch (Exception e) {
						new Label("0.00").setParent(row);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Stores the filter in fields, requires an account type, counts every match with an unpaged
	 * query, then shows the first page through search().
	 */
	public void onClick$btnSearch() {
		try {
			offset = 0;
			indexSearch = offset + 1;
			dateForm = dbEffDateFrom.getValue();
			dateTo = dbEffDateTo.getValue();
			// Example: choosing BILLER gives accountType BILL; the placeholder gives null, which
			// leads to the error message below.
			accountType = lbCo.getSelectedItem().getValue() == null ? null : accountTypeMap.get(lbCo.getSelectedItem().getValue().toString());
			dstAccountNumber = null;

			// The account list is read only once a type is chosen, since the account row is hidden
			// otherwise.
			if (accountType != null) {
				Unit unit = lbAccountName.getSelectedItem().getValue() == null ? null : (Unit) lbAccountName.getSelectedItem().getValue();
				if (unit != null) {
					dstAccountNumber = unit.getAccountNumber();
				}
			}

			if (accountType == null) {
				Messagebox.show(CommonFns.getLabel("va.cashout.label.select.account.type"), CommonFns.getLabel("va.common.error"), Messagebox.OK,
						Messagebox.EXCLAMATION);
			} else {
				// a limit of -1 fetches every row, used only to get the total count for paging
				count = transactionHeaderService.getAllMerchantBillerCashoutDaily(user.getOrganization().getOrganizationId(), accountType,
						dstAccountNumber, dateForm, dateTo, 0, -1).size();
				search();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());

		}
	}

	/**
	 * Loads the page at offset with the stored filter, configures the pager from count and limit,
	 * and replaces the grid model with that page.
	 */
	@SuppressWarnings("unchecked")
	public void search() {
		List<TransactionHeader> transactionHeaderList = transactionHeaderService.getAllMerchantBillerCashoutDaily(
				user.getOrganization().getOrganizationId(), accountType, dstAccountNumber, dateForm, dateTo, offset, limit);

		paging.setTotalSize(count);
		paging.setPageSize(limit);
		// The pager returns to the first page, matching the offset of 0 set by onClick$btnSearch.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing the listener before adding it keeps repeated searches from registering the same
		// instance twice.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);
		modelList = new ListModelList();
		if (transactionHeaderList != null && transactionHeaderList.size() > 0) {
			modelList.addAll(transactionHeaderList);
		}
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
		btnCashout.setVisible(true);
	}

	/**
	 * Turns the chosen page into a row offset and reloads it; e.g. zero-based page 2 with limit 10
	 * gives offset 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(final Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;

				int pageNo = pe.getActivePage();

				offset = pageNo * limit;

				refreshModel(offset);
			}
		}
	}

	/**
	 * Reloads one page with the stored filter and count but leaves the pager's active page alone;
	 * page changes and select-all toggles use it to redraw rows.
	 */
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {

		try {

			List<TransactionHeader> transactionHeaderList = transactionHeaderService.getAllMerchantBillerCashoutDaily(
					user.getOrganization().getOrganizationId(), accountType, dstAccountNumber, dateForm, dateTo, offset, limit);

			indexSearch = offset + 1;
			modelList.clear();

			paging.setTotalSize(count);
			modelList = new ListModelList();
			if (transactionHeaderList != null && transactionHeaderList.size() > 0) {
				modelList.addAll(transactionHeaderList);
			}
			gridSearchResult.setModel(modelList);
		} catch (WrongValueException e) {
			logger.error(e.getMessage());

		}

	}

	/**
	 * Cashout is enabled exactly when the selection is non-empty.
	 */
	public void setDisableButtonCashout() {

		if (transactionHeaderList.isEmpty()) {
			btnCashout.setDisabled(true);
		} else {
			btnCashout.setDisabled(false);
		}
	}

	/**
	 * Turning select-all on enables cashout, and the redraw adds the page's rows to the selection.
	 * Turning it off clears the whole selection, including rows ticked on other pages.
	 */
	public void onClick$selectedAllCheckBox() throws InterruptedException {

		if (checkAllList) {
			checkAllList = false;
			btnCashout.setDisabled(true);
			transactionHeaderList.clear();
		} else {
			checkAllList = true;
			btnCashout.setDisabled(false);
		}
		// The redraw applies the change, since the renderer reads checkAllList.
		refreshModel(offset);
	}

	/**
	 * Logs the selected ids and asks for confirmation before leaving the page.
	 */
	public void onClick$btnCashout() throws InterruptedException {

		if (!transactionHeaderList.isEmpty()) {
			for (TransactionHeader trx : transactionHeaderList) {
				logger.info("trx ID : " + trx.getTransactionHeaderId());
			}

			Messagebox.show("Are you sure you want to cashout this list ?", CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL,
					Messagebox.QUESTION, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {

					// Only OK navigates, passing the selection under the transactionHeaderList key
					// that the form composer reads; cancel keeps the selection as it is.
					if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {
						Map<String, Object> maps = new HashMap<>();
						maps.put("transactionHeaderList", transactionHeaderList);
						navigateTo("~./va/co/business/merchantBillerCashoutDailyForm.zul", maps, winCashoutDaily);
					}
				}
			});
		} else {
			Messagebox.show("No Item Selected", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}

	}

}
