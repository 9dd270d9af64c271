/*
 * Shows a searchable list of animals loaded from a server, and lets the user scan a code with the
 * camera to open one animal's card. getData and getDataByQrcode each run their server request on a
 * new thread and then switch to the UI thread, which updates the list or opens AnimalActivity and
 * shows any error dialog. A single progress dialog is shown before each request and dismissed
 * after it. The scanner is reached through checkPermissionCamera, onRequestPermissionsResult and
 * nextActivity; onActivityResult stores the scanned value and marks the return, so onResume runs
 * the lookup instead of reloading the list. The row data and liked ids live in two lists shared by
 * reference with ListAnimalsAdapter.
 */
package sybevex.whitenight;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sybevex.whitenight.barcodereader.BarcodeCaptureActivity;

public class ListAnimalsActivity extends AppCompatActivity{

    /**
     * Holds the rows the adapter displays; it is the same object the adapter keeps, refilled in
     * place by replaceData and never reassigned.
     */
    List<JSONObject> listData;
    ListAnimalsAdapter adapterData;
    ListView myListAnimals;
    /**
     * One progress dialog serves both loads; it is not cancelable, so it stays up until the UI
     * step of the running load dismisses it.
     */
    ProgressDialog pdGetData;
    TextView textView_myListAnimalsNull;
    ImageButton imageView_qrcod, imageView_clear;
    EditText editText_searchQuery;
    /**
     * urlToSearch holds the trimmed scanned value from onActivityResult until the UI step of
     * getDataByQrcode resets it to "".
     */
    String searchQuery, urlToSearch;
    /**
     * True once a search was submitted from the keyboard; the clear button reloads only then, so
     * clearing text that was never searched sends no request.
     */
    boolean flagSearch;
    /**
     * Request codes that tell apart the scanner result, the camera permission answer and the
     * return from app settings.
     */
    static final int REQUEST_BARCODE_CAPTURE = 9001;
    static final int REQUEST_CODE_CAMERA = 2;
    static final int REQUEST_APP_SETTINGS = 20;
    /**
     * Set when control returns from the scanner, from settings or from a refused permission
     * prompt. While set, onResume runs the scanned-code lookup instead of reloading the list. Only
     * getDataByQrcode and a resume without a scanned code clear it.
     */
    boolean isActivityResult;
    Timer timer;

    /**
     * The nanimal values of liked animals, shared with the adapter, which draws a filled heart for
     * rows whose nanimal is in this list.
     */
    List<String> listNanimal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is not loaded here: on a fresh start isActivityResult is false, so the onResume
        // that follows calls getData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_animals);

        pdGetData = new ProgressDialog(this);
        pdGetData.setCancelable(false);
        textView_myListAnimalsNull = findViewById(R.id.textView_myListAnimalsNull);
        textView_myListAnimalsNull.setText(getString(R.string.errNoData));
        // The empty-state text stays hidden until a finished load or a snackbar finds zero rows.
        textView_myListAnimalsNull.setVisibility(View.GONE);

