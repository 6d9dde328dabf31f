package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's parameter names (no registry serves that SDK).
 */
public class SpeechConstant {
	public static final String PARAMS = "params";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String VAD_BOS = "vad_bos";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";
}
