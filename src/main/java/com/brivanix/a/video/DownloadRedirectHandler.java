package com.brivanix.a.video;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Keeps the HTTP client from following redirects by itself: DownloadThread reads the Location
 * of a 301/302/303/307 answer, counts the redirect and retries with the new URL.
 */
class DownloadRedirectHandler implements RedirectHandler {
    final DownloadThread thread;

    DownloadRedirectHandler(DownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return false;
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        Header location = response.getFirstHeader("Location");
        if (location == null) {
            throw new ProtocolException("redirect without Location");
        }
        try {
            return new URI(location.getValue());
        } catch (URISyntaxException e) {
            throw new ProtocolException("bad redirect URI: " + location.getValue(), e);
        }
    }
}
