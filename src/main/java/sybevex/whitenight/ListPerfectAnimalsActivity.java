/*
 * Builds the list of winners. One server request returns entries that each carry an animal key, an
 * NPOR value and a like count. For each entry, a further request fetches the full animal record,
 * which gets the count added under COUNT_LIKE before it is shown through
 * ListPerfectAnimalsAdapter. All requests run one after another on a worker thread that getData
 * starts on every resume. The UI thread then replaces the list contents, chooses between the list
 * and a text line, raises an error alert when one was set, and closes the progress dialog.
 */
package sybevex.whitenight;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static sybevex.whitenight.Column.COUNT_LIKE;
import static sybevex.whitenight.Column.RESPONSE_CNT;
import static sybevex.whitenight.Column.RESPONSE_DATA;
import static sybevex.whitenight.Column.RESPONSE_NANIMAL;
import static sybevex.whitenight.Column.RESPONSE_NPOR;
import static sybevex.whitenight.Column.RESPONSE_RECORDS_FILTERED;

public class ListPerfectAnimalsActivity extends AppCompatActivity {
    ProgressDialog pdGetData;
    ListView myListAnimals;

    /**
     * The same list object the adapter was built with; it is changed only on the UI thread and is
     * followed by notifyDataSetChanged.
     */
    List<JSONObject> listData;
    ListPerfectAnimalsAdapter adapterData;
    /**
     * Shown in place of the list when the list is empty, with a text chosen by the worker.
     */
    TextView textView_myListDataNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_data);

        pdGetData = new ProgressDialog(this);
        pdGetData.setCancelable(false);
        pdGetData.setMessage(getString(R.string.pd_GetData));

        textView_myListDataNull = findViewById(R.id.textView_myListDataNull);

        listData = new LinkedList<>() ;
        adapterData = new ListPerfectAnimalsAdapter(this, listData);

        myListAnimals = findViewById(R.id.myListData);
        myListAnimals.setAdapter(adapterData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so like counts fetched earlier are refreshed when the user
        // comes back.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a load still running must not leave its dialog on the closed screen
        pdGetData.dismiss();
    }

    private void getData() {
        myListAnimals.setVisibility(View.GONE);

        pdGetData.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context cnt = ListPerfectAnimalsActivity.this;
                String msgDialog = "", dopInfoDialog = "";
                // filled here and moved into the adapter's list on the UI thread
                List<JSONObject> data = new LinkedList<>();
                boolean loaded = false;
                // The text for an empty list: the voting message by default, also kept after a
                // JSONException, and replaced by the no-data text only on a server error.
                String msgTV = getString(R.string.progressVoting);
                try {
                    ServerResponse response = ServerRequest.getWinListAnimal(cnt);
                    // equals is called on msgError, so it has to be non-null.
                    if (!response.msgError.equals("")) {
                        msgTV = getString(R.string.errNoData);
                        msgDialog = getString(R.string.msgErrLoadData);
                        dopInfoDialog = response.msgError;
                    } else if (response.jsonObj != null) {
                        JSONArray responseArrayWinAnimal = (JSONArray) response.jsonObj.get(RESPONSE_DATA);
                        // An empty data array empties the list, so the voting text shows.
                        loaded = true;
                        if (responseArrayWinAnimal.length() > 0) {

                            int countWinAnimal = responseArrayWinAnimal.length();
                            for (int i = 0; i < countWinAnimal; i++) {
                                // Each entry must hold RESPONSE_NANIMAL, RESPONSE_NPOR and
                                // RESPONSE_CNT. If any is missing, getString throws and the loop
                                // ends; because loaded is already true, the rows added so far are
                                // still shown, along with the error alert.
                                JSONObject jsonObject = (JSONObject) responseArrayWinAnimal.get(i);
                                String nanimal = jsonObject.getString(RESPONSE_NANIMAL);
                                String npor = jsonObject.getString(RESPONSE_NPOR);
                                String countLike = jsonObject.getString(RESPONSE_CNT);

                                // One blocking request per winner, made in array order, so the
                                // list keeps the server's order and the load time grows with the
                                // number of entries.
                                ServerResponse animalResponse = ServerRequest.getAnimal(cnt, nanimal, npor);
                                // A failed or empty lookup drops that winner with no alert; for
                                // example, with three entries where the second lookup returns an
                                // error, the list shows two rows.
                                if (animalResponse.msgError.equals("") && animalResponse.jsonObj != null) {
                                    // RECORDS_FILTERED is compared as text, so both the number 0
                                    // and the string "0" mean no match.
                                    if (!animalResponse.jsonObj.get(RESPONSE_RECORDS_FILTERED).toString().equals("0")) {
                                        // Only the first matching record is used.
                                        JSONObject jsonAnimal = (JSONObject) ((JSONArray) animalResponse.jsonObj.get(RESPONSE_DATA)).get(0);
                                        // The like count is stored inside the record itself, so
                                        // the adapter and the detail screen it opens receive it in
                                        // the same object.
                                        jsonAnimal.put(COUNT_LIKE, countLike);
                                        data.add(jsonAnimal);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgDialog = getString(R.string.msgErrLoadData);
                    dopInfoDialog = e.getMessage();
                }

                String finalMsgDialog = msgDialog;
                String finalDopInfoDialog = dopInfoDialog;
                String finalMsgTV = msgTV;
                boolean finalLoaded = loaded;
                runOnUiThread(() -> {
                    // a closed screen shows no dialogs; onDestroy has closed the progress dialog
                    if (isDestroyed()) return;
                    // Cleared and refilled here on the UI thread, not in the worker, because the
                    // adapter reads this list while it draws rows.
                    if (finalLoaded) {
                        listData.clear();
                        listData.addAll(data);
                    }
                    adapterData.notifyDataSetChanged();
                    if (listData.size() == 0) {
                        textView_myListDataNull.setVisibility(View.VISIBLE);
                        // The text is set only when the list is empty; for example, a successful
                        // load with no winners shows the voting message.
                        textView_myListDataNull.setText(finalMsgTV);
                        myListAnimals.setVisibility(View.GONE);
                    } else {
                        textView_myListDataNull.setVisibility(View.GONE);
                        myListAnimals.setVisibility(View.VISIBLE);
                    }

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
                                            new AlertDialog.Builder(cnt)
                                                    .setMessage(finalDopInfoDialog)
                                                    .setPositiveButton(android.R.string.ok,
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    // Shows the main alert again from the same builder
                                                                    // once the details dialog is closed.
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

                    // Closed after the alerts are built, on every path that reaches this callback.
                    pdGetData.dismiss();
                });
            }
        }).start();
    }
}
