/*
 * Base for Robolectric tests that talk to a local StubServer. Before each test it copies
 * stubs/data.json to a temp file, starts the server on that copy and points
 * ServerRequest.serverUrl at it; after each test it stops the server and deletes the copy. Because
 * the server rereads the file on every request, editData changes later answers mid-test.
 */
package sybevex.whitenight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Runs each test against the server's stand-in on a free port, with its own copy of the data file.
 */
public abstract class StubTest {
    StubServer stub;
    Path data;

    @Before
    public void startStub() throws Exception {
        data = Files.createTempFile("data", ".json");
        Files.copy(Paths.get("stubs/data.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, so the URL is built from port() afterwards.
        stub = new StubServer(0, data);
        ServerRequest.serverUrl = "http://localhost:" + stub.port() + "/";
    }

    @After
    public void stopStub() throws Exception {
        stub.stop();
        Files.delete(data);
    }

    /**
     * Plain text replacement of every occurrence, not a regex; an absent from leaves the file
     * unchanged.
     */
    void editData(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    // runs the main looper until the worker threads' results have reached the screen
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle, so one already true returns at once.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
