/*
 * Converts lists of transaction, account-change, feedback and settlement records into
 * JasperReports data sources. Each record's fields are copied into a flat report model bean, with
 * dates formatted as strings and status codes replaced by readable words. The constructor loads
 * every transaction type once through the Spring-managed transactionTypeService and keeps a
 * code-to-name map, which the transaction methods use to fill the type column. Each public method
 * builds a new list in input order and wraps it in a JRBeanCollectionDataSource, so the report
 * template reads bean properties by name. Feedback rows also look up the member behind each
 * record, through organizationMemberService.
 */
package draritor.va.co.business.report;

import draritor.va.core.bean.AccountChangeReportModel;
import draritor.va.core.bean.FeedbackReportModel;
import draritor.va.core.bean.ReportMonthlyMemberBean;
import draritor.va.core.bean.SettlementHeaderReportModel;
import draritor.va.core.bean.SettlementLineReportModel;
import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.bean.TransactionBean;
import draritor.va.core.bean.TransactionHeaderReportModel;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.AccountChange;
import draritor.va.core.entity.Feedback;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.zkoss.zkplus.spring.SpringUtil;

/**
 * Class untuk data source nya
 *
 */
public class JasperDatasourceService {
	/**
	 * Resolved from the Spring context by bean name as a field initializer, so it is set before
	 * the constructor body runs and reads the transaction types.
	 */
	private TransactionTypeService transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
	/**
	 * Stays null until getDataFeedback assigns it, and only that method reads it.
	 */
	private OrganizationMemberService organizationMemberService;
	/**
	 * Maps transaction type code to display name; written only in the constructor. A code missing
	 * from the map gives null in the report's type column rather than an error.
	 */
	private Map<String, String> trxTypes = new HashMap<>();

	/**
	 * Takes a one-time snapshot of the types, so types added later appear only in a new instance.
	 * If two entries share a code, the later one in the service's list wins because put
	 * overwrites.
	 */
	public JasperDatasourceService(){
		try {
			for (TransactionType tType : transactionTypeService.getAllTransactionType()) {
				trxTypes.put(tType.getTransTypeCode(), tType.getTransTypeName());
			}
		}catch (BusinessException e){
			// Wraps the checked exception as unchecked, so construction fails outright instead of
			// returning an instance with an empty type map.
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Transaction Header / Transaction Log
	 * 
	 * @param resource
	 * @return
	 */
	public JRDataSource getDataSources(List<TransactionHeader> resource) {

		// Source and destination account numbers fill both the plain and the VA columns. Status,
		// reference number and balances are left unset in this report.
		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionHeader data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setAmount(data.getAccountedAmount());
			model.setDescription(data.getDescription());
			model.setDestination(data.getDstAccountNumber());
			model.setSource(data.getSrcAccountNumber());
			// A new SimpleDateFormat per row, because instances keep mutable state. Only the date
			// is shown, and a null timestamp would throw.
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy").format(data.getTransactionTimeStamp()));
			model.setVaDest(data.getDstAccountNumber());
			model.setVaSource(data.getSrcAccountNumber());
			model.setTrxType(trxTypes.get(data.getTransactionTypeCode()));
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}

	/**
	 * Builds one row per TransactionBean. The status words come from the TransactionBean overload
	 * of setStatusTrx2.
	 */
	public JRDataSource getDataSourceHeaders(List<TransactionBean> resource) {
		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionBean data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setAmount(data.getAccountedAmount());
			model.setDescription(data.getThDescription());
			model.setRefNumber(data.getTransactionNumber());
			model.setVaDest(data.getDstAccountNumber());
			model.setVaSource(data.getSrcAccountNumber());
			setStatusTrx2(data, model);
			model.setBalanceBefore(data.getBalanceBefore());
			model.setBalanceAfter(data.getBalanceAfter());
			// The running-balance column repeats the balance after the transaction.
			model.setTrxBalance(data.getBalanceAfter());
			// Combines the 24-hour HH field with an AM/PM marker, so a time of 2:05:09 in the
			// afternoon formats as "14:05:09 PM".
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(data.getTransactionTimeStamp()));
			model.setTrxType(trxTypes.get(data.getTransactionType()));
			model.setDestination(data.getDstAccountNumber());
			model.setSource(data.getSrcAccountNumber());
			// "POINT" in any letter case becomes "POINT", and any other value, including null,
			// becomes "VA". For example "point" gives "POINT" and "CARD" gives "VA".
			model.setPaymentMethod(data.getPaymentMethod()!=null?(data.getPaymentMethod().equalsIgnoreCase("POINT") ?  "POINT" : "VA"): "VA");
			model.setFeeAmount(data.getFeeAmount());
			// Only MRCPAY rows show the destination account name as merchant; other rows show "-".
			// The transaction type must be non-null, because equals is called on it.
			model.setMerchantName(data.getTransactionType().equals("MRCPAY")?data.getDstAccountName():"-");
			model.setSubCO(data.getSubCO());
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}

	/**
	 * Amount and description come from the line itself, and most other columns come from its
	 * parent header, so every line needs a non-null header.
	 */
	public JRDataSource getDataSourceLines(List<TransactionLine> resource) {

		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionLine data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setAmount(data.getTrxAmount());
			model.setDescription(data.getDescription());
			model.setRefNumber(data.getTransactionHeader().getTransactionNumber());
			model.setVaDest(data.getTransactionHeader().getDstAccountNumber());
			model.setVaSource(data.getTransactionHeader().getSrcAccountNumber());
			// The status words come from the header's status; only unmapped codes fall back to the
			// line's own status.
			setStatusTrx(data, model);
			model.setBalanceBefore(data.getBalanceBeforeTrx());
			model.setBalanceAfter(data.getBalanceAfterTrx());
			model.setTrxBalance(data.getBalanceAfterTrx());
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(data.getTransactionHeader().getTransactionTimeStamp()));
			model.setTrxType(trxTypes.get(data.getTransactionHeader().getTransactionTypeCode()));
			// Destination is the line's own account number, while vaDest holds the header's
			// destination account.
			model.setDestination(data.getAccountNumber());
			model.setSource(data.getTransactionHeader().getSrcAccountNumber());
			model.setPayment(data.getTransactionHeader().getBillerType());
			model.setBillAggregator(data.getTransactionHeader().getAggregator());
			model.setFeeAmount(data.getTransactionHeader().getFeeAmount());
		        model.setBankName(data.getTransactionHeader().getDstBankName());
			model.setDstBankAccount(data.getTransactionHeader().getDstBankAccount());
			model.setDstCustName(data.getTransactionHeader().getDstAccountName());
			model.setDrCr(data.getDrCr());
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}

