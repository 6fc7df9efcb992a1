package com.brivanix.a.video;

import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * A first clip request that fails is tried again on each other address of the video's server.
 */
final class VideoUrlHelper {

    private VideoUrlHelper() {
    }

    /**
     * The addresses that the host of url resolves to; none for an empty or unknown url.
     */
    static List<String> fetchServerHosts(String url) {
        List<String> hosts = new ArrayList<String>();
        if (TextUtils.isEmpty(url)) {
            return hosts;
        }
        try {
            String host = new URI(url).getHost();
            if (host != null) {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    hosts.add(address.getHostAddress());
                }
            }
        } catch (URISyntaxException e) {
            // no other server known
        } catch (UnknownHostException e) {
            // no other server known
        }
        return hosts;
    }

    /**
     * Executes request; on a network failure the same request goes to each of hosts in turn,
     * with the original host name kept in the Host header. The first failure is thrown when
     * every host fails.
     */
    static HttpResponse getWithFallback(HttpClient httpClient, List<String> hosts, HttpGet request)
            throws IOException {
        try {
            return httpClient.execute(request);
        } catch (IOException first) {
            URI uri = request.getURI();
            for (String host : hosts) {
                if (host.equals(uri.getHost())) {
                    continue;
                }
                try {
                    StringBuilder target = new StringBuilder(new URI(uri.getScheme(),
                            uri.getUserInfo(), host, uri.getPort(), null, null, null).toString());
                    if (uri.getRawPath() != null) {
                        target.append(uri.getRawPath());
                    }
                    if (uri.getRawQuery() != null) {
                        target.append('?').append(uri.getRawQuery());
                    }
                    if (uri.getRawFragment() != null) {
                        target.append('#').append(uri.getRawFragment());
                    }
                    HttpGet retry = new HttpGet(new URI(target.toString()));
                    retry.setHeaders(request.getAllHeaders());
                    retry.setHeader("Host", uri.getHost());
                    return httpClient.execute(retry);
                } catch (URISyntaxException e) {
                    // try the next host
                } catch (IOException e) {
                    // try the next host
                }
            }
            throw first;
        }
    }
}
