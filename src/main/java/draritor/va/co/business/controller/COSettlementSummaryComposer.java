/*
 * Drives a ZK search screen that lists settlement transaction headers for a date range, pages
 * through them and exports them as PDF, CSV or Excel. doAfterCompose must run first: it pulls
 * services from the Spring context, decides from the user type whether the organization picker is
 * shown, fills the filter listboxes, installs the row renderer and reads the page size and maximum
 * day span from system parameters. A search click validates the dates, resets the offset and the
 * running row number, and calls search, which loads one page plus a total count and configures the
 * Paging component. Later page clicks go through OnPagingEventListener to refreshModel, which
 * reuses the shared offset, limit and count. The export buttons rerun the same validation in
 * getReport and hand the whole result list, with header values, to the report utility.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.bean.ReportMonthlyMemberBean;
import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.CoBrandService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SettlementLineService;
import draritor.va.core.service.SubOrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * modelList, gridSearchResult, gridSearchResult2, divSearchResult and navigateTo are inherited
 * from CommonReportComposer. The onClick$ handlers and the component fields below are bound by ZK
 * from the page's component ids.
 */
public class COSettlementSummaryComposer extends CommonReportComposer {
	
	/**
	 * Passed as the parent window when a row's detail button navigates to the detail page.
	 */
	Window winCoSettlementSummary;
	
	private static final long serialVersionUID = 1L;
	static final Logger logger = Logger.getLogger(COSettlementSummaryComposer.class);
	
	private Datebox dbFrom;
	private Datebox dbTo;
    private Listbox lbTrxType;
    private Listbox lbSelectCO;
    private Listbox lbTrxBy;
    private Listbox lbTrxTypeCashback;
    private Listbox lbBank;
    private Listbox lbMonth;
    private Listbox lbYear;
    private Listbox lbBillerType;
    private Listbox lbBillerAggregator;
    private Listbox lbStatus;
    private Label lblAcctNo;
    private Label lbCoName;
    private Label lbBalance;
    private Label lblExportTo;
    private Button btnPdf;
    private Button btnCsv;
    private Button btnExcel;
    
    private Panel panelAccountInformation;
    
    private Row rowSelectCO;
    private Row rowSource;
    private Row rowStatus;
    private Row rowTransactionby;
    private Row rowTransactiontype;
    private Row rowBank;
    private Row rowMonth;
    private Row rowBillerType;
    private Row rowBillerAggregator;
    private Row cashbackSource;
	public static final String REFUND = "Refund";

	
	private TransactionLineService transactionLineService;
	private TransactionTypeService transactionTypeService;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationBankService organizationBankService;
	private CoBrandService coBrandService;
	private SubOrganizationService subOrganizationService;
	private OrganizationMemberService orgMemberService;
	private SettlementLineService settlementLineService;
	
	/**
	 * initTransactionLine resets this to empty on each call. It then holds the organization's
	 * account number for the Member choice, or the literal CO for the CO choice.
	 */
	private String vaIsNotSearch = "";
	private String vaDest = "";
	private String onlyFee = "";
	
	private Paging paging;
	/**
	 * One shared listener instance, so search can remove it and add it again without stacking
	 * duplicate paging handlers.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();
	/**
	 * Running row number printed in the first grid column. search sets it to 1, refreshModel sets
	 * it to offset+1, and the renderer increments it once per row, so numbering relies on rows
	 * being rendered in order.
	 */
	int indexSearch;
	/**
	 * Zero-based index of the first row on the current page, computed as page index times limit.
	 */
	private int offset;
	/**
	 * Page size, parsed from the MAX_ROW_PER_PAGE system parameter. Integer.parseInt throws if
	 * that value is not an integer.
	 */
	private int limit;
	/**
	 * Total number of settlement rows for the last search. refreshModel reuses this value instead
	 * of counting again, so it stays fixed while paging.
	 */
	private int count;
	private int counted;
	private int countedCustomer;
	private double hSaldoAwal;
	private double hPemasukan;
	private double hPengeluaran;
	private double hSaldoAkhir;
	
