/*
 * Tests HttpBuilder's request path against a com.sun HttpServer on a free local port. The server
 * is created fresh before each test and stopped after it. Every context answers status 200 with a
 * fixed body, so any failure code the callback sees is decided by the client, from the body or
 * from the connection. post sends one request with callHttp(false) and flattens the callback into
 * ok:data or fail:code:msg so the tests can compare plain strings.
 */
package com.selteto.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorritix.moto.Singletons;
import com.selteto.common.Common;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules every request rests on, against a server on 127.0.0.1 that answers each path with a
 * fixed body.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Singletons.reset();
        Common.get().init(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS pick a free port, and base is built from the bound port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/ok", "{\"code\":0,\"msg\":\"\",\"data\":{\"a\":1}}");
        answer("/plain", "success");
        answer("/refused", "{\"code\":1003,\"msg\":\"token expired\"}");
        answer("/html", "<html>busy</html>");
        answer("/log-data/create", "{\"code\":1}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(String path, String body) {
        server.createContext(path, exchange -> {
            // The content length is the byte count of the UTF-8 body, not its char count. close
            // ends the exchange so the client's read can return.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String post(String path) {
        StringBuilder result = new StringBuilder();
        HttpBuilder.newBuilder().setUrl(base + path).putArgs("k", "v").doPost(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                result.append("ok:").append(data);
            }

            @Override
            public void onFail(int code, String msg) {
                result.append("fail:").append(code).append(':').append(msg);
            }
        }).callHttp(false);
        // result is read right after the call, so callHttp(false) has to deliver the callback
        // before post returns.
        return result.toString();
    }

    @Test
    public void successIsCodeZeroOrPlainSuccess() {
        assertEquals("ok:{\"code\":0,\"msg\":\"\",\"data\":{\"a\":1}}", post("/ok"));
        // A plain body of success counts as success, and /log-data/create is passed on as success
        // even though its code is 1.
        assertEquals("ok:success", post("/plain"));
        assertEquals("ok:{\"code\":1}", post("/log-data/create"));
    }

    @Test
    public void failuresCarryTheirCode() {
        // A non-zero JSON code is passed on with the server's msg. A non-JSON body fails with
        // 4003, and its message is not checked. A path with no context gives 404 with an empty
        // message.
        assertEquals("fail:1003:token expired", post("/refused"));
        assertEquals("fail:4003", post("/html").substring(0, 9));
        assertEquals("fail:404:", post("/missing"));
    }

    @Test
    public void offlineFailsAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails with 4002 and an empty message, even though /ok
        // would otherwise succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("fail:4002:", post("/ok"));
    }
}
