package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import activity.StartActivity;
import controlvariable.MyGlobal;

/**
 * What the tests share: a fresh start of the app as its launcher does it, a local HTTP server for
 * feeds, pages and images, and waiting for background work.
 */
public final class TestSupport {
    public static final String DEVICE_ID = "3f9a2c41d07be85e";
    /** path (with query) -> body served by the local server; a missing path answers 404 */
    public static final Map<String, byte[]> PAGES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static int port;

    private TestSupport() {
    }

    /**
     * Empties MyGlobal and the Dropbox folder, sets the device id and runs StartActivity; returns the
     * intent it starts (MainActivity).
     */
    public static Intent start() {
        try {
            for (Field f : MyGlobal.class.getFields()) {
                if (!Modifier.isFinal(f.getModifiers())) f.set(null, null);
            }
            MyGlobal.unReadNews = 0;
            System.setProperty("dropbox.stub.dir", Files.createTempDirectory("dropbox").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        PAGES.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return shadowOf(start).getNextStartedActivity();
    }

    /** Base address of the local server, e.g. http://127.0.0.1:port */
    public static synchronized String base() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            server.createContext("/", exchange -> {
                byte[] body = PAGES.get(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                exchange.close();
            });
            server.start();
            port = server.getAddress().getPort();
            System.setProperty("testserver.port", String.valueOf(port));
            // https addresses that the code names (the keyword feed) are answered by the local
            // server; once a JVM, so the handler reads the port of the newest server
            try {
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return new URL("http", "127.0.0.1", Integer.getInteger("testserver.port"), u.getFile()).openConnection();
                    }
                });
            } catch (Error alreadySet) {
                // set by an earlier sandbox of this JVM
            }
        }
        return "http://127.0.0.1:" + port;
    }

    /** Serves text at path and returns its full address. */
    public static String serve(String path, String body) {
        PAGES.put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return base() + path;
    }

    /** Runs the main looper until check holds, letting background threads work; fails after 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier check) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static File dropboxFile(String path) {
        return new File(System.getProperty("dropbox.stub.dir"), path);
    }
}
