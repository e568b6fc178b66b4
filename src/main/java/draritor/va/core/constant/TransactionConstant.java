package draritor.va.core.constant;

import draritor.va.core.entity.Lookup;

public class TransactionConstant {

	/** Debit/credit choices; the code is the transaction line drCr value (1 debit, 2 credit). */
	public static final Lookup[] DEBET_CREDIT = { lookup("1", "Debit"), lookup("2", "Credit") };

	private static Lookup lookup(String code, String value) {
		Lookup lookup = new Lookup();
		lookup.setLookupCode(code);
		lookup.setLookupValue(value);
		return lookup;
	}
}