	private User user;
	private boolean isUserSuperAdmin;
	/**
	 * Organization the screen works for. It is loaded once for CO_ADM users. For SYS_ADM users it
	 * is re-read from lbSelectCO by the type listener, the search click, search and refreshModel,
	 * so it follows the current picker selection.
	 */
	Organization coUser;
	/**
	 * Set only for CO_ADM users who have a co-brand; otherwise it stays null and is passed as null
	 * to findTransactionCoBean.
	 */
	private Long cobrand;
	/**
	 * Maximum number of days the date range may span, read from NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT
	 * and checked by both search and export.
	 */
	private int numOfDaysAccountHistoryLimit;
	/**
	 * Maps transaction type code to display name, built from the same type list that fills
	 * lbTrxType.
	 */
	private Map<String, String> trxTypes;
	private Map<String, String> banks;
	private String currentUser;
	/**
	 * Scratch values the row renderer writes just before adding a row's labels. Because they are
	 * fields, each rendered row overwrites the values of the one before.
	 */
	String bizlink,statReason,status;
	
	public static final String TRX_TEMPLATE = "/reportmember/co_transaction_summary.jasper";
	/**
	 * Jasper template that getReport passes to the report utility for the settlement export.
	 */
	public static final String TRX_TEMPLATE_SETTLEMENT = "/reportmember/settlement_summary.jasper";
	public static final String TRX_TEMPLATE_FEE = "/report/co_fee_summary.jasper";
	public static final String TRX_TEMPLATE_TOPUP = "/report/co_transaction_summary_topup.jasper";
	public static final String TRX_TEMPLATE_MONTHLY_MEMBER = "/report/report_monthly_member.jasper";
	public static final String TRX_TEMPLATE_BILL = "/report/transaction_summary_angsuran.jasper";
	public static final String TRX_TEMPLATE_BILL2 = "/report/transaction_summary_angsuran2.jasper";
	public static final String TRX_FUEL_TEMPLATE = "/reportmember/co_transaction_summary_fuel_custom_v1.jasper";

	
	/**
	 * Splits the name on single spaces and prints "true" once for each word that occurs as a
	 * substring of sparm. With these literals no word matches, so only the lowercased name is
	 * printed.
	 */
	public static void main(String [] args) {
    	
    	String name = "PT. CONTOH MAKMUR";
    	String sparm = "HADIAH.UNDIAN";
    	System.out.println(name.toLowerCase());
    	String[] named = name.split(" "); 
    	for(String d:named){
    		if(sparm.contains(d)){
    			System.out.println("true");
    		}
    	}
    }
	
