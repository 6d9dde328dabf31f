package com.valtavan.mobile.listener;

public interface VoiceListener {
	
	/**
	 * 获取按住说话时的内容
	 * @param data - 识别的语音内容
	 */
	public void onVoiceValue(String data);

}
