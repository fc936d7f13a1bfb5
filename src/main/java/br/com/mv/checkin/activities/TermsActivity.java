package br.com.mv.checkin.activities;

import android.os.Bundle;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;

/**
 * Shows the terms of use, whose text is in the layout.
 */
public class TermsActivity extends GeneralScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initScreen();
        setTitle(R.string.settings_terms_title);
    }
}
