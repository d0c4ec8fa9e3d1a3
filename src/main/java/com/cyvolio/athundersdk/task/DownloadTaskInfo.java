/*
 * Serializable holder for three public strings describing a download task, with a fixed
 * serialVersionUID and no behaviour.
 */
package com.cyvolio.athundersdk.task;

import java.io.Serializable;

public class DownloadTaskInfo implements Serializable {
    private static final long serialVersionUID = 0;
    public String mUrl;
    public String mRefUrl;
    public String mName;
}
