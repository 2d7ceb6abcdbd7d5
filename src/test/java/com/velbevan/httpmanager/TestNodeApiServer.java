package com.velbevan.httpmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The tests' node API server on 127.0.0.1, a rule: records each request's method, path and URL-decoded params
 *  (from the query, or from the body of a POST),
 *  then answers with status and body, held until answer is counted down; the app is pointed at it. */
public class TestNodeApiServer extends ExternalResource {
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<String> params = new CopyOnWriteArrayList<>();
    public final CountDownLatch answer;
    public volatile int status = 200;
    public volatile String body = "{\"status_code\":0,\"data\":{}}";
    private HttpServer server;

    public TestNodeApiServer(boolean hold) {
        answer = new CountDownLatch(hold ? 1 : 0);
    }

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestMethod().equals("POST")
                    ? new String(exchange.getRequestBody().readAllBytes(), "UTF-8") : exchange.getRequestURI().getRawQuery();
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            params.add(query == null ? null : URLDecoder.decode(query.substring("params=".length()), "UTF-8"));
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("nodeapi.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        answer.countDown();
        server.stop(0);
    }

    /** Idles the main looper until the app's callbacks have made done true. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
