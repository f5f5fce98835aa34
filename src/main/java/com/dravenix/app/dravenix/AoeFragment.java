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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aoe, container, false);
        
        // Load ADS
        setupBanner(view);
        
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen name has the form "and/<language>/aoe", for example "and/en/aoe" when
		// getLanguage returns "en".
		setAnalyticsScreen("and/"+getLanguage()+"/aoe");
	}
    
    @Override
	public void onDetach() {
		super.onDetach();
		// Cleared on onDetach(). Nothing in this class ever assigns it.
		listener = null;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The title is set on every onResume(), so coming back to this screen shows nav_item6 again.
    	setActionBarTitle(getResources().getString(R.string.nav_item6));
    }
    
}
