/*
 * Carries one transaction row as a report shows it. It holds the date and type as text, the
 * reference number, source and destination with vaSource and vaDest, two descriptions, and amounts
 * and balances as BigDecimal. It also holds drCr, status, payment details, the bank and
 * destination customer, merchant and member names, subCO, a pos reference, point, and a name and
 * handphone. Each field has a plain getter and setter and none is derived from another, so the
 * code that builds the row must set every value it wants shown.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransactionHeaderReportModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Text, so whoever fills the row sets its format, and sorting these strings orders them by
	 * text, not by time.
	 */
	private String trxDate;
	private String trxType;
	private String refNumber;
	private String source;
	private String destination;
	private String vaSource;
	private String vaDest;
	/**
	 * description and trxDescription are two fields; neither is filled from the other.
	 */
	private String description;
	private String trxDescription;
	/**
	 * amount, feeAmount, balanceBefore, balanceAfter and trxBalance are independent. Nothing here
	 * checks that balanceAfter equals balanceBefore plus or minus amount, and trxBalance is not
	 * computed from the others.
	 */
	private BigDecimal amount;
	private BigDecimal feeAmount;
	private BigDecimal balanceBefore;
	private BigDecimal balanceAfter;
	private BigDecimal trxBalance;
	/**
	 * Boxed Integer, null until set; TransactionBean carries a value of the same type in its drcr
	 * field.
	 */
	private Integer drCr;
	private String status;
	/**
	 * payment and paymentMethod are separate fields; setting one leaves the other as it was.
	 */
	private String payment;
	private String paymentMethod;
	private String billAggregator;
	/**
	 * bankName, dstBankAccount and dstCustName are set one by one; nothing links them to
	 * destination or vaDest.
	 */
	private String bankName;
	private String dstBankAccount;
	private String dstCustName;
	private String merchantName;
	private String memberName;
	private String subCO;
	private String posReferenceNumber;
	/**
	 * Text here but a Long in TransactionBean, so a caller copying between them must convert it;
	 * for example, 150L becomes "150".
	 */
	private String point;
	/**
	 * name and handphone are separate from memberName and merchantName, and each is set on its
	 * own.
	 */
	private String name;
	private String handphone;

	public String getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public String getTrxType() {
		return trxType;
	}

	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getVaSource() {
		return vaSource;
	}

	public void setVaSource(String vaSource) {
		this.vaSource = vaSource;
	}

	public String getVaDest() {
		return vaDest;
	}

	public void setVaDest(String vaDest) {
		this.vaDest = vaDest;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTrxDescription() {
		return trxDescription;
	}

	public void setTrxDescription(String trxDescription) {
		this.trxDescription = trxDescription;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public BigDecimal getBalanceBefore() {
		return balanceBefore;
	}

	public void setBalanceBefore(BigDecimal balanceBefore) {
		this.balanceBefore = balanceBefore;
	}

	public BigDecimal getBalanceAfter() {
		return balanceAfter;
	}

	public void setBalanceAfter(BigDecimal balanceAfter) {
		this.balanceAfter = balanceAfter;
	}

	public BigDecimal getTrxBalance() {
		return trxBalance;
	}

	public void setTrxBalance(BigDecimal trxBalance) {
		this.trxBalance = trxBalance;
	}

	public Integer getDrCr() {
		return drCr;
	}

	public void setDrCr(Integer drCr) {
		this.drCr = drCr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getBillAggregator() {
		return billAggregator;
	}

	public void setBillAggregator(String billAggregator) {
		this.billAggregator = billAggregator;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getDstBankAccount() {
		return dstBankAccount;
	}

	public void setDstBankAccount(String dstBankAccount) {
		this.dstBankAccount = dstBankAccount;
	}

	public String getDstCustName() {
		return dstCustName;
	}

	public void setDstCustName(String dstCustName) {
		this.dstCustName = dstCustName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getSubCO() {
		return subCO;
	}

	public void setSubCO(String subCO) {
		this.subCO = subCO;
	}

	public String getPosReferenceNumber() {
		return posReferenceNumber;
	}

	public void setPosReferenceNumber(String posReferenceNumber) {
		this.posReferenceNumber = posReferenceNumber;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHandphone() {
		return handphone;
	}

	public void setHandphone(String handphone) {
		this.handphone = handphone;
	}
}
