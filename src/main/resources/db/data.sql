-- Fixed rows (ids below 1000); MERGE keeps this re-runnable on every start.

MERGE INTO system_parameter (systemParameterId, systemParameterCode, systemParameterValue) KEY(systemParameterId) VALUES
	(1, 'MAX_ROW_PER_PAGE', '10'),
	(2, 'NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT', '31'),
	(3, 'FILE_DOC', 'target/upload/'),
	(4, 'URL_CASHOUT', 'http://localhost:8111/cashout/inquiry');

MERGE INTO function_group (functionGroupId, functionGroupCode) KEY(functionGroupId) VALUES
	(1, 'HELPDESK_APPROVAL'),
	(2, 'KEPALA_PENGAWAS'),
	(3, 'CO_FIN');

MERGE INTO transaction_type (transTypeId, transTypeCode, transTypeName, transTypeDesc) KEY(transTypeId) VALUES
	(1, 'TOPUP', 'Top Up', 'Top up from a bank account'),
	(2, 'MRCPAY', 'Merchant Payment', 'Payment to a merchant'),
	(3, 'BILL', 'Bill Payment', 'Payment of a bill'),
	(4, 'TRFSAL', 'Salary Transfer', 'Salary transfer'),
	(5, 'CSHBCK', 'Cashback', 'Cashback'),
	(6, 'EVTTRF', 'Event Transfer', 'Event transfer');

-- The transaction of a cash-out to multiple COs.
MERGE INTO transaction_type (transTypeId, transTypeCode, transTypeName, transTypeDesc) KEY(transTypeId) VALUES
	(17000, 'TRFMCO', 'Cash Out Multiple CO', 'Cash out to multiple COs');

MERGE INTO lookup (lookupId, lookupGroupCode, lookupCode, lookupValue) KEY(lookupId) VALUES
	(1, 'CURRENCY_ALPHABET', 'IDR', 'IDR');

MERGE INTO fee_rule (feeRuleId, feeRuleCode, rate) KEY(feeRuleId) VALUES
	(1, '850500383492799', 6500.00);

MERGE INTO bank (bankId, bankName) KEY(bankId) VALUES
	(2, 'BRI'),
	(8, 'MANDIRI'),
	(9, 'BNI'),
	(14, 'BCA');

MERGE INTO organization_credential (organizationCredentialId, scpUid, scpPwd, scpMid) KEY(organizationCredentialId) VALUES
	(1, 'demo-uid', 'demo-pwd', 'DEMO01');

-- Balance 0.00, encrypted with the default crypto.key of va.properties.
MERGE INTO organization_balance (organizationBalanceId, balanceSummarySecurity) KEY(organizationBalanceId) VALUES
	(1, 'pXuA+nrH60ZQ52V9DTacBw==');

MERGE INTO organization (organizationId, organizationCode, name, accountNumber, organization_credential_id, organization_balance_id) KEY(organizationId) VALUES
	(1, 'ORG01', 'Demo CO', '8800000001', 1, 1);

MERGE INTO organization_bank (organizationBankId, organization_id, bank_id, accountName, bankAccountNumber, balance, currency, bin, fundType) KEY(organizationBankId) VALUES
	(1, 1, 9, 'Demo CO', '1234567890', 0.00, 'IDR', '988001', 'MAIN'),
	(2, 1, 14, 'Demo CO', '0987654321', 0.00, 'IDR', '988002', 'CURRENT_ACCOUNT');

MERGE INTO unit (unitId, name, accountNumber, unitType) KEY(unitId) VALUES
	(1, 'Demo Merchant', '8800000101', 'MERCHANT'),
	(2, 'Demo Biller', '8800000201', 'BILLER');

MERGE INTO organization_unit (organizationUnitId, unit_id, balance) KEY(organizationUnitId) VALUES
	(1, 1, 0.00),
	(2, 2, 0.00);

-- Password 'secret', stored as the lower-case hex of its SHA-1.
MERGE INTO users (userId, loginId, password, name, type, organization_id, unit_id, function_group_id) KEY(userId) VALUES
	(1, 'coadmin', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'CO Admin', 'CO_ADM', 1, 1, 1),
	(2, 'sysadmin', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'System Admin', 'SYS_ADM', NULL, NULL, NULL);
