/*
 * Shows the animals of the server's current group and keeps the list in step by polling every
 * period milliseconds while the screen is in the foreground. onResume starts a Timer whose ticks
 * call getData only when no earlier load is still running, which the synchronized updateData
 * counter tracks, and onPause cancels that timer. getData makes the server calls on a new thread
 * and remembers the last loaded group and its set time in curGroup and timeSetGroup. It fetches
 * the list again only when either of these changes. The results, the empty-state text and any
 * error toast are then applied on the UI thread, which also lowers the counter.
 */
package sybevex.whitenight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentGroupActivity extends AppCompatActivity {
    ProgressDialog pdGetData;
    TextView textView_myListAnimalsNull;
    RelativeLayout layoutSearch;

    /**
     * curGroup and timeSetGroup hold the last group actually loaded. Both start empty in onCreate
     * and are written from the loader thread.
     */
    String newGroup, curGroup;
    String newTimeSetGroup, timeSetGroup;
    List<String> listNanimal;
    List<JSONObject> listData;
    ListAnimalsAdapter adapterData;
    ListView myListAnimals;
    Timer timer;

    /**
     * Counts ticks in progress plus a running load. 0 means idle.
     */
    volatile int updateData;                            // признак активности задачи

    /**
     * The first tick fires as soon as the screen resumes, then once per period.
     */
    final int period = 5000;                            // периодичность обновления данных в мс


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_animals);

        // progressDialog
        pdGetData = new ProgressDialog(this);
        pdGetData.setCancelable(false);
        pdGetData.setMessage(getString(R.string.pd_GetData));

        textView_myListAnimalsNull = findViewById(R.id.textView_myListAnimalsNull);
        textView_myListAnimalsNull.setVisibility(View.GONE);
        layoutSearch = findViewById(R.id.layoutSearch);
        layoutSearch.setVisibility(View.GONE);

        curGroup = "";
        timeSetGroup = "";
        listNanimal = new LinkedList<>();
        listData = new LinkedList<>();
        // The adapter receives listData and listNanimal here. Later loads reach it through
        // replaceData.
        adapterData = new ListAnimalsAdapter(this, listData, listNanimal);
        myListAnimals = findViewById(R.id.myListAnimals);
        myListAnimals.setVisibility(View.VISIBLE);
        myListAnimals.setAdapter(adapterData);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // periodic data refresh
        if (timer == null) {
            // updateData is not reset: a load still running from before the pause lowers it when
            // done, and the new timer's ticks wait for it.
            timer = new Timer("Timer");

            // A cancelled Timer cannot schedule again. That is why onPause drops it and a fresh
            // one is built here.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {


                    int localCount;
                    synchronized (CurrentGroupActivity.this) {
                        // Counter trace: when idle at 0, a tick raises it to 1 and starts getData.
                        // If that load is still running at the next tick, that tick raises it to
                        // 2, sees a value other than 1, and lowers it back to 1. Only the UI-side
                        // end of getData brings it back to 0.
                        localCount = ++updateData;
                    }
                    System.out.println("TimerTaskTask  start: " + localCount);
                    // load only if no previous load is still running
                    if (localCount == 1) {
                        System.out.println("TimerTaskTask  getData");
                        // The tick only posts this. getData itself returns at once after starting
                        // its own worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        });
                    } else {
                        synchronized (CurrentGroupActivity.this) {
                            --updateData;
                        }
                        System.out.println("TimerTaskTask  end: " + --localCount);
                    }
                }
            }, 0, period);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Deschedule the scheduled task .
        if (timer != null) {
            System.out.println("TimerTaskTask  onPause  task CANCELLED");
            timer.cancel();
            timer.purge();
            // Nulling the field lets onResume see that a new timer is needed.
            timer = null;
        } else {
            System.out.println("TimerTaskTask  onPause  task SCHEDULED");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a load still running must not leave its dialog on the closed screen
        pdGetData.dismiss();
    }

    private void getData() {

        new Thread(new Runnable() {
            public void run() {
                System.out.println("TimerTaskTask  getData START");


                final Activity cnt = CurrentGroupActivity.this;
                // filled here and moved into the adapter's lists on the UI thread
                final List<JSONObject> data = new LinkedList<>();
                final List<String> nanimal = new LinkedList<>();
                boolean flagUpdate = false;
            String msgDialog ="";
            String msgTV ="";

                try {
                    ServerResponse response = ServerRequest.getCurrentGroup(cnt);
                    // A non-empty msgError means the request failed. A toast is shown, and the
                    // rows stay untouched because flagUpdate stays false.
                    if (!response.msgError.equals("")) {
                        msgDialog = getString(R.string.msgErrLoadData);
                    } else if (response.jsonObj != null) {
                        newGroup = response.jsonObj.getString(Column.RESPONSE_CUR_GR);
                        newTimeSetGroup = response.jsonObj.getString(Column.RESPONSE_TIME_SET);
                        System.out.println("TimerTaskTask  curGroup "+ curGroup+"  timeSetGroup " +timeSetGroup+"   newGroup "+newGroup+"  newTimeSetGroup "+  newTimeSetGroup);
                        // An empty group name clears the stored group. With flagUpdate set and
                        // empty lists, it empties the adapter so the no-current-group text shows.
                        if (newGroup.equals("")) {
                            curGroup = newGroup;
                            timeSetGroup = newTimeSetGroup;
                            msgTV = getString(R.string.errNullCurrentGroup);
                            flagUpdate = true;
                        } else if (!curGroup.equals(newGroup) || !timeSetGroup.equals(newTimeSetGroup)) {
                            // Получаем данные с сервера
                            System.out.println("TimerTaskTask  getListAnimalGroup");
                            // Reached only when the group or its set time differs from the last
                            // values loaded. Otherwise no list request is made and only the
                            // empty-state view is refreshed.
                            // Hides the list and shows the progress dialog while the group is
                            // fetched.
                            runOnUiThread(() -> {
                                System.out.println("TimerTaskTask  pdGetData START");
                                myListAnimals.setVisibility(View.GONE);
                                // isDestroyed stops the dialog from being shown on a screen that
                                // was torn down while the request was in flight.
                                if (!isDestroyed()) pdGetData.show();
                            });
                            response = ServerRequest.getListAnimalGroup(cnt, newGroup);
                            if (!response.msgError.equals("")) {
                                msgDialog = getString(R.string.msgErrLoadData);
                            } else if (response.jsonObj != null) {
                                // Lists are replaced only after a successful response. On an error
                                // the earlier rows stay and the next tick asks again.
                                // This text appears only if the returned array is empty.
                                msgTV = getString(R.string.errNoData);
                                flagUpdate = true;
                                // The data array is copied into the local list element by element.
                                // The liked-animal list is then fetched as a second request before
                                // the stored group and time are advanced.
                                JSONArray responseArray = (JSONArray) response.jsonObj.get(Column.RESPONSE_DATA);

                                final int count = responseArray.length();
                                for (int i = 0; i < count; i++) {
                                    data.add((JSONObject) responseArray.get(i));
                                }
                                nanimal.addAll(ServerRequest.getLikedListAnimal(cnt));
                                curGroup = newGroup;
                                timeSetGroup = newTimeSetGroup;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Catching JSON errors lets the thread still reach the posted runnable that
                    // lowers updateData. Without that decrement, later ticks would never load
                    // again.
                    e.printStackTrace();
                    msgDialog = getString(R.string.msgErrLoadData);
                }

                // update the UI with the results
                final boolean finalFlagUpdate = flagUpdate;
                // The locals are copied into final variables so the lambda below can capture them.
                final   String finalMsgDialog = msgDialog;
                final   String finalMsgTV = msgTV;
                runOnUiThread(() -> {
                    if (finalFlagUpdate) {
                        adapterData.replaceData(data, nanimal);
                        adapterData.notifyDataSetChanged();
                    }
                    // The empty-state check reads listData, the list handed to the adapter in
                    // onCreate. When it is empty, the prepared message takes the list's place.
                    if (listData.size() == 0) {
                        textView_myListAnimalsNull.setVisibility(View.VISIBLE);
                        textView_myListAnimalsNull.setText(finalMsgTV);
                        myListAnimals.setVisibility(View.GONE);
                    } else {
                        textView_myListAnimalsNull.setVisibility(View.GONE);
                        myListAnimals.setVisibility(View.VISIBLE);
                    }
                    if (!finalMsgDialog.equals("")) {
                        Toast.makeText(cnt, finalMsgDialog, Toast.LENGTH_SHORT).show();
                    }
                    // the load is finished
                    synchronized (CurrentGroupActivity.this) { --updateData;}
                    System.out.println("TimerTaskTask  end Thread getData");
                    // The dialog is shown only when the list was requested, so on other loads this
                    // check finds it hidden.
                    if (pdGetData.isShowing()) { pdGetData.dismiss();}
                });
            }
        }).start();
    }

}
