/* Stand-in for the iFlytek speech SDK's ErrorCode (not served): the codes the stand-in answers. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_ENGINE_BUSY = 20017;
    public static final int ERROR_FILE_ACCESS = 20010;
}
