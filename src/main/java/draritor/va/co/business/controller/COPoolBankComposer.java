/*
 * Searches the banks linked to the logged-in user's organization by bank name and shows them page
 * by page in a grid, with a View button per row. doAfterCompose must run first, because it looks
 * up the services, installs the row renderer and reads the page size. A search click counts every
 * match and then loads the first page through search(). Paging events turn the chosen page into an
 * offset and reload through refreshModel(). The offset, limit, count and indexSearch fields are
 * shared across these calls.
 */
package draritor.va.co.business.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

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
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class COPoolBankComposer extends CommonSearchComposer{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(COPoolBankComposer.class);
	
	private Window winCOPoolBank;
	
	private Textbox txtBankName;
	
	private User user;
	
	private Paging paging;
	/**
	 * One-based row number shown in the first column: it is reset to offset+1 before a page loads
	 * and the renderer increments it once per rendered row.
	 */
	private int indexSearch;
	private int offset;
	private int limit;
	/**
	 * Total number of matches from the last search click, given to the paging bar as its total
	 * size.
	 */
	private int count;
	
	private OrganizationBankService orgBankService;
	private SystemParameterService systemParameterService;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		user = ContextHelper.getUser();
		
		orgBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// Page size comes from the MAX_ROW_PER_PAGE system parameter; a non-numeric value makes
		// parseInt throw and aborts composing.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

	}
	
	public void onClick$btnSearch(){
		try {
			offset = 0;
			indexSearch = offset+1;
			Bank bank = new Bank();
			bank.setBankName(txtBankName.getValue());
			// The total is found by fetching all matches (offset 0, limit -1) and taking the list
			// size; it is computed only here, so page changes reuse this number.
			count = orgBankService.getOrganizationBank(user.getOrganization(), bank, 0, -1).size();
			search();
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (OrganizationBank)data);
			}

			private void renderDataRow(Row row, final OrganizationBank ob) {
				try {
					// Numbering relies on rows rendering in order after indexSearch was reset;
					// with limit 10, page index 1 starts at 11.
					new Label((indexSearch++) + "").setParent(row);
					new Label(ob.getBank().getBankName()).setParent(row);
					new Label(ob.getOrganization().getName()).setParent(row);

					Div actionDiv = new Div();
					Button viewButton = new Button(CommonFns.getLabel("va.common.view"));
					viewButton.setParent(actionDiv);
					viewButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// Opens the transaction summary page, passing this row's
								// OrganizationBank under the key "organizationbank".
								navigateTo("~./va/co/business/coBankAccountTransactionSummary.zul", getArgs(ob), winCOPoolBank);
								
							}
						}
					});
					actionDiv.setParent(row);
				} catch (Exception e) {
                    logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	public Map<String, Object> getArgs(OrganizationBank ob) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("organizationbank", ob);
		return args;
	}

	@Override
	protected void search() {
		try {
			Organization organization = user.getOrganization();
			Bank bank = new Bank();
			bank.setBankName(txtBankName.getValue());
			
			
			List<OrganizationBank> orgBankList = orgBankService.getOrganizationBank(organization, bank, offset, limit);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// search() always loads offset 0, so the paging bar is put back on its first page to
			// match.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing before adding keeps repeated searches from attaching the same listener more
			// than once, which would reload a page once per attached copy.
			paging.removeEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
			paging.addEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
			paging.setParent(divSearchResult);

			modelList = new ListModelList();
			if(orgBankList != null && orgBankList.size() > 0){
				modelList.addAll(orgBankList);
			}
			
			gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);
			
		} catch (BusinessException e) {
			logger.error(e.getMessage());
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
	}
	
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;
		public OnPagingEventListener() {
		
		}

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Page indexes start at 0, so with limit 10, page index 2 gives offset 20, which
				// shows rows 21 to 30.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	void refreshModel(int offset) {
		try {
			Organization organization = user.getOrganization();
			Bank bank = new Bank();
			// The filter is read from the text box as it is now, while the total size stays the
			// count from the last search click.
			bank.setBankName(txtBankName.getValue());
			
			List<OrganizationBank> orgBankList = orgBankService.getOrganizationBank(organization, bank, offset, limit);
			// Reset before the new model is set, so the renderer numbers this page from offset+1.
			indexSearch = offset + 1;
			modelList.clear();
			
			paging.setTotalSize(count);
			modelList = new ListModelList();
			if(orgBankList != null && orgBankList.size() > 0){
				modelList.addAll(orgBankList);
			}
			
			gridSearchResult.setModel(modelList);
            
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}

	}
}
