/*
 * Lists merchant point totals for the logged-in company admin's organization in a paged ZK grid,
 * with a button on each row that opens that merchant's detail page. doAfterCompose must run first.
 * It pulls the services from Spring, reads the page size, and for a CO_ADM user loads the
 * organization that every query filters on. A search click counts all matches and then calls
 * search(), which loads the first page and wires the pager. Page changes go through the paging
 * listener to refreshModel, which refetches that page. The row renderer numbers rows from the
 * shared indexSearch counter, and each load resets it to the first row number of its page.
 */
package draritor.va.co.business.controller;

import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.CoBrand;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.service.CoBrandService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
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

public class COMerchantPointSummaryComposer  extends CommonReportComposer {
	
	
	/**
	 * Window handed to navigateTo as the component to leave when the detail page opens.
	 */
	Window winCoMerchantPointSummary;
	private static final long serialVersionUID = 1L;
	final static Logger logger = Logger.getLogger(COMerchantPointSummaryComposer.class);
	private String currentUser;
	/**
	 * Organization of a CO_ADM user, set only in doAfterCompose; it filters every query and is
	 * passed on to the detail page.
	 */
	Organization coUser;
	private Long cobrand;
	private Textbox  txMerchantName;
    private Paging paging;
    /**
     * Running row number shown in the first column; rendering increments it, so each load sets it
     * before the grid draws.
     */
    int indexSearch;
	private int offset;
	/**
	 * Page size read from MAX_ROW_PER_PAGE, and also the stride that turns a zero-based page
	 * number into a row offset.
	 */
	private int limit;
	/**
	 * Total number of matches from the last search click, kept so page changes can reuse it
	 * without counting again.
	 */
	private int count;
	private boolean isUserSuperAdmin;
	private Row rowMerchantName;

	private TransactionLineService transactionLineService;
    private TransactionTypeService transactionTypeService;
    private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationBankService organizationBankService;
	CoBrandService coBrandService;
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		    super.doAfterCompose(comp);
	    	loadServices();	    	
	    	User user = ContextHelper.getUser();
			currentUser =user.getLoginId();	
			// Integer.parseInt throws NumberFormatException on a non-numeric parameter value, and
			// that aborts composing.
			limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
			// Only this branch sets coUser and shows the merchant-name row; trim plus the
			// case-insensitive match also accept values like " co_adm".
			if (user.getType().trim().equalsIgnoreCase("CO_ADM")) {
				coUser = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
				rowMerchantName.setVisible(true);
			}
			modelList = new ListModelList();
			// The renderer is set once here; every later setModel call reuses it.
			gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	
	
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (TransactionBean) data);
            }
            
            @Autowired
            private void renderDataRow(Row row, final TransactionBean transactionLine) {
            	try {
		            CoBrand cobrand =null;
		            if (transactionLine.getCobrandId()!=null) {
		            	cobrand = coBrandService.getById(transactionLine.getCobrandId());
		            }
		            System.out.println(transactionLine.getAccountName());
		            // Post-increment: with limit 10, refreshModel sets indexSearch to 11 for page
		            // two, so its first row shows 11.
		            new Label(indexSearch++ + "").setParent(row);
		            new Label(transactionLine.getAccountName()).setParent(row);
		            new Label(transactionLine.getPoint().toString()).setParent(row);
				    Div actionDiv = new Div();
	                Button detailButton = new Button(CommonFns.getLabel("va.common.detail"));
	                detailButton.setParent(actionDiv);	                
	                // The listener captures this row's bean, so each button opens the detail of
	                // its own merchant.
	                detailButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {	
								COMerchantPointSummaryComposer.this.navigateTo("~./va/co/business/coMerchantPointSummaryDetail.zul", getArgs(transactionLine), winCoMerchantPointSummary);
								
							}
							
						}
		        	});

		                
	                actionDiv.setParent(row);
            	} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
            }
            // The detail composer reads both entries from its arg map: the clicked merchant's bean
            // and the admin's organization.
            public Map<String, Object> getArgs(TransactionBean trx)
					throws Exception {
				final Map<String, Object> args = new HashMap<String, Object>();
				args.put("transactionBean", trx);
				args.put("organization", coUser);
				return args;
			}
        };
    }
	
	/**
	 * Counts with offset 0 and limit -1 to get the full result size for the pager; search then
	 * fetches only the first page. A WrongValueException from the textbox is shown in a dialog.
	 */
	public void onClick$btnSearch() {
		try {
			offset=0;
           	indexSearch=1;
			String merchantName = txMerchantName.getValue();
			count = transactionLineService.findMerchantPointSummary(coUser.getOrganizationId(), null, merchantName, 0, -1).size();
			System.out.println("count "+ count);
	    	search();
		}catch (WrongValueException e) {
				showError(e.getMessage());
				logger.error(e.getMessage());
		}
	}
    
    /**
     * Fetches the page at the current offset (0 after a search click) and puts the pager back on
     * its first page.
     */
    protected void search() {
    	String merchantName = txMerchantName.getValue();
		List<TransactionBean> tlList = transactionLineService.findMerchantPointSummary(coUser.getOrganizationId(), null, merchantName, offset, limit);
    	paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing the shared listener before adding it stops repeated searches from stacking
		// listeners, so one page change triggers one reload.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging",  onPagingEventListener);
		paging.setParent(divSearchResult);
		// A fresh model replaces the old one; a null or empty result still shows the grid, with no
		// rows.
		modelList = new ListModelList();
		if ((tlList != null) && (tlList.size() > 0)) {
			modelList.addAll(tlList);
		}
		gridSearchResult.setModel(modelList);
		gridSearchResult.setVisible(true);
		divSearchResult.setVisible(true);
    }
    
	private void loadServices() {
		coBrandService = (CoBrandService) SpringUtil.getBean("coBrandService");
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
	}
	
	
    /**
     * A single instance per composer, so removeEventListener in search matches the listener added
     * earlier.
     */
    private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

    public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Pages are zero-based: page index 2 with limit 20 gives offset 40.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
    
    /**
     * Refetches one page and restores the pager total from the stored count. The merchant name is
     * read from the textbox again, so text edited after the search click filters the later pages.
     */
    void refreshModel(int offset) {
		try {
			String merchantName = txMerchantName.getValue();
			List<TransactionBean> tlList = transactionLineService.findMerchantPointSummary(coUser.getOrganizationId(), null, merchantName, offset, limit);
            // Numbering restarts at the page's first row: offset 40 makes the rows show 41 onward.
            indexSearch = offset + 1;
			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();
			if ((tlList != null) && (tlList.size() > 0)) {
				modelList.addAll(tlList);
			}
			gridSearchResult.setModel(modelList);
			gridSearchResult.setVisible(true);

		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		}
	}
    
    
    
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"),Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		}
		catch (Exception e) {
			logger.error(e);
		}
	}
}
