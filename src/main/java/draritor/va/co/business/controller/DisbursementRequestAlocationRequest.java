/*
 * Drives a ZK dialog where the user picks one of the organization's source bank accounts to fund a
 * pending disbursement and confirms with their password. doAfterCompose looks up Spring services,
 * reads the transaction header, disbursement pool entry and bank list passed in by the opener,
 * fills the labels and a bank listbox, and wires selection to show the chosen account and its
 * balance. onClick$btnSave validates the input and sends a signed cash-out inquiry as JSON to a
 * URL kept in system parameters. On status "00" it moves the pool entry to the checker step; on
 * any other status it rejects the disbursement according to its current step, and either way the
 * window is then detached.
 */
package draritor.va.co.business.controller;

import com.google.gson.Gson;

import draritor.va.core.bean.CashoutInquiryRequest;
import draritor.va.core.bean.CashoutResponse;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.BankService;
import draritor.va.core.service.DisbursementPoolService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.services.PushAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the allocation window; its component fields are wired by id, and the save handler
 * depends on state that doAfterCompose sets up.
 */
public class DisbursementRequestAlocationRequest extends CommonComposer {
	
	
	private static final long serialVersionUID = 3421170460935815308L;
	/**
	 * Root window of the dialog; detaching it closes the dialog, both after a failed setup and
	 * after a completed save.
	 */
	private Window winDisbursementRequestAlocation;
	private static final Logger logger = Logger
			.getLogger(DisbursementRequestAlocationRequest.class);

	private Label lblAmount;
	private Label lblDestBankAcc;
	private Label lblDestBank;
	private Label lblCoAcc;
	private Label lblCoAccBalance;
	private Textbox txtPassword;
	/**
	 * Source bank chooser; its first item is a placeholder whose value is null, and each other
	 * item's value is an organization bank BIN.
	 */
	private Listbox lbFromBankName;
	
	private OrganizationMemberService organizationMemberService;
	private UserPasswordGenerator userPasswordGenerator;
	private OrganizationBankService organizationBankService;
	private OrganizationService organizationService;
	private TransactionService transactionService;
	private SystemParameterService systemParameterService;
	private BankService bankService;
	
