package com.ixrotor.mobile.inputreport.engine;

import android.content.Intent;

/**
 * <p>
 * <b>KEY classes of enging</b>
 * </p>
 * <p>
 * PhoteCallBridge 用于调用Activity返回指定的参数结果
 * </p>
 * 
 */
public class PhoteCallBridge {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static PhoteCallBridge mBridge = null;
	private OnMethodCallback mCallback = null;

	private PhoteCallBridge() {
	}

	/**
	 * 返回唯一实例
	 * 
	 * @return
	 */
	public static PhoteCallBridge getInstance() {
		// The instance is created lazily and then reused for the life of the process.
		if (mBridge == null) {
			mBridge = new PhoteCallBridge();
		}
		return mBridge;
	}

	/**
	 * 调用
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void invokeMethod(int requestCode, int resultCode, Intent data) {
		// With no callback registered, the result is dropped without error.
		if (this.mCallback != null) {
			this.mCallback
					.onResultActivity(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置处理方法
	 * 
	 * @param invoker
	 */
	public void setOnMethodCallback(OnMethodCallback invoker) {
		// Only one callback is held. A later call replaces the earlier one, and null clears it.
		this.mCallback = invoker;
	}

	public interface OnMethodCallback {
		public void onResultActivity(int requestCode, int resultCode, Intent data);
	}
}
