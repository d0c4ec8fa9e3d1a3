/*
 * Fetches the download URL on the agent's executor: it sends a GET carrying fixed product cookies
 * plus the agent's channel, app and peer ids, stores the returned URL on the agent, and then
 * passes it to the listener.
 */
package com.cyvolio.athundersdk;

import com.cyvolio.athundersdk.net.GetUrlRequest;

final class GetUrlTask implements Runnable {
    final ThunderAgent2 agent;
    final OnGetDownloadUrlListener listener;

    GetUrlTask(ThunderAgent2 agent, OnGetDownloadUrlListener listener) {
        this.agent = agent;
        this.listener = listener;
    }

    public final void run() {
        GetUrlRequest request = new GetUrlRequest();
        request.addCookie("productId", "21");
        request.addCookie("version", "0.9.5");
        request.addCookie("versionCode", "5");
        request.addCookie("channelId", agent.channelId);
        request.addCookie("appId", agent.appId);
        request.addCookie("peerId", agent.peerId);
        request.execute();

        // url2 stays null when the request fails or the body does not parse, so downloadUrl is
        // cleared and the listener receives null.
        agent.downloadUrl = request.url2;
        String url = agent.downloadUrl;

        if (listener != null) {
            listener.onGetDownloadUrl(url);
        }
    }
}
