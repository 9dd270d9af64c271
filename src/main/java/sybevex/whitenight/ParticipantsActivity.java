/*
 * Loads the participant list once, when the activity is created, by calling
 * ServerRequest.getListParticipants on a worker thread. On the UI thread it appends the result to
 * the adapter's list and shows either the list or a no-data text. A progress dialog covers the
 * load and is closed when the result arrives or when the activity is destroyed.
 */
package sybevex.whitenight;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsActivity extends AppCompatActivity {
    ProgressDialog pdGetData;
    ListView myListDataParticipants;

    ArrayList<Participants> listData;
    ParticipantsAdapter adapterData;
    TextView textView_myListDataNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_data);

        textView_myListDataNull = findViewById(R.id.textView_myListDataNull);

        listData = new ArrayList<>();
        adapterData = new ParticipantsAdapter(this, listData);
        myListDataParticipants = findViewById(R.id.myListData);
        myListDataParticipants.setAdapter(adapterData);

        // Called only here and not in onResume, so returning to the screen does not fetch again
        // and the list is filled once.
        getData();
    }

    private void getData() {
        // Created here rather than directly in onCreate; onDestroy uses it, and onCreate always
        // calls getData first.
        pdGetData = new ProgressDialog(this);
        pdGetData.setCancelable(false);
        pdGetData.setMessage(getString(R.string.pd_GetData));

        pdGetData.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<Participants> participants = ServerRequest.getListParticipants();

                runOnUiThread(() -> {
                    // Appends to the shared list on the UI thread, where the adapter reads it.
                    listData.addAll(participants);
                    adapterData.notifyDataSetChanged();

                    if (listData.size() == 0) {
                        textView_myListDataNull.setVisibility(View.VISIBLE);
                        textView_myListDataNull.setText(getString(R.string.errNoData));
                        myListDataParticipants.setVisibility(View.GONE);
                    } else {
                        textView_myListDataNull.setVisibility(View.GONE);
                        myListDataParticipants.setVisibility(View.VISIBLE);
                    }

                    pdGetData.dismiss();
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
}
