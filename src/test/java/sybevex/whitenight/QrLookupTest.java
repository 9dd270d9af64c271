/*
 * Follows the QR lookup from the animal list. tapQr loads the list and taps the QR button. The
 * scanner activity is then fed a synthetic detection, and deliver hands the scanner's result back
 * to the list. The tests check that a known code opens the animal card, and that an unknown one
 * shows a not-found message carrying the scanned text. They also check that camera refusals lead
 * first to a re-ask dialog, then to a settings dialog, and that a later grant starts the scanner.
 * controller and list are set anew by each call to tapQr.
 */
package sybevex.whitenight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sybevex.whitenight.barcodereader.BarcodeCaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class QrLookupTest extends StubTest {
    static final String[] CAMERA = {Manifest.permission.CAMERA};

    ActivityController<ListAnimalsActivity> controller;
    ListAnimalsActivity list;

    // the list loaded, then a tap on the QR button
    Intent tapQr(boolean cameraGranted) throws Exception {
        if (cameraGranted) {
            // Granting before the activity is built makes the QR tap start the scanner directly
            // instead of requesting the permission.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        controller = Robolectric.buildActivity(ListAnimalsActivity.class).setup();
        list = controller.get();
        // The tap waits for the progress dialog to close, so the list has finished loading before
        // the scanner opens.
        waitUntil(() -> !list.pdGetData.isShowing());
        list.findViewById(R.id.imageView_qrcod).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    // the scanner's answer reaches the list as Android delivers it: result, then resume
    void deliver(Intent scan, Intent result) {
        // The pause puts the list in the state it would be in while the scanner covers it.
        controller.pause();
        shadowOf(list).receiveResult(scan, CommonStatusCodes.SUCCESS, result);
        controller.resume();
    }

    @Test
    public void scannedCodeOpensThatAnimalsCard() throws Exception {
        Intent scan = tapQr(true);
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        Barcode barcode = new Barcode();
        // The trailing newline belongs to the scanned text, and the card is still expected to
        // open, so the lookup must tolerate it.
        barcode.displayValue = "https://show.example/a/104\n";
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, barcode);
        // The detector would make this call on its own thread; idling the main looper then runs
        // the posted runnable that sets the result and finishes.
        scanner.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(scanner).getResultCode());

        deliver(scan, shadowOf(scanner).getResultIntent());
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent card = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimalActivity.class.getName(), card.getComponent().getClassName());
        // The card receives the matched animal's record as a JSON string extra, identified here by
        // its NINV.
        assertEquals("4567", new JSONObject(card.getStringExtra("json")).getString(Column.NINV));
    }

    @Test
    public void unknownCodeShowsNotFoundWithTheScannedText() throws Exception {
        Intent scan = tapQr(true);
        Barcode barcode = new Barcode();
        barcode.displayValue = "https://show.example/a/999";
        deliver(scan, new Intent().putExtra("Barcode", barcode));
        // The message joins the not-found string and the scanned text with a colon and a space,
        // and no card is started.
        waitUntil(() -> dialogMessage().equals(list.getString(R.string.msgInfoErrLoadDataByQr) + ": https://show.example/a/999"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void cameraRefusalsOfferToAskAgainOrTheSettingsAndAGrantOpensTheScanner() throws Exception {
        // Without the camera permission, the tap starts the system permission request for the
        // camera alone.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tapQr(false).getAction());
        assertArrayEquals(CAMERA, shadowOf(list).getLastRequestedPermission().requestedPermissions);
        int denied[] = {PackageManager.PERMISSION_DENIED};

        // With the rationale flag set, a denial shows the explain-and-ask-again dialog; its
        // positive button issues a new request, seen as a different last-request object.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        list.onRequestPermissionsResult(ListAnimalsActivity.REQUEST_CODE_CAMERA, CAMERA, denied);
        AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.permissionContinuationWorkWithCamera), shadowOf(askAgain).getMessage().toString());
        Object firstRequest = shadowOf(list).getLastRequestedPermission();
        askAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(list).getLastRequestedPermission());

        // With the rationale flag cleared, as after a denial marked don't ask again, a denial
        // instead shows a dialog whose positive button opens the app's settings page.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], false);
        list.onRequestPermissionsResult(ListAnimalsActivity.REQUEST_CODE_CAMERA, CAMERA, denied);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().startsWith(list.getString(R.string.permissionDontAskTrue)));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());

        // A grant arriving through the same callback opens the scanner at once.
        shadowOf(list.getApplication()).grantPermissions(CAMERA);
        list.onRequestPermissionsResult(ListAnimalsActivity.REQUEST_CODE_CAMERA, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BarcodeCaptureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
