/*
 * Callbacks for task creation results and completion, invoked by the download status receiver.
 */
package com.cyvolio.athundersdk;

public interface ThunderTaskListener {

    public void onThunderTaskCreateResult(boolean result, String mUrl, int errorCode, Object extra);

    public void onThunderTaskFinished(String mUrl, String saveUrl, Object extra);
}
