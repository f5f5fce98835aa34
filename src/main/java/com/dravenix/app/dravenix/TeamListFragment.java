/*
 * Lists every row of the teams table in a ListView and adds teams through the action bar's add
 * item. loadTeams reads the table and parses it into Team objects. On the first load it creates
 * the TeamAdapter, and on later loads it clears and refills that same adapter, so the list
 * attached in onCreateView keeps its adapter after an insert. onCreate loads the data before
 * onCreateView attaches the adapter. onResume sets the title and asks for the menu to be rebuilt,
 * so the add item is shown and search is hidden.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.sqlcipher.Cursor;

import java.util.ArrayList;

/**
 * A fragment showing the list of teams, with a dialog to add new ones.
 */
public class TeamListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TeamListCallbacks callbacks;
    private ListView teamsList;
    private TeamAdapter teamAdapter;

    private String title = "";

    /**
     * Callback interface for List Views
     */
    public interface TeamListCallbacks {
    }

    /**
     * Create New Instance
     * */
    public static TeamListFragment newInstance() {
        TeamListFragment fragment = new TeamListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default Constructor
     */
    public TeamListFragment() {
    }

    /**
     * Reusing one adapter object means the ListView set in onCreateView never needs setAdapter
     * again; only the first call creates it.
     */
    private void loadTeams() {
        String lang = getLanguage();

        // Reads every column and every row, with no order clause, so rows come in the table's own
        // order.
        String query = "select * from teams";

        MainActivity mainActivity = (MainActivity)getActivity();
        Cursor cursor = mainActivity.dbHelper.database.rawQuery(query, null);
        ArrayList<Team> teamList = Team.parseList(lang, cursor);

        if (teamAdapter != null) {
            teamAdapter.clear();
            teamAdapter.addAll(teamList);
        }
        else
            teamAdapter = new TeamAdapter(mainActivity, teamList);
    }

    /**
     * Shows a dialog with a single text field; OK inserts a team and reloads the list, and Cancel
     * closes the dialog without any database write.
     */
    public void showAddTeamDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Title");

        // Set up the input
        final EditText input = new EditText(getActivity());

        // Plain text input for the team name
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity mainActivity = (MainActivity)getActivity();
                // The name is passed as a bound parameter, and level and initiative sums start at
                // 0. An empty field still inserts a row with an empty name.
                mainActivity.dbHelper.database.execSQL("INSERT INTO teams (name, sumlevel, suminitiative) VALUES (?,0,0)", new String[] { input.getText().toString() });
                // Refills the existing adapter, so the new team appears in the list that is
                // already shown.
                loadTeams();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_list, container, false);

        teamsList = (ListView) view.findViewById(R.id.teams_list);
        // The adapter was created by loadTeams in onCreate.
        teamsList.setAdapter(teamAdapter);
        teamsList.setOnItemClickListener(this);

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

        setAnalyticsScreen("and/" + getLanguage() + "/appteams");

        loadTeams();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Shows the add action and hides the search action while this fragment is shown;
        // onResume's invalidateOptionsMenu makes this run again.
        MenuItem actionItem = menu.findItem(R.id.action_add);
        if(actionItem != null) {
            actionItem.setVisible(true);
        }

        actionItem = menu.findItem(R.id.action_search);
        if(actionItem != null) {
            actionItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            showAddTeamDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle("Teams");
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
