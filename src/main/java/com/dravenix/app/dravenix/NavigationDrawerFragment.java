package com.dravenix.app.dravenix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravenix.app.dravenix.drawable.DrawerIconDrawable;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends android.support.v4.app.Fragment {

	private ListView drawerListView;
	private View fragmentContainerView;

	/**
	 * Index of the selected drawer row. It starts at 0, the first item, and is written to the
	 * saved state so a recreated fragment restores the same selection.
	 */
	private int currentPosition = 0;
	/**
	 * Set only when restoring from saved state. It stops setUp from auto-opening the drawer again
	 * after a recreation.
	 */
	private boolean fromSavedInstanceState;
	/**
	 * Mirrors the "navigation_drawer_learned" preference. Once it is true, nothing in this class
	 * sets it back to false.
	 */
	private boolean userLearnedDrawer;
	public android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;
	private NavigationDrawerCallbacks callbacks;
	private DrawerIconDrawable drawerIcon;
	private ImageView drawerIconView;

	public NavigationDrawerFragment() {
	}

	private void showGlobalContextActionBar() {
		android.support.v7.app.ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	private android.support.v7.app.ActionBar getActionBar() {
		
		return ((android.support.v7.app.ActionBarActivity)getActivity()).getSupportActionBar();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is the only receiver of item selections. Any other host fails
			// here, at attach time, instead of later on a tap.
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer.
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

		if (savedInstanceState != null) {
			// Must use the same key that onSaveInstanceState writes.
			currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}

		// Select either the default item (0) or the last selected item.
		selectItem(currentPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root view is used directly as the list, so this cast fails if that root
		// ever stops being a ListView.
		drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
			}

		});
		// Row order, not resource name, defines the position sent to the callbacks: nav_item3 is
		// position 1 and nav_item2 is position 2.
		drawerListView.setAdapter(new ArrayAdapter<String>(
				getActionBar().getThemedContext(),
				android.R.layout.simple_list_item_activated_1,
				android.R.id.text1,
				new String[] {
						getString(R.string.nav_item1),
						getString(R.string.nav_item3),
						getString(R.string.nav_item2),
						getString(R.string.nav_item4),
						getString(R.string.nav_item5),
						getString(R.string.nav_item6),
						getString(R.string.nav_item7),
				}));
		// Shows the selection already made in onCreate, which runs before this list exists.
		drawerListView.setItemChecked(currentPosition, true);
		return drawerListView;
		
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		android.support.v7.app.ActionBar actionBar = getActionBar(); 
				
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		drawerIcon = new DrawerIconDrawable(getResources());
		drawerIcon.setColor(Color.YELLOW);
				
		drawerIconView = new ImageView(getActionBar().getThemedContext());
		drawerIconView.setImageDrawable(drawerIcon);
		
		// Создаем ActionBarDrawerToggle, реализующий должным образом взаимодействие
        // между левой выезжающей панелью и иконкой приложения на ActionBar (верхней панели)
		this.drawerToggle = 
			new android.support.v4.app.ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				if (!NavigationDrawerFragment.this.isAdded()) {
					return;
				}

				if (!userLearnedDrawer) {
					// The user manually opened the drawer; store this flag to prevent auto-showing
					// the navigation drawer automatically in the future.
					userLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
					sp.edit().putBoolean("navigation_drawer_learned", true).apply();
				}

				NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
				// The host must be a MainActivity, or opening the drawer throws
				// ClassCastException.
				MainActivity m = (MainActivity)NavigationDrawerFragment.this.getActivity();
				m.closeSearchFragment();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!NavigationDrawerFragment.this.isAdded()) {
					return;
				}

				NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!userLearnedDrawer && !fromSavedInstanceState) {
			// Runs only on a fresh start for a user who has never opened the drawer by hand.
			this.drawerLayout.openDrawer(fragmentContainerView);
		}

		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});	
		// The toggle must be built first, because its open callback is what records
		// userLearnedDrawer.
		this.drawerLayout.setDrawerListener(drawerToggle);
		
	}

	private void selectItem(int position) {
		// The position is stored even when the views are not there yet, so a call from onCreate
		// is shown once the list is created.
		currentPosition = position;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
		// Each view step checks for null because this also runs from onCreate, before setUp has
		// supplied the DrawerLayout.
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
		// callbacks is null after onDetach(), so from then on no analytics event is sent and no selection
		// is reported. The tap is logged as "UX"/"touch"/"drawer" with the position as its value,
		// before the host is told.
		if (callbacks != null) {
			com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).send(com.google.analytics.tracking.android.MapBuilder.createEvent("UX", "touch", "drawer", Long.valueOf(position)).build());
			
			callbacks.onNavigationDrawerItemSelected(position);
			
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (drawerLayout != null && isDrawerOpen()) {
			// If the drawer is open, show the global app actions in the action bar. See also
			// showGlobalContextActionBar, which controls the top-left area of the action bar.
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied the DrawerLayout.
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button; the item is still passed on
		drawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}
	
	/**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Read back in onCreate under the same key.
		outState.putInt("selected_navigation_drawer_position", currentPosition);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}
}
