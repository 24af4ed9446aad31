/*
 * A static help screen that inflates a fixed layout under a titled toolbar with a back button; it
 * has no presenter and no state.
 */
package ir.raldero.mobile.android.view.help;

import android.os.Bundle;

import app.ui.base.BaseActivity;

import ir.raldero.mobile.android.R;

public class HelpActivity extends BaseActivity {

    @Override
    protected void setupToolbar() {

        setTitle(getString(R.string.title_activity_help));

        setBackButtonVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_activity);
    }
}
