/*
 * Base for the app's screens: onAttach keeps the host's support action bar for setActionBarTitle,
 * onCreate asks for options-menu callbacks, and the other helpers reach through getActivity(), so
 * they need the fragment attached. A screen builds its links by calling addUrl for each one and
 * then addUrlRows once with a container. Tapping a row hands its address to openUrl, which asks
 * the system to view it.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * The screens' common part: the action bar, the language, analytics, the banner and the rows of
 * links.
 */
public class BaseFragment extends Fragment {

    /**
     * A link row: the flag of its language (0 for none), its name and its address.
     */
    public static class UrlEntry {
        public String name;
        public String url;
        public int flag;

        public UrlEntry(String name, String url, int flag) {
            this.name = name;
            this.url = url;
            this.flag = flag;
        }
    }

    /**
     * Null until onAttach runs, so setActionBarTitle needs an attached fragment.
     */
    protected ActionBar actionBar;
    /**
     * Filled by addUrl in call order. addUrlRows reads it without clearing it, so each call
     * inflates every entry again.
     */
    protected ArrayList<UrlEntry> urlEntries = new ArrayList<UrlEntry>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host extends ActionBarActivity.
        actionBar = ((ActionBarActivity) activity).getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens show or hide the action bar's items in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    public String getLanguage() {
        // The application object must be a KFGlobalClass, which holds the current language.
        return ((KFGlobalClass) getActivity().getApplication()).getLanguage();
    }

    public void setActionBarTitle(String title) {
        actionBar.setTitle(title);
    }

    public void setAnalyticsScreen(String screen) {
        // &cd is the analytics field for the screen name of an app-view hit.
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().set("&cd", screen).build());
    }

    public void trackEvent(String category, String action, String label, Long value) {
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent(category, action, label, value).build());
    }

    /**
     * Each call adds one more AdView to the view's ad_container, which must be a ViewGroup.
     */
    public void setupBanner(View view) {
        ((ViewGroup) view.findViewById(R.id.ad_container)).addView(new AdView(getActivity()));
    }

    public void addUrl(String name, String url, int flag) {
        urlEntries.add(new UrlEntry(name, url, flag));
    }

    public void addUrlRows(ViewGroup container, LayoutInflater inflater) {
        for (final UrlEntry entry : urlEntries) {
            // Inflated with attachToRoot false so the row gets the container's layout params but
            // is added only once, by addView below.
            View row = inflater.inflate(R.layout.list_row_kf, container, false);
            ((TextView) row.findViewById(R.id.kf_item_label)).setText(entry.name);
            row.findViewById(R.id.kf_item_sublabel).setVisibility(View.GONE);
            ImageView flag = (ImageView) row.findViewById(R.id.kf_item_flag);
            if (entry.flag != 0) {
                flag.setImageResource(entry.flag);
            } else {
                // INVISIBLE keeps the flag's space, unlike GONE.
                flag.setVisibility(View.INVISIBLE);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(entry.url);
                }
            });
            container.addView(row);
        }
    }

    public void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app can view the parsed
        // address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
