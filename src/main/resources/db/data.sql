-- Fixed rows (ids below 1000), each inserted only when missing, so this runs on every start.

INSERT INTO system_parameter (systemParameterId, systemParameterCode, systemParameterValue)
SELECT * FROM (VALUES
	(1, 'MAX_ROW_PER_PAGE', '10'),
	(2, 'NUM_OF_DAYS_ACCOUNT_HISTORY_LIMIT', '31'),
	(3, 'FILE_DOC', 'target/upload/'),
	(4, 'URL_CASHOUT', 'http://localhost:8111/cashout/inquiry')) AS v(systemParameterId, systemParameterCode, systemParameterValue)
WHERE systemParameterId NOT IN (SELECT systemParameterId FROM system_parameter);

INSERT INTO function_group (functionGroupId, functionGroupCode)
SELECT * FROM (VALUES
	(1, 'HELPDESK_APPROVAL'),
	(2, 'KEPALA_PENGAWAS'),
	(3, 'CO_FIN')) AS v(functionGroupId, functionGroupCode)
WHERE functionGroupId NOT IN (SELECT functionGroupId FROM function_group);

INSERT INTO transaction_type (transTypeId, transTypeCode, transTypeName, transTypeDesc)
SELECT * FROM (VALUES
	(1, 'TOPUP', 'Top Up', 'Top up from a bank account'),
	(2, 'MRCPAY', 'Merchant Payment', 'Payment to a merchant'),
	(3, 'BILL', 'Bill Payment', 'Payment of a bill'),
	(4, 'TRFSAL', 'Salary Transfer', 'Salary transfer'),
	(5, 'CSHBCK', 'Cashback', 'Cashback'),
	(6, 'EVTTRF', 'Event Transfer', 'Event transfer')) AS v(transTypeId, transTypeCode, transTypeName, transTypeDesc)
WHERE transTypeId NOT IN (SELECT transTypeId FROM transaction_type);

-- The transaction of a cash-out to multiple COs.
INSERT INTO transaction_type (transTypeId, transTypeCode, transTypeName, transTypeDesc)
SELECT * FROM (VALUES
	(17000, 'TRFMCO', 'Cash Out Multiple CO', 'Cash out to multiple COs')) AS v(transTypeId, transTypeCode, transTypeName, transTypeDesc)
WHERE transTypeId NOT IN (SELECT transTypeId FROM transaction_type);

INSERT INTO lookup (lookupId, lookupGroupCode, lookupCode, lookupValue)
SELECT * FROM (VALUES
	(1, 'CURRENCY_ALPHABET', 'IDR', 'IDR')) AS v(lookupId, lookupGroupCode, lookupCode, lookupValue)
WHERE lookupId NOT IN (SELECT lookupId FROM lookup);

INSERT INTO fee_rule (feeRuleId, feeRuleCode, rate)
SELECT * FROM (VALUES
	(1, '850500383492799', 6500.00)) AS v(feeRuleId, feeRuleCode, rate)
WHERE feeRuleId NOT IN (SELECT feeRuleId FROM fee_rule);

INSERT INTO bank (bankId, bankName)
SELECT * FROM (VALUES
	(2, 'BRI'),
	(8, 'MANDIRI'),
	(9, 'BNI'),
	(14, 'BCA')) AS v(bankId, bankName)
WHERE bankId NOT IN (SELECT bankId FROM bank);

INSERT INTO organization_credential (organizationCredentialId, scpUid, scpPwd, scpMid)
SELECT * FROM (VALUES
	(1, 'demo-uid', 'demo-pwd', 'DEMO01')) AS v(organizationCredentialId, scpUid, scpPwd, scpMid)
WHERE organizationCredentialId NOT IN (SELECT organizationCredentialId FROM organization_credential);

-- Balance 0.00, encrypted with the default crypto.key of va.properties.
INSERT INTO organization_balance (organizationBalanceId, balanceSummarySecurity)
SELECT * FROM (VALUES
	(1, 'pXuA+nrH60ZQ52V9DTacBw==')) AS v(organizationBalanceId, balanceSummarySecurity)
WHERE organizationBalanceId NOT IN (SELECT organizationBalanceId FROM organization_balance);

INSERT INTO organization (organizationId, organizationCode, name, accountNumber, organization_credential_id, organization_balance_id)
SELECT * FROM (VALUES
	(1, 'ORG01', 'Demo CO', '8800000001', 1, 1)) AS v(organizationId, organizationCode, name, accountNumber, organization_credential_id, organization_balance_id)
WHERE organizationId NOT IN (SELECT organizationId FROM organization);

INSERT INTO organization_bank (organizationBankId, organization_id, bank_id, accountName, bankAccountNumber, balance, currency, bin, fundType)
SELECT * FROM (VALUES
	(1, 1, 9, 'Demo CO', '1234567890', 0.00, 'IDR', '988001', 'MAIN'),
	(2, 1, 14, 'Demo CO', '0987654321', 0.00, 'IDR', '988002', 'CURRENT_ACCOUNT')) AS v(organizationBankId, organization_id, bank_id, accountName, bankAccountNumber, balance, currency, bin, fundType)
WHERE organizationBankId NOT IN (SELECT organizationBankId FROM organization_bank);

INSERT INTO unit (unitId, name, accountNumber, unitType)
SELECT * FROM (VALUES
	(1, 'Demo Merchant', '8800000101', 'MERCHANT'),
	(2, 'Demo Biller', '8800000201', 'BILLER')) AS v(unitId, name, accountNumber, unitType)
WHERE unitId NOT IN (SELECT unitId FROM unit);

INSERT INTO organization_unit (organizationUnitId, unit_id, balance)
SELECT * FROM (VALUES
	(1, 1, 0.00),
	(2, 2, 0.00)) AS v(organizationUnitId, unit_id, balance)
WHERE organizationUnitId NOT IN (SELECT organizationUnitId FROM organization_unit);

-- Password 'secret', stored as the lower-case hex of its SHA-1.
INSERT INTO users (userId, loginId, password, name, type, organization_id, unit_id, function_group_id)
SELECT * FROM (VALUES
	(1, 'coadmin', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'CO Admin', 'CO_ADM', 1, 1, 1),
	(2, 'sysadmin', 'e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4', 'System Admin', 'SYS_ADM', NULL, NULL, NULL)) AS v(userId, loginId, password, name, type, organization_id, unit_id, function_group_id)
WHERE userId NOT IN (SELECT userId FROM users);
