/*
 * Lists cash-out transactions filtered by date range, bank and organization, lets the user tick
 * rows across pages, and hands the ticked TransactionHeader list to a confirmation page.
 * doAfterCompose fills both dropdowns behind a null-valued "please select" entry, reads the page
 * size from the MAX_ROW_PER_PAGE system parameter and ties dbTo's constraint to dbFrom. A search
 * first counts every match with an unbounded query, then loads one page, and paging events reload
 * the page at offset pageNo * limit. The selection lives in transactionHeaderList, which the row
 * checkboxes, the select-all checkbox and the cash-out button all share, while checkAllList
 * decides whether rendering a row adds it to that selection.
 */
package draritor.va.co.business.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.BankService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;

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
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class CashOutMultipleCOCompser extends CommonSearchComposer{
	private static final long serialVersionUID = 112257226428925190L;
	private static final Logger logger = Logger.getLogger(CashOutMultipleCOCompser.class);
	
	private int indexSearch;
	/**
	 * Zero-based index of the current page's first row, passed as the query offset; limit is the
	 * page size and count is the total match count from the last search.
	 */
	private int offset;
	private int limit;
	private int count;
	
	private String bankCode;
	private String orgNumber;
	private Date dateForm;
	private Date dateTo;
	/**
	 * When true, every row rendered from now on is shown ticked and added to the selection; a tick
	 * on any single row sets it back to false.
	 */
	private boolean checkAllList;
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();
	
	/**
	 * Selected transactions, kept across page changes; contains and remove depend on
	 * TransactionHeader equality.
	 */
	private List<TransactionHeader> transactionHeaderList = new ArrayList<TransactionHeader>();
	
	private Listbox lbBank;
	private Listbox lbCO;
	private Paging paging;
	private Datebox dbFrom;
	private Datebox dbTo;
	
	private Window winCashOutMultipleCO;	
	private Checkbox selectedAllCheckBox;
	private Button btnCashout;
	
	private BankService bankService;
	private OrganizationService organizationService;
	private TransactionHeaderService transactionHeaderService;
	private SystemParameterService systemParameterService;
	
	private User user;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		user = ContextHelper.getUser();
		bankService = (BankService) SpringUtil.getBean("bankService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		// The null value stands for "no filter": setAttributeValue turns it into a null bankCode.
		Listitem listItemBank = new Listitem();
		listItemBank.setValue(null);
		listItemBank.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		listItemBank.setParent(lbBank);
		listItemBank.setSelected(true);
		List<Bank> listBank = bankService.getAllBanks();
		if (!listBank.isEmpty()) {
			listBank.forEach(bank -> {
				Listitem listitem = new Listitem();
				// The bank id is the item value; setAttributeValue turns it into the bankCode
				// string passed to the query.
				listitem.setValue(bank.getBankId());
				listitem.setLabel(bank.getBankName());
				listitem.setParent(lbBank);
			});
		}
		
		Listitem listCO = new Listitem();
		listCO.setValue(null);
		listCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		listCO.setParent(lbCO);
		listCO.setSelected(true);
		List<Organization> organizationList = organizationService.getAllOrganization();
		if (!organizationList.isEmpty()) {
			organizationList.forEach(org -> {
				Listitem listitem = new Listitem();
				// The organization id becomes the orgNumber filter in the same way.
				listitem.setValue(org.getOrganizationId());
				listitem.setLabel(org.getName());
				listitem.setParent(lbCO);
			});
		}
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// The parameter value must parse as an int, for example "20" for pages of 20 rows, or
		// composition aborts with NumberFormatException.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		bindComponents();
	}
	
	/**
	 * Wraps one transaction under the key cashOutMultipleCO as a page-argument map.
	 */
	public Map<String, Object> getArgs(TransactionHeader transactionHeader) throws Exception {
		Map<String, Object> args = new HashMap<>();
		args.put("cashOutMultipleCO", transactionHeader);
		return args; 
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 112257226428925146L;
            public void render(final Row row, final Object data, final int ind)
                    throws Exception {
                renderDataRow(row, (TransactionHeader) data);
            }
			
            private void renderDataRow(final Row row, final TransactionHeader trx) {
				try {
					Div checkDiv = new Div();
					Checkbox cashoutCheckBox = new Checkbox("");
					cashoutCheckBox.setParent(checkDiv);
					cashoutCheckBox.setChecked(false);
					// With select-all on, every rendered row is added to the selection. With it
					// off, a rendered row shows the tick it has in the selection, so individual
					// ticks persist across page changes.
					if(checkAllList) {
						cashoutCheckBox.setChecked(true);
						// The contains check stops a row from being added twice when its page is
						// rendered again.
						if(!transactionHeaderList.contains(trx)) {
							transactionHeaderList.add(trx);
						}
					}else {
						cashoutCheckBox.setChecked(transactionHeaderList.contains(trx));
					}
					cashoutCheckBox.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
			        	private static final long serialVersionUID = 8686595874058670153L;	        		
			            public void onEvent(Event event) throws Exception {
			                String eventName = event.getName();
			                if (eventName.equals(Events.ON_CHECK)) {
			                	// Any manual tick switches select-all off, and the handler toggles
			                	// membership rather than reading the checkbox state, so the shown
			                	// tick and the list have to agree.
			                	selectedAllCheckBox.setChecked(false);
			                	checkAllList = false;
			                	if(transactionHeaderList.contains(trx)) {
									transactionHeaderList.remove(trx);
								}else {
									transactionHeaderList.add(trx);
								}
			                	setDisableButtonCashout();
			                }
			            }
			        });
					// Cells are added in the order checkbox, id, amount, timestamp, organization
					// name, bank name, which must match the grid's column order.
					checkDiv.setParent(row);
					new Label(trx.getTransactionHeaderId().toString()).setParent(row);
					// A formatting failure shows "0.00" or "-" instead of dropping the cell, so
					// the later columns stay aligned.
					try {
						new Label(FormatterUtil.bigDecimalFormat(trx.getEnteredAmount())).setParent(row);
					} catch (Exception e) {
						new Label("0.00").setParent(row);
					}
					try {
						new Label(FormatterUtil.dateFormat(trx.getTransactionTimeStamp())).setParent(row);
					} catch (Exception e) {
						new Label("-").setParent(row);
					}
					new Label(trx.getDstOrgName()).setParent(row);
					new Label(trx.getDstBankName()).setParent(row);
										
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        };
    }
	
	private void bindComponents() {
		// Both dates default to today.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		dbFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
        	private static final long serialVersionUID = -5818255426587958999L;	        		
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CHANGE)) {
                	if(dbFrom.getValue() != null){
                		dbTo.setConstraint("after "+FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
                	}
                	else {
                		// Clearing dbFrom removes the constraint on dbTo.
                		dbTo.setConstraint("");
                	}
                }
            }
        });
		// The initial constraint is set here because the ON_CHANGE listener only runs when the
		// user edits dbFrom.
		dbTo.setConstraint("after "+FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}
	
    public void onClick$btnSearch(){
    	try {
    		// A new search always restarts at the first page.
    		offset = 0;
    		indexSearch = offset + 1 ;
    		// The filters are copied into fields here, so later paging uses the filters of the
    		// last search, not the current widget values.
    		setAttributeValue();
			// Offset 0 with limit -1 fetches every match only to size the pager; paging reuses
			// this count without querying again.
			count = transactionHeaderService.getAllCashOutMultipleCO(dateForm, dateTo, bankCode, orgNumber, 0, -1).size();
			search();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
    }
    
    public void search() {
    	// This local list holds only the current page of results and hides the selection field of
    	// the same name.
    	List<TransactionHeader> transactionHeaderList = transactionHeaderService.getAllCashOutMultipleCO(dateForm, dateTo, bankCode, orgNumber, offset, limit);
    	paging.setTotalSize(count);
		paging.setPageSize(limit);
		// Page 0 matches the offset of 0 that onClick$btnSearch sets.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing before adding keeps exactly one listener registered when search runs
		// repeatedly.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList();
		if (transactionHeaderList != null && transactionHeaderList.size() > 0)
				modelList.addAll(transactionHeaderList);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
		// Only visibility changes here; whether the button is enabled is set by
		// setDisableButtonCashout and the select-all handler.
		btnCashout.setVisible(true);
    }
	
    public final class OnPagingEventListener implements SerializableEventListener{
    	private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(final Event event) throws Exception {
    		if(event instanceof PagingEvent){
    			final PagingEvent pe = (PagingEvent)event;
    			final int pageNo = pe.getActivePage();

    			// For example, page index 2 with a limit of 20 gives offset 40.
    			offset = pageNo * limit;
    			refreshModel(offset);
    		}
    	}
    }
    
    /**
     * Reloads one page with the last search's filters and count, then sets a fresh model so the
     * renderer runs again and reapplies the checkbox state. Only WrongValueException is caught
     * here.
     */
    void refreshModel(final int offset) {
		try {
			List<TransactionHeader> transactionHeaderList = transactionHeaderService.getAllCashOutMultipleCO(dateForm, dateTo, bankCode, orgNumber, offset, limit);;
			indexSearch = offset + 1; 
			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();
			if (transactionHeaderList != null && transactionHeaderList.size() > 0){
				modelList.addAll(transactionHeaderList);
			}
			gridSearchResult.setModel(modelList);
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		}
	}
    
    public void setAttributeValue() {
    	dateForm = dbFrom.getValue();
    	dateTo=dbTo.getValue();
    	// Assumes an item is selected, which holds from composition because "please select" starts
    	// selected; a null value becomes a null filter, and any other value becomes its toString.
    	bankCode = lbBank.getSelectedItem().getValue() == null ? null : (lbBank.getSelectedItem().getValue()).toString();
    	orgNumber = lbCO.getSelectedItem().getValue() == null ? null : (lbCO.getSelectedItem().getValue()).toString();
    }
    
    public void setDisableButtonCashout() {
    	// The button is enabled exactly when the selection is non-empty.
    	if(transactionHeaderList.isEmpty()) {
    		btnCashout.setDisabled(true);
    	}else {
    		btnCashout.setDisabled(false);    		
    	}
    }
    
    /**
     * Turning select-all off clears the whole selection, including individual ticks. Turning it on
     * only sets the flag, so rows join the selection as their pages are rendered, starting with
     * the current page, which refreshModel re-renders.
     */
    public void onClick$selectedAllCheckBox() throws InterruptedException {
    	if(checkAllList) {
    		checkAllList = false;
    		btnCashout.setDisabled(true);    		
    		transactionHeaderList.clear();
    	}else {
    		checkAllList = true;
    		btnCashout.setDisabled(false);
    	}
    	refreshModel(offset);
    }
    
	public void onClick$btnCashout() throws InterruptedException{
		if(!transactionHeaderList.isEmpty()) {
			for(TransactionHeader trx : transactionHeaderList) {
				// Each selected id is logged before the confirmation prompt.
				logger.info("trx ID : " + trx.getTransactionHeaderId());
			}
			Messagebox.show("Are you sure you want to cashout this list ?", CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
	            public void onEvent(Event event) throws Exception {
	                if (event.getName().equalsIgnoreCase("onOk")) {
	                	Map<String, Object> maps = new HashMap<>();
	                	// The confirmation composer reads this list from its arguments under the
	                	// same key.
	                	maps.put("transactionHeaderList", transactionHeaderList);
	                	navigateTo("~./va/co/business/cashOutMultipleCOConfirm.zul", maps, winCashOutMultipleCO);
	                }
	            }
	        });			
		}else {
			// With nothing selected, only an error message is shown and no navigation happens.
			Messagebox.show("No Item Selected", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);	
		}
	}
}
