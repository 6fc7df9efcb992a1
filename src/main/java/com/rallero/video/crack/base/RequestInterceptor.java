package com.rallero.video.crack.base;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Every crawler request asks for a gzip answer and names the crawler's browser, unless it says
 * otherwise itself.
 */
final class RequestInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        if (!request.containsHeader("User-Agent")) {
            request.addHeader("User-Agent", SiteTools.USER_AGENT);
        }
    }
}
