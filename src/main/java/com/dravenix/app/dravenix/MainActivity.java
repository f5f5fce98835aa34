/*
 * Host activity of the app. onCreate opens the database that Card and Reward read through
 * dbHelper, then either hands over to WelcomeActivity on a first launch or sets up the drawer. A
 * drawer pick either replaces the screen in the container or starts another activity. Search is
 * added on top of the current screen under the tag fr_search and on the back stack, so the action
 * bar's search item and closeSearchFragment can toggle it.
 */
package com.dravenix.app.dravenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: the navigation drawer and the screens it opens, over the catalogue database.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public DatabaseHelper dbHelper;

    /**
     * Stays null when onCreate leaves for the welcome pages, hence the null check in
     * onCreateOptionsMenu.
     */
    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened before super.onCreate, which already recreates saved screens that read it.
        dbHelper = new DatabaseHelper(this);
        super.onCreate(savedInstanceState);

        // A first launch shows the welcome pages, which come back here when done.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as a first launch.
        if (sp.getBoolean("first_launch_message", true)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            // finish removes this activity, so going back from the welcome pages doesn't land on
            // an empty one.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    private void showFragment(Fragment fragment) {
        // replace removes every fragment in the container, search included, and isn't put on the
        // back stack, so back doesn't return to the previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions 2 and 6 start activities and leave the current screen in place. Any position
        // above 6 does nothing.
        switch (position) {
            case 0:
                showFragment(TeamListFragment.newInstance());
                break;
            case 1:
                openSearchFragment();
                break;
            case 2:
                startActivity(new Intent(this, MapActivity.class));
                break;
            case 3:
                showFragment(TokenListFragment.newInstance());
                break;
            case 4:
                showFragment(RewardsMenuFragment.newInstance());
                break;
            case 5:
                showFragment(AoeFragment.newInstance());
                break;
            case 6:
                startActivity(new Intent(this, LocalFilesActivity.class));
                break;
        }
    }

    private void openSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag check keeps a second search from being stacked on the first.
        if (fm.findFragmentByTag("fr_search") == null) {
            fm.beginTransaction()
                    .add(R.id.container, SearchFragment.newInstance("", ""), "fr_search")
                    .addToBackStack("fr_search")
                    .commit();
        }
    }

    public void closeSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("fr_search") != null) {
            // INCLUSIVE pops the fr_search entry itself, together with anything pushed after it.
            fm.popBackStack("fr_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, NavigationDrawerFragment shows the global menu instead.
        if (navigationDrawerFragment != null && !navigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item toggles: it closes a search that is shown and opens one otherwise.
        if (item.getItemId() == R.id.action_search) {
            if (getSupportFragmentManager().findFragmentByTag("fr_search") != null) {
                closeSearchFragment();
            } else {
                openSearchFragment();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
