package draritor.va.core.validator;

public class ValidatorUtil {

	/** True when the value is null, empty or only whitespace. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
