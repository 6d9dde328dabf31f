package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's error (no registry serves that SDK).
 */
public class UiError {
	public final String errorMessage;

	UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
