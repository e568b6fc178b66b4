/*
 * This is a ZK window controller that asks the signed-in user for their password and then pays out
 * each cash-out summary handed over by the previous window. It handles one summary at a time. It
 * first sends an inquiry to the transfer service. If the inquiry returns status "00", it sends a
 * payment built from the inquiry's returned parameter. After a successful payment it deducts the
 * balance, saves a cash-out unit request and marks the matching transaction headers as settled.
 * Each summary ends with one activity record, SETTLED or FAILED, and every failure adds that
 * summary's destination account to failedList. doAfterCompose must run before the button handler,
 * because it loads the user, the services and both lists.
 */
package draritor.va.co.business.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import draritor.va.core.bean.CashOutMultipleCOInquiryRequest;
import draritor.va.core.bean.CashOutResponseHeader;
import draritor.va.core.bean.SummaryCashOutMultipleCO;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Activity;
import draritor.va.core.entity.CashoutUnitRequest;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashoutUnitRequestService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.services.PushAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CashOutMultipleCOConfirmPasswordComposer extends CommonSearchComposer{

	private static final long serialVersionUID = 1L;
	/**
	 * All log lines of the payment loop use this shared logger.
	 */
	private static final Logger logger = Logger.getLogger(CashOutMultipleCOConfirmComposer.class);
	private static final String INQUIRY_URL				= "http://203.0.113.10:8111/bluepay/bni/transfer-online";
	private static final String PAYMENT_URL				= "http://203.0.113.10:8111/bluepay/bni/transfer-online";
	private static final String DESCRIPTION_ACTIVITY	= "Cash Out Multiple CO";
	private static final String TYPE_ACTIVITY			= "TRF_MULTIPLE_CO";
	private static final String APPROVE 				= "APPROVE";
	private static final String APPROVED 				= "APPROVED";
	private static final String STATUS_SETTLED 			= "SETTLED";
	private static final String STATUS_FAILED 			= "FAILED";
	
	
	/**
	 * This is the signed-in user. Their password is checked on confirm, and their login id and
	 * user id are stamped on each cash-out unit request.
	 */
	private User user;
	private UserPasswordGenerator userPasswordGenerator;
	private TransactionHeaderService transactionHeaderService;
	private List<SummaryCashOutMultipleCO> summaryCashOutList;
	private List<String> invalidAccountList;
	private List<CashOutMultipleCOInquiryRequest> cashoutInquiryRequest;
	private List<TransactionHeader> transactionHeaderList;
	private TransactionService transactionService;
	private ActivityService activityService;
	private CashoutUnitRequestService cashoutUnitRequestService;
	/**
	 * doPayment rebuilds this list on each call, and onClick$btnCash reads it to choose which
	 * message to show.
	 */
	private List<String>failedList;
	
	
	private Textbox txtPassword;
	
	private Window winCashOutMultipleCOConfirmPassword;
	private Window winCashOutMultipleCOConfirm;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		user 							= ContextHelper.getUser();
		userPasswordGenerator			= (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");
		// The caller that opened this window supplies both lists through arg. doPayment loops over
		// the summaries and filters the transaction headers by destination account.
		summaryCashOutList				= (List<SummaryCashOutMultipleCO>)arg.get("summaryCashOutList");
		transactionHeaderList			= (List<TransactionHeader>)arg.get("transactionHeaderList");
		transactionHeaderService 		= (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");
		transactionService 				= (TransactionService) SpringUtil.getBean("transactionService");
		activityService 				= (ActivityService) SpringUtil.getBean("activityService");
		cashoutUnitRequestService		= (CashoutUnitRequestService) SpringUtil.getBean("cashoutUnitRequestService");
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		// The window has no grid, so neither a row renderer nor a search is needed.
		return null;
	}

	@Override
	protected void search() {
	}
	
	/**
	 * By ZK's forward naming convention, this handles onClick of the component with id btnCash.
	 */
	public void onClick$btnCash() throws BusinessException {
		// An empty password stops here with an error and sends nothing.
		if (txtPassword.getValue().isEmpty()) {
			Messagebox.show("Please fill in your password", CommonFns.getLabel("va.common.error"),
					Messagebox.OK, Messagebox.EXCLAMATION);
		} else {
			if (!userPasswordGenerator.verify(user, txtPassword.getValue())) {
				Messagebox.show("Password Not Match", CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
			} else {
				// doPayment catches failures for each summary itself. Afterwards failedList holds
				// the destination accounts that failed, shown joined as, for example, "111, 222".
				doPayment();
				if (!this.failedList.isEmpty()) {
					Messagebox.show("Failed cashout for account number : "+String.join(", ", this.failedList), CommonFns.getLabel("va.common.info"),
							Messagebox.OK, Messagebox.INFORMATION);
				}else {
					Messagebox.show(CommonFns.getLabel("va.cashout.message.save"), CommonFns.getLabel("va.common.success"),
						Messagebox.OK, Messagebox.INFORMATION);
				}
					
				// The window closes and the confirm window goes back to the list page whatever the
				// outcome.
				winCashOutMultipleCOConfirmPassword.detach();
				navigateTo("~./va/co/business/cashOutMultipleCO.zul", null, winCashOutMultipleCOConfirm);
			}
			
			
		}
	}
	
	
	public void doPayment() throws BusinessException {
	
	    // The list is reset so that failures from an earlier click are not reported again.
	    failedList	 				= new ArrayList<>();
		
		for(SummaryCashOutMultipleCO sumCashOut : summaryCashOutList) {
			
			// The activity is built before the try block so that either catch block can record it
			// as FAILED.
			Activity activity = new Activity();
			activity.setDescription("Cash Out Multiple CO from "+sumCashOut.getSrcOrgId().toString()+" to "+sumCashOut.getDestOrgId().toString());
			activity.setType(TYPE_ACTIVITY);
			activity.setValue(APPROVE);
			activity.setFromUserId(sumCashOut.getSrcOrgId().toString());
			activity.setToUserId(sumCashOut.getDestOrgId().toString());
				
			try {
				
				String responsPg	= "";
				BigDecimal sumAmoutAndFee	= new BigDecimal(0);
				// Only the payment uses this figure. Total plus fee applies when the banks differ,
				// for example 100000 + 6500 = 106500. The inquiry sends the total alone.
				sumAmoutAndFee = sumCashOut.getTotalAmount();
				if(sumCashOut.getIsDifferentBank()) {
					sumAmoutAndFee = sumAmoutAndFee.add(sumCashOut.getFee());
				}
				
				String jsonRequest = "";
				//INQUIRY
				
				CashOutMultipleCOInquiryRequest inquiryRequest = new CashOutMultipleCOInquiryRequest();
				inquiryRequest.setTransactionType("inquiry");
				inquiryRequest.setMid("");
				inquiryRequest.setAmount(sumCashOut.getTotalAmount().toString());
				inquiryRequest.setBankName(sumCashOut.getDestBankName()); 
				inquiryRequest.setDestAccount(sumCashOut.getDestAccNumber());
				inquiryRequest.setDestAccountName(sumCashOut.getDestAccName());
				inquiryRequest.setOrderId("00");
				inquiryRequest.setSignature("12345");
				inquiryRequest.setCurrency("IDR");
				inquiryRequest.setChannelID("");
				inquiryRequest.setAccount(sumCashOut.getSrcAccNumber());
				inquiryRequest.setAccountName(sumCashOut.getSrcAccName());
				inquiryRequest.setTrxId("");
				
				Gson gson = new Gson();
				jsonRequest = gson.toJson(inquiryRequest);
				
				responsPg = new PushAPI().sendPostApiJson(INQUIRY_URL,jsonRequest);
				JsonObject jsonObject = new Gson().fromJson(responsPg, JsonObject.class);
				CashOutResponseHeader cashoutResponse=new CashOutResponseHeader();
				
				// Gson's JsonObject.get returns null for a missing field, so a reply without
				// failure, message or status throws here and lands in the outer catch.
				cashoutResponse.setFailure(jsonObject.get("failure").getAsBoolean());
				cashoutResponse.setMessage(jsonObject.get("message").getAsString());
				cashoutResponse.setStatus(jsonObject.get("status").getAsString());
				
				//PAYMENT
				
				// the "parameter" of the inquiry response is reused as the payment request
				CashOutMultipleCOInquiryRequest paymentRequest =gson.fromJson(jsonObject.get("parameter").toString(),CashOutMultipleCOInquiryRequest.class);
				// Inquiry status "00" means success. Any other code is logged and sent to the
				// outer catch as a failure.
				if(cashoutResponse.getStatus().equalsIgnoreCase("00")) {
					
					// The type, amount and source and bank fields are overwritten from the
					// summary. All other fields, including TrxId, come from the inquiry response.
					paymentRequest.setTransactionType("payment");
					paymentRequest.setAmount(sumAmoutAndFee.toString());
					
					paymentRequest.setAccountName(sumCashOut.getSrcAccName());
					paymentRequest.setAccount(sumCashOut.getSrcAccNumber());
					paymentRequest.setBankName(sumCashOut.getDestBankName());

					String strReq=gson.toJson(paymentRequest);
					String responsPgPayment = new PushAPI().sendPostApiJson(PAYMENT_URL, strReq);
					JsonObject jsonObjectPayment = new Gson().fromJson(responsPgPayment, JsonObject.class);
					
					// Payment status "00" counts as success. Any other status throws at the else
					// branch and goes to the outer catch.
					if(jsonObjectPayment.get("status").getAsString().equalsIgnoreCase("00")) {	
						logger.info("succes payment for account_number : "+sumCashOut.getDestAccNumber());
						//UPDATE TABLE TRANSACTION HEADER SETTLEMENT_STATUS
						try {
							
							
						
						// Deduction, the unit request and the header updates run in this order. If
						// a later step throws, the earlier steps have already run for this
						// summary, yet the account is still reported as failed.
						deduct(sumCashOut);
						
						createCashOutUnitRequest(sumCashOut, paymentRequest.getTrxId());
						
						// Headers are matched to the summary by destination account number,
						// ignoring case.
						List<TransactionHeader> trxFilter 	= transactionHeaderList.stream().filter(trx -> trx.getDstBankAccount().equalsIgnoreCase(sumCashOut.getDestAccNumber())).collect(Collectors.toList());
						
						// If no header matches, the inner catch treats it as a failure.
						if(trxFilter.isEmpty()) {
							throw new Exception();
						}
						
						for(TransactionHeader trx : trxFilter) {
							// Each header is reloaded by transaction number and source org number
							// before the update. A header that is not found is skipped without
							// counting as a failure.
							TransactionHeader trxForUpdate = transactionHeaderService.getTransactionHeaderByTrxNumber(trx.getTransactionNumber(), trx.getSrcOrgNumber());
							if(trxForUpdate!=null) {
								// A value of "1" marks the header as settled.
								trxForUpdate.setSettlementStatus("1");
								transactionHeaderService.save(trxForUpdate);
								logger.info("success update settlement status transaction_number : "+trx.getTransactionNumber());
							}
						}	
						
						}catch(Exception e) {
							failedList.add(sumCashOut.getDestAccNumber());
							activity.setStatus(STATUS_FAILED);
							createActivity(activity);
							e.printStackTrace();
							logger.error("failed update settlement status account_number :"+sumCashOut.getDestAccNumber());
							// continue skips the SETTLED record below, so each summary gets
							// exactly one activity.
							continue;
						}
						
					}else {
						throw new Exception();
					}
				}else {
					logger.error("failed inquiry account number :"+sumCashOut.getDestAccNumber());
					throw new Exception();
				}
				
			} catch (Exception e) {
				// Network, parsing and status failures all end here. If createActivity throws
				// inside this catch, that exception leaves doPayment and the remaining summaries
				// are not processed.
				failedList.add(sumCashOut.getDestAccNumber());
				activity.setStatus(STATUS_FAILED);
				createActivity(activity);
				logger.error("failed request payment for account number :"+sumCashOut.getDestAccNumber());
				continue;
			}
			// This is reached only after the payment and every follow-up step succeed.
			activity.setStatus(STATUS_SETTLED);
			createActivity(activity);
		}
			
	}
	
	public void deduct(SummaryCashOutMultipleCO summaryCashOut) {
		// Any failure is printed and rethrown so that doPayment's inner catch marks the summary as
		// failed. Only unchecked exceptions can pass through, because the method declares no
		// throws clause.
		try {
			transactionService.BalanceCashOutMultipleCO(summaryCashOut);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void createActivity(Activity activity) throws BusinessException {
		
		// The activity's fields are passed one by one, with an empty string as the last argument.
		activityService.createActivity(activity.getFromUserId(), activity.getToUserId(), activity.getType(), activity.getDescription(), activity.getValue(),activity.getStatus(),"");
		
	}
	
	public void createCashOutUnitRequest(SummaryCashOutMultipleCO summaryCashOutMultipleCO,String trxId) throws BusinessException{
		
		// One unit request is saved for each successful payment, keyed by the trxId the inquiry
		// response returned.
		CashoutUnitRequest cashoutUnitRequest = new CashoutUnitRequest();
		
		cashoutUnitRequest.setAmountSecurity	(CryptoUtil.encrypt(""));
		cashoutUnitRequest.setCurrency			("IDR");
		cashoutUnitRequest.setDestinationBankAccount	(summaryCashOutMultipleCO.getDestAccNumber());
		cashoutUnitRequest.setDestinationCustName		(summaryCashOutMultipleCO.getDestAccName());
		cashoutUnitRequest.setOrganization(summaryCashOutMultipleCO.getDestOrgId());
		cashoutUnitRequest.setSourceLoginId(user.getLoginId());

		// Long.valueOf throws NumberFormatException for a non-numeric bank code. doPayment's inner
		// catch then counts the summary as failed.
		cashoutUnitRequest.setDstBankCode		(Long.valueOf(summaryCashOutMultipleCO.getDestBankCode()));
		cashoutUnitRequest.setStatus			(APPROVED);
		cashoutUnitRequest.setTrxNumber(trxId);
		cashoutUnitRequest.setCreatedDate		(new Date());
		cashoutUnitRequest.setCreatedBy			(user.getUserId());
		
		cashoutUnitRequestService.saveCashoutUnitRequest(cashoutUnitRequest);
	}
	
}
