package com.cymezo.idPhotoVerify;

import androidx.lifecycle.LiveData;
import com.cymezo.idPhotoVerify.server.ApiServer;
import java.io.IOException;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: starts the API server stand-in (stubs/server) on loopback and points the setting
 * "api.base.url" (AppConfig.apiBaseUrl, read by HttpProvider) at it. The repositories and
 * HttpProvider are process-wide singletons that keep the URL they first saw, so one server serves
 * every test of a class loader; each test starts with no forced answers. A test that reaches a
 * repository must use this rule, and so must any test that runs before it in the same JVM and
 * reaches one (its singletons would keep the URL of BuildConfig).
 */
public class ApiServerRule extends ExternalResource {
    private static ApiServer server;

    @Override
    protected void before() throws IOException {
        synchronized (ApiServerRule.class) {
            if (server == null) {
                server = ApiServer.start(0);
            }
        }
        System.setProperty("api.base.url", server.baseUrl());
        server.reset();
    }

    @Override
    protected void after() {
        server.reset();
    }

    /** The server, for test-only calls: setPaid, emails, feedbacks, answerCode, answerHttp. */
    public ApiServer server() {
        return server;
    }

    /**
     * Runs the main looper until the LiveData holds a value (the calls answer on other threads);
     * fails after 10 s.
     */
    public static <T> T await(LiveData<T> data) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (data.getValue() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (data.getValue() == null) {
            throw new AssertionError("no answer within 10 s");
        }
        return data.getValue();
    }
}
