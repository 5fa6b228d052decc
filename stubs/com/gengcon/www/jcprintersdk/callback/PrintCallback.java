/*
 * Stand-in for the label printer maker's SDK and the printer: the callbacks of a print job, as
 * jcprinthelper overrides them. The host app ships the real SDK; this file stays out of the jar.
 */
package com.gengcon.www.jcprintersdk.callback;

import java.util.HashMap;

public interface PrintCallback {
    void onProgress(int pageIndex, int quantityIndex, HashMap<String, Object> customData);

    void onError(int errorCode, int printState);

    void onError(int errorCode);

    void onBufferFree(int pageIndex, int bufferSize);

    void onPause(boolean isSuccess);

    void onCancelJob(boolean isSuccess);
}
