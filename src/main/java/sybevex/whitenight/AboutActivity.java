/*
 * Inflates activity_about as the whole screen; the activity keeps no state and handles no input.
 */
package sybevex.whitenight;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Экран "О выставке": текст о назначении приложения
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
