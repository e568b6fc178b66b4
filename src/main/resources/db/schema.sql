-- H2 schema of the entities (column = field name); runs on every start.
-- Ids of new rows start at 1000; lower ids are kept for the fixed rows of data.sql.

CREATE TABLE IF NOT EXISTS system_parameter (
	systemParameterId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	systemParameterCode VARCHAR(255),
	systemParameterValue VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS users (
	userId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	loginId VARCHAR(255),
	password VARCHAR(255),
	name VARCHAR(255),
	type VARCHAR(255),
	organization_id BIGINT,
	co_brand_id BIGINT,
	sub_organization_id BIGINT,
	unit_id BIGINT,
	function_group_id BIGINT
);

CREATE TABLE IF NOT EXISTS function_group (
	functionGroupId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	functionGroupCode VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS co_brand (
	cobrandId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS sub_organization (
	subOrganizationId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS unit (
	unitId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	name VARCHAR(255),
	accountNumber VARCHAR(255),
	unitType VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS organization_unit (
	organizationUnitId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	unit_id BIGINT,
	balance DECIMAL(19,2)
);

CREATE TABLE IF NOT EXISTS organization (
	organizationId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	organizationCode VARCHAR(255),
	name VARCHAR(255),
	accountNumber VARCHAR(255),
	organization_credential_id BIGINT,
	organization_balance_id BIGINT
);

CREATE TABLE IF NOT EXISTS organization_credential (
	organizationCredentialId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	scpUid VARCHAR(255),
	scpPwd VARCHAR(255),
	scpMid VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS organization_balance (
	organizationBalanceId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	balanceSummarySecurity VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bank (
	bankId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	bankName VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS organization_bank (
	organizationBankId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	organization_id BIGINT,
	bank_id BIGINT,
	accountName VARCHAR(255),
	bankAccountNumber VARCHAR(255),
	balance DECIMAL(19,2),
	currency VARCHAR(255),
	bin VARCHAR(255),
	fundType VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS member (
	memberId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	loginId VARCHAR(255),
	name VARCHAR(255),
	mobileNumber VARCHAR(255),
	email VARCHAR(255),
	verifiedFlag INT
);

CREATE TABLE IF NOT EXISTS organization_member (
	organizationMemberId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	organization_id BIGINT,
	member_id BIGINT,
	balanceSummary DECIMAL(19,2),
	status VARCHAR(255),
	isDelete VARCHAR(255),
	isDeleteTimeStamp VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS organization_event (
	organizationEventId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	eventCode VARCHAR(255),
	startedDate TIMESTAMP,
	endedDate TIMESTAMP
);

CREATE TABLE IF NOT EXISTS lookup (
	lookupId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	lookupGroupCode VARCHAR(255),
	lookupCode VARCHAR(255),
	lookupValue VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS fee_rule (
	feeRuleId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	feeRuleCode VARCHAR(255),
	rate DECIMAL(19,2)
);

CREATE TABLE IF NOT EXISTS transaction_type (
	transTypeId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	transTypeCode VARCHAR(255),
	transTypeName VARCHAR(255),
	transTypeDesc VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS transaction_header (
	transactionHeaderId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	transactionNumber VARCHAR(255),
	transactionTypeCode VARCHAR(255),
	transactionTimeStamp TIMESTAMP,
	status VARCHAR(255),
	description VARCHAR(1024),
	currency VARCHAR(255),
	accountedAmount DECIMAL(19,2),
	enteredAmount DECIMAL(19,2),
	feeAmount DECIMAL(19,2),
	point BIGINT,
	paymentMethod VARCHAR(255),
	orderNumberLoyalty VARCHAR(255),
	billerType VARCHAR(255),
	aggregator VARCHAR(255),
	isRegistered INT,
	cobrandId BIGINT,
	subOrgId BIGINT,
	settlementStatus VARCHAR(255),
	settlement_transaction_line_id BIGINT,
	srcId BIGINT,
	srcType VARCHAR(255),
	srcOrgNumber BIGINT,
	srcAccountNumber VARCHAR(255),
	srcAccountName VARCHAR(255),
	srcBankCode BIGINT,
	dstId BIGINT,
	dstType VARCHAR(255),
	dstOrgNumber BIGINT,
	dstOrgName VARCHAR(255),
	dstAccountNumber VARCHAR(255),
	dstAccountName VARCHAR(255),
	dstBankCode BIGINT,
	dstBankName VARCHAR(255),
	dstBankAccount VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS transaction_line (
	transactionLineId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	transaction_header_id BIGINT,
	accountNumber VARCHAR(255),
	description VARCHAR(1024),
	trxAmount DECIMAL(19,2),
	drCr INT,
	balanceBeforeTrx DECIMAL(19,2),
	balanceAfterTrx DECIMAL(19,2),
	status VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS settlement_transaction_header (
	settlementTransactionHeaderId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	fileName VARCHAR(255),
	createdDate TIMESTAMP,
	status VARCHAR(255),
	statReason VARCHAR(255),
	bizLink INT,
	totalCount INT,
	totalAmount DECIMAL(19,2)
);

CREATE TABLE IF NOT EXISTS settlement_transaction_line (
	settlementTransactionLineId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	settlement_transaction_header_id BIGINT,
	settlementId VARCHAR(255),
	filename VARCHAR(255),
	createdDate TIMESTAMP,
	merchantName VARCHAR(255),
	merchantVA VARCHAR(255),
	count INT,
	transactionCount INT,
	amount DECIMAL(19,2),
	mdrValue DECIMAL(19,2),
	vatValue DECIMAL(19,2),
	chargeValue DECIMAL(19,2),
	settlement_amount DECIMAL(19,2),
	bankNameDesc VARCHAR(255),
	bankAcctName VARCHAR(255),
	bankAcctNumber VARCHAR(255),
	status VARCHAR(255),
	statReason VARCHAR(255),
	remarks VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS disbursement_pool (
	disbursementPoolId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	organization BIGINT,
	trxNumber VARCHAR(255),
	phoneNumber VARCHAR(255),
	destinationBankCode BIGINT,
	destinationBankAccount VARCHAR(255),
	destinationCustName VARCHAR(255),
	amount DECIMAL(19,2),
	step VARCHAR(255),
	stepBy VARCHAR(255),
	status VARCHAR(255),
	flag BOOLEAN,
	createdDate TIMESTAMP,
	lastUpdateDate TIMESTAMP
);

CREATE TABLE IF NOT EXISTS va_to_ba_pool (
	vaToBaPoolId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	sourcePocket VARCHAR(255),
	destinationBankCode BIGINT,
	destinationBankAccount VARCHAR(255),
	destinationCustName VARCHAR(255),
	amount DECIMAL(19,2)
);

CREATE TABLE IF NOT EXISTS cashout_unit_request (
	cashoutUnitRequestId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	organization BIGINT,
	sourceLoginId VARCHAR(255),
	trxNumber VARCHAR(255),
	dstBankCode BIGINT,
	destinationBankAccount VARCHAR(255),
	destinationCustName VARCHAR(255),
	amountSecurity VARCHAR(255),
	currency VARCHAR(255),
	status VARCHAR(255),
	createdDate TIMESTAMP,
	createdBy BIGINT
);

CREATE TABLE IF NOT EXISTS activity (
	activityId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	fromUserId VARCHAR(255),
	toUserId VARCHAR(255),
	type VARCHAR(255),
	description VARCHAR(1024),
	activity_value VARCHAR(255),
	status VARCHAR(255),
	requestFrom VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS fund_transfer_header (
	fundTransferHeaderId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS fund_transfer_line (
	fundTransferLineId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS account_change (
	accountChangeId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	loginId VARCHAR(255),
	account VARCHAR(255),
	newAccount VARCHAR(255),
	createdDate TIMESTAMP
);

CREATE TABLE IF NOT EXISTS feedback (
	feedbackId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	createdBy BIGINT,
	createdDate TIMESTAMP,
	rating INT,
	comment VARCHAR(255),
	email VARCHAR(255),
	refNo VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS balance_record_summary (
	balanceRecordSummaryId BIGINT AUTO_INCREMENT(1000) PRIMARY KEY,
	organization_id BIGINT,
	createdDate TIMESTAMP,
	coBalanceInBank DECIMAL(19,2),
	poolBalance DECIMAL(19,2),
	memberTotalBalance DECIMAL(19,2),
	eventPoolBalance DECIMAL(19,2),
	cashbackPoolBalance DECIMAL(19,2),
	agentBalance DECIMAL(19,2)
);
-- A ledger line is a transaction line whose account number is an organization bank account.
CREATE OR REPLACE VIEW book_ledger_view AS
SELECT tl.transactionLineId,
	ob.organization_id AS organizationId,
	ob.organizationBankId,
	'BANK' AS type,
	th.transactionTimeStamp AS transactionDate,
	FORMATDATETIME(th.transactionTimeStamp, 'dd/MM/yyyy HH:mm:ss') AS postDate,
	th.transactionTypeCode AS transTypeCode,
	tt.transTypeName,
	th.transactionNumber,
	COALESCE(tl.description, th.description) AS description,
	TO_CHAR(tl.trxAmount, 'FM999,999,999,999,990.00') AS amount,
	CASE WHEN tl.drCr = 1 THEN 'Debit' ELSE 'Credit' END AS debitCredit,
	TO_CHAR(tl.balanceAfterTrx, 'FM999,999,999,999,990.00') AS balance
FROM transaction_line tl
JOIN transaction_header th ON th.transactionHeaderId = tl.transaction_header_id
JOIN organization_bank ob ON ob.bankAccountNumber = tl.accountNumber
LEFT JOIN transaction_type tt ON tt.transTypeCode = th.transactionTypeCode;
