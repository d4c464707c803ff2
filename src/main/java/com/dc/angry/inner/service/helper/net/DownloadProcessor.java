/*
 * One step of DownloadService.downloadChain: turns the download URL into the one to try.
 */
package com.dc.angry.inner.service.helper.net;

public interface DownloadProcessor {
    String process(String url);
}
