/*
 * Backs a ZK screen that lists one organization's transaction lines page by page and exports the
 * whole matching set as a report. doAfterCompose fills the CO, type, source and status listboxes
 * and wires listeners that show or hide the bank and status rows. The search button validates the
 * dates and counts all matching rows, then search() loads the first page, and each paging event
 * calls refreshModel with the filters that search() saved. Search, paging and export all call
 * TransactionLineService.findTransactionCoBean with the same argument order, and each replaces
 * mobile-number style account numbers with member login ids before showing them. The shared coUser
 * field decides which organization is queried; for system administrators several listeners
 * reassign it from lbSelectCO, so the order of selection and search matters.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.TransactionReportUtils;
import draritor.va.core.bean.ReportMonthlyMemberBean;
import draritor.va.core.bean.TransactionBean;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.CoBrand;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SubOrganization;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.CoBrandService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SubOrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.zkoss.zul.Column;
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
 * ZK composer for the CO transaction summary screen. It fills the search filters, pages results
 * into gridSearchResult, and exports the full result through TransactionReportUtils. coUser is the
 * organization every search and export runs against. It is fixed for CO_ADM users and re-read from
 * lbSelectCO for SYS_ADM users; paging keeps the organization and filters of the last search.
 */
public class COTransactionSummaryComposer extends CommonReportComposer  {


	/**
	 * Handed to navigateTo as the parent when a row's detail button is clicked.
	 */
	Window winCoTransactionSummary;
	private static final long serialVersionUID = 1L;
	static final Logger logger = Logger.getLogger(COTransactionSummaryComposer.class);
	// search criteria
	private Datebox dbFrom;
	private Datebox dbTo;
	private Listbox lbTrxType;
	private Listbox lbSelectCO;
	private Listbox lbTrxBy;
	private Listbox lbTrxTypeCashback;
	private Listbox lbBank;
	private Listbox lbMonth;
	private Listbox lbYear;
	private Listbox lbBillerType, lbBillerAggregator;
	private Listbox lbStatus;
	private Label lblAcctNo;
	private Label lbCoName;
	private Label lbBalance;
	private Label lblExportTo;
	private Button btnPdf,btnCsv,btnExcel ;
	private Panel  panelAccountInformation;


	/**
	 * Rows the listeners toggle: rowSelectCO for system administrators, rowBank for TOPUP and
	 * rowStatus through lbTrxBy. getReport also reads rowBank's visibility to decide whether the
	 * report shows a bank filter.
	 */
	private Row rowSelectCO, rowSource, rowStatus, rowBank, rowMonth, rowBillerType ,rowBillerAggregator,cashbackSource;


	//service
	public static final String REFUND = "Refund";
	private TransactionLineService transactionLineService;
	private TransactionTypeService transactionTypeService;
	private SystemParameterService systemParameterService;
	private OrganizationService  organizationService;
	private OrganizationBankService organizationBankService;
	CoBrandService coBrandService;
	SubOrganizationService subOrganizationService;
	private OrganizationMemberService orgMemberService;
	private String  vaIsNotSearch ="";
	private String  vaDest ="";
	private String onlyFee = "";

	/**
	 * Created elsewhere; search() attaches it under divSearchResult and resets it to the first
	 * page on every new search.
	 */
	private Paging paging;
	/**
	 * Running row number for the renderer. It is incremented as each row renders, so it must be
	 * reset (to 1 on search, offset + 1 on paging) before a new model is set.
	 */
	int  indexSearch;
	/**
	 * offset is the first row of the current page and limit the page size from MAX_ROW_PER_PAGE.
	 * count is the total from the last search button press, and counted and countedCustomer are
	 * the export totals.
	 */
	private int offset,limit,count,counted, countedCustomer;
	/**
	 * Export summary totals, zeroed at the start of every getReport run and then filled from the
	 * CO's own account lines.
	 */
	private double hSaldoAwal, hPemasukan, hPengeluaran,hSaldoAkhir;
	/**
	 * A single instance, so search() can remove it and add it again without piling up paging
	 * listeners across searches.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();
	// the criteria of the last search, which paging keeps
	private Organization searchedCO;
	private String searchedType, searchedBank, searchedFrom, searchedTo;
	private Integer searchedTrxBy, searchedRegister;
	User user;
	/**
	 * True only for SYS_ADM users. It makes every search read coUser from lbSelectCO and leaves
	 * the memberName and referenceNumber columns as they are.
	 */
	private boolean  isUserSuperAdmin;
	Organization coUser;
	/**
	 * Set only for CO_ADM users who have a co brand; otherwise every query receives null here.
	 */
	private Long cobrand;
	/**
	 * Maximum span for the date range, read from NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT; search and
	 * export both refuse a wider range.
	 */
	private int numOfDaysAccountHistoryLimit;
	/**
	 * Transaction type code to display name, built once from all types; the renderer uses it for
	 * the type column.
	 */
	Map<String,String> trxTypes;
	private Map<String, String> banks;
	private String currentUser;
	/**
	 * getReport picks TRX_TEMPLATE_TOPUP when a bank is chosen, else TRX_FUEL_TEMPLATE_2 or
	 * TRX_TEMPLATE_2 depending on the organization code.
	 */
	public static final String TRX_TEMPLATE = "/reportmember/co_transaction_summary.jasper";
	public static final String TRX_TEMPLATE_2 = "/reportmember/co_transaction_summary_new.jasper";
	public static final String TRX_TEMPLATE_FEE = "/report/co_fee_summary.jasper";
	public static final String TRX_TEMPLATE_TOPUP = "/report/co_transaction_summary_topup.jasper";
	public static final String TRX_TEMPLATE_MONTHLY_MEMBER = "/report/report_monthly_member.jasper";
	public static final String TRX_TEMPLATE_BILL = "/report/transaction_summary_angsuran.jasper";
	public static final String TRX_TEMPLATE_BILL2 = "/report/transaction_summary_angsuran2.jasper";
	public static final String TRX_FUEL_TEMPLATE="/reportmember/co_transaction_summary_fuel_custom_v1.jasper";
	public static final String TRX_FUEL_TEMPLATE_2="/reportmember/co_transaction_summary_fuel_custom_v1_new.jasper";

