/*
 * Stand-in for the root manager library's command result, a small working replacement
 * (see README): what one shell answered to one command.
 */
package com.chrisplus.rootmanager.container;

public class Result {

	private final boolean result;
	private final String message;
	/** True when the root shell answered. */
	public boolean isRootShell;

	public Result(boolean result, String message, boolean isRootShell) {
		this.result = result;
		this.message = message;
		this.isRootShell = isRootShell;
	}

	/** True when the shell ran the command and answered, whatever the command's own outcome. */
	public boolean getResult() {
		return result;
	}

	/** All the command printed, its errors included, read as ISO-8859-1. */
	public String getMessage() {
		return message;
	}

	/** True when the command printed nothing. */
	public boolean isSuccessMessage() {
		return message.isEmpty();
	}
}
