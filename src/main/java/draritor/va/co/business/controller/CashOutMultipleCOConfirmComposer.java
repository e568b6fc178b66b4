/*
 * Groups the transactions passed from the search page by destination organization and shows one
 * summary row per group with its count, total and fee, then opens a password popup to submit them.
 * doAfterCompose reads the list, takes the fee from a fee rule, or zero when the rule is absent,
 * fills the source account from the user's organization's first CURRENT_ACCOUNT bank entry, and
 * then builds the summaries. bindComponents must run before search because each summary copies the
 * source account name and number from the textboxes. The popup receives both the summaries and the
 * raw transaction list.
 */
package draritor.va.co.business.controller;

import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.OrganizationBankService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CashOutMultipleCOConfirmComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CashOutMultipleCOConfirmComposer.class);
	/**
	 * Replaced in doAfterCompose by the list passed under the key transactionHeaderList.
	 */
	private List<TransactionHeader> transactionHeaderList = new ArrayList<>();
	private List<SummaryCashOutMultipleCO> summaryCashOutList;
	
	private OrganizationBankService organizationBankService;	
	private FeeRuleService feeRuleService;
	
	private Window winCashOutMultipleCOConfirm;
	private Listbox lbBankName;
	private Textbox txtAccountNumber;
	private Textbox txtAccountName;
	
	/**
	 * Distinct destination organization numbers, in the order they are first seen.
	 */
	private List<Long> orgIDList = new ArrayList<>();
	private User user;
	/**
	 * The same fee value goes on every summary row and is shown in the fee column.
	 */
	private BigDecimal fee;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		user = ContextHelper.getUser();
		transactionHeaderList = (List<TransactionHeader>) arg.get("transactionHeaderList");
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		feeRuleService = (FeeRuleService) SpringUtil.getBean("feeRuleService");
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		FeeRule feeRule = feeRuleService.getFeeRuleByCode("850500383492799");
		fee = feeRule == null ? new BigDecimal(0) : feeRule.getRate();
		bindComponents();
		search();
	}
	
	private void bindComponents() {
		try {
			// Only the first CURRENT_ACCOUNT entry is used, and the fund type check ignores case.
			// On any exception the message is shown and the account fields stay empty.
			List<OrganizationBank> organizationBankList = organizationBankService.getOrganizationBankByOrgId(user.getOrganization().getOrganizationId());
			if(!organizationBankList.isEmpty()) {
				List<OrganizationBank> tempList = organizationBankList.stream().filter(org -> "CURRENT_ACCOUNT".equalsIgnoreCase(org.getFundType())).collect(Collectors.toList());
				if(!tempList.isEmpty()) {
					Listitem listItemBank = new Listitem();
					// The Bank entity itself is the item value, not its id.
					listItemBank.setValue(tempList.get(0).getBank());
					listItemBank.setLabel(tempList.get(0).getBank().getBankName());
					listItemBank.setParent(lbBankName);
					listItemBank.setSelected(true);
					txtAccountName.setValue(tempList.get(0).getAccountName());
			    	txtAccountNumber.setValue(tempList.get(0).getBankAccountNumber());
				}
			}			
		} catch (Exception e) {
			logger.error(e.getMessage());
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 112257226428925146L;
            public void render(final Row row, final Object data, final int index) throws Exception {
                renderDataRow(row, (SummaryCashOutMultipleCO) data);
            }	
            private void renderDataRow(final Row row, final SummaryCashOutMultipleCO summaryCashOut) {
				try {
					new Label(summaryCashOut.getDestAccNumber()).setParent(row);
					new Label(summaryCashOut.getDestAccName()).setParent(row);
					new Label(summaryCashOut.getNumberOfList().toString()).setParent(row);
					try {
						new Label(FormatterUtil.bigDecimalFormat(summaryCashOut.getTotalAmount())).setParent(row);
					} catch (Exception e) {
						new Label("0.00").setParent(row);
					}
					try {
						new Label(FormatterUtil.bigDecimalFormat(fee)).setParent(row);
					} catch (Exception e) {
						new Label("0.00").setParent(row);
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
        };
    }
	
	protected void search() {
    	// Clearing first keeps a second run from producing duplicate groups.
    	orgIDList.clear();
    	summaryCashOutList = new ArrayList<>();
		for(TransactionHeader trx : transactionHeaderList) {
			// List.contains uses equals, so equal Long values match; for example, organizations A,
			// B, A give the groups [A, B].
			if(!orgIDList.contains(trx.getDstOrgNumber())) {
				orgIDList.add(trx.getDstOrgNumber());
			}
		}
		
		for(Long orgID : orgIDList) {
			List<TransactionHeader> trxSetFilter = new ArrayList<>();
			SummaryCashOutMultipleCO summaryCashOut = new SummaryCashOutMultipleCO();
			trxSetFilter = transactionHeaderList.stream().filter(trx -> trx.getDstOrgNumber().equals(orgID)).collect(Collectors.toList());
			if(!trxSetFilter.isEmpty()) {
				int j = 0;
				BigDecimal totalAmount = new BigDecimal(0);
				// Only the group's first transaction decides isDifferentBank; Objects.equals
				// counts two null codes as the same bank.
				Boolean isDifferentBank = !Objects.equals(trxSetFilter.get(0).getSrcBankCode(), trxSetFilter.get(0).getDstBankCode());
				// The destination fields and organization ids also come from the group's first
				// transaction.
				summaryCashOut.setDestAccNumber(trxSetFilter.get(0).getDstBankAccount());
				summaryCashOut.setDestAccName(trxSetFilter.get(0).getDstOrgName());
				summaryCashOut.setSrcAccName(txtAccountName.getValue());
				summaryCashOut.setSrcAccNumber(txtAccountNumber.getValue());
				summaryCashOut.setDestBankName(trxSetFilter.get(0).getDstBankName());
				// j counts the group's transactions and totalAmount sums their amounts; for
				// example, 100.00 and 250.50 give j = 2 and a total of 350.50.
				for(TransactionHeader trx : trxSetFilter) {
					j++;
					totalAmount = totalAmount.add(trx.getEnteredAmount());
				}
				summaryCashOut.setNumberOfList(j);
				summaryCashOut.setTotalAmount(totalAmount);
				summaryCashOut.setFee(fee);
				summaryCashOut.setIsDifferentBank(isDifferentBank);
				summaryCashOut.setSrcOrgId(trxSetFilter.get(0).getSrcOrgNumber());
				summaryCashOut.setDestOrgId(trxSetFilter.get(0).getDstOrgNumber());
				// A null destination bank code is stored as an empty string.
				summaryCashOut.setDestBankCode(trxSetFilter.get(0).getDstBankCode() == null ? "" : trxSetFilter.get(0).getDstBankCode().toString());	
				summaryCashOutList.add(summaryCashOut);
			}
		}		
		modelList = new ListModelList();
		if (summaryCashOutList != null && summaryCashOutList.size() > 0)
				modelList.addAll(summaryCashOutList);
		gridSearchResult.setModel(modelList);
    }
	
	public void onClick$btnCancel() throws InterruptedException {
		// No arguments are passed back, so the search page starts again with an empty selection.
		navigateTo("~./va/co/business/cashOutMultipleCO.zul", null, winCashOutMultipleCOConfirm);
    }
	
	public void onClick$btnCashout() throws InterruptedException {
		Map<String, Object> map = new HashMap<>();
		map.put("summaryCashOutList", summaryCashOutList);
		map.put("transactionHeaderList", transactionHeaderList);
		// The popup is created as a child of this window and gets both lists as arguments; doModal
		// comes after doPopup, which leaves the popup modal.
		Window window = (Window)Executions.createComponents("~./va/co/business/cashOutMultipleCOConfirmPassword.zul", winCashOutMultipleCOConfirm, map);
		window.doPopup();
		window.doModal();
		window.setBorder("normal");
		window.setSizable(true);
		window.setWidth("500px");
    }
}
