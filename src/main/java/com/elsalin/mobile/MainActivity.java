/*
 * Home screen that only routes to other screens. It inflates activity_main and gives each of its
 * two buttons a listener that starts one screen with an explicit Intent carrying no extras.
 */
package com.elsalin.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher and home screen: the way into "Today in History" and the release years.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.today_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is the Context here, because a bare this would be the
                // anonymous listener.
                startActivity(new Intent(MainActivity.this, TodayActivity.class));
            }
        });

        findViewById(R.id.release_year_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ReleaseYearActivity.class));
            }
        });
    }
}
