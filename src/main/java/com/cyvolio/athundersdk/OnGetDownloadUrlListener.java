/*
 * Callback that receives the download url resolved by a query.
 */
package com.cyvolio.athundersdk;

public interface OnGetDownloadUrlListener {
    void onGetDownloadUrl(String url);
}
