/*
 * Shows a list of animals fetched from the server, together with a second list of strings from
 * ServerRequest.getLikedListAnimal. Both lists are handed to ListAnimalsAdapter. onResume calls
 * getData every time the screen comes to the front. getData hides the list, shows a progress
 * dialog that cannot be cancelled, and makes the requests on a new thread. The results come back
 * through runOnUiThread, which shows either the list or the empty-state text, raises an error
 * alert when a message was set, and closes the progress dialog last.
 */
package sybevex.whitenight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static sybevex.whitenight.Column.RESPONSE_DATA;

public class ListAnimalsWinActivity extends AppCompatActivity {
    ProgressDialog pdGetData;
    ListView myListAnimals;

    /**
     * These two lists are the ones given to the adapter at creation; the empty check in getData
     * reads listData after the adapter has been updated.
     */
    List<JSONObject> listData;
    List<String> listNanimal;
    ListAnimalsAdapter adapterData;
    TextView textView_myListAnimalsNull;
    /**
     * The search bar comes from the layout, but this activity hides it and never shows it.
     */
    RelativeLayout layoutSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_animals);

        pdGetData = new ProgressDialog(this);
        pdGetData.setCancelable(false);
        pdGetData.setMessage(getString(R.string.pd_GetData));

        textView_myListAnimalsNull = findViewById(R.id.textView_myListAnimalsNull);
        textView_myListAnimalsNull.setText(getString(R.string.errNoData));
        textView_myListAnimalsNull.setVisibility(View.GONE);

        layoutSearch = findViewById(R.id.layoutSearch);
        layoutSearch.setVisibility(View.GONE);

        listNanimal = new LinkedList<>() ;
        listData = new LinkedList<>() ;
        adapterData = new ListAnimalsAdapter(this, listData, listNanimal);

        myListAnimals = findViewById(R.id.myListAnimals);
        myListAnimals.setVisibility(View.VISIBLE);
        myListAnimals.setAdapter(adapterData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back from
        // another screen fetches the data again.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a load still running must not leave its dialog on the closed screen
        pdGetData.dismiss();
    }

    private void getData() {
        // Stays hidden until the worker reports back, so old rows are not visible under the
        // progress dialog.
        myListAnimals.setVisibility(View.GONE);

        pdGetData.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Used as the context for the server calls and for the alerts that are built later
                // on the UI thread.
                Activity cnt = ListAnimalsWinActivity.this;
                // An empty string means no error: a non-empty msgDialog raises the alert, and a
                // non-empty dopInfoDialog adds the details button to it.
                String msgDialog = "", dopInfoDialog = "";
                // filled here and moved into the adapter's lists on the UI thread
                List<JSONObject> data = new LinkedList<>();
                List<String> nanimal = new LinkedList<>();
                // Stays false on a server error, on a JSONException, and when the response has no
                // error but also no JSON; in each of these cases the adapter gets no new data.
                boolean loaded = false;
                try {
                    ServerResponse response = ServerRequest.getListAnimalWin(cnt);
                    // msgError is compared with equals, so ServerRequest has to return a non-null
                    // string here.
                    if (!response.msgError.equals("")) {
                        msgDialog = getString(R.string.msgErrLoadData);
                        dopInfoDialog = response.msgError;
                    } else if (response.jsonObj != null) {
                        // The lists are replaced only after a response without error, so a failed
                        // reload keeps the earlier rows.
                        JSONArray responseArray = (JSONArray) response.jsonObj.get(RESPONSE_DATA);
                        // If RESPONSE_DATA is missing, get throws a JSONException, which the catch
                        // below treats as a load error.
                        int count = responseArray.length();
                        for (int i = 0; i < count; i++) {
                            data.add((JSONObject) responseArray.get(i));
                        }
                        
                        // Requested only after every row has been parsed, so a parse error skips
                        // this second request.
                        nanimal.addAll(ServerRequest.getLikedListAnimal(cnt));
                        loaded = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgDialog = getString(R.string.msgErrLoadData);
                    dopInfoDialog = e.getMessage();
                }

                // Copied into final locals because the lambda can capture only effectively final
                // variables.
                String finalMsgDialog = msgDialog;
                String finalDopInfoDialog = dopInfoDialog;
                boolean finalLoaded = loaded;
                runOnUiThread(() -> {
                    // a closed screen shows no dialogs; onDestroy has closed the progress dialog
                    if (isDestroyed()) return;
                    if (finalLoaded) adapterData.replaceData(data, nanimal);
                    adapterData.notifyDataSetChanged();
                    // Reads listData after the update; for example, a failed reload on a screen
                    // that already had 5 rows keeps the list visible under the alert.
                    if (listData.size() == 0) {
                        textView_myListAnimalsNull.setVisibility(View.VISIBLE);
                        myListAnimals.setVisibility(View.GONE);
                    } else {
                        textView_myListAnimalsNull.setVisibility(View.GONE);
                        myListAnimals.setVisibility(View.VISIBLE);
                    }

                    // Both error paths fill msgDialog; the details button is added only when
                    // dopInfoDialog is also non-empty.
                    if (!finalMsgDialog.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
                        builder.setCancelable(false)
                                .setMessage(finalMsgDialog)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        if (!finalDopInfoDialog.equals("")) {
                            builder.setNeutralButton(R.string.more_details,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The OK button of the details dialog calls
                                            // builder.show again, so the user returns to the main
                                            // message instead of losing it.
                                            new AlertDialog.Builder(cnt)
                                                    .setMessage(finalDopInfoDialog)
                                                    .setPositiveButton(android.R.string.ok,
                                                            new DialogInterface.OnClickListener() {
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

                    // Closed after the list and any alert are set up, on every path that reaches
                    // this callback.
                    pdGetData.dismiss();
                });
            }
        }).start();
    }
}
