/*
 * Receives the selected transactions and groups them by destination account into summary beans,
 * each holding a count and the summed entered amount. The grid shows one row per account. The user
 * picks a bank and fills in the account number, account name and note. Once all four are given,
 * doCashout opens a modal confirmation window and passes it the summaries, the per-account
 * transaction lists and the entered details. Cancel returns to the search page.
 */
package draritor.va.co.business.controller;

import draritor.va.core.bean.MerchantBillerCashoutDailyBean;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.Unit;
import draritor.va.core.service.BankService;
import draritor.va.core.service.UnitService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class MerchantBillerCashoutDailyFormComposer extends CommonSearchComposer {

	private static final Logger logger = Logger.getLogger(MerchantBillerCashoutDailyComposer.class);

	private BankService bankService;
	private UnitService unitService;

	/**
	 * Supplied by the search page under the transactionHeaderList argument; search iterates it, so
	 * it must be present.
	 */
	private List<TransactionHeader> transactionHeaderList;
	private List<MerchantBillerCashoutDailyBean> cashoutDailyBeanList;
	private List<String> accuntNumberList;
	/**
	 * Maps each destination account number to its transactions; search fills it and doCashout
	 * passes it on.
	 */
	private Map<String, List<TransactionHeader>> trxListMap;
	private Window winCashoutDailyForm;
	private Listbox lbBankName;
	private Textbox txtAccountNumber;
	private Textbox txtAccountName;
	private Textbox txtNote;
	private ListModelList modelList;
	private Grid gridSearchResult;

	private Bank bank;
	private String accountNumber;
	private String accuntName;
	private String note;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		bankService = (BankService) SpringUtil.getBean("bankService");
		unitService = (UnitService) SpringUtil.getBean("unitService");

		transactionHeaderList = (List<TransactionHeader>) arg.get("transactionHeaderList");
		List<Bank> bankName = bankService.getAllBanks();

		// The null-valued placeholder is what onClick$btnCashout treats as no bank chosen.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbBankName);
		pleaseSelect.setSelected(true);

		for (Bank bank : bankName) {
			Listitem listitem = new Listitem();
			listitem.setValue(bank);
			listitem.setLabel(bank.getBankName());
			listitem.setParent(lbBankName);
		}
		search();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Collects distinct destination numbers in first-seen order, then builds one bean per number.
	 * Example: transactions to A of 100, 50 and 25 and one to B of 10 give A with count 3 and
	 * total 175, and B with count 1 and total 10.
	 */
	protected void search() {
		accuntNumberList = new ArrayList<>();
		trxListMap = new HashMap<>();
		cashoutDailyBeanList = new ArrayList<>();
		// contains drops repeated numbers while keeping first-seen order.
		for (TransactionHeader trx : transactionHeaderList) {
			if (!accuntNumberList.contains(trx.getDstAccountNumber()))
				accuntNumberList.add(trx.getDstAccountNumber());
		}

		// one summary bean per destination account
		for (String accNumber : accuntNumberList) {
			List<TransactionHeader> trxHeaderTempList = new ArrayList<>();
			trxHeaderTempList = transactionHeaderList.stream().filter(x -> x.getDstAccountNumber().equals(accNumber))
					.collect(Collectors.toList());
			MerchantBillerCashoutDailyBean cashoutDailyBean = new MerchantBillerCashoutDailyBean();
			BigDecimal amount = BigDecimal.ZERO;
			trxListMap.put(accNumber, trxHeaderTempList);
			// Number and name come from the group's first transaction; a group is never empty
			// because its number came from the list.
			cashoutDailyBean.setAccountNumber(trxHeaderTempList.get(0).getDstAccountNumber());
			cashoutDailyBean.setAccountName(trxHeaderTempList.get(0).getDstAccountName());
			cashoutDailyBean.setNumberOfList(trxHeaderTempList.size());
			for (TransactionHeader trxTemp : trxHeaderTempList) {
				// BigDecimal is immutable, so the sum must be reassigned on each step.
				amount = amount.add(trxTemp.getEnteredAmount());
			}
			cashoutDailyBean.setTotalAmount(amount);
			// The unit found by account number is stored on the bean, which goes to the
			// confirmation window.
			Unit unit = unitService.findOneByAccountNumber(cashoutDailyBean.getAccountNumber());
			cashoutDailyBean.setUnit(unit);
			cashoutDailyBeanList.add(cashoutDailyBean);

		}

		modelList = new ListModelList();
		if (cashoutDailyBeanList != null && cashoutDailyBeanList.size() > 0) {
			modelList.addAll(cashoutDailyBeanList);
		}
		gridSearchResult.setModel(modelList);

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int index) throws Exception {
				renderDataRow(row, (MerchantBillerCashoutDailyBean) data);

			}

			private void renderDataRow(Row row, MerchantBillerCashoutDailyBean trx) {
				try {
					new Label(trx.getAccountNumber()).setParent(row);
					new Label(trx.getAccountName()).setParent(row);
					try {
						// A failed count format shows 0 and a failed amount format shows 0.0, so
						// the row still renders.
						new Label(FormatterUtil.parseToString(trx.getNumberOfList().longValue())).setParent(row);
					} catch (Exception e) {
						new Label("0").setParent(row);
					}
					try {
						new Label(FormatterUtil.bigDecimalFormat(trx.getTotalAmount())).setParent(row);
					} catch (Exception e) {
						new Label("0.0").setParent(row);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void onClick$btnCancel() throws InterruptedException {
		navigateTo("~./va/co/business/merchantBillerCashoutDaily.zul", null, winCashoutDailyForm);
	}

	/**
	 * Checks bank, account number, account name and note in that order and reports only the first
	 * missing one; fields are set only when all are present.
	 */
	public void onClick$btnCashout() throws InterruptedException {
		
		if (lbBankName.getSelectedItem().getValue() == null) {
			showError(CommonFns.getLabel("va.cashout.label.select.bank.name"));
		} else if (txtAccountNumber.getValue().isEmpty()) {
			showError(CommonFns.getLabel("va.cashout.label.fill.account.number"));
		} else if (txtAccountName.getValue().isEmpty()) {
			showError(CommonFns.getLabel("va.cashout.label.fill.account.name"));
		} else if (txtNote.getValue().isEmpty()) {
			showError(CommonFns.getLabel("va.cashout.label.fill.note"));
		} else {
			bank = (Bank) lbBankName.getSelectedItem().getValue();
			accountNumber = txtAccountNumber.getValue();
			accuntName = txtAccountName.getValue();
			note = txtNote.getValue();
			doCashout();
		}

	}

	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}

	/**
	 * Opens the confirmation page as a child of this window with the map as its arguments, so that
	 * page must read these exact keys, including accuntName; doModal blocks the rest of the page
	 * until it closes.
	 */
	public void doCashout() {
		Map<String, Object> map = new HashMap<>();
		map.put("cashoutDailyBeanList", cashoutDailyBeanList);
		map.put("bank", bank);
		map.put("accountNumber", accountNumber);
		map.put("accuntName", accuntName);
		map.put("note", note);
		map.put("trxListMap", trxListMap);
		Window window = (Window) Executions.createComponents("~./va/co/business/merchantBillerCashoutConfirmPassword.zul", winCashoutDailyForm, map);
		window.doPopup();
		window.doModal();
		window.setBorder("normal");
		window.setSizable(true);
		window.setWidth("500px");
	}
}
