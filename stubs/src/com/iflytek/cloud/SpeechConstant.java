/* Stand-in for the iFlytek speech SDK's SpeechConstant (not served): the parameter names used. */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String LANGUAGE = "language";
}
