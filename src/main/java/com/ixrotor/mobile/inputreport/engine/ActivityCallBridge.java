package com.ixrotor.mobile.inputreport.engine;

/**
 * <p>
 * ActivityCallBridge 用于把其它Activity(地图选址)的结果字符串传回录入报表
 * </p>
 * The same shape as PhoteCallBridge: one shared instance holding one callback.
 */
public class ActivityCallBridge {

	static ActivityCallBridge mBridge = null;
	private OnMethodCallback mCallback = null;

	private ActivityCallBridge() {
	}

	/**
	 * 返回唯一实例
	 */
	public static ActivityCallBridge getInstance() {
		if (mBridge == null) {
			mBridge = new ActivityCallBridge();
		}
		return mBridge;
	}

	/**
	 * 调用; with no callback registered the value is dropped.
	 */
	public void invokeMethod(String va) {
		if (this.mCallback != null) {
			this.mCallback.doMethod(va);
		}
	}

	/**
	 * 设置处理方法; a later call replaces the earlier callback.
	 */
	public void setOnMethodCallback(OnMethodCallback invoker) {
		this.mCallback = invoker;
	}

	public interface OnMethodCallback {
		public void doMethod(String va);
	}
}
