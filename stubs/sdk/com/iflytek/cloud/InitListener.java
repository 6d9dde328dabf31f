package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's start-up listener (no registry serves that SDK).
 */
public interface InitListener {
	void onInit(int code);
}
