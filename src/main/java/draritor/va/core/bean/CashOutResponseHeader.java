/*
 * Holds a failure flag, a message and a status for a cash-out response; only status has a getter.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class CashOutResponseHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive boolean, so it reads false until setFailure is called.
	 */
	private boolean failure;
	private String message;
	private String status;

	public void setFailure(boolean failure) {
		this.failure = failure;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
