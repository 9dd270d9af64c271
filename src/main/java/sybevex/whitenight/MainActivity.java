/*
 * The starting screen. It asks for phone-state and camera permissions when either one is missing,
 * then shows eight menu labels from string resources in a two-column grid. RecyclerViewAdapter
 * receives this activity as its ItemListener. onItemClick maps the tapped label back to a screen
 * by comparing it with the same resources. The permission request is asynchronous, so the menu is
 * built and usable before the user answers.
 */
package sybevex.whitenight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements RecyclerViewAdapter.ItemListener{

    RecyclerView recyclerView;
    /**
     * Raw list of the label strings in display order; the vertical grid fills each row left to
     * right, so the eight labels form four rows.
     */
    ArrayList arrayList;

    static final int REQUEST_CODE_PERMISSIONS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both permissions are requested together whenever either one is missing.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA},
                    REQUEST_CODE_PERMISSIONS);
        }

        recyclerView = findViewById(R.id.recyclerView);

        arrayList = new ArrayList<>();
        arrayList.add(getString(R.string.action_animals));
        arrayList.add(getString(R.string.action_about));
        arrayList.add(getString(R.string.action_current_group));
        arrayList.add(getString(R.string.action_participants));
        arrayList.add(getString(R.string.action_win_animals));
        arrayList.add(getString(R.string.action_organizers));
        arrayList.add(getString(R.string.action_perfect_animals));
        arrayList.add(getString(R.string.action_sheme));

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, arrayList, this);
        recyclerView.setAdapter(adapter);

        // Two columns, vertical scrolling, in normal order.
        GridLayoutManager manager = new GridLayoutManager(this,2,RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onItemClick(String item) {
        if (item.equals(getString(R.string.action_animals))) {
            startActivity(new Intent(this, ListAnimalsActivity.class));
        }
        if (item.equals(getString(R.string.action_current_group))) {
            startActivity(new Intent(this, CurrentGroupActivity.class));
        }
        if (item.equals(getString(R.string.action_win_animals))) {
            startActivity(new Intent(this, ListAnimalsWinActivity.class));
        }
        if (item.equals(getString(R.string.action_perfect_animals))) {
            startActivity(new Intent(this, ListPerfectAnimalsActivity.class));
        }
        if (item.equals(getString(R.string.action_about))) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        if (item.equals(getString(R.string.action_participants))) {
            startActivity(new Intent(this, ParticipantsActivity.class));
        }
        if (item.equals(getString(R.string.action_organizers))) {
            startActivity(new Intent(this, ContactActivity.class));
        }
        if (item.equals(getString(R.string.action_sheme))) {
            startActivity(new Intent(this, SchemeActivity.class));
        }
    }
}
