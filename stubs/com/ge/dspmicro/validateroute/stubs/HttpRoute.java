// Stand-in for a route of the gateway container, which cannot be had here.
package com.ge.dspmicro.validateroute.stubs;

import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.validateroute.api.ParameterDescription;
import com.ge.dspmicro.validateroute.api.PongMessage.PongStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A route that sends an HTTP request. Its first hop checks the URL, its second sends the request and pongs the status
 * line that came back, or the error that stopped it.
 */
public class HttpRoute extends AbstractRoute {
    private static final int DEFAULT_TIMEOUT = 5000;

    public HttpRoute() {
        super("HTTP");
    }

    @Override
    public List<ParameterDescription> getParameterDescriptions() {
        return Arrays.asList(
            new ParameterDescription("url", "URL", Meta.Type.String, true, "The address to send the request to.",
                Collections.emptyList()),
            new ParameterDescription("method", "Method", Meta.Type.String, false, "The HTTP method of the request.",
                Arrays.<Object>asList("GET", "HEAD")),
            new ParameterDescription("timeout", "Timeout", Meta.Type.Integer, false,
                "Connect and read timeout in milliseconds.", Collections.emptyList()));
    }

    @Override
    protected void ping(PingMessage pingMessage) {
        Map<String, Object> params = pingMessage.getParams();
        String method = params.get("method") == null ? "GET" : params.get("method").toString();
        URL url;
        int timeout;
        try {
            url = new URL(String.valueOf(params.get("url")));
            if (!url.getProtocol().startsWith("http")) {
                throw new MalformedURLException("not an HTTP URL: " + url);
            }
            Object timeoutParam = params.get("timeout");
            timeout = timeoutParam == null ? DEFAULT_TIMEOUT : Integer.parseInt(timeoutParam.toString());
        } catch (MalformedURLException | NumberFormatException e) {
            pingMessage.pong(getRouteName(), PongStatus.FAILURE, e.toString());
            return;
        }
        pingMessage.pong(getRouteName(), PongStatus.SUCCESS, method + " " + url + ", timeout " + timeout + " ms");

        String hopName = url.getHost() + ":" + (url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
        try {
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String statusLine = connection.getHeaderField(0);
            connection.disconnect();
            pingMessage.pong(hopName, status < 400 ? PongStatus.SUCCESS : PongStatus.FAILURE, statusLine);
        } catch (IOException e) {
            pingMessage.pong(hopName, PongStatus.FAILURE, e.toString());
        }
    }
}
