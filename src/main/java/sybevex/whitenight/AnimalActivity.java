/*
 * Shows one animal's record, taken from a JSON string in the launching intent's "json" extra.
 * onCreate parses the string once. It then either fills the list through AnimalAdapter or shows a
 * no-data message in its place.
 */
package sybevex.whitenight;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimalActivity extends AppCompatActivity {

    JSONObject mJsonObject;

    ListView myListData;
    TextView  textView_myListDataNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_data);

        textView_myListDataNull = findViewById(R.id.textView_myListDataNull);
        myListData              = findViewById(R.id.myListData);

        // Without the extra, the field keeps its default null, so the no-data branch below runs.
        if(getIntent().hasExtra("json")){
            try {
                mJsonObject = new JSONObject(getIntent().getStringExtra("json"));
            } catch (JSONException e) {
                e.printStackTrace();
                mJsonObject = null;
            }
        }

        // Null here covers both a missing extra and text that failed to parse.
        if(mJsonObject == null){
            // нет данных
            textView_myListDataNull.setVisibility(View.VISIBLE);
            textView_myListDataNull.setText(getString(R.string.errNoData));
            myListData.setVisibility(View.GONE);
        } else {
            textView_myListDataNull.setVisibility(View.GONE);
            myListData.setVisibility(View.VISIBLE);

            // создаем адаптер
            myListData.setAdapter(new AnimalAdapter(AnimalActivity.this, mJsonObject));
        }
    }

}
