/*
 * Drives a screen where users of one organization review cashout disbursement requests at their
 * own approval step and approve or reject them. doAfterCompose must run first. It loads the
 * services, the logged-in user, the organization and its bank accounts, derives the step from the
 * user's function group, and reads the paging and date-range limits from system parameters. The
 * search button checks the date range, stores the total match count in count and calls search,
 * which resets the pager and loads the first page; the paging listener loads later pages with the
 * same kind of query. Approve and Reject buttons on each row reload the request, advance or reject
 * it through the services and record an activity, and except for a maker approval they also
 * decrement count and refresh the list.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.constant.UrlConstant;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonReportComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.DisbursementPoolService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.validator.ValidatorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * modelList, gridSearchResult and divSearchResult are inherited from the parent composer.
 * modelList is reassigned by balanceTable, search and the paging listener, so it holds whichever
 * grid model was set last.
 */
public class DisbursementRequestComposer extends CommonReportComposer{
	private static final long serialVersionUID = -2477615991520313850L;
	private final static Logger logger = Logger.getLogger(DisbursementRequestComposer.class);
	
	private Window winDisbursementRequest;
	
	private DisbursementPoolService disbursementPoolService;
	private OrganizationService organizationService;
	private SystemParameterService systemParameterService;
	private TransactionService transactionService;
	private TransactionHeaderService transactionHeaderService;	
	private OrganizationBankService organizationBankService;
	private ActivityService activityService;
	private BankService bankService;
	private LookupService lookupService;
	
