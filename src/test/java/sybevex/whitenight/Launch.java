package sybevex.whitenight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubs.StubServer;

/**
 * The app's start on this machine (README): starts the server's stand-in at the app's default
 * address, launches the app's launcher activity under Robolectric and prints the home screen.
 * Not a test: surefire leaves it out unless asked for with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer(Integer.getInteger("port", 8080), Paths.get("stubs/data.json"));
        ServerRequest.serverUrl = "http://localhost:" + stub.port() + "/";
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        System.out.println(home.getTitle());
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (i > 0 && tile.getTop() != tiles.getChildAt(i - 1).getTop()) {
                System.out.println(row);
                row.setLength(0);
            }
            row.append(String.format("[%-16s] ", ((TextView) tile).getText()));
        }
        System.out.println(row);
        stub.stop();
    }
}
