/*
 * Sets activity_scheme as the whole content view; the screen keeps no state and handles no input.
 */
package sybevex.whitenight;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Экран со схемой места проведения
 */
public class SchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
    }
}