	/**
	 * Set once in doAfterCompose from the function group; passed to every disbursementRequest
	 * query and used to choose the approve branch.
	 */
	private String step;
	private Paging paging;
	private Textbox txAccount;
	private int indexSearch;
	/**
	 * Index of the first row of the current page: 0 after search, pageNo * limit after paging.
	 */
	private int offset;
	/**
	 * Rows per page from MAX_ROW_PER_PAGE; also used as the pager's page size.
	 */
	private int limit;
	/**
	 * Total matching requests given to the pager. It is set by the full query in onClick$btnSearch
	 * and reduced by one when an action removes a row from this step's list.
	 */
	private int count;
	/**
	 * Largest span, in days, that onClick$btnSearch accepts between the from and to dates.
	 */
	private int numOfDaysAccountHistoryLimit;
	private Datebox dbFrom;
	private Datebox dbTo;
	private Organization organization;
	/**
	 * The organization's main bank account; its BIN is passed to the finance approval.
	 */
	private OrganizationBank organizationBankMain;
	/**
	 * All bank accounts of the organization; they fill the balance grid and are handed to the
	 * window a maker opens.
	 */
	private List<OrganizationBank> orgbank=null;
	private Grid gridBalance;
	private User user;
	private Member membership;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		disbursementPoolService = (DisbursementPoolService) SpringUtil.getBean("disbursementPoolService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		transactionService = (TransactionService) SpringUtil.getBean("transactionService");
		transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		disbursementPoolService = (DisbursementPoolService) SpringUtil.getBean("disbursementPoolService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		user = ContextHelper.getUser();
		organization=organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
		// the user's function group decides which approval step this screen handles
		if(user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL"))
			step = "MAKER";
		else if(user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS"))
			step = "CHECKER";
		else if(user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("CO_FIN"))
			step = "FINANCE";
		
		orgbank=organizationBankService.getOrganizationBankByOrgId(organization.getOrganizationId());
		organizationBankMain = organizationBankService.findMainOrganizationBank(organization.getOrganizationId());
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// A non-numeric parameter value makes parseInt throw NumberFormatException, which
		// propagates out of doAfterCompose and stops the setup.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		
		numOfDaysAccountHistoryLimit = Integer.parseInt(systemParameterService.getSystemParameterByCode("NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT").getSystemParameterValue());
		
		
		// Must run after orgbank is loaded above, because it copies that list into the balance
		// grid's model.
		balanceTable();
		
		// Both pickers start at today, so an immediate search covers only the current day.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
			
		// Keeps dbTo's "after" constraint tied to the current dbFrom value; clearing dbFrom
		// removes the constraint altogether.
		dbFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			
			
			private static final long serialVersionUID = -5818255426587958999L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CHANGE)) {
					if (dbFrom.getValue() != null){
						dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
					}else{
						dbTo.setConstraint("");
					}
				}
			}
		});
		
		// Applied once here, because the listener above only reacts to later changes of dbFrom.
		dbTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbFrom.getValue()));
	}
	
	/**
	 * Builds a new model from a copy of orgbank and sets it on gridBalance, replacing the shared
	 * modelList field.
	 */
	private void balanceTable(){
		gridBalance.setRowRenderer(createBalanceRenderer());
		List<OrganizationBank> line = new ArrayList<OrganizationBank>();
		line.addAll(orgbank);
		modelList = new ListModelList<Object>();
		modelList.addAll(line);
		gridBalance.setModel(modelList);

	}
	
	private RowRenderer createBalanceRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (OrganizationBank)data);
			}

			// Each row gets bank name, account name, account number and formatted balance, with
			// blank values shown as N/A. An exception is logged and leaves the row with only the
			// cells added before it.
			private void renderDataRow(Row row, OrganizationBank organizationBank) {
				try {
					Bank bank = organizationBank.getBank();
					setLabelValue(row,bank.getBankName());
					setLabelValue(row, organizationBank.getAccountName());
					setLabelValue(row, organizationBank.getBankAccountNumber());
					setLabelValue(row, FormatterUtil.bigDecimalFormat(organizationBank.getBalance()));
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	/**
	 * Each result row gets seven read-only cells and then a div holding Approve and Reject buttons
	 * whose listeners capture the rendered DisbursementPool.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (DisbursementPool)data);
			}

			private void renderDataRow(Row row, final DisbursementPool dpool) {
				try {
					new Label(FormatterUtil.datetimeFormat(dpool.getCreatedDate())).setParent(row);
					new Label(dpool.getPhoneNumber()).setParent(row);
					new Label(dpool.getDestinationCustName()).setParent(row);
					new Label(dpool.getDestinationBankAccount()).setParent(row);
					new Label(dpool.getDestinationBankCode().toString()).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(dpool.getAmount())).setParent(row);
					new Label(dpool.getTrxNumber()).setParent(row);
					Div actionDiv = new Div();
					Button approve = new Button("Approve");
					approve.setParent(actionDiv);
					approve.addEventListener(Events.ON_CLICK, new EventListener(){
						public void onEvent(Event event) throws Exception{
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)){
								// A confirmation box; only an OK reply, whose event name is onOk,
								// runs the approval, and Cancel changes nothing.
								Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.confirm.message.cashout.confirm"), 
										CommonFns.getLabel("va.common.question"), Messagebox.OK|Messagebox.CANCEL, 
										"z-msgbox z-msgbox-question",new EventListener(){
									public void onEvent(Event event) throws Exception{
										if(event.getName().equalsIgnoreCase("onOk")){
											// Reloaded by id so the branch works on the stored
											// state rather than on the copy the row was rendered
											// from.
											DisbursementPool data = disbursementPoolService.getDisbursementById(dpool.getDisbursementPoolId());
											// The header is looked up by transaction number within
											// this organization. If none is found, the request is
											// not changed and no activity is written.
											TransactionHeader trxHeader = transactionHeaderService.getTransactionHeaderByTrxNumber(data.getTrxNumber(), organization.getOrganizationId());
											// Stays empty for a maker approval; the other branches
											// copy the previous stepBy, the user who handled the
											// prior step, before it is overwritten.
											String requestFrom = "";
											if(trxHeader != null) {
												
												// Approval branches on the screen's step derived
												// from the user, not on the step stored in the
												// record.
												if(step.equals("MAKER")) {
														Map<String, Object> args = new HashMap<String, Object>();
														args.put("orgBank", orgbank);
														args.put("trxHeader", trxHeader);
														args.put("dpool", data);
														((Window) Executions.createComponents(UrlConstant.CHECKER_DISBURSEMENT, winDisbursementRequest, args)).doModal();
														data.setStepBy(user.getLoginId());
														data.setLastUpdateDate(new Date());
														disbursementPoolService.updateDisbursement(data);														
												} else if(step.equals("CHECKER")) {
													requestFrom = data.getStepBy();
													// Moving the request to FINANCE takes it out of the
													// checker's list, so count is reduced to match
													// before search reloads the first page.
													data.setStep("FINANCE");
													data.setStepBy(user.getLoginId());
													data.setLastUpdateDate(new Date());
													disbursementPoolService.updateDisbursement(data);
													count = count - 1;
													
													search();
													Messagebox.show(CommonFns.getLabel("va.disbursement.approve"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
												
												} else {
													requestFrom = data.getStepBy();
													// Reached for any step other than MAKER or CHECKER.
													// The finance approval is delegated to
													// transactionService with the header's transaction
													// and source organization numbers and the main
													// account's BIN.
													transactionService.disbursementApproveFinance(data.getDisbursementPoolId(), trxHeader.getTransactionNumber(), trxHeader.getSrcOrgNumber(), organizationBankMain.getBin(), user);
													
													count = count - 1;
													search();
													Messagebox.show(CommonFns.getLabel("va.disbursement.approve"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
												}

												// Logged for every approval whose header was found,
												// with status SETTLED and requestFrom as filled
												// above.
												activityService.createActivity(user.getLoginId(), data.getPhoneNumber(), "Cashout Member",  "User " +user.getLoginId()+ " approve cashout user " + data.getPhoneNumber(), "APPROVE", "SETTLED", requestFrom);

											} else {
												Messagebox.show("Transaction Not Found", CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
											}
										}
									}
								});
							}
						}
					});
					
					Button refundButton = new Button("Reject");
					refundButton.setParent(actionDiv);
					refundButton.addEventListener(Events.ON_CLICK, new EventListener() {

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.confirm.message.cashout.confirm"), 								
										CommonFns.getLabel("va.common.question"), Messagebox.OK|Messagebox.CANCEL, "z-msgbox z-msgbox-question", new EventListener(){
								
									@Override
									public void onEvent(Event event) throws Exception {
										if(event.getName().equalsIgnoreCase("onOk")){
											// Reloaded by id so the step test below uses the
											// stored state of the request.
											DisbursementPool data = disbursementPoolService.getDisbursementById(dpool.getDisbursementPoolId());
											String requestFrom = "";
											// Unlike approval, rejection branches on the step
											// stored in the record. Each branch marks it REJECT
											// with a status naming the step, sets the flag, saves
											// it, and then calls the transaction service.
											if(data.getStep().equals("MAKER")){												
												data.setStep("REJECT");
												data.setStatus("REJECTED BY MAKER");
												data.setFlag(true);
												data.setLastUpdateDate(new Date());
												disbursementPoolService.updateDisbursement(data);
												
												// A maker-step rejection goes through
												// rejectDisbursementChecker. The checker and other
												// branches use rejectDisbursementReleaser, which
												// also takes the organization. These calls use the
												// id and number from the rendered row.
												transactionService.rejectDisbursementChecker(dpool.getDisbursementPoolId(), dpool.getTrxNumber());
												
												Messagebox.show(CommonFns.getLabel("va.disbursement.reject"), 
														CommonFns.getLabel("va.common.success"), Messagebox.OK,
														"z-msgbox z-msgbox-information");
											}else if(data.getStep().equals("CHECKER")){
												requestFrom = data.getStepBy();
												data.setStep("REJECT");
												data.setStatus("REJECTED BY CHECKER");
												data.setFlag(true);
												data.setLastUpdateDate(new Date());
												disbursementPoolService.updateDisbursement(data);
												
												transactionService.rejectDisbursementReleaser(dpool.getDisbursementPoolId(), dpool.getTrxNumber(), dpool.getOrganization());	
												Messagebox.show(CommonFns.getLabel("va.disbursement.reject"), 
														CommonFns.getLabel("va.common.success"), Messagebox.OK,
														"z-msgbox z-msgbox-information");
											}else {
												requestFrom = data.getStepBy();
												data.setStep("REJECT");
												data.setStatus("REJECTED BY FINANCE");
												data.setFlag(true);
												data.setLastUpdateDate(new Date());
												disbursementPoolService.updateDisbursement(data);
												
												transactionService.rejectDisbursementReleaser(dpool.getDisbursementPoolId(), dpool.getTrxNumber(), dpool.getOrganization());	
												Messagebox.show(CommonFns.getLabel("va.disbursement.reject"), 
														CommonFns.getLabel("va.common.success"), Messagebox.OK,
														"z-msgbox z-msgbox-information");
											}
											// Runs after every confirmed rejection, whatever the
											// branch, so the pager total and the first page stay
											// in line with the shrunken list.
											count = count - 1;
											search();
											
											activityService.createActivity(user.getLoginId(), data.getPhoneNumber(), "Cashout Member",  "User " +user.getLoginId()+ " reject cashout user " + data.getPhoneNumber(), "REJECT", "REJECTED", requestFrom);

							
										}
									}
								});
							}
						}
					});
					// Attached last, so the buttons form the final cell of the row.
					actionDiv.setParent(row);
					
				} catch (Exception e) {
					// A failure while rendering is only printed, leaving the row with the cells
					// added so far.
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Runs when the btnSearch component is clicked; it checks the date range, counts all matches,
	 * and then hands over to search.
	 */
	public void onClick$btnSearch(){
		try{
			String account = txAccount.getValue();
			
			// From is cut to the start of its day and to is moved to one millisecond before
			// midnight, so both whole days are included. For example, today to today gives
			// 00:00:00.000 to 23:59:59.999.
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo =FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			
			// If either date is empty, only the date-period error is shown and nothing is queried.
			if(effDateFrom!=null && effDateTo!=null){
				if(effDateTo.before(effDateFrom)){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.to.less"));
				}else if(effDateTo.after(FormatterUtil.addDate(effDateFrom, numOfDaysAccountHistoryLimit))){
					showError(CommonFns.getLabel("va.member.accounthistory.message.date.history.limit", new String[]{String.valueOf(numOfDaysAccountHistoryLimit)}));
				}else{
					// The query runs with offset 0 and limit -1, and only its size is kept as the
					// pager's total.
					count = disbursementPoolService.disbursementRequest(step, account, organization.getOrganizationId(), effDateFrom, effDateTo, 0, -1).size();
					search();
				}
			}else{
				showError(CommonFns.getLabel("va.member.accounthistory.message.dateperiod"));
			}
		}catch(Exception e){
			showError(e.getMessage());
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Relies on count having been set, either by onClick$btnSearch or by an approve or reject
	 * action.
	 */
	protected void search() {
		try {
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbFrom.getValue());
			Date effDateTo =FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue());
			String account = txAccount.getValue();
			// The list always opens at its first page (active page 0).
			offset = 0;
				
			    paging.setTotalSize(count);
			    paging.setPageSize(limit);
				paging.setActivePage(0);
				paging.setDetailed(true);
				// Removing before adding means repeated calls leave one listener attached, so a
				// page change loads its rows only once.
				paging.removeEventListener("onPaging", onPagingEventListener);
				paging.addEventListener("onPaging", onPagingEventListener);
				// Attaching the pager to the results div is repeated on every call.
				paging.setParent(divSearchResult);
				
				List<DisbursementPool> tlList = disbursementPoolService.disbursementRequest(step, account, organization.getOrganizationId(), effDateFrom, effDateTo, offset, limit);
				
				modelList = new ListModelList<Object>();
				
				// A null or empty result leaves the new model empty, which clears the grid.
				if (tlList != null && tlList.size() > 0) {
					modelList.addAll(tlList);
				}
				
				gridSearchResult.setModel(modelList);
			
			divSearchResult.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single instance is kept so that removeEventListener in search can find the same listener
	 * it added earlier.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// For example, page 2 with limit 20 gives offset 40.
				offset = pageNo * limit;
				// The filters are read from the inputs when the page changes, rather than saved
				// from the last search.
				modelList = new ListModelList<Object>(disbursementPoolService.disbursementRequest(step, txAccount.getValue(), organization.getOrganizationId(),
						FormatterUtil.discardTimeDetail(dbFrom.getValue()), FormatterUtil.setOneMilisecondBeforeMidnight(dbTo.getValue()), offset, limit));
				gridSearchResult.setModel(modelList);
			}
		}
	}
	
	/**
	 * Shows the message in an error box; if the box itself fails, the exception is only logged.
	 */
	private void showError(String message){
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Adds a label with the value, or with N/A when ValidatorUtil judges the value blank.
	 */
	private void setLabelValue(Row row, String value){
		if(!ValidatorUtil.isBlank(value)){
			new Label(value).setParent(row);
		}else{
			new Label("N/A").setParent(row);
		}
	}
}
