/*
 * Robolectric checks of screens that need no server. They cover the home screen's permission
 * request, its tile layout and the screen each tile starts, the static About and Scheme content,
 * and the organizers list's hiding of empty fields and its site link. Each activity is built
 * through setup, so onCreate through onResume have run before any assertion.
 */
package sybevex.whitenight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Test
    public void homeShowsEightTilesAskingPermissionsAndEachTileOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On start the home screen asks for phone state and camera in one request, in that order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        Class<?>[] screens = {ListAnimalsActivity.class, AboutActivity.class, CurrentGroupActivity.class,
                ParticipantsActivity.class, ListAnimalsWinActivity.class, ContactActivity.class,
                ListPerfectAnimalsActivity.class, SchemeActivity.class};
        assertEquals(8, tiles.getChildCount());
        // Tile 1 lies right of tile 0, and the loop checks that each tile shares the left edge of
        // tile 0 or tile 1 by index parity; for example, tile 5 must line up with tile 1, which
        // proves a two-column grid.
        assertTrue(tiles.getChildAt(1).getLeft() > tiles.getChildAt(0).getLeft());
        for (int i = 0; i < screens.length; i++) {
            View tile = tiles.getChildAt(i);
            assertEquals(tiles.getChildAt(i % 2).getLeft(), tile.getLeft());
            tile.performClick();
            // getNextStartedActivity removes the intent it returns, so each click is compared with
            // a fresh entry in the screens array.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutAndSchemeShowTheirContent() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains(about.getString(R.string.about_text)));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        // The scheme's image is taken as the first child of the content frame, and a non-null
        // drawable shows that the layout gave it a picture.
        ImageView image = (ImageView) ((android.view.ViewGroup) scheme.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void organizersListHidesEmptyFieldsAndRoleOpensSite() {
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.myListViewContact);
        assertEquals(6, list.getAdapter().getCount());

        View full = list.getAdapter().getView(0, null, list);
        // Row 0 has every optional field and row 3 has none, so each id must be visible in the
        // first and gone in the second.
        View bare = list.getAdapter().getView(3, null, list);
        for (int id : new int[]{R.id.imageView, R.id.layoutPhone, R.id.textView_Fax, R.id.layoutEmail}) {
            assertEquals(View.VISIBLE, full.findViewById(id).getVisibility());
            assertEquals(View.GONE, bare.findViewById(id).getVisibility());
        }
        assertEquals("ОРГАНИЗАТОР", ((TextView) bare.findViewById(R.id.textView_Role)).getText().toString());

        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("http://customer.example/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A handler is registered for the site's view intent so that the package manager can
        // resolve it when the role is tapped.
        shadowOf(contacts.getPackageManager()).addResolveInfoForIntent(site, browser);
        full.findViewById(R.id.textView_Role).performClick();
        Intent started = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(site.getData(), started.getData());

        // the first row recycled for the contact without a site opens nothing
        list.getAdapter().getView(3, full, list).findViewById(R.id.textView_Role).performClick();
        assertNull(shadowOf(contacts).getNextStartedActivity());
    }
}
