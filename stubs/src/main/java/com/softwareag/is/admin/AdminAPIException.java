package com.softwareag.is.admin;

/**
 * Stand-in for the host server's AdminAPIException: a failed admin request, answered with its
 * HTTP status.
 */
public class AdminAPIException extends Exception {
	private final int status;

	public AdminAPIException(String message, int status, String errorCode, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
