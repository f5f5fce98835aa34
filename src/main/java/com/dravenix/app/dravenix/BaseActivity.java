package com.dravenix.app.dravenix;

import android.support.v7.app.ActionBarActivity;

/**
 * The app's activities with the support action bar.
 */
public class BaseActivity extends ActionBarActivity {
}