	/**
	 * Order matters here: services must be loaded before any listbox is filled. The row renderers
	 * must also be set before any search assigns a model.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		loadServices();
		
		user = ContextHelper.getUser();
		currentUser = user.getLoginId();
		orgMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		// The trimmed, case-insensitive user type picks the mode. For a type other than CO_ADM or
		// SYS_ADM neither branch runs, so coUser stays null and isUserSuperAdmin stays false.
		if(user.getType().trim().equalsIgnoreCase("CO_ADM")){
			// A CO admin is fixed to its own organization, which is why the organization picker
			// row is hidden.
			coUser = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
			
			if(user.getCoBrand() != null) cobrand = user.getCoBrand().getCobrandId();
			
			isUserSuperAdmin = false;
			rowSelectCO.setVisible(false);
			
			BigDecimal decimal=BigDecimal.ZERO;
			
		}else if(user.getType().trim().equalsIgnoreCase("SYS_ADM")){
			
			// A system admin must choose an organization, and search and export check that the
			// picker is not on its placeholder.
			isUserSuperAdmin = true;
			rowSelectCO.setVisible(true);
			
 			// The placeholder carries a null value. That null is what onClick$btnSearch and
 			// getReport test to show the select-CO error.
 			Listitem pleaseSelectCO = new Listitem();
 			pleaseSelectCO.setValue(null);
 			pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
 			pleaseSelectCO.setParent(lbSelectCO);
 			pleaseSelectCO.setSelected(true);
 			
 			List<Organization> listCO = organizationService.getAllOrganization();
 			for(Organization organization:listCO){
	 			Listitem listitem = new Listitem();
	 			listitem.setValue(organization);
	 			listitem.setLabel(organization.getName());
	 			listitem.setParent(lbSelectCO);
 			}
 			
		}
		
 		// The same type list feeds both the lbTrxType options and the trxTypes code-to-name map
 		// below.
 		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
 		
		Listitem pleaseSelectTrxType = new Listitem();
 		pleaseSelectTrxType.setValue(null);
 		pleaseSelectTrxType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
 		pleaseSelectTrxType.setParent(lbTrxType);
 		pleaseSelectTrxType.setSelected(true);
 		
 		for(TransactionType transactionType:transactionTypes){
 			Listitem listitem = new Listitem();
 			listitem.setValue(transactionType);
 			listitem.setLabel(transactionType.getTransTypeName());
 			listitem.setParent(lbTrxType);
 		}
 		
 		// The "All" status option holds null, which means no registration filter. The options that
 		// follow hold 0 and 1, which initTransactionLine copies into the header's isRegistered.
 		Listitem pleaseSelectStatus = new Listitem();
 		pleaseSelectStatus.setValue(null);
 		pleaseSelectStatus.setLabel("All");
 		pleaseSelectStatus.setParent(lbStatus);
 		pleaseSelectStatus.setSelected(true);

 		int trxValue[] = { 0, 1 };
 		String trxLabel[] = { "Unregistered", "Registered"};
 		for (int i = 0; i < 2; i++) {
 			Listitem selectStatus = new Listitem();
 			selectStatus.setValue(trxValue[i]);
 			selectStatus.setLabel(trxLabel[i]);
 			selectStatus.setParent(lbStatus);		
 		}

		
 		// These calls only register the Member/CO options and the onSelect listeners; nothing is
 		// queried until a type is selected.
 		selectTrx(); 

		selectTrxType();
 		
 		trxTypes = new HashMap<String, String>();
 		for(TransactionType transactionType:transactionTypes)
 			trxTypes.put(transactionType.getTransTypeCode(), transactionType.getTransTypeName());
  			
 		modelList = new ListModelList();
 		// Both grids share one renderer, but search and refreshModel only fill gridSearchResult
 		// and keep gridSearchResult2 hidden.
 		gridSearchResult.setRowRenderer(createGridRowRenderer());
 		gridSearchResult2.setRowRenderer(createGridRowRenderer());
 		
        // Both parameters must exist and be numeric. A missing parameter or a non-integer value
        // makes composition fail here.
        limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
        numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
        
        bindComponents();
	}
	
	/**
	 * Looks up each service bean by name from the Spring context. The member service is fetched
	 * separately in doAfterCompose.
	 */
	private void loadServices() {
		
		coBrandService = (CoBrandService) SpringUtil.getBean("coBrandService");
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		subOrganizationService = (SubOrganizationService) SpringUtil.getBean("subOrganizationService");
		organizationBankService = (OrganizationBankService)SpringUtil.getBean("organizationBankService");
		settlementLineService = (SettlementLineService)SpringUtil.getBean("settlementLineService");

	}
	
	/**
	 * Fills lbTrxBy with a placeholder and the Member (0) and CO (1) choices, then hides three
	 * filter rows whenever a choice is made.
	 */
	private void selectTrx(){
		
 		Listitem pleaseSelectTrxBy = new Listitem();
 		// The placeholder uses -1 instead of null. In initTransactionLine, -1 passes the null
 		// check but equals neither 0 nor 1, so no party filter is applied.
 		pleaseSelectTrxBy.setValue(-1);
 		pleaseSelectTrxBy.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
 		pleaseSelectTrxBy.setParent(lbTrxBy);
 		pleaseSelectTrxBy.setSelected(true);
 		
 		int trxValue[] = { 0, 1 };
 		String trxLabel[] = { "Member", "CO"};
 		for (int i = 0; i < 2; i++) {
 			Listitem selectTrxBy = new Listitem();
 			selectTrxBy.setValue(trxValue[i]);
 			selectTrxBy.setLabel(trxLabel[i]);
 			selectTrxBy.setParent(lbTrxBy);
 		}

 		lbTrxBy.addEventListener("onSelect", new EventListener() {
 			
 			public void onEvent(Event event) throws Exception {
 				rowTransactionby.setVisible(false);
 				rowTransactiontype.setVisible(false);
 				rowStatus.setVisible(false);
 				
 			}
 		});
        	}
	