	public static void main(String[] args){
		String name = "CV. CONTOH JAYA";
		String sparm = "HADIAH.UNDIAN";

		System.out.println(name.toLowerCase());
		String[] named = name.split(" ");
		for(String d : named){
			if(sparm.contains(d))
				System.out.println("true");
		}

	}


	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs before any listbox or grid field is touched below.
		super.doAfterCompose(comp);
		// Must precede the service calls below; orgMemberService is fetched separately and
		// findLoginId depends on it.
		loadServices();
		user = ContextHelper.getUser();
		currentUser = user.getLoginId();
		orgMemberService = (OrganizationMemberService)SpringUtil.getBean("organizationMemberService");
		// A CO administrator is pinned to their own organization: the CO row is hidden, and since
		// the type listener reads lbSelectCO only while that row is visible, coUser is never
		// replaced.
		if(user.getType().trim().equalsIgnoreCase("CO_ADM")){
			coUser = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
			if(user.getCoBrand()!=null){
            	cobrand = user.getCoBrand().getCobrandId();
            }
			isUserSuperAdmin = false;
			rowSelectCO.setVisible(false);
			BigDecimal decimal = BigDecimal.ZERO;

		}else if(user.getType().trim().equalsIgnoreCase("SYS_ADM")){
			// Administrators start with no organization chosen (a null-valued item), and search
			// and export refuse to run until a real one is picked.
			isUserSuperAdmin = true;
	    	rowSelectCO.setVisible(true);
	    	Listitem pleaseSelectCO = new Listitem();
			pleaseSelectCO.setValue(null);
			pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			pleaseSelectCO.setParent(lbSelectCO);
			pleaseSelectCO.setSelected(true);
			// Each item carries the Organization entity itself, so listeners and searches can cast
			// the selected value straight to coUser.
			List<Organization> listCO = organizationService.getAllOrganization();
			for (Organization organization : listCO) {
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbSelectCO);
			}
			// the bank list belongs to the chosen CO, so choosing a CO refills it as choosing the type does
			lbSelectCO.addEventListener("onSelect", new EventListener(){
				public void onEvent(Event event) throws Exception{
					Events.sendEvent("onSelect", lbTrxType, null);
				}
			});
		}
		// The same list feeds lbTrxType here and the code-to-name map further down, so both hold
		// the same types.
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		Listitem pleaseSelectTrxType = new Listitem();
		pleaseSelectTrxType.setValue(null);
		pleaseSelectTrxType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectTrxType.setParent(lbTrxType);
		pleaseSelectTrxType.setSelected(true);
		for (TransactionType transactionType : transactionTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTrxType);
		}

		// Status values are null for All, 0 for Unregistered and 1 for Registered; the null is
		// passed through to the query as no status filter.
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel("All");
		pleaseSelectStatus.setParent(lbStatus);
		pleaseSelectStatus.setSelected(true);

		int[] trxValue = new int[]{0,1};
		String[] trxLabel = new String[]{"Unregistered","Registered"};

	    for(int i=0;i<2;i++){

	    	Listitem selectStatus = new Listitem();
	    	selectStatus.setValue(trxValue[i]);
	    	selectStatus.setLabel(trxLabel[i]);
	    	selectStatus.setParent(lbStatus);
		}

	    // Adds lbTrxBy's items and its listener; its please-select item starts selected, so a
	    // search before any change sends -1 as the source filter.
	    selectTrx();
	    // Built only after lbTrxType is filled, from the same transaction types.
	    trxTypes = new HashMap<String,String>();
	    for (TransactionType transactionType : transactionTypes) {
	    	trxTypes.put(transactionType.getTransTypeCode(), transactionType.getTransTypeName());
		}
	    selectTrxType();

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		gridSearchResult2.setRowRenderer(createGridRowRenderer());
		// Integer.parseInt throws if either system parameter is not a whole number, and
		// doAfterCompose fails with it.
		this.limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		this.numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
		// Both dates default to today and dbTo gets its starting constraint; without this a first
		// search would see empty dates.
		bindComponents();
	}

	private void loadServices(){
		coBrandService = (CoBrandService) SpringUtil.getBean("coBrandService");
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		subOrganizationService = (SubOrganizationService) SpringUtil.getBean("subOrganizationService");
		organizationBankService =(OrganizationBankService) SpringUtil.getBean("organizationBankService");
	}

	/**
	 * Source values are -1 for please-select, 0 for Member and 1 for CO; the value is cast to
	 * Integer and passed to the query as the source filter.
	 */
	private void selectTrx(){
		Listitem pleaseSelectTrxBy = new Listitem();
		pleaseSelectTrxBy.setValue(-1);
		pleaseSelectTrxBy.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectTrxBy.setParent(lbTrxBy);
		pleaseSelectTrxBy.setSelected(true);

		int[] trxValue = new int[]{0,1};
		String[] trxLabel = new String[]{"Member","CO"};
		for(int i=0;i<2;i++){
			Listitem selectTrxBy = new Listitem();
			selectTrxBy.setValue(trxValue[i]);
			selectTrxBy.setLabel(trxLabel[i]);
			selectTrxBy.setParent(lbTrxBy);
		}

		lbTrxBy.addEventListener("onSelect", new EventListener(){
			public void onEvent(Event event) throws Exception{
				Object trxBySelectedValue = lbTrxBy.getSelectedItem().getValue();

				// Choosing CO (1) or the please-select item (-1) hides the status filter. It also
				// selects the All item, so later reads of lbStatus see no status filter. The
				// please-select item uses -1 rather than null so this check can tell it apart.
				if(trxBySelectedValue != null && (trxBySelectedValue.equals(1) || trxBySelectedValue.equals(-1))){
					rowStatus.setVisible(false);
					lbStatus.setSelectedIndex(0);
				}else
					rowStatus.setVisible(true);
			}
		});
	}

	/**
	 * Fills the bank list only for TOPUP and only once an organization is known; any other choice
	 * empties lbBank, so later code reading its selected item finds none.
	 */
	private void selectTrxType(){

		lbTrxType.addEventListener("onSelect", new EventListener(){
			public void onEvent(Event event) throws Exception{

				Object trxTypeSelectedValue = lbTrxType.getSelectedItem().getValue();
				TransactionType tt = (TransactionType) trxTypeSelectedValue;
				// For administrators this also updates the shared coUser, so picking a type
				// changes which organization a later export queries even before a new search.
				if(rowSelectCO.isVisible())
					coUser =  (Organization) lbSelectCO.getSelectedItem().getValue();
				// Example: an administrator picks TOPUP while the CO row still shows
				// please-select; coUser becomes null, so the else branch hides and empties the
				// bank list.
				if(trxTypeSelectedValue != null && tt.getTransTypeCode().equals("TOPUP") && coUser!=null){
					rowBank.setVisible(true);
					lbBank.getItems().clear();
					List<OrganizationBank> orgBanks = organizationBankService.getOrganizationBankByOrgId(coUser.getOrganizationId());
					Listitem pleaseSelectBank = new Listitem();
					pleaseSelectBank.setValue(null);
					pleaseSelectBank.setLabel("ALL BANKS");
					pleaseSelectBank.setParent(lbBank);
					pleaseSelectBank.setSelected(true);
					for (OrganizationBank orgBank : orgBanks) {
						Listitem listitem = new Listitem();
						listitem.setValue(orgBank);
						listitem.setLabel(orgBank.getBank().getBankName());
						listitem.setParent(lbBank);
					}
				}else{
					// a bank chosen for a top-up does not stay selected for other types or COs
					rowBank.setVisible(false);
					lbBank.getItems().clear();
				}
			}
		});

	}

	/**
	 * Keeps dbTo's constraint in step with dbFrom: a new start date tightens it, and clearing
	 * dbFrom drops it so dbTo accepts any date.
	 */
	private void bindComponents(){
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
		dbFrom.addEventListener(Events.ON_CHANGE,new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if(eventName.equals(Events.ON_CHANGE)){
					if(dbFrom.getValue() != null)
						dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
					else
						dbTo.setConstraint("");
				}
			}
		});
		// Applied once here with today's start date; later changes go through the ON_CHANGE
		// listener above.
		dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));

	}

	/**
	 * Validates in order (CO chosen for administrators, both dates present, end not before start,
	 * span within the limit) and shows the first failing message. Only when all pass does it count
	 * the rows and load page one.
	 */
	public void onClick$btnSearch(){
		try{
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());

			// Checks the listbox directly because coUser may still hold an earlier organization.
			if(isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null){
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
			}else if(effDateFrom == null || effDateTo == null){
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}else{
				// The span check compares the end with FormatterUtil.addDate of the start and the
				// configured day limit; an end past that date is refused before any query runs.
				if(effDateTo.before(effDateFrom)){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
				}else{
					// A fresh search always starts at page one with row numbers from 1, whatever
					// page was shown before.
					offset = 0;
					indexSearch = 1;
					// Hides the export buttons; search() shows them again only if the first page
					// has rows.
					export(false);
					if(isUserSuperAdmin)
						coUser =  (Organization) lbSelectCO.getSelectedItem().getValue();
					OrganizationBank orgBank = null;
					TransactionType type = null;
					// The bank is read only for TOPUP. For other types lbBank has been emptied,
					// which matches search(), where reading it fails and is treated as no bank, so
					// the count and the pages use the same filter.
					if((type = (TransactionType) lbTrxType.getSelectedItem().getValue()) != null && type.getTransTypeCode().equals("TOPUP")){
						if (lbBank.getSelectedItem().getValue() == null)
							showError("please select bank");
						else
							orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
					}
					Long subOrgId = null;
					// A user tied to a sub-organization sees only that sub-organization's lines,
					// here and in every later query.
					if(user.getSubOrg() != null){
						subOrgId = user.getSubOrg().getSubOrganizationId();
					}
					Integer cotrx=0;
					cotrx = (Integer) lbTrxBy.getSelectedItem().getValue();
					Integer isRegister = (Integer) lbStatus.getSelectedItem().getValue();
					String from = FormatterUtil.dateTimestampFormat(effDateFrom);
					String to = FormatterUtil.dateTimestampFormat(effDateTo);
					String typetrx = null;
					if(lbTrxType.getSelectedItem().getValue() != null)
						typetrx = ((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode();

					// total row count for paging, taken from the unpaged result
					count = transactionLineService.findTransactionCoBean(coUser.getOrganizationId(), cobrand ,subOrgId, typetrx, cotrx, isRegister, orgBank != null ? orgBank.getBankAccountNumber() : null, from, to,0,-1).size();

					// Must come after count is set, because search() uses it as the paging total.
					search();
				}
			}
		}catch (WrongValueException e) {
			// Datebox reads throw WrongValueException when the entered value breaks the dbTo
			// constraint; the message is shown instead of searching.
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}

    /**
     * Shows or hides all four export controls together.
     */
    private void export(boolean flag){
		lblExportTo.setVisible(flag);
		btnCsv.setVisible(flag);
		btnPdf.setVisible(flag);
		btnExcel.setVisible(flag);
	}

	/**
	 * The PDF, CSV and Excel buttons differ only in the format string passed to getReport, which
	 * checks and queries again on its own.
	 */
	public void onClick$btnPdf(){
		getReport("pdf");
	}

	public void onClick$btnCsv(){
		getReport("csv");
	}

	public void onClick$btnExcel(){
		getReport("excel");
	}

	private TransactionLine initTransactionLine(){
		TransactionLine transactionLine = new TransactionLine();
		TransactionHeader transactionHeader = new TransactionHeader();
		vaIsNotSearch = "";
		vaDest ="";
		if(lbTrxBy.getSelectedItem().getValue() != null)
			if(lbTrxBy.getSelectedItem().getValue().equals(new Integer(0))){
				transactionHeader.setSrcOrgNumber(coUser.getOrganizationId());
				transactionHeader.setDstOrgNumber(coUser.getOrganizationId());
				vaIsNotSearch = coUser.getAccountNumber();
			}else if(lbTrxBy.getSelectedItem().getValue().equals(new Integer(1))){
				transactionLine.setAccountNumber(coUser.getAccountNumber());
				transactionHeader.setSrcAccountNumber(coUser.getAccountNumber());
				transactionHeader.setDstAccountNumber(coUser.getAccountNumber());
				vaIsNotSearch = "CO";
			}
		if(lbTrxType.getSelectedItem().getValue() != null){
			transactionLine.setTransactionHeader(new TransactionHeader());
			transactionLine.getTransactionHeader().setTransactionTypeCode(((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
			if(lbStatus.getSelectedItem().getValue() != null)
				transactionLine.getTransactionHeader().setIsRegistered((Integer) lbStatus.getSelectedItem().getValue());
		}else{
			transactionLine.setTransactionHeader(new TransactionHeader());
			if(lbStatus.getSelectedItem().getValue() != null)
				transactionLine.getTransactionHeader().setIsRegistered((Integer) lbStatus.getSelectedItem().getValue());
		}
		return transactionLine;
	}

	/**
	 * Each grid row gets its cells in a fixed order that must match the grid's columns: number,
	 * time, type, payment method, source, destination, destination name, amount, description,
	 * status, transaction number, sub-organization, source name, reference and actions.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){


			private static final long serialVersionUID = 112257226428925146L;
			@Override
			public void render(Row row, Object data,int ind) throws Exception{

				renderDataRow(row, (TransactionBean) data);
			}

			@Autowired
			private void renderDataRow(Row row, final TransactionBean transactionLine){
				try {
					CoBrand cobrand = null;
					if(transactionLine.getCobrandId() != null)
						cobrand = coBrandService.getById(transactionLine.getCobrandId());
					SubOrganization subOrg = null;
					if(transactionLine.getSubOrgId() != null)
						subOrg = subOrganizationService.getSubOrganizationById(transactionLine.getSubOrgId());

					// Uses the shared counter, so on page three with limit 20 the first row shows
					// 41 after refreshModel sets it to 41.
					new Label(indexSearch++ +"").setParent(row);
					new Label(FormatterUtil.datetimeFormat(transactionLine.getTransactionTimeStamp())).setParent(row);
					new Label(trxTypes.get(transactionLine.getTransactionType())).setParent(row);
					// Defaults to VA and becomes POINT when the line's payment method is POINT in
					// any case; the organization check below can override either.
					String paymentMethod = "VA";
					if(transactionLine.getPaymentMethod()!=null && transactionLine.getPaymentMethod().equalsIgnoreCase("POINT")){
						paymentMethod = "POINT";
					}
					//for e-fuel payment method
					if(user.getOrganization()!=null){
						// For two organization codes (the user's own or the queried CO's) every
						// row shows E-Fuel App. The check runs only when the user has an
						// organization at all.
						if(user.getOrganization().getOrganizationCode().equals("202302")|| coUser.getOrganizationCode().equals("202202")){
							paymentMethod = "E-Fuel App";
							String srcAccountNumber = transactionLine.getSrcAccountNumber();
							// Only sources of at least nine characters are tested; their first
							// nine characters decide between card and app, so a shorter source
							// stays E-Fuel App.
							if(srcAccountNumber!=null && srcAccountNumber.length()>=9){
								String subsPayment = srcAccountNumber.substring(0,9);
								System.out.println(subsPayment+" subsPayment");
								if(subsPayment.equals("473002301")){
									paymentMethod = "E-Fuel Card";
								}
							}
						}
					}
					new Label(paymentMethod).setParent(row);
					new Label(transactionLine.getSrcAccountNumber()).setParent(row);


                    // A line with no destination account shows N/A instead of an empty cell.
                    String vaDestStr = transactionLine.getDstAccountNumber();
                    if(vaDestStr != null){
                    	new Label(vaDestStr).setParent(row);
                    }else{
                    	new Label("N/A").setParent(row);
                    }
					// merchant payments show the destination account name
					if(transactionLine.getTransactionType().equals("MRCPAY")){
						System.out.println(transactionLine.getDstAccountNumber());
						System.out.println(transactionLine.getDstAccountName());
						new Label(transactionLine.getDstAccountName()).setParent(row);
					}
					else{
						new Label("-").setParent(row);
					}


					// Amount is formatted through FormatterUtil.bigDecimalFormat from
					// accountedAmount, the same field the export sums.
					new Label(FormatterUtil.bigDecimalFormat(transactionLine.getAccountedAmount())).setParent(row);
					new Label(transactionLine.getThDescription()).setParent(row);
					setStatusTrx(row, transactionLine);
					String trxNumber = transactionLine.getTransactionNumber();
					if(trxNumber!=null)
						new Label(trxNumber).setParent(row);
					else
						new Label("-").setParent(row);


					// The sub-organization looked up at the top of this method; no
					// sub-organization id gives a dash.
					new Label(subOrg!=null ? subOrg.getName() : "-").setParent(row);
					new Label((transactionLine.getSrcAccountName()!=null) ? transactionLine.getSrcAccountName() : "-").setParent(row);


					// reference number is the last 6 characters of the transaction number
					String referenceNumber = "-";
					// Example: "TRX202400123456" has length 15, so substring(9) gives "123456".
					// "AB12" has length 4, Math.max(0, -2) is 0, and the whole string is shown.
					if(transactionLine.getTransactionNumber()!=null){
						String refNum = transactionLine.getTransactionNumber();
						int length = refNum.length();
						referenceNumber = refNum.substring(Math.max(0,length-6));
					}

					new Label(referenceNumber).setParent(row);

					// The action cell holds only the detail button, and it is added last to fill
					// the final column.
					final Div actionDiv = new Div();

					Button detailButton = new Button(CommonFns.getLabel("va.common.detail"));
					detailButton.setParent(actionDiv);
					detailButton.addEventListener(Events.ON_CLICK, new SerializableEventListener(){

						private static final long serialVersionUID = 4354792252688672235L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)){
								// The bean is captured as a final field of the listener, so the
								// detail page receives the row clicked even after the model
								// changes.
								navigateTo("~./va/co/business/coTransactionSummaryDetail.zul", getArgs(transactionLine),winCoTransactionSummary);
							}
						}

					});
					actionDiv.setParent(row);
				} catch (Exception e) {
					// Any failure while filling a row is logged and the row keeps the cells added
					// up to that point, so the rest of the grid still renders.
					logger.error(e.getMessage(),e);
				}
			}
			// Passes the row's bean and the current coUser to the detail page. For administrators
			// that is whatever coUser holds when the button is clicked.
			public Map<String,Object> getArgs(TransactionBean trx) throws Exception {
				Map<String,Object> args = new HashMap<String,Object>();
				args.put("transactionBean", trx);
				args.put("organization", coUser);
				return args;
			}

			private boolean makeDisable(TransactionLine transactionLine){
				TransactionHeader transHead = transactionLine.getTransactionHeader();
				String type = transHead.getTransactionTypeCode();
				String account = transHead.getDstAccountNumber();
				boolean statusIsRefund = transHead.getStatus().equals("RFN");
				boolean statusIsApprove = transHead.getStatus().equals("APP")||transHead.getStatus().equals("SUB");

				return true;
			}
			// Known status codes become words. Any other code is shown as it is, and setLabelValue
			// turns a blank one into N/A.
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
				}else{
					setLabelValue(row,transactionLine.getStatus());
				}
			}

		};
	}

	/**
	 * Loads one page starting at offset, saves the filters used into the searched fields for
	 * paging, resets the pager to page one and shows the main grid. It relies on count already
	 * holding the total.
	 */
	protected void search(){
		Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
		if(isUserSuperAdmin){
			coUser =  (Organization) lbSelectCO.getSelectedItem().getValue();

		}
		OrganizationBank orgBank = null;
		// lbBank has no selected item unless it lists the CO's banks for TOPUP. The resulting
		// exception is taken to mean no bank filter.
		try{
			orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
		}catch (Exception e) {
			orgBank = null;
		}
		Integer cotrx=0;
		cotrx = (Integer) lbTrxBy.getSelectedItem().getValue();
		Integer isRegister = (Integer) lbStatus.getSelectedItem().getValue();
		String from = FormatterUtil.dateTimestampFormat(effDateFrom);
		String to = FormatterUtil.dateTimestampFormat(effDateTo);
		String type = null;
		if(lbTrxType.getSelectedItem().getValue() != null)
			type = ((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode();
		Long subOrgId = null;
		if(user.getSubOrg() != null){
			subOrgId = user.getSubOrg().getSubOrganizationId();
		}
		// These saved values are what refreshModel queries with, so changing the filters without
		// pressing search leaves paging on the old result.
		searchedCO = coUser; searchedType = type; searchedTrxBy = cotrx; searchedRegister = isRegister;
		searchedBank = orgBank != null ? orgBank.getBankAccountNumber() : null; searchedFrom = from; searchedTo = to;
		// Uses the paged form (offset and limit), unlike the count and export calls, which ask for
		// every row.
		List<TransactionBean> tlList = transactionLineService.findTransactionCoBean(coUser.getOrganizationId(), cobrand, subOrgId, type, cotrx, isRegister, searchedBank, from, to, offset, this.limit);
		ListModelList list = new ListModelList();

		for(TransactionBean bean:tlList){

			String srcAccountNumber = bean.getSrcAccountNumber();
			String destAccountNumber = bean.getDstAccountNumber();
			Long orgId = bean.getOrgId();
			// Example: "631234567890" (12 characters) and "+631234567890" (13 characters) are
			// looked up, while "6312345" is left as is. findLoginId falls back to the original
			// number when no member matches.
			if(((srcAccountNumber.length()==12 && srcAccountNumber.startsWith("63")) || (srcAccountNumber.length()==13 && srcAccountNumber.startsWith("+63")))){
				bean.setSrcAccountNumber(findLoginId(srcAccountNumber,orgId));
			}
			if(destAccountNumber!=null && ((destAccountNumber.length()==12 && destAccountNumber.startsWith("63")) || (destAccountNumber.length()==13 && destAccountNumber.startsWith("+63")))){
				bean.setDstAccountNumber(findLoginId(destAccountNumber,orgId));
			}
			//account numbers that are mobile numbers (63 prefix) are shown as the member login id
			list.add(bean);
		}
		// The total comes from the unpaged count; with count 45 and limit 20 the pager offers
		// three pages.
		paging.setTotalSize(count);
		paging.setPageSize(this.limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Removing before adding leaves the shared listener registered once, however many searches
		// have run.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);
		// For CO administrators both columns start hidden and show only for the two organization
		// codes the renderer also treats specially.
		final Column memberName = (Column) gridSearchResult.getFellow("memberName");
		final Column referenceNumber = (Column) gridSearchResult.getFellow("referenceNumber");
		if(!isUserSuperAdmin){
			if(memberName!=null){
				memberName.setVisible(false);
				if(user.getOrganization().getOrganizationCode().equals("202302")|| user.getOrganization().getOrganizationCode().equals("202202")){
					memberName.setVisible(true);
				}
			}
			if(referenceNumber!=null){
				referenceNumber.setVisible(false);
				if(user.getOrganization().getOrganizationCode().equals("202302")|| user.getOrganization().getOrganizationCode().equals("202202")){
					referenceNumber.setVisible(true);
				}
			}
		}
		// A new model is built each time; an empty page leaves the grid empty and the export
		// buttons hidden.
		modelList = new ListModelList();
		if(list != null && list.size()>0){
			modelList.addAll(list);
			export(true);
		}else export(false);
		gridSearchResult.setModel(modelList);
	
		// Only gridSearchResult shows results here; gridSearchResult2 gets a renderer but is
		// always hidden after a search or page change.
		gridSearchResult2.setVisible(false);
		gridSearchResult.setVisible(true);
		divSearchResult.setVisible(true);

	}

	/**
	 * Turns a pager click into a reload of that page through refreshModel.
	 */
	public final class OnPagingEventListener implements SerializableEventListener{


		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {

			if( event instanceof PagingEvent){
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Pages are zero-based: page 2 with limit 20 gives offset 40, which covers rows 41
				// to 60.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Reloads one page for the given offset. The query uses the criteria search() saved, so the
	 * pages stay consistent with the count even if the controls have changed since.
	 */
	void refreshModel(int offset){
		try{
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			if(isUserSuperAdmin){
				coUser =  (Organization) lbSelectCO.getSelectedItem().getValue();
			}
			OrganizationBank orgBank = null;
			try{
				orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
			}catch (Exception e) {
				orgBank = null;
			}
			Integer cotrx=0;
			cotrx = (Integer) lbTrxBy.getSelectedItem().getValue();
			Integer isRegister = (Integer) lbStatus.getSelectedItem().getValue();
			String from = FormatterUtil.dateTimestampFormat(effDateFrom);
			String to = FormatterUtil.dateTimestampFormat(effDateTo);
			String type = null;
			if(lbTrxType.getSelectedItem().getValue() != null)
				type = ((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode();
			Long subOrgId = null;
			if(user.getSubOrg() != null){
				subOrgId = user.getSubOrg().getSubOrganizationId();
			}
			// The organization comes from searchedCO, not coUser, so for administrators the page
			// stays on the organization last searched even though coUser is reread above.
			List<TransactionBean> tlList = transactionLineService.findTransactionCoBean(searchedCO.getOrganizationId(), cobrand, subOrgId, searchedType, searchedTrxBy, searchedRegister, searchedBank, searchedFrom, searchedTo, offset, this.limit);
			// Sets the counter so numbering continues across pages instead of restarting at 1.
			indexSearch = offset + 1;
			modelList.clear();
			// Keeps the pager total at the count from the last search; the active page is left as
			// the pager set it.
			paging.setTotalSize(count);
			modelList = new ListModelList();
			ListModelList list = new ListModelList();

			for(TransactionBean bean:tlList){

				String srcAccountNumber = bean.getSrcAccountNumber();
				String destAccountNumber = bean.getDstAccountNumber();
				Long orgId = bean.getOrgId();
				if(((srcAccountNumber.length()==12 && srcAccountNumber.startsWith("63")) || (srcAccountNumber.length()==13 && srcAccountNumber.startsWith("+63")))){
					bean.setSrcAccountNumber(findLoginId(srcAccountNumber,orgId));
				}
				if(destAccountNumber!=null && ((destAccountNumber.length()==12 && destAccountNumber.startsWith("63")) || (destAccountNumber.length()==13 && destAccountNumber.startsWith("+63")))){
					bean.setDstAccountNumber(findLoginId(destAccountNumber,orgId));
				}
				list.add(bean);
			}
			if(list != null && list.size()>0)
			modelList.addAll(list);
			gridSearchResult.setModel(modelList);
			gridSearchResult.setVisible(true);
			gridSearchResult2.setVisible(false);
		}catch (WrongValueException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Shows an error dialog; if the dialog itself fails, the error is only logged and the caller
	 * continues.
	 */
	private void showError(String message){
		try{
			Messagebox.show(message,
					CommonFns.getLabel("va.common.error"),
					Messagebox.OK,Messagebox.EXCLAMATION);
		}catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Repeats the search checks, then queries every matching row (offset 0, limit -1), computes
	 * summary totals and hands rows and criteria to TransactionReportUtils for the chosen format.
	 * Unlike paging, it reads the current controls and the current coUser rather than the saved
	 * search.
	 */
	private void getReport(String format){
		try{
			// additional checking for super admin that did not select the name of CO
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			// Like the search button, this checks lbSelectCO, but the query below uses the coUser
			// field, which the CO and type listeners keep in step with that box.
			if(isUserSuperAdmin && lbSelectCO.getSelectedItem().getValue() == null){
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
			}else if(effDateFrom == null || effDateTo == null){
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}else{
				if(effDateTo.before(effDateFrom)){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
				}else{
					Map<String, Object> searchCriteria = new HashMap<String, Object>();
					TransactionReportUtils reportUtils = new TransactionReportUtils();

					String trxTypeCode = null;
					if(lbTrxType.getSelectedItem().getValue() != null){
						TransactionType type = (TransactionType) lbTrxType.getSelectedItem().getValue();
						trxTypeCode = type.getTransTypeCode();
					}
					OrganizationBank orgBank = null;
					try{
						orgBank = (OrganizationBank) lbBank.getSelectedItem().getValue();
					}catch (Exception e) {
						orgBank = null;
					}
					List<ReportMonthlyMemberBean> tMList = null;
					List<TransactionBean> tlList = null;
					Integer cotrx=0;


					cotrx = (Integer) lbTrxBy.getSelectedItem().getValue();
					Integer isRegister = (Integer) lbStatus.getSelectedItem().getValue();
					String type = null;
					if(lbTrxType.getSelectedItem().getValue() != null)
						type = ((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode();
					Long subOrgId = null;
					if(user.getSubOrg() != null){
						subOrgId = user.getSubOrg().getSubOrganizationId();
					}

					// The bank filter is the selected bank's account number, or null when no bank
					// is chosen or the bank list is empty.
					tlList = transactionLineService.findTransactionCoBean(coUser.getOrganizationId(), cobrand, subOrgId, type, cotrx, isRegister, orgBank != null ? orgBank.getBankAccountNumber() : null, FormatterUtil.dateTimestampFormat(effDateFrom), FormatterUtil.dateTimestampFormat(effDateTo), 0, -1);
					ListModelList list = new ListModelList();
					// totals of the export: its transactions, their distinct sources, and the CO's own
					// account lines (the first opens, the last closes, credits come in, debits go out)
					counted = tlList.size();
					// Filled after the login-id swap, so it counts distinct source values as shown
					// in the report.
					Set<String> customers = new HashSet<String>();
					// Marks whether the opening balance has been taken; it is cleared at the first
					// line that has a debit or credit flag, even if that line has no balance
					// before.
					boolean firstLine = true;
					// Zeroed each run so a second export does not add to the totals of the first.
					hSaldoAwal = 0; hPemasukan = 0; hPengeluaran = 0; hSaldoAkhir = 0;

					for(TransactionBean bean:tlList){

						String srcAccountNumber = bean.getSrcAccountNumber();
						String destAccountNumber = bean.getDstAccountNumber();
						Long orgId = bean.getOrgId();
						if(((srcAccountNumber.length()==12 && srcAccountNumber.startsWith("63")) || (srcAccountNumber.length()==13 && srcAccountNumber.startsWith("+63")))){
							bean.setSrcAccountNumber(findLoginId(srcAccountNumber,orgId));
						}
						if(destAccountNumber!=null && ((destAccountNumber.length()==12 && destAccountNumber.startsWith("63")) || (destAccountNumber.length()==13 && destAccountNumber.startsWith("+63")))){
							bean.setDstAccountNumber(findLoginId(destAccountNumber,orgId));
						}
						//account numbers that are mobile numbers (63 prefix) are shown as the member login id

						SubOrganization subOrg = null;
						try{
						if(bean.getSubOrgId() != null)
							subOrg = subOrganizationService.getSubOrganizationById(bean.getSubOrgId());
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
						bean.setSubCO(subOrg!=null ? subOrg.getName() : "-");
						list.add(bean);
						customers.add(bean.getSrcAccountNumber());
						// Example: a credit (drcr 0) of 100 with balances 500 to 600, then a debit
						// (drcr 1) of 40 with 600 to 560, gives an opening of 500, 100 in, 40 out
						// and a closing of 560.
						if(bean.getDrcr() != null){
							if(firstLine && bean.getBalanceBefore() != null)
								hSaldoAwal = bean.getBalanceBefore().doubleValue();
							firstLine = false;
							if(bean.getBalanceAfter() != null)
								hSaldoAkhir = bean.getBalanceAfter().doubleValue();
							double amount = bean.getAccountedAmount() != null ? bean.getAccountedAmount().doubleValue() : 0;
							// Any flag other than 1 counts as money in; a missing amount adds 0.
							if(bean.getDrcr() == 1) hPengeluaran += amount; else hPemasukan += amount;
						}
					}
					// Counts the distinct sources added to the set above.
					countedCustomer = customers.size();

					// The date range shown on the report is formatted from the raw Datebox values,
					// not the normalised ones used in the query.
					searchCriteria.put("dateRange", FormatterUtil.dateFormat(dbFrom.getValue()) + " - " + FormatterUtil.dateFormat(dbTo.getValue()));
					searchCriteria.put("trxType", trxTypeCode);
					searchCriteria.put("name", coUser.getName());
					// With a bank chosen, the header shows that bank's account and balance;
					// otherwise it shows the CO's own account number and a balance of zero.
					if(orgBank != null){
						searchCriteria.put("vaNumber", orgBank.getBank().getBankName()+ "-" + orgBank.getBankAccountNumber());
						searchCriteria.put("balance", orgBank.getBalance());
					}else{
						searchCriteria.put("vaNumber", coUser.getAccountNumber());
						searchCriteria.put("balance", BigDecimal.ZERO);
					}
					searchCriteria.put("total_trans", counted);
					searchCriteria.put("total_cust", countedCustomer);
					searchCriteria.put("hSaldoAwal", hSaldoAwal);
					searchCriteria.put("hPemasukan", hPemasukan);
					searchCriteria.put("hPengeluaran", hPengeluaran);
					searchCriteria.put("hSaldoAkhir", hSaldoAkhir);
					searchCriteria.put("status", lbStatus.getSelectedItem().getLabel());
					// Reads rowBank's visibility, which the type listener sets only for TOPUP with
					// a known organization.
					if(rowBank.isVisible())
						searchCriteria.put("bank", lbBank.getSelectedItem().getLabel());
				//fuel related action to show summary on report
					if(user.getOrganization()!=null){
						// The fuel layout is used for two organization codes, but only when the
						// user has an organization; any chosen bank switches every path to the
						// top-up template.
						if(coUser.getOrganizationCode().equals("202302")|| coUser.getOrganizationCode().equals("202202")){
							reportUtils.downloadReportLinesCustomFuel("CO Transaction Summary " , list, searchCriteria, format, orgBank != null ? TRX_TEMPLATE_TOPUP : TRX_FUEL_TEMPLATE_2);
						}else{
							reportUtils.downloadReportLines2("CO Transaction Summary " , list, searchCriteria, format, orgBank != null ? TRX_TEMPLATE_TOPUP : TRX_TEMPLATE_2);
						}
					}else{
						reportUtils.downloadReportLines2("CO Transaction Summary " , list, searchCriteria, format, orgBank != null ? TRX_TEMPLATE_TOPUP : TRX_TEMPLATE_2);

					}
				}
			}
		}catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}


	/**
	 * Adds one cell to the row, using N/A in place of a blank value so the row keeps its column
	 * count.
	 */
	final void setLabelValue(Row row, String value){
		if(!ValidatorUtil.isBlank(value)) new Label(value).setParent(row);
		else new Label("N/A").setParent(row);
	}

	private void log(String status , String message) {
		logger.info(status + "[" + new Timestamp((new Date()).getTime()) + "] [by: " + currentUser + "] " + message);
	}

	/**
	 * Maps a mobile-number style account to the login id of the matching member in that
	 * organization, returning the number unchanged when no member is found.
	 */
	public String findLoginId(String acctNo, Long orgId){
		OrganizationMember orgMember = orgMemberService.findOrganizationMemberByMobileNumberAndOrgId(acctNo,orgId);
		if(orgMember != null) {
			return orgMember.getMember().getLoginId();
		}else{
			return acctNo;
		}
	}
}
