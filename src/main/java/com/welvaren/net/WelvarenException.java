/*
 * Checked wrapper for a failure's cause, such as openUrl's IOException.
 */
package com.welvaren.net;

public class WelvarenException extends Exception {
	private static final long serialVersionUID = 1L;

	public WelvarenException(Throwable cause) {
		super(cause);
	}
}
