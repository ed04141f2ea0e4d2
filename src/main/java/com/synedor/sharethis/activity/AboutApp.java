/*
 * Shows the about screen from its layout and installs the layout's toolbar as the action bar.
 */
package com.synedor.sharethis.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synedor.sharethis.R;

public final class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_about_app);
        setSupportActionBar(findViewById(R.id.toolbar));

    }

}
