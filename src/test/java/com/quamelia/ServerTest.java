package com.quamelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;

/**
 * Runs a MockWebServer as the app's HTTP proxy. It serves the pages of stubs/server, and what a test puts in
 * answers (by path, without the query) in their place; it records each request's path.
 */
public abstract class ServerTest {

    static final String CLIENT = "/clients/iuecwalocal83761/";

    final MockWebServer server = new MockWebServer();

    final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = path(request).replaceFirst("\\?.*", "");
                Path file = Paths.get("stubs/server" + path);
                try {
                    return answers.getOrDefault(path, Files.isRegularFile(file)
                            ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)))
                            : new MockResponse().setResponseCode(404));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** The path of a request sent to the proxy, which names the whole URL. */
    static String path(RecordedRequest request) {
        return request.getRequestLine().split(" ")[1].replaceFirst("^http://[^/]+", "");
    }

    boolean requested(String path) {
        return requests.stream().anyMatch(request -> path(request).equals(path));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
