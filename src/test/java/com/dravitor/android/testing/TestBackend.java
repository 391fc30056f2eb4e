package com.dravitor.android.testing;

import com.dravitor.backend.BackendServer;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;

/**
 * The back-end stand-in for the tests: one server per test JVM, listening where the pom's
 * surefire setting "dravitor.api.url" points NetworkClient (it reads that URL once, when it loads).
 */
public final class TestBackend {
    private static BackendServer sServer;

    private TestBackend() {
    }

    /** Starts the stand-in if no test has yet, and returns its base URL. */
    public static synchronized String url() throws IOException {
        String url = System.getProperty("dravitor.api.url");
        if (sServer == null) {
            try {
                sServer = BackendServer.start(new URL(url).getPort());
            } catch (BindException startedInAnotherSandbox) {
                // a Robolectric sandbox with its own class loader started it already in this JVM
            }
        }
        return url;
    }
}
