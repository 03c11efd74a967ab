/*
 * Robolectric tests for the scan engine's setup: a definitions download from a local HTTP server,
 * the engine's properties store and file copy, and start-up when the native library can't be
 * loaded. The first test points the static AvDefinitionUpdater.serverUrl at the server before
 * downloading. It stops the server in a finally block, so the port is freed even when an assertion
 * fails.
 */
package app.alvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quavefen.AvDefinitionUpdater;
import app.quavefen.QuaveFenHelper;

@RunWith(RobolectricTestRunner.class)
public class EngineSetupTest {

    @Test
    public void definitionsAreDownloadedThenTheEngineRefusesTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] defs = "Test.Dropper 4d414c57\n".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on the loopback address, and the URL below reads
        // the chosen port back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/defs/definitions", ex -> {
            // A fixed content length equal to the definitions' size, 22 bytes here, lets the
            // client read exactly that body.
            ex.sendResponseHeaders(200, defs.length);
            ex.getResponseBody().write(defs);
            ex.close();
        });
        server.start();
        try {
            AvDefinitionUpdater.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/defs/definitions";
            // downloadEngine returns false because no licence is configured, yet the definitions
            // file must still hold the served bytes unchanged.
            assertFalse("the engine starts only with a licence", new AvDefinitionUpdater(app).downloadEngine());
            assertEquals("Test.Dropper 4d414c57\n",
                    new String(Files.readAllBytes(new File(app.getFilesDir(), "definitions").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    /** The engine's store writes a properties file that isn't there yet, and copying a missing file does nothing. */
    @Test
    public void storeCreatesItsPropertiesAndSkipsAMissingSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuaveFenHelper.saveProperties(app, "/engine", Collections.singletonMap("version", "7"));
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "engine"))) {
            saved.load(in);
        }
        assertEquals("7", saved.getProperty("version"));
        QuaveFenHelper.copyFile(new File(app.getFilesDir(), "missing"), new File(app.getFilesDir(), "copy"));
    }

    @Test
    public void engineStartStopsWithoutItsNativeLibrary() {
        try {
            NativeLibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication());
            // fail() throws an AssertionError, which is an Error and not an Exception, so the
            // catch below can't swallow it and the test fails if start-up doesn't throw.
            fail();
        } catch (Exception expected) {
            assertFalse(NativeLibraryLoader.verified);
        }
    }
}