	private OrganizationMember orgMember;
	/**
	 * Candidate source banks, supplied by the opener under the argument key "orgBank".
	 */
	private List<OrganizationBank> orgBank;
	private TransactionHeader trxHeader;
	/**
	 * Pool entry being allocated, supplied under "dpool"; its id and transaction number key every
	 * service call in the save handler.
	 */
	private DisbursementPool disbursementPool;
	private DisbursementPoolService disbursementPoolService;
	/**
	 * Set for each bank in the loop, so it ends up holding the currency of the last bank in the
	 * list.
	 */
	private String currency;
	private User user;
	private Organization organization;
	private Bank bank;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Services are fetched from the Spring context by bean name, so these names must match the
		// bean definitions.
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		userPasswordGenerator = (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		transactionService = (TransactionService) SpringUtil.getBean("transactionService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		disbursementPoolService = (DisbursementPoolService) SpringUtil.getBean("disbursementPoolService");
		try{
			user = ContextHelper.getUser();
			// The organization is reloaded by id, and the save handler later reads its credential
			// and id from this copy.
			organization = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
			// A missing argument or missing listbox component throws here, and the catch below
			// shows the error and closes the window.
			orgBank = (List<OrganizationBank>) arg.get("orgBank");
			trxHeader = (TransactionHeader) arg.get("trxHeader");
			disbursementPool = (DisbursementPool) arg.get("dpool");
			lblAmount.setValue(trxHeader.getAccountedAmount().toString());
			lblDestBank.setValue(trxHeader.getDstBankName());
			lblDestBankAcc.setValue(trxHeader.getDstBankAccount());
			// The null-valued placeholder is added first and selected, so a save without an
			// explicit choice fails the bank check.
			Listitem pleaseSelectBank = new Listitem();
			pleaseSelectBank.setValue(null);
			pleaseSelectBank.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			pleaseSelectBank.setParent(lbFromBankName);
			pleaseSelectBank.setSelected(true);
			for (OrganizationBank orgb : orgBank) {
				Listitem listitem = new Listitem();
				listitem.setValue(orgb.getBin());
				listitem.setLabel(orgb.getBank().getBankName());
				listitem.setParent(lbFromBankName);
				currency = orgb.getCurrency();
			}
			lbFromBankName.addEventListener("onSelect", new EventListener() {
				public void onEvent(Event event) throws Exception {
					// Choosing the placeholder leaves the account and balance labels showing
					// whatever was there before.
					if (lbFromBankName.getSelectedItem().getValue() != null ) {
						// The BIN stored as the item value is looked up again to read the current
						// account number and balance.
						OrganizationBank chooseBank = organizationBankService.getOrganizationBankByBin(lbFromBankName.getSelectedItem().getValue().toString());
						lblCoAcc.setValue(chooseBank.getBankAccountNumber());
						lblCoAccBalance.setValue(chooseBank.getBalance().toString());
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK,
					"z-msgbox z-msgbox-exclamation");
			winDisbursementRequestAlocation.detach();
		}
	
	}
	

	/**
	 * ZK binds this to the onClick event of the component with id btnSave. Checks run in order:
	 * empty password, then password match (skipped when no user is set), then bank selection; only
	 * when all pass is the inquiry sent.
	 */
	public void onClick$btnSave() throws InterruptedException {
		try {
		
			String pwd = txtPassword.getValue();
			if (pwd.isEmpty()) {
				Messagebox.show("Please fill in your password", CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else if (user != null && !userPasswordGenerator.verify(user, pwd)) { 
				Messagebox.show(CommonFns.getLabel("va.cashout.fill.password.not.match"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else if (lbFromBankName.getSelectedItem().getValue() == null) {
				Messagebox.show(CommonFns.getLabel("va.cashout.label.select.bank.name"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else{
				logger.info("[" + disbursementPool.getTrxNumber() + "] start inquiry disbursement");
				
				
	    		// Safe to call toString here because the branch above has already excluded the
	    		// null-valued placeholder.
	    		String bin = lbFromBankName.getSelectedItem().getValue().toString();
	    		organization.getOrganizationCode();
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
	    		 
	    		Date now = new Date();
	    		String dateFormat = "";
	    		dateFormat = sdf.format(now);
	    		// The pool's transaction number serves as the order id, and it also ends the
	    		// signature input.
	    		String orderId = disbursementPool.getTrxNumber();
	    		
	    		String channelCode = "PMTTRF";
	    		
	    		// The credential user id and password are joined with "##", so trxKey already
	    		// holds two "##"-separated parts.
	    		StringBuilder trxKey = new StringBuilder(organization.getOrganizationCredential().getScpUid()).append("##"+organization.getOrganizationCredential().getScpPwd());
	    		String mid = organization.getOrganizationCredential().getScpMid();
	    		
	    		System.out.println("bank code = "+disbursementPool.getDestinationBankCode());
	    		Bank bankDest = bankService.getBankByBankId(disbursementPool.getDestinationBankCode());
	    		// The bank is looked up by the pool's destination code, and its numeric id is used
	    		// as the code sent in the request.
	    		String bankCode = String.valueOf(bankDest.getBankId());
	    		bankDest.getBankName();
	    		
	    		// left-pad the bank code with zeros to three digits
	    		for(int i = 0; i<2; i++){
	    			// The loop runs twice, adding at most two zeros: id 8 becomes "8", "08",
	    			// "008"; 14 becomes "014"; 123 stays "123".
	    			if (bankCode.length() < 3){
	    				bankCode = "0".concat(bankCode);
	    			}
	    		}
	    			    		
	    		// Signature input is mid, channel, uid, password and order id, all joined by "##";
	    		// it is hashed with FormatterUtil.stringToSHA1 and the digest is put in the
	    		// request.
	    		StringBuilder sbSignature = new StringBuilder(mid).append("##"+channelCode).append("##"+trxKey).append("##"+orderId);
	    		System.out.println("signature = "+FormatterUtil.stringToSHA1(sbSignature.toString()));
	    		CashoutInquiryRequest cashoutInqReq = new CashoutInquiryRequest();
	    		
	    		
	    		cashoutInqReq.setBank_code(bankCode);
	    		cashoutInqReq.setChannel_code(channelCode);
	    		cashoutInqReq.setDestination_account(disbursementPool.getDestinationBankAccount());
	    		cashoutInqReq.setOrder_id(orderId);
	    		cashoutInqReq.setSignature(FormatterUtil.stringToSHA1(sbSignature.toString()));
	    		cashoutInqReq.setStore_code(mid);
	    		cashoutInqReq.setType("inquiry");
	    		
	    		// The endpoint URL comes from the system parameter with code URL_CASHOUT.
	    		String url = systemParameterService.getSystemParameterByCode("URL_CASHOUT").getSystemParameterValue();
	    		Gson gson = new Gson();
	    		
	    		String jsonCashoutReq = gson.toJson(cashoutInqReq);
	    		System.out.println("request = "+jsonCashoutReq);
	    		System.out.println("url = "+url);
	    		
	    		CashoutResponse cashoutInquiryResponse = new CashoutResponse();
	    		String responPg = null;
	    		try{
	    			// Any failure here, whether sending, a null response or unparseable JSON,
	    			// shows an error and throws a BusinessException, which the outer catch reports
	    			// while the window stays open.
	    			responPg = new PushAPI().sendPostApiJson(url, jsonCashoutReq);
		    		
	    			cashoutInquiryResponse = gson.fromJson(responPg.toString(),CashoutResponse.class);
	    			
	    		}catch(Exception e){
	    			Messagebox.show(CommonFns.getLabel("va.cashout.label.cashout.error"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
	    			throw new BusinessException("Gagal parsing");
	    		}

	    		logger.info("["+orderId+"] response from pg inquiry cashout: "+responPg);
	    		
	    		// A response without a status throws on this call, and the outer catch reports it.
	    		if(!cashoutInquiryResponse.getStatus().equals("00")){
					Messagebox.show(CommonFns.getLabel("va.common.error"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
	    			// The pool entry is re-read so the decision uses its stored step rather than
	    			// the copy passed in when the window opened.
	    			DisbursementPool data = disbursementPoolService.getDisbursementById(disbursementPool.getDisbursementPoolId());
	    			// An entry still at MAKER is rejected through rejectDisbursementChecker; any
	    			// other step goes through rejectDisbursementReleaser, which also takes the
	    			// organization id.
	    			if(data.getStep().equals("MAKER")){	
			    		logger.info("["+orderId+"] reject disbursement in maker step");
	    				transactionService.rejectDisbursementChecker(disbursementPool.getDisbursementPoolId(), disbursementPool.getTrxNumber());
			    			Messagebox.show(CommonFns.getLabel("va.disbursement.reject"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
				    			
			    		}else{
			    			try{
			    				logger.info("["+orderId+"] approve disbursement in maker step ");
			    				transactionService.rejectDisbursementReleaser(disbursementPool.getDisbursementPoolId(), disbursementPool.getTrxNumber(), organization.getOrganizationId());
			    				Messagebox.show(CommonFns.getLabel("va.disbursement.reject"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
					    			
			    			 }catch(Exception e){
			    				 // An exception from the releaser rejection is only shown, so
			    				 // control still reaches the detach below.
			    				 Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
					    		}
	    				}
			    	}else{
							
						/**
						 * update checker in disbursement_pool
						 */
						DisbursementPool data = disbursementPoolService.getDisbursementById(disbursementPool.getDisbursementPoolId());
						// Marking the entry CHECKER and saving it happens before
						// disbursementAgentChecker is called with the chosen source BIN.
						data.setStep("CHECKER");
						data.setLastUpdateDate(new Date());
						disbursementPoolService.updateDisbursement(data);
						
						transactionService.disbursementAgentChecker(disbursementPool.getDisbursementPoolId(), trxHeader.getTransactionNumber(), trxHeader.getSrcOrgNumber(), bin);
						Messagebox.show(CommonFns.getLabel("va.disbursement.approve"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
					    			
			    		}
				// Reached after the reject path and after the approve path, but skipped when an
				// exception escapes to the outer catch.
				winDisbursementRequestAlocation.detach();
	    		}
		}catch(Exception e){
			// The outer catch logs the error and leaves the dialog open, so the user can try
			// again.
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}
}
