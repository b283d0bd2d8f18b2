/*
 * Posts to a local HTTP server through EActivity.httpPost and reads the engine's httpResponse
 * calls, which carry the status, the body text and the caller's id. The server echoes the
 * request's Content-Type header and body. Depending on the path, it answers 404, sends a chunked
 * body, or declares a longer body than it sends, so each reply case is reached.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;

import com.gardato.engine.EActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import stubs.engine.ShadowELib;

public class HttpTest extends GameTestBase {
    /**
     * httpPost answers asynchronously. Counting httpResponse calls first lets the helper wait for
     * and return exactly the reply to this post.
     */
    private String post(String url, byte[] body, int flags) throws InterruptedException {
        int before = ShadowELib.calls("httpResponse").size();
        EActivity.httpPost(url, 42, body, flags);
        await("httpResponse", before + 1);
        return ShadowELib.calls("httpResponse").get(before);
    }

    @Test
    public void postsAndHandsTheAnswerToTheEngine() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestHeaders().getFirst("Content-Type") + ":" + new String(in, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // 0 sends the body chunked, with no length; /short declares more than it sends.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200,
                path.equals("/chunked") ? 0 : path.equals("/short") ? out.length + 10 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] body = "a=1".getBytes(StandardCharsets.UTF_8);
            // The flags choose the Content-Type: 1 gives form encoding and 2 gives plain UTF-8
            // text, each combined here with 0x10, while 4 gives octet-stream. With flags 0 a body
            // is still sent as octet-stream, and with no body no header is sent.
            assertEquals("httpResponse(200, application/x-www-form-urlencoded:a=1, 42)", post(url + "/save", body, 1 | 0x10));
            assertEquals("httpResponse(200, text/plain; charset=UTF-8:a=1, 42)", post(url + "/save", body, 0x10 | 2));
            assertEquals("httpResponse(200, application/octet-stream:a=1, 42)", post(url + "/save", body, 4));
            assertEquals("httpResponse(200, null:, 42)", post(url + "/get", null, 0));
            assertEquals("httpResponse(200, application/octet-stream:a=1, 42)", post(url + "/chunked", body, 0));
            // A reply shorter than its declared length, a 404 and an unparsable URL all give a
            // null body. The status is the server's for the first two and 0 for the bad URL.
            assertEquals("httpResponse(200, null, 42)", post(url + "/short", body, 0));
            assertEquals("httpResponse(404, null, 42)", post(url + "/missing", body, 0));
            assertEquals("httpResponse(0, null, 42)", post("not a url", body, 0));
        } finally {
            server.stop(0);
        }
    }
}