        imageView_qrcod = findViewById(R.id.imageView_qrcod);
        imageView_qrcod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is opened only through the permission check, never directly.
                checkPermissionCamera();
            }
        });

        flagSearch = false;
        imageView_clear = findViewById(R.id.imageView_clear);
        imageView_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the box makes getData treat the load as unfiltered and reset
                // flagSearch, so the full list comes back.
                editText_searchQuery.setText("");
                if (flagSearch) {
                    getData();
                }
            }
        });

        editText_searchQuery = findViewById(R.id.editText_searchQuery);
        editText_searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a load; other actions return false,
                // which leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flagSearch = true;
                    getData();
                    return true;
                }
                return false;
            }
        });

        listNanimal = new LinkedList<String>();

        listData = new LinkedList<JSONObject>();
        // The adapter gets these exact list objects, so later refills through replaceData are what
        // the ListView sees.
        adapterData = new ListAnimalsAdapter(this, listData, listNanimal);
        myListAnimals = findViewById(R.id.myListAnimals);
        myListAnimals.setVisibility(View.VISIBLE);
        myListAnimals.setAdapter(adapterData);
    }

    @Override
    protected void onResume() {
        // Example: a scan returns " A1 ", onActivityResult stores "A1" and sets the flag, and this
        // resume calls getDataByQrcode("A1") while the list keeps its earlier rows.
        super.onResume();
        // After a returned activity the list is not reloaded. If no code was scanned, nothing
        // loads and the flag is cleared, so the next resume reloads the list.
        if (isActivityResult==true) {
            if (urlToSearch!=null && !urlToSearch.equals("")) {
                getDataByQrcode(urlToSearch);
            } else {
                isActivityResult = false;
            }
        } else {
            getData();
        }
    }

    /**
     * Reloads the list with the current search text: the request runs on a new thread, and the UI
     * thread then swaps in the rows, sets the empty-state view and shows any error.
     */
    private void getData(){
        // An empty box means an unfiltered load, so the search mode is switched off.
        if (editText_searchQuery.getText().toString().equals("")) {
            flagSearch = false;
        }

        // The list is hidden while loading; the UI step shows it again or shows the empty-state
        // text instead.
        myListAnimals.setVisibility(View.GONE);
        pdGetData.setMessage(getString(R.string.pd_GetData));
        pdGetData.show();
        // The activity is captured once so the worker thread and the dialog listeners can pass it
        // to the server calls and dialog builders.
        final Activity cnt = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgDialog = "", dopInfoDialog = "";
                // filled here and moved into the adapter's lists on the UI thread
                List<JSONObject> data = new LinkedList<>();
                List<String> nanimal = new LinkedList<>();
                boolean loaded = false;
                try {
                    // The search text is read from the EditText at this point and passed as typed,
                    // so an empty box sends an empty string.
                    ServerResponse response = ServerRequest.getListAnimal(cnt, editText_searchQuery.getText().toString());
                    // A non-empty msgError marks a failed request: the generic message becomes the
                    // dialog text and the server's text goes behind the details button.
                    if (!response.msgError.equals("")) {
                        msgDialog = getString(R.string.msgErrLoadData);
                        dopInfoDialog = response.msgError;
                    } else {
                        // A null jsonObj with no error leaves loaded false, so the old rows stay
                        // on screen and no dialog appears.
                        if (response.jsonObj != null) {
                            // JSONObject.get throws JSONException when the key is absent, which
                            // lands in the catch below with its message as the details text.
                            JSONArray jsonArray = (JSONArray) response.jsonObj.get(Column.RESPONSE_DATA);
                            for (int i = 0, l = jsonArray.length(); i < l; ++i) {
                                data.add((JSONObject) jsonArray.get(i));
                            }
                            // The liked list is fetched only after every row has parsed, so a
                            // parse failure skips this second request.
                            nanimal.addAll(ServerRequest.getLikedListAnimal(cnt));
                            // Only a complete load replaces the adapter's data; any failure keeps
                            // the previous rows.
                            loaded = true;
                        }
                    }
                } catch (JSONException e) { e.printStackTrace();
                    msgDialog = getString(R.string.msgErrLoadData);
                    dopInfoDialog = e.getMessage();
                }

                // Copies into final locals so the UI lambda can read them.
                final String finalMsgDialog = msgDialog;
                final String finalDopInfoDialog = dopInfoDialog;
                final boolean finalLoaded = loaded;

                runOnUiThread(() -> {
                    // a closed screen shows no dialogs; onDestroy has closed the progress dialog
                    if (isDestroyed()) return;
                    // The data change is announced even when nothing was replaced, which leaves
                    // the list as it was.
                    if (finalLoaded) adapterData.replaceData(data, nanimal);
                    adapterData.notifyDataSetChanged();
                    // Visibility follows the row count after replacement: zero rows shows the
                    // errNoData text in place of the list.
                    if (listData.size() == 0) {
                        textView_myListAnimalsNull.setVisibility(View.VISIBLE);
                        myListAnimals.setVisibility(View.GONE);
                    } else {
                        textView_myListAnimalsNull.setVisibility(View.GONE);
                        myListAnimals.setVisibility(View.VISIBLE);
                    }

                    // An error dialog appears only when a message was set; it is not cancelable,
                    // so it must be closed with a button.
                    if (!finalMsgDialog.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
                        builder.setCancelable(false)
                                .setMessage(finalMsgDialog)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        // The details button is added only when there is extra text, such as the
                        // server error or the exception message.
                        if (!finalDopInfoDialog.equals("")) {
                            builder.setNeutralButton(R.string.more_details, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The details open in a second dialog whose OK shows a new
                                    // dialog from the same builder, returning the user to the main
                                    // message.
                                    new AlertDialog.Builder(cnt)
                                            .setMessage(finalDopInfoDialog)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    builder.show();
                                                }
                                            })
                                            .show();
                                    dialog.dismiss();
                                }
                            });
                        }
                        builder.show();
                    }
                    // The progress dialog is dismissed last, after the list and any error dialog
                    // are set up.
                    pdGetData.dismiss();
                });
            }
        }).start();
    }

    /**
     * Looks up one animal by the scanned value on a new thread, then on the UI thread either opens
     * its card in AnimalActivity or reports why it could not.
     */
    private void getDataByQrcode(final String url) {
        pdGetData.setMessage(getString(R.string.pd_GetDataByQr));
        pdGetData.show();
        final Activity cnt = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgDialog = "", dopInfoDialog = "";
                JSONObject animal = null;
                try {
                    ServerResponse response = ServerRequest.getAnimalByQrcode(cnt, url);
                    if (!response.msgError.equals("")) {
                        msgDialog = getString(R.string.msgErrLoadData);
                        dopInfoDialog = response.msgError;
                    } else {
                        if (response.jsonObj != null) {
                            JSONArray jsonArray = (JSONArray) response.jsonObj.get(Column.RESPONSE_DATA);
                            // Only the first match is used when the server returns several.
                            if ( jsonArray.length() > 0 ) {
                                animal = (JSONObject) jsonArray.get(0);
                            } else {
                                // No details text is set here, so this message has no details
                                // button; the scanned value is appended after a colon.
                                msgDialog = getString(R.string.msgInfoErrLoadDataByQr)+": "+url;
                            }
                        }
                    }
                } catch (JSONException e) { e.printStackTrace();
                    msgDialog = getString(R.string.msgErrLoadData);
                    dopInfoDialog = e.getMessage();
                }

                final String finalMsgDialog = msgDialog;
                final String finalDopInfoDialog = dopInfoDialog;
                final JSONObject finalAnimal = animal;

                runOnUiThread(() -> {
                    // a closed screen shows no dialogs and opens no card
                    if (isDestroyed()) return;
                    if (!finalMsgDialog.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
                        builder.setCancelable(false)
                                .setMessage(finalMsgDialog)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        if (!finalDopInfoDialog.equals("")) {
                            builder.setNeutralButton(R.string.more_details, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new AlertDialog.Builder(cnt)
                                            .setMessage(finalDopInfoDialog)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    builder.show();
                                                }
                                            })
                                            .show();
                                    dialog.dismiss();
                                }
                            });
                        }
                        builder.show();
                    }

                    pdGetData.dismiss();
                    // Clearing the flag and the value after every lookup, found or not, makes the
                    // next resume, such as coming back from the card, reload the list instead of
                    // repeating the lookup.
                    isActivityResult = false;
                    urlToSearch = "";
                    // animal is set only when no message was set, so the card opens only on
                    // success and never together with an error dialog.
                    if (finalAnimal != null) {
                        startActivity(new Intent(cnt, AnimalActivity.class)
                                .putExtra("json", finalAnimal.toString()));
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a load still running must not leave its dialog on the closed screen
        pdGetData.dismiss();
    }

    /**
     * The scanner's answer comes back to onActivityResult under REQUEST_BARCODE_CAPTURE.
     */
    private void nextActivity() {
        startActivityForResult(new Intent(this, BarcodeCaptureActivity.class), REQUEST_BARCODE_CAPTURE);
    }

    /**
     * With the camera already granted the scanner starts at once; otherwise the system prompt
     * opens and its answer arrives in onRequestPermissionsResult under REQUEST_CODE_CAMERA.
     */
    private void checkPermissionCamera() {
        int permissionStatus = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
         //если нет разрешения, то запрашиваем
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
        } else {
            nextActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Sorts each answer into three cases: granted starts the scanner with no dialog; denied
        // while a rationale may still be shown offers to ask again; denied with no rationale means
        // the prompt will not show, so the dialog points to app settings.
        android.app.AlertDialog.Builder builder;
        boolean showRationale;
        boolean dontAsk = false;
        boolean showDialog = true;

        switch(requestCode) {
            case REQUEST_CODE_CAMERA: {
                for (String perms : permissions) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            perms);
                    if (!showRationale) {
                        int grantResult = PermissionChecker.checkCallingOrSelfPermission(this,
                                perms);
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            Log.e("Permission: ", "User Has Denied Permission with Don't Ask Again");
                            dontAsk = true;
                            // A denial sets the flag so the resume after the prompt neither
                            // reloads the list nor looks anything up, and then clears the flag.
                            isActivityResult = true;
                            break;
                        } else {
                            Log.e("Permission: ", "User Has Allowed Permission");
                            showDialog = false;
                            nextActivity();
                        }
                    } else {
                        Log.e("Permission: ", "User Has Denied Permission");
                        isActivityResult = true;
                    }
                }
                // showDialog turns false only in the granted branch, so no dialog follows a grant.
                if (showDialog) {
                    if (!dontAsk) {
                        Log.e("Permission: ", "Dont'Ask False");
                        builder = new android.app.AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.permissionContinuationWorkWithCamera))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // OK runs the check again, which brings back the system
                                        // prompt while the permission is still missing.
                                        checkPermissionCamera();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Cancel leaves the camera unavailable and says so in a
                                        // snackbar.
                                        showSnackbar(getString(R.string.permissionNoAccessCamera));
                                    }
                                });
                        builder.create();
                        builder.show();
                    } else {
                        Log.e("Permission: ", "Dont'Ask True");
                        builder = new android.app.AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.permissionDontAskTrue) + "\n\n" +
                                getString(R.string.permissionContinuationWorkWithCamera))
                                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Settings is opened for a result; on return
                                        // onActivityResult re-runs the check, which starts the
                                        // scanner if the camera was granted there or prompts
                                        // again.
                                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getPackageName())), REQUEST_APP_SETTINGS);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        showSnackbar(getString(R.string.permissionNoAccessCamera));
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                }
            } break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every request code before the switch, so the resume that follows skips the list
        // reload.
        isActivityResult = true;
        switch(requestCode) {
            case REQUEST_BARCODE_CAPTURE:
                // A cancelled or failed scan leaves urlToSearch unchanged, normally null or "", so
                // onResume only clears the flag.
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    if (data != null) {
                        Barcode barcode = data.getParcelableExtra("Barcode");
                        // Trimming keeps surrounding spaces out of the lookup; a value of only
                        // spaces becomes "", which onResume treats as no scan.
                        urlToSearch = barcode.displayValue.trim();
                    }
                }
            break;
            case REQUEST_APP_SETTINGS:
                    checkPermissionCamera();
            break;
        }
    }

    /**
     * Shows a long snackbar and then resyncs the list and empty-state visibility with the current
     * row count, the same rule the load uses.
     */
    private void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layoutListAnimals), text, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // для отображения полного сообщения
        snackbar.show();

        if (listData.size() == 0) {
            textView_myListAnimalsNull.setVisibility(View.VISIBLE);
            myListAnimals.setVisibility(View.GONE);
        } else {
            textView_myListAnimalsNull.setVisibility(View.GONE);
            myListAnimals.setVisibility(View.VISIBLE);
        }
    }
}
