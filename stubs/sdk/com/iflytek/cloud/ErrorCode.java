package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error codes (no registry serves that SDK).
 */
public class ErrorCode {
	public static final int SUCCESS = 0;
}