	/**
	 * Point-detail rows show the destination account name and number as name and handphone. The
	 * point must be non-null, because toString is called on it.
	 */
	public JRDataSource getDataSourceDetail(List<TransactionHeader> resource) {
		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionHeader data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setRefNumber(data.getTransactionNumber());
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(data.getTransactionTimeStamp()));
			model.setPoint(data.getPoint().toString());
			model.setName(data.getDstAccountName());
			model.setHandphone(data.getDstAccountNumber());
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}

	/**
	 * Builds one row per fee line; the amount column carries the fee amount rather than a
	 * transaction amount.
	 */
	public JRDataSource getDataSourceLinesFee(List<TransactionLineFee> resource) {

		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionLineFee data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setAmount(data.getFeeAmount());
			model.setDescription(data.getDescription());
			model.setRefNumber(data.getTransactionNumber());
			model.setVaDest(data.getDstAccountNumber());
			model.setVaSource(data.getSrcAccountNumber());
			// Overload resolution picks the TransactionLineFee version of setStatusTrx2.
			setStatusTrx2(data, model);
			model.setTrxBalance(data.getBalanceAfterTrx());
			// Only the date is shown, like getDataSources and unlike the other transaction
			// reports.
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy").format(data.getTransactionTimeStamp()));
			model.setTrxType(trxTypes.get(data.getTransactionTypeCode()));
			model.setDestination(data.getAccountNumber());
			model.setSource(data.getSrcAccountNumber());
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}

	public JRDataSource getDataAccountChange(List<AccountChange> resource) {
		List<AccountChangeReportModel> dtos = new ArrayList<AccountChangeReportModel>();

		for (AccountChange data : resource) {
			AccountChangeReportModel model = new AccountChangeReportModel();
			// FormatterUtil.datetimeFormat sets the date text, so this report's date style follows
			// that utility rather than a local pattern.
			model.setDate(FormatterUtil.datetimeFormat(data.getCreatedDate()));
			model.setLoginId(data.getLoginId());
			model.setOldNumber(data.getAccount());
			model.setNewNumber(data.getNewAccount());
			dtos.add(model);

		}
		return new JRBeanCollectionDataSource(dtos);
	}

	public JRDataSource getDataFeedback(List<Feedback> resource) {
		// Fetched from Spring on every call, which overwrites the field.
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		List<FeedbackReportModel> dtos = new ArrayList<FeedbackReportModel>();

		for (Feedback data : resource) {
			try {
				// One service call per feedback record, using createdBy as the membership id, so
				// 100 records mean 100 lookups.
				OrganizationMember organizationMember = organizationMemberService
						.getOrganizationMemberByMembershipId(data.getCreatedBy());

				FeedbackReportModel model = new FeedbackReportModel();
				model.setDate(FormatterUtil.datetimeFormat(data.getCreatedDate()));
				// When the member or its member record is missing, vaNumber and vaName stay unset
				// rather than showing "-".
				if (organizationMember != null && organizationMember.getMember() != null) {
					model.setVaNumber(organizationMember.getMember().getMobileNumber());
					model.setVaName(organizationMember.getMember().getName());
				}

				// Null rating, comment and reference number each show as "-". An empty comment
				// string is kept as it is, unlike the email check below.
				String rating = "-";
				if (data.getRating() != null) {
					rating = data.getRating().toString();
				}

				model.setRating(rating);

				String comment = "-";
				if (data.getComment() != null) {
					comment = data.getComment();
				}

				model.setComment(comment);

				String refNo = "-";
				if (data.getRefNo() != null) {
					refNo = data.getRefNo();
				}
				model.setRefNo(refNo);

				// Email shows "-" when the member is missing or the email is null or empty.
				String email = "-";
				if (organizationMember != null && organizationMember.getMember() != null
						&& organizationMember.getMember().getEmail() != null
						&& !organizationMember.getMember().getEmail().isEmpty()) {
					email = organizationMember.getMember().getEmail();
				}

				model.setEmail(email);

				dtos.add(model);
			} catch (BusinessException e) {
				// Any failed lookup aborts the whole report instead of skipping that row.
				throw new IllegalStateException(e);
			}

		}

		return new JRBeanCollectionDataSource(dtos);
	}

	public JRDataSource getDataSourceLinesMonthlyMember(List<ReportMonthlyMemberBean> resource) {

		// The beans are wrapped without conversion, so the template reads ReportMonthlyMemberBean
		// properties directly.
		return new JRBeanCollectionDataSource(resource);

	}

	/**
	 * untuk optimal code dari status transaction
	 * 
	 * @param data
	 * @param model
	 */
	private void setStatusTrx(TransactionLine data, TransactionHeaderReportModel model) {
		// Reads the header's status, which must be non-null. "REJ" gives "Rejected", and an
		// unknown code such as "XYZ" falls back to the line's own status, not the header's.
		if (data.getTransactionHeader().getStatus().equals("APP")) {
			model.setStatus("Approved");
		} else if (data.getTransactionHeader().getStatus().equals("PND")) {
			model.setStatus("Pending");
		} else if (data.getTransactionHeader().getStatus().equals("SUB")) {
			model.setStatus("Submited");
		} else if (data.getTransactionHeader().getStatus().equals("REJ")) {
			model.setStatus("Rejected");
		} else if (data.getTransactionHeader().getStatus().equals("CAN")) {
			model.setStatus("Cancelled");
		} else if (data.getTransactionHeader().getStatus().equals("EXP")) {
			model.setStatus("Expired");
		} else if (data.getTransactionHeader().getStatus().equals("RFN")) {
			model.setStatus("Refund");
		} else {
			model.setStatus(data.getStatus());
		}
	}

	/**
	 * Same code-to-word table as setStatusTrx, applied to the bean's own status. An unknown code
	 * is shown unchanged, and a null status throws on equals.
	 */
	private void setStatusTrx2(TransactionBean data, TransactionHeaderReportModel model) {
		if (data.getStatus().equals("APP")) {
			model.setStatus("Approved");
		} else if (data.getStatus().equals("PND")) {
			model.setStatus("Pending");
		} else if (data.getStatus().equals("SUB")) {
			model.setStatus("Submited");
		} else if (data.getStatus().equals("REJ")) {
			model.setStatus("Rejected");
		} else if (data.getStatus().equals("CAN")) {
			model.setStatus("Cancelled");
		} else if (data.getStatus().equals("EXP")) {
			model.setStatus("Expired");
		} else if (data.getStatus().equals("RFN")) {
			model.setStatus("Refund");
		} else {
			model.setStatus(data.getStatus());
		}
	}

	/**
	 * Same table again, for fee lines. Its wording must be changed together with the two methods
	 * above so that reports stay consistent.
	 */
	private void setStatusTrx2(TransactionLineFee data, TransactionHeaderReportModel model) {
		if (data.getStatus().equals("APP")) {
			model.setStatus("Approved");
		} else if (data.getStatus().equals("PND")) {
			model.setStatus("Pending");
		} else if (data.getStatus().equals("SUB")) {
			model.setStatus("Submited");
		} else if (data.getStatus().equals("REJ")) {
			model.setStatus("Rejected");
		} else if (data.getStatus().equals("CAN")) {
			model.setStatus("Cancelled");
		} else if (data.getStatus().equals("EXP")) {
			model.setStatus("Expired");
		} else if (data.getStatus().equals("RFN")) {
			model.setStatus("Refund");
		} else {
			model.setStatus(data.getStatus());
		}
	}

	/**
	 * Transaction Header / Transaction Log for E-Fuel
	 * 
	 * @param resource
	 * @return
	 */
	public JRDataSource getCustomFuelDataSourceLines(List<TransactionLine> resource) {

		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionLine data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setAmount(data.getTrxAmount());
			model.setDescription(data.getDescription());
			model.setRefNumber(data.getTransactionHeader().getTransactionNumber());
			model.setVaDest(data.getTransactionHeader().getDstAccountNumber());
			model.setVaSource(data.getTransactionHeader().getSrcAccountNumber());
			// MRCPAY descriptions of 29 or 30 characters: keep the last two characters
			if ((data.getTransactionHeader().getDescription() != null && 
				(data.getTransactionHeader().getDescription().length() == 29 || 
				data.getTransactionHeader().getDescription().length() == 30)) && 
				data.getTransactionHeader().getTransactionTypeCode().equals("MRCPAY")) {
				// For example, a 30-character MRCPAY description ending in "07" sets
				// trxDescription to "07". Any other length or type leaves trxDescription unset.
				model.setTrxDescription(data.getTransactionHeader().getDescription().substring(data.getTransactionHeader().getDescription().length() - 2));
			}
			setStatusTrx(data, model);
			model.setBalanceBefore(data.getBalanceBeforeTrx());
			model.setBalanceAfter(data.getBalanceAfterTrx());
			model.setTrxBalance(data.getBalanceAfterTrx());
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(data.getTransactionHeader().getTransactionTimeStamp()));
			model.setTrxType(trxTypes.get(data.getTransactionHeader().getTransactionTypeCode()));
			model.setDestination(data.getAccountNumber());
			model.setSource(data.getTransactionHeader().getSrcAccountNumber());
			model.setPayment(data.getTransactionHeader().getBillerType());
			model.setBillAggregator(data.getTransactionHeader().getAggregator());
			model.setFeeAmount(data.getTransactionHeader().getFeeAmount());
		        model.setBankName(data.getTransactionHeader().getDstBankName());
			model.setDstBankAccount(data.getTransactionHeader().getDstBankAccount());
			model.setDstCustName(data.getTransactionHeader().getDstAccountName());
			model.setDrCr(data.getDrCr());
			// source accounts with the card prefix are paid by E-Fuel Card
			String srcAccountNumber = data.getTransactionHeader().getSrcAccountNumber();
			String modePayment = "E-Fuel App";
			// A null source account, or one shorter than nine characters, keeps "E-Fuel App".
			if(srcAccountNumber != null && srcAccountNumber.length() >= 9) {
				String subsPayment = srcAccountNumber.substring(0,9);
				System.out.println(subsPayment + " subsPayment");
				// An exact, case-sensitive comparison of the first nine characters with a fixed
				// prefix.
				if(subsPayment.equals("473002301")) {
					modePayment = "E-Fuel Card";
				}
			}
			String referenceNumber = data.getTransactionHeader().getTransactionNumber();
			int length = referenceNumber.length();
        	// Math.max keeps the start index at zero or above. "TRX123456789" (12 characters)
        	// gives "456789", and "ABC" gives "ABC" whole. A null transaction number would throw.
        	String lastSixDigits = referenceNumber.substring(Math.max(0, length - 6));
        	model.setPosReferenceNumber(lastSixDigits);

			// Member name here is the destination account name; getCustomFuelDataSourceLines2 uses
			// the source account name instead.
			model.setMemberName(data.getTransactionHeader().getDstAccountName());
			// Overwrites the biller type set earlier, so the payment column shows the app or card
			// mode.
			model.setPayment(modePayment);
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}

	/**
	 * Transaction Header / Transaction Log for E-Fuel
	 * 
	 * @param resource
	 * @return
	 */
	public JRDataSource getCustomFuelDataSourceLines2(List<TransactionBean> resource) {

		List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
		for (TransactionBean data : resource) {
			TransactionHeaderReportModel model = new TransactionHeaderReportModel();
			model.setAmount(data.getAccountedAmount());
			// A null or blank description shows as "-". The MRCPAY check below still reads the raw
			// description.
			model.setDescription(data.getThDescription() == null || data.getThDescription().trim().length()==0?"-":data.getThDescription());
			model.setRefNumber(data.getTransactionNumber());
			model.setVaDest(data.getDstAccountNumber());
			model.setVaSource(data.getSrcAccountNumber());
			// MRCPAY descriptions of 29 or 30 characters: keep the last two characters
			if(data.getThDescription() != null && 
				(data.getThDescription().length() == 29 || data.getThDescription().length() == 30) && 
				data.getTransactionType().equals("MRCPAY")) {
				model.setTrxDescription(data.getThDescription().substring(data.getThDescription().length() - 2));
			}
			setStatusTrx2(data, model);
			model.setBalanceBefore(data.getBalanceBefore());
			model.setBalanceAfter(data.getBalanceAfter());
			model.setTrxBalance(data.getBalanceAfter());
			model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(data.getTransactionTimeStamp()));
			model.setTrxType(trxTypes.get(data.getTransactionType()));
			model.setDestination(data.getDstAccountNumber());
			model.setSource(data.getSrcAccountNumber());
			// Temporary value; the payment mode set further down replaces it.
			model.setPayment(data.getPaymentMethod());
			model.setBillAggregator(data.getThAggregator());
			model.setFeeAmount(data.getFeeAmount());
			// source accounts with the card prefix are paid by E-Fuel Card
			String srcAccountNumber = data.getSrcAccountNumber();
			String modePayment = "E-Fuel App";
			if(srcAccountNumber != null && srcAccountNumber.length() >= 9) {
				String subsPayment = srcAccountNumber.substring(0,9);
				System.out.println(subsPayment + " subsPayment");
				if(subsPayment.equals("473002301")) {
					modePayment = "E-Fuel Card";
				}
			}
			model.setMemberName(data.getSrcAccountName());
			String referenceNumber = data.getTransactionNumber();
			int length = referenceNumber.length();
        	String lastSixDigits = referenceNumber.substring(Math.max(0, length - 6));
        	model.setPosReferenceNumber(lastSixDigits);
			model.setPayment(modePayment);
			dtos.add(model);

		}
		return new JRBeanCollectionDataSource(dtos);
	}

	/****
	 * Report Data Source for  Settlement Summary
	 * @param resource
	 * @return
	 */
	public JRDataSource getDataSourceLinesSettlement(List<SettlementTransactionHeaderBean> resource) {
		List<SettlementHeaderReportModel> dtos = new ArrayList<SettlementHeaderReportModel>();

		for (SettlementTransactionHeaderBean data : resource) {
			SettlementHeaderReportModel model = new SettlementHeaderReportModel();

			Date createdDate = data.getCreatedDate();
			// Lowercase hh is the 12-hour clock, so a 14:05 creation time formats as "02:05 PM".
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
			String formattedDate = dateFormat.format(createdDate);

			model.setSummaryDate(formattedDate);
			model.setFileName(data.getFileName());

			// Compares the string form, so only a value whose toString is "1" gives "Yes" and
			// everything else gives "No". A null value would throw.
			String bizLinkAsString = data.getBizLink().toString();
			if(bizLinkAsString.equals("1")) {
				model.setBizlink("Yes");
                        }
			else {
				model.setBizlink("No");
			}

			String status = data.getStatus();

			// Only P, S and F are mapped, and any other code leaves status unset. Here "S" means
			// "Processed", while the details report maps it to "Success".
			if (status.equals("P")) {
				model.setStatus("Pending");
			} else if (status.equals("S")) {
				model.setStatus("Processed");
			} else if (status.equals("F")) {
				model.setStatus("Failed");
			}

			// Count and total are shown as plain toString text, without the number formatting used
			// in the details report, and both must be non-null.
			model.setTotalCount(data.getTotalCount().toString());
			model.setTotalAmount(data.getTotalAmount().toString());
			model.setReason(data.getStatReason());
			dtos.add(model);

		}
		return new JRBeanCollectionDataSource(dtos);
	}
	
	/****
	 * Report Data Source for  Settlement Details
	 * @param resource
	 * @return
	 */
	public JRDataSource getDataSourceLinesSettlementDetails(List<SettlementTransactionLine> resource) {
		// One row per settlement line. Amounts, MDR, VAT and charge go through
		// FormatterUtil.bigDecimalFormat.
		List<SettlementLineReportModel> dtos = new ArrayList<SettlementLineReportModel>();

		for (SettlementTransactionLine data : resource) {
			SettlementLineReportModel model = new SettlementLineReportModel();

			Date createdDate = data.getCreatedDate();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
			String formattedDate = dateFormat.format(createdDate);

			model.setMerchantName(data.getMerchantName());
			model.setMerchantVA(data.getMerchantVA());
			model.setBankAcctNumber(data.getBankAcctNumber());
			model.setTotalAmount(FormatterUtil.bigDecimalFormat(data.getAmount()));
			// The count must be non-null, because toString is called on it.
			model.setTotalCount(data.getCount().toString());
			model.setBankName(data.getBankNameDesc());
			model.setBankAcctName(data.getBankAcctName());
			model.setSettlementID(data.getSettlementId());

			String status = data.getStatus();

			// Unmapped codes leave status unset, as in the summary.
			if (status.equals("P")) {
				model.setStatus("Pending");
			} else if (status.equals("S")) {
				model.setStatus("Success");
			} else if (status.equals("F")) {
				model.setStatus("Failed");
			}
			model.setRemarks(data.getRemarks());
			String statReason;
			// A reason is shown only for failed lines; every other status gets an empty string, so
			// the column stays blank.
			if(Objects.equals(data.getStatus(), "F")){
				statReason = data.getStatReason();
			} else {
				statReason = "";
			}
			model.setReason(statReason);
			model.setMdrValue(FormatterUtil.bigDecimalFormat(data.getMdrValue()));
			model.setVatValue(FormatterUtil.bigDecimalFormat(data.getVatValue()));
			model.setChargeValue(FormatterUtil.bigDecimalFormat(data.getChargeValue()));
			// The settlement amount is always "-" in the details report.
			model.setSettlementAmount("-");
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}
	
	/****
	 * Report Data Source for  Corporate Summary
	 * @param resource
	 * @return
	 */
	public JRDataSource getDataSourceCoAccountSettlementSummary(List<SettlementTransactionLine> resource){
		// Corporate summary rows carry the settlement amount, file name, transaction count and
		// created date for each line.
		List<SettlementLineReportModel> dtos = new ArrayList<SettlementLineReportModel>();
		
		for (SettlementTransactionLine data : resource) {
			SettlementLineReportModel model = new SettlementLineReportModel();
			
			Date createdDate = data.getCreatedDate();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
			String formattedDate = dateFormat.format(createdDate);
			
			model.setMerchantName(data.getMerchantName());
			model.setMerchantVA(data.getMerchantVA());
			model.setBankAcctNumber(data.getBankAcctNumber());
			model.setBankName(data.getBankNameDesc());
			// The status code is passed through without mapping, unlike the other two settlement
			// reports.
			model.setStatus(data.getStatus());
			model.setSettlementAmount(FormatterUtil.bigDecimalFormat(data.getSettlement_amount()));
			model.setFilename(data.getFilename());
			// The transaction count must be non-null, because toString is called on it.
			model.setTransactionCount(data.getTransactionCount().toString());
			// The created date uses the same 12-hour pattern with an AM/PM marker as the
			// settlement summary.
			model.setCreatedDate(formattedDate);
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos);
	}
	
}
