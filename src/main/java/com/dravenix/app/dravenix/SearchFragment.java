/*
 * Puts a search field into the action bar. On each non-empty text change, it queries qs_general
 * for krosmasters, tokens and rewards in the current language whose name contains the typed text.
 * Results fill the list through a KfCursorAdapter. The fragment holds resultCursor and closes it
 * before every new query, when the bar is hidden and on pause. Tapping a row removes this
 * fragment, pops the back stack, sends an analytics event and opens the detail fragment for that
 * entity. showSearchBar and hideSearchBar swap the action bar's custom view, title and menu icon
 * in pairs.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import net.sqlcipher.Cursor;

/**
 * A fragment that searches krosmasters, tokens and rewards by name.
 */
public class  SearchFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener {

    private SearchCallbacks callbacks;

    /**
     * Set in onCreateView and used for the database, the input method service and the adapter
     * context.
     */
    private MainActivity mainActivity;

    private boolean searchVisible = false;
    /**
     * Captured in onPrepareOptionsMenu, which can come after showSearchBar has run from
     * onCreateView, hence the null checks before setting its icon.
     */
    private MenuItem searchMenuItem = null;
    private EditText searchText = null;
    private ListView resultList = null;
    private KfCursorAdapter searchAdapter = null;

    private String queryText = "";
    private String firstParam;
    private String secondParam;

    /**
     * Cursor behind the current adapter; each new query replaces it, and the old one is closed
     * first.
     */
    private Cursor resultCursor = null;

    /**
     * Loaded once in onCreate and swapped onto the search menu item as the bar opens and closes.
     */
    private Drawable searchIcon;
    private Drawable closeIcon;

    /**
     * Callback interface for List Views
     */
    public interface SearchCallbacks {
    }

    /**
     * Create New Instance
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default Constructor
     */

    public SearchFragment() {
    }

    /**
     * Must run after resultList is set: setText below fires afterTextChanged, and any non-empty
     * text starts runSearch, which writes to resultList.
     */
    private void showSearchBar(String queryText) {
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(R.layout.search_bar);

        // Title handling applies only when the title is exactly "DraveNix"; hideSearchBar
        // undoes it under the same check.
        if (actionBar.getTitle().equals("DraveNix"))
            actionBar.setDisplayShowTitleEnabled(false);

        // setCustomView inflates a fresh search_bar, so the EditText and its listeners are new on
        // every call.
        searchText = (EditText) actionBar.getCustomView().findViewById(R.id.etSearch);
        SearchFocusListener sfl = new SearchFocusListener();
        searchText.setOnFocusChangeListener(sfl);
        searchText.addTextChangedListener(this);
        searchText.setText(queryText);
        searchText.requestFocus();

        if (searchMenuItem != null)
            searchMenuItem.setIcon(closeIcon);

        searchVisible = true;
    }

    /**
     * Example: key "dra" is bound as "%dra%", so any name containing dra matches in the current
     * language. The CASE labels ent_type 1 as Krosmaster and 4 as Token, and every other type as
     * Reward; the IN filter makes that last case type 5 only.
     */
    private void runSearch(String key) {
        String query = "SELECT _id, ent_id, ent_name, case ent_type when 1 then 'Krosmaster' when 4 then 'Token' else 'Reward' end, ent_type FROM qs_general WHERE ent_type in (1,4,5) and lang='" + getLanguage() + "' and ent_name LIKE ? ORDER BY ent_name ASC";
        if (resultCursor != null)
            resultCursor.close();
        resultCursor = mainActivity.dbHelper.database.rawQuery(query, new String[]{"%" + key + "%"});

        // Cursor columns shown in each row: name and entity kind
        Integer[] dataColumns = {2, 3};

        searchAdapter = new KfCursorAdapter(mainActivity, resultCursor, dataColumns);

        resultList.setAdapter(searchAdapter);
    }

    /**
     * Undoes showSearchBar step by step, using the same title check so the title comes back only
     * where it was hidden.
     */
    public void hideSearchBar() {
        actionBar.setDisplayShowCustomEnabled(false);

        if (actionBar.getTitle().equals("DraveNix"))
            actionBar.setDisplayShowTitleEnabled(true);

        if (searchMenuItem != null)
            searchMenuItem.setIcon(searchIcon);
        searchVisible = false;

        if (resultCursor != null)
            resultCursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mainActivity = (MainActivity) getActivity();

        resultList = (ListView) view.findViewById(R.id.kf_list_search);
        resultList.setOnItemClickListener(this);

        // Any change in scroll state hides the soft keyboard, so the user can see more results
        // while scrolling.
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                InputMethodManager imm = (InputMethodManager)
                        mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(absListView.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        showSearchBar("");

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without this, onPrepareOptionsMenu would not be called and searchMenuItem would stay
        // null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }

        setAnalyticsScreen("and/" + getLanguage() + "/query");

        searchIcon = getResources().getDrawable(android.R.drawable.ic_menu_search);
        closeIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        searchMenuItem = menu.findItem(R.id.action_search);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the action bar when the view goes away, because the custom view belongs to the
        // activity's bar and not to this fragment.
        hideSearchBar();
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (resultCursor != null)
            resultCursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Columns used below: 1 entity id, 2 name, 4 entity type.
        Cursor cursor = (Cursor) searchAdapter.getCursor();
        cursor.moveToPosition(position);

        Integer entType = cursor.getInt(4);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The lookup uses the tag fr_search, so this fragment must have been added under that tag
        // for the remove to find it.
        Fragment fragment = fragmentManager.findFragmentByTag("fr_search");

        fragmentManager.beginTransaction()
                .remove(fragment)
                        .commit();

        fragmentManager.popBackStack();

        EasyTracker tracker = EasyTracker.getInstance(getActivity());

        // Types 1, 4 and 5 open the card, token and reward detail screens; the event value repeats
        // the type and the label is the typed text. Any other type ends after the search screen
        // has been removed.
        switch (entType) {
            case 1:
                tracker.send(MapBuilder.createEvent("UX", "search", searchText.getText().toString(), 1L).build());

                fragmentManager.beginTransaction()
                        .replace(R.id.container, CardDetailFragment.newInstance(cursor.getInt(1), cursor.getString(2)))
                        .addToBackStack(null)
                        .commit();

                hideSearchBar();
                break;
            case 4:
                tracker.send(MapBuilder.createEvent("UX", "search", searchText.getText().toString(), 4L).build());

                fragmentManager.beginTransaction()
                        .replace(R.id.container, TokenDetailFragment.newInstance(cursor.getInt(1), cursor.getString(2)))
                        .addToBackStack(null)
                        .commit();

                hideSearchBar();
                break;
            case 5:
                tracker.send(MapBuilder.createEvent("UX", "search", searchText.getText().toString(), 5L).build());

                fragmentManager.beginTransaction()
                        .replace(R.id.container, RewardDetailFragment.newInstance(cursor.getInt(1), cursor.getString(2)))
                        .addToBackStack(null)
                        .commit();

                hideSearchBar();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the field runs no query, so the list keeps the last results.
        if (searchText.getText().length() > 0) {
            runSearch(searchText.getText().toString());
        }
    }

    /**
     * Shows the keyboard when the search field gains focus and hides it when focus leaves; views
     * with other ids are ignored.
     */
    private class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == searchText.getId()) {
                InputMethodManager imm = (InputMethodManager)
                        mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!hasFocus)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                else
                    imm.showSoftInput(v, 0);
            }
        }
    }
}
