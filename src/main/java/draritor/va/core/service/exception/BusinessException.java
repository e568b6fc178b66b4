/*
 * Checked exception that passes only a message up to its caller.
 */
package draritor.va.core.service.exception;

public class BusinessException extends Exception {
	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}
