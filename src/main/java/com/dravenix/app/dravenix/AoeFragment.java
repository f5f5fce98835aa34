package com.dravenix.app.dravenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Displays the AoE screen.
 */
public class AoeFragment extends BaseFragment {

	private AoeFragment.AoeCallbacks listener;

    public static AoeFragment newInstance() {
    	AoeFragment fragment = new AoeFragment();
        return fragment;
    }

    public AoeFragment() {
    	super();
    	// Required empty public constructor
    }

    /**
     * Callbacks interface for activities using this fragment.
     */
    public static interface AoeCallbacks {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aoe, container, false);
        
        // Load ADS
        setupBanner(view);
        
        return view;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// The screen name has the form "and/<language>/aoe", for example "and/en/aoe" when
		// getLanguage returns "en".
		setAnalyticsScreen("and/"+getLanguage()+"/aoe");
	}
    
    @Override
	public void b() {
		super.b();
		// Cleared on b(). Nothing in this class ever assigns it.
		listener = null;
	}
    
    @Override
    public void o() {
    	super.o();
    	// The title is set on every o(), so coming back to this screen shows nav_item6 again.
    	setActionBarTitle(i().getString(R.string.nav_item6));
    }
    
}