	/**
	 * Shows the bank row only for the TOPUP type when an organization is known, and rebuilds the
	 * bank list for that organization each time.
	 */
	private void selectTrxType(){
		
		lbTrxType.addEventListener("onSelect", new EventListener() {
 			
 			public void onEvent(Event event) throws Exception {
 				Object trxTypeSelectedValue = lbTrxType.getSelectedItem().getValue();
 				// Casting a null value is allowed. The && below tests the raw value before
 				// getTransTypeCode is called, so the placeholder never reaches that call.
 				TransactionType tt = (TransactionType)trxTypeSelectedValue;
 				// The picker row is visible only for system admins. If the picker is still on its
 				// placeholder, coUser becomes null and the bank branch is skipped.
 				if(rowSelectCO.isVisible()){
 					coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
 				}
 				if(trxTypeSelectedValue != null && tt.getTransTypeCode().equals("TOPUP") && coUser != null ){
 					
 					rowBank.setVisible(true);
 					
 					
 					// The bank list is cleared first, so banks of a previously chosen organization
 					// do not stay in the list. The null-valued "ALL BANKS" item is then selected
 					// by default.
 					lbBank.getItems().clear();
 					List<OrganizationBank> orgBanks = organizationBankService.getOrganizationBankByOrgId(coUser.getOrganizationId());
 					Listitem pleaseSelectBank = new Listitem();
 					pleaseSelectBank.setValue(null);
 					pleaseSelectBank.setLabel("ALL BANKS");
 					pleaseSelectBank.setParent(lbBank);
 					pleaseSelectBank.setSelected(true);
 					for(OrganizationBank orgBank:orgBanks){
 						Listitem listitem = new Listitem();
 						listitem.setValue(orgBank);
 						listitem.setLabel(orgBank.getBank().getBankName());
 						listitem.setParent(lbBank);
 					}
 					
 				}else{
 					rowBank.setVisible(false);
 					             
 				}
 			}
 		});
 		
	}
	
	/**
	 * Both date boxes start at today, and dbTo is constrained to fall after dbFrom.
	 */
	private void bindComponents(){
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		
		dbFrom.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CHANGE)) {
					if(dbFrom.getValue() != null) {
						// The constraint is rebuilt on each change of dbFrom, so dbTo always
						// validates against the current start date. Clearing dbFrom removes the
						// constraint.
						dbTo.setConstraint("after "+FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
					} else {
						dbTo.setConstraint("");
					}
					
				}
			}
		});
		
		// An initial constraint is set here because onChange fires only when the user edits
		// dbFrom, not for the value set in code.
		dbTo.setConstraint("after "+FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}
	
	// SEARCH
	
	public void onClick$btnSearch() {
		
		// Checks run in a fixed order: organization chosen, both dates present, end not before
		// start, span within the day limit. Only the first failing check is reported.
		try {
	        // The start date is cut to the beginning of its day and the end date is set one
	        // millisecond before midnight, so the range covers both whole days.
	        Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
	        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
	        if(isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null){
	        	showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
	        }else if(effDateFrom == null || effDateTo == null) {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
	        	
	        } else if(effDateTo.before(effDateFrom)) {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
	        	
	        } else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))) {
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[] {String.valueOf(numOfDaysAccountHistoryLimit)}));
	        	
	        } else {
				// A new search always starts on the first page, with row numbering from 1.
				offset = 0;
				indexSearch = 1;
	
				// Export controls stay hidden until search finds at least one row.
				export(false);
				if(isUserSuperAdmin){
					coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
				}
				
				
				OrganizationBank orgBank = null;
				TransactionType type = null;
				// For TOPUP, the null "ALL BANKS" item shows a bank error; otherwise the selected
				// bank is taken.
				if((type = (TransactionType)lbTrxType.getSelectedItem().getValue())!=null){
					if(type.getTransTypeCode().equals("TOPUP")){
						if(lbBank.getSelectedItem().getValue()==null){
							showError("please select bank");
						}else{
							orgBank = (OrganizationBank)lbBank.getSelectedItem().getValue();
						}
					}
				}
				
				Long subOrgId = null;
				if(user.getSubOrg()!=null)
					subOrgId = user.getSubOrg().getSubOrganizationId();
				
				Integer cotrx = (Integer)lbTrxBy.getSelectedItem().getValue();
				Integer isRegister = (Integer)lbStatus.getSelectedItem().getValue();
				
				String from = FormatterUtil.dateTimestampFormat(effDateFrom);
				String to = FormatterUtil.dateTimestampFormat(effDateTo);
				
				// search re-reads every filter from the components, so the values computed in this
				// method are not passed to it.
				search();

			}
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
		
	}
	
	/**
	 * Shows or hides the export label and all three export buttons together.
	 */
	private void export(boolean flag) {
		lblExportTo.setVisible(flag);
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}
	
	/***************************** button ********************************/
	
	public void onClick$btnPdf() {
		// Each export button only names a format; validation and data loading happen in getReport.
		getReport("pdf");
	}
	
	public void onClick$btnCsv() {
		getReport("csv");
	}
	
	public void onClick$btnExcel() {
		getReport("excel");
	}
	
	
	/**
	 * Builds a TransactionLine filter from the selections. Member (0) sets organization numbers on
	 * a header; CO (1) sets the organization account number on the line and on a header. The
	 * line's attached header receives only the type code and the registration flag.
	 */
	private TransactionLine initTransactionLine() {
		
		TransactionLine transactionLine = new TransactionLine();
		TransactionHeader transactionHeader = new TransactionHeader();
		 vaIsNotSearch = "";
		 vaDest = "";
		
		// The -1 placeholder is not null, so it enters this block but matches neither value and
		// sets nothing.
		if(lbTrxBy.getSelectedItem().getValue()!=null){
			if(lbTrxBy.getSelectedItem().getValue().equals(new Integer(0))){
				transactionHeader.setSrcOrgNumber(coUser.getOrganizationId());
				transactionHeader.setDstOrgNumber(coUser.getOrganizationId());
				vaIsNotSearch=coUser.getAccountNumber();
			}else if(lbTrxBy.getSelectedItem().getValue().equals(new Integer(1))){
				transactionLine.setAccountNumber(coUser.getAccountNumber());
				transactionHeader.setSrcAccountNumber(coUser.getAccountNumber());
				transactionHeader.setDstAccountNumber(coUser.getAccountNumber());
				vaIsNotSearch="CO";
			}
		}
		
		// Both branches attach a fresh header. The type code is copied only when a type is chosen,
		// and isRegistered only when a status other than "All" is chosen.
		if(lbTrxType.getSelectedItem().getValue()!=null){
			transactionLine.setTransactionHeader(new TransactionHeader());
			transactionLine.getTransactionHeader().setTransactionTypeCode(((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
			if(lbStatus.getSelectedItem().getValue()!=null){
				transactionLine.getTransactionHeader().setIsRegistered((Integer) lbStatus.getSelectedItem().getValue());
			}
			
			
		}else{
			transactionLine.setTransactionHeader(new TransactionHeader());
			if(lbStatus.getSelectedItem().getValue()!=null){
				transactionLine.getTransactionHeader().setIsRegistered((Integer) lbStatus.getSelectedItem().getValue());
			}
		}
		
		return transactionLine;
	}
	
	/**************************************  create row renderer **************************************/
	
	protected SerializableRowRenderer createGridRowRenderer() {
		// Renders each SettlementTransactionHeaderBean as a row: running number, created date,
		// file name, status word, total count, formatted total amount, failure reason, and a
		// detail button.
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 112257226428925146L;			
			
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (SettlementTransactionHeaderBean) data);
			}
			
		    @Autowired
			private void renderDataRow(final Row row, final SettlementTransactionHeaderBean settlementLine) {
				
				try {
					// A bizLink value of 1 is shown as "Yes"; any other value is shown as "No".
					bizlink = settlementLine.getBizLink()==1 ? "Yes" : "No";
					// The reason is shown only for failed (F) rows; every other status gets an
					// empty reason cell.
					statReason = settlementLine.getStatus().equals("F") ? settlementLine.getStatReason() : "";
					// Both P and G show as Pending, S as Processed and F as Failed. Switching on a
					// null status throws, and the catch below handles it.
					switch (settlementLine.getStatus()) {
						case "P" :
							status = "Pending";
							break;
						case "G":
							status = "Pending";
							break;
						case "S":
							status = "Processed";
							break;
						case "F" :
							status = "Failed";
							break;
					}
					
					// Post-increment prints the current number and advances it for the next row.
					// For example, after refreshModel sets it to 21, rows are numbered 21, 22 and
					// so on.
					new Label(indexSearch++ + "").setParent(row);
					new Label(FormatterUtil.datetimeFormat(settlementLine.getCreatedDate())).setParent(row);
					new Label(settlementLine.getFileName()).setParent(row);
					new Label(status).setParent(row);
					new Label(String.valueOf(settlementLine.getTotalCount())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(settlementLine.getTotalAmount())).setParent(row);
					new Label(statReason).setParent(row);
					
					final Div actionDiv = new Div();		
					
					final Button detailButton = new Button(CommonFns.getLabel("va.common.detail"));
					detailButton.setParent(actionDiv);
					
					detailButton.addEventListener("onClick", new SerializableEventListener() {
						
						private static final long serialVersionUID = 4354792252688672235L;
						public void onEvent (Event event)throws Exception{
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// The detail page receives the row's bean and the organization
								// that coUser holds at click time, not at render time.
								navigateTo("~./va/co/business/coSettlementSummaryDetail.zul", getArgs(settlementLine), winCoSettlementSummary);
							}
							
						}
					});
					actionDiv.setParent(row);
			
				} catch (Exception e) {
					// An exception stops this row part-way: labels added before the failure stay
					// in the row and the rest are missing.
					logger.error(e.getMessage(), e);
				
				}
			}
			
			// Builds the argument map for the detail page under the keys settlementBean and
			// organization.
			public Map<String, Object> getArgs(SettlementTransactionHeaderBean trx) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("settlementBean", trx);
				args.put("organization", coUser);
				return args;
			}
			
		     // Reads the header's type, destination account and status. When it returns normally
		     // the result is true; the status checks do not change it.
		     private boolean makeDisable(TransactionLine transactionLine) {
		    	 TransactionHeader transHead = transactionLine.getTransactionHeader();
		    	 String trxTypeCode = transHead.getTransactionTypeCode();
		    	 	
				String dstAccountNumber = transHead.getDstAccountNumber();
				
				boolean statusIsRefund = transHead.getStatus().equals("RFN") ;
				boolean statusIsApprove = transHead.getStatus().equals("APP") ||
						transHead.getStatus().equals("SUB");
				
				return true;
		     }
		     
		     
			// Translates status codes such as APP, PND, SUB, REJ, CAN, EXP, RFN and FAIL into
			// words. Any other code is shown as-is, or as N/A when it is blank.
			private void setStatusTrx(Row row, TransactionBean transactionLine){
				if(transactionLine.getStatus().equals("APP")){
					setLabelValue(row, "Approved");
				}else if(transactionLine.getStatus().equals("PND")){
					setLabelValue(row, "Pending");
				}else if(transactionLine.getStatus().equals("SUB")){
					setLabelValue(row, "Submited");
				}else if(transactionLine.getStatus().equals("REJ")){
					setLabelValue(row, "Rejected");
				}else if(transactionLine.getStatus().equals("CAN")){
					setLabelValue(row, "Cancelled");
				}else if(transactionLine.getStatus().equals("EXP")){
					setLabelValue(row, "Expired");
				}else if(transactionLine.getStatus().equals("RFN")){
					setLabelValue(row, "Refund");
				}else if(transactionLine.getStatus().equals("FAIL")){
					setLabelValue(row, "Failed");
				}
				else{
					setLabelValue(row, transactionLine.getStatus());
				}
			}
		};
		
	}
	

	// SEARCH RESULT
	
	protected void search() {
		
        // Uses the same day boundaries as the search click, so paging and export see the same
        // range.
        Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
        
        if(isUserSuperAdmin){
        	coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
        }
        
        OrganizationBank orgBank = null;
        // lbBank may have no selected item when the bank list was never built. The resulting
        // exception is caught and the bank is treated as not chosen.
        try {
        	orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
		} catch (Exception e) {
			orgBank = null;
		}
        
        String from = FormatterUtil.dateTimestampFormat(effDateFrom);
		String to = FormatterUtil.dateTimestampFormat(effDateTo);
		
		String type = null;
		if (lbTrxType.getSelectedItem().getValue()!=null) {
			type = ((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode();
		} 
		
		Long subOrgId = null;
		if(user.getSubOrg()!=null)
			subOrgId = user.getSubOrg().getSubOrganizationId();
		
        // The transaction query receives the organization, co-brand, sub-organization, type, range
        // and page window. The grid itself is filled from the settlement query below.
        List<TransactionBean> listComplete = transactionLineService.findTransactionCoBean(
    			coUser.getOrganizationId(), 
    			cobrand,
    			subOrgId,
    			type, 
    			from,
    			to, 
    			offset, 
    			limit);
        
        // The settlement query is filtered only by the date range and the page window.
        List<SettlementTransactionHeaderBean> tlList = settlementLineService.findSettlementTransactionCo(from, to, offset, limit);
        // The same query with offset 0 and limit -1 is run again, and its size becomes the total
        // that the Paging component and refreshModel use.
        count = settlementLineService.findSettlementTransactionCo(from, to, 0, -1).size();
        ListModelList list = new ListModelList();
        for(SettlementTransactionHeaderBean bean: tlList) {
        	list.add(bean);
        }
		
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The listener is removed before being added, so repeated searches keep a single paging
		// handler.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		// The Paging component is reset to page 0 with the new total and page size, then attached
		// under the result area.
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList();
		
 		
		// A fresh model is built each search. Export buttons are shown only when this page has
		// rows.
		if(list != null && list.size() > 0) {
			modelList.addAll(list);
			export(true);
		} else { export(false); }
		
		
		gridSearchResult.setModel(modelList);
		gridSearchResult2.setVisible(false);
		gridSearchResult.setVisible(true);
		divSearchResult.setVisible(true);
		
	}
	
	/**
	 * Turns a page click into an offset and reloads that page. For example, with limit 10 and page
	 * index 2, the offset becomes 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener{
		private static final long serialVersionUID = -8125552194305537782L;
		public void onEvent(Event event)
		throws Exception {
			if(event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// This updates the shared offset field, which refreshModel also receives as its
				// parameter.
				offset = (pageNo * limit);					
				
				refreshModel(offset);
			}	
		}
	}
	
	void refreshModel(int offset)
	{
		// Reloads one page using the current filters and the count from the last search. Only
		// WrongValueException is caught here.
		try {
	        Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
	        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
	        
	        if(isUserSuperAdmin){
	        	coUser = (Organization)lbSelectCO.getSelectedItem().getValue();
	        }
	        
	        OrganizationBank orgBank = null;
	        try {
	        	orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
			} catch (Exception e) {
				orgBank = null;
			}
	        
	        Integer cotrx = (Integer)lbTrxBy.getSelectedItem().getValue();
			Integer isRegister = (Integer)lbStatus.getSelectedItem().getValue();
			
			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);
			
			String type = null;
			if (lbTrxType.getSelectedItem().getValue()!=null) {
				type = ((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode();
			} 
			
			Long subOrgId = null;
			if(user.getSubOrg()!=null)
				subOrgId = user.getSubOrg().getSubOrganizationId();
			
	        List<SettlementTransactionHeaderBean> tlList = settlementLineService.findSettlementTransactionCo(from, to, offset, limit);
	        
	        // Numbering continues across pages: offset 20 makes the first row number 21.
	        indexSearch = offset+1;    
	        
			modelList.clear();
			// The total is not recounted. If data changes between searches, the page count
			// reflects the earlier search.
			paging.setTotalSize(count);
			
			modelList = new ListModelList();
		    
			ListModelList list = new ListModelList();
			list.addAll(tlList);
			
			if(list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			
			gridSearchResult.setModel(modelList);
			gridSearchResult.setVisible(true);
			gridSearchResult2.setVisible(false);
			
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Show error messagebox
	 * @param message
	 */
	private void showError(String message){
		try
        {
            // Shows a modal exclamation box. Any failure to show it is logged instead of being
            // rethrown.
            Messagebox.show(message ,CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
        }
        catch (Exception e) {
        	logger. error(e);
        }
	}
	
	/**
	 * Builds and downloads the settlement summary report in the given format
	 * @param format
	 */
	private void getReport(String format){
		
		// Applies the same validation order as the search click, then exports every matching row,
		// not just the current page.
		try {
	        Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
	        Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
	        
	        if(isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null){
	        	showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
	        }else if(effDateFrom == null || effDateTo == null){
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
	        }else if(effDateTo.before(effDateFrom)){
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
	        }else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))){
	        	
	        	showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
	        	
	        }else{
			
			Map<String,Object> searchCriteria = new HashMap<String,Object>();
			TransactionReportUtils reportUtils = new TransactionReportUtils();
			
 	        String trxTypeCode = null;
 			if(lbTrxType.getSelectedItem().getValue()!= null){
 				TransactionType type =(TransactionType) lbTrxType.getSelectedItem().getValue();
 				trxTypeCode =type.getTransTypeCode();
	        }
 			
 			OrganizationBank orgBank = null;
		        try {
		        	orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
				} catch (Exception e) {
					orgBank = null;
				}
 			
 			List<ReportMonthlyMemberBean> tMList = null;
 	        List<SettlementTransactionHeaderBean> tlList = null;
 	        	
					        Integer cotrx = (Integer)lbTrxBy.getSelectedItem().getValue();
							Integer isRegister = (Integer)lbStatus.getSelectedItem().getValue();
							
							String from = FormatterUtil.dateTimestampFormat(effDateFrom);
							String to = FormatterUtil.dateTimestampFormat(effDateTo);
							
							// Offset 0 with limit -1 fetches the full result, as the total count
							// in search does.
							tlList = settlementLineService.findSettlementTransactionCo(from, to, 0, -1);
					      
					        ListModelList list = new ListModelList();
					        	for(SettlementTransactionHeaderBean line:tlList){
					        		list.add(line);
					        	}
					        
			// The heading range uses the raw date-box values, while fromDate and toDate use the
			// day-bounded dates formatted as dd/MM/yyyy.
			searchCriteria.put("dateRange", FormatterUtil.dateFormat(dbFrom.getValue()) + " - " + FormatterUtil.dateFormat(dbTo.getValue()));
			searchCriteria.put("trxType", trxTypeCode);
		       
			searchCriteria.put("name", coUser.getName());
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String fromHeadingDate = dateFormat.format(effDateFrom);
			String toHeadingDate = dateFormat.format(effDateTo);
			
			searchCriteria.put("fromDate", fromHeadingDate);
			searchCriteria.put("toDate", toHeadingDate);
			searchCriteria.put("vaNumber",coUser.getAccountNumber());
			// Balance is always sent as zero. The totals and the four h* values are sent from
			// their fields as they stand.
			searchCriteria.put("balance",BigDecimal.ZERO);
			searchCriteria.put("total_trans",counted);
			searchCriteria.put("total_cust",countedCustomer);
			searchCriteria.put("hSaldoAwal",hSaldoAwal);
			searchCriteria.put("hPemasukan",hPemasukan);
			searchCriteria.put("hPengeluaran",hPengeluaran);
			searchCriteria.put("hSaldoAkhir",hSaldoAkhir);
			searchCriteria.put("status",lbStatus.getSelectedItem().getLabel());
			// The bank label is added only when the bank row is shown, that is, when a TOPUP type
			// was selected for a known organization.
			if(rowBank.isVisible()){
				searchCriteria.put("bank",lbBank.getSelectedItem().getLabel());
			}
			
			// The file name is built from the organization code, so coUser must be set before this
			// point.
			String fileNameCo = "MT"+coUser.getOrganizationCode()+" MT Settlement Summary Report.";
			
			reportUtils.downloadReportLinesSettlement(fileNameCo,list,searchCriteria, format,TRX_TEMPLATE_SETTLEMENT);
	        } }
		 catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}
	
    /**
     * Adds one label to the row, using N/A when the value is blank per ValidatorUtil.
     */
    final void setLabelValue(Row row, String value)
    {
        if(!ValidatorUtil.isBlank(value))
            new Label(value).setParent(row);
        else
        	new Label("N/A").setParent(row);
    }
    
    private void log(String status,String message) {
    	// Writes an info line with the status, the current time, the login id taken at compose
    	// time, and the message.
    	logger.info(status+"["+new Timestamp(new Date().getTime()) +"] [by: "+currentUser+"] "+message);
    }
    
    /**
     * Looks up a member by mobile number within the organization. It returns that member's login
     * id when found, and the account value unchanged when not.
     */
    public String findLoginId(String account, Long orgId) {
    	OrganizationMember orgMember = orgMemberService.findOrganizationMemberByMobileNumberAndOrgId(account, orgId);
    	if(orgMember != null) {
    		return orgMember.getMember().getLoginId();
    	} else {
    		return account;
    	}
    	
    }
    
     
	}
