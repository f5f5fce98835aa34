/*
 * Lists the tokens whose edition_id is null and lets the user sort and open them. loadTokens
 * queries the database in the order chosen by sortBy and sortOrder and builds a new TokenAdapter.
 * onCreate runs it once before any view exists, and onCreateView binds that adapter. The sort
 * dialog changes the two fields and rebuilds the list through reloadList. Tapping a row stacks a
 * TokenDetailFragment for that token.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class TokenListFragment extends BaseFragment implements AdapterView.OnItemClickListener  {

    private TokenAdapter adapter;
    private ListView listView;
    private TokenListCallbacks listener;
    /**
     * sortBy 0 sorts by name and 1 by type; sortOrder 0 is ascending and 1 descending, matching
     * the dialog's choice indexes and buttons.
     */
    private int sortBy = 0;
    private int sortOrder = 0;


    public interface TokenListCallbacks {
    }

    public static TokenListFragment newInstance() {
        TokenListFragment fragment = new TokenListFragment();
        return fragment;
    }

    public TokenListFragment() { }

    private void loadTokens() {
        MainActivity hostActivity         = (MainActivity) getActivity();
        String language                   = getLanguage();
        String ordType                    = sortOrder == 1 ? "desc" : "asc";
        // English reads the base table's en_name; other languages read the translated name from
        // the join.
        String ordField                   = language.equals("en") ? "en_name" : "name";
        // The lang filter sits in the ON clause of a left outer join, so tokens without a
        // translation in that language still appear, with a null name.
        String query = "select t._id, t.en_name, tokens_i18n.name,mp,ap,hp,type,mech_type,number " +
                "from tokens as t " +
                "left outer join tokens_i18n on t._id = tokens_i18n.token_id " +
                "and lang= ? " +
                "where edition_id is null";

        if (sortBy == 0) {
            if (language.equals("en")) {
                query += " order by en_name " + ordType;
            } else {
                query += " order by name " + ordType;
            }
        } else {
            // Example: sortBy 1 with desc in French gives "order by type desc, mech_type desc,
            // name asc"; the name tiebreak is always ascending.
            query += " order by type " + ordType + ", mech_type " + ordType + ", " + ordField + " asc";
        }

        Cursor tokenCursor = hostActivity.dbHelper.database.rawQuery(query, new String[] {language});
        // The finally block closes the cursor even if parsing throws.
        try {
            ArrayList<Token> coll = Token.parseList(language, tokenCursor);
            adapter = new TokenAdapter(hostActivity, coll);
        } finally {
            tokenCursor.close();
        }
    }

    /**
     * loadTokens creates a new adapter object, so it has to be set on the list again to take
     * effect.
     */
    private void reloadList() {
        loadTokens();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sort_by));

        CharSequence[] choices = {
            getString(R.string.sort_by_name),
            getString(R.string.sort_by_type)
        };

        // Picking an option only stores sortBy; the list reloads only from the Asc or Desc button,
        // and a dismissed dialog keeps the new sortBy until the next reload.
        builder.setSingleChoiceItems(choices, sortBy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichOption) {
                sortBy = whichOption;
            }
        });

        builder.setPositiveButton(getString(R.string.sort_asc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortOrder = 0;
                reloadList();
            }
        });

        builder.setNeutralButton(getString(R.string.sort_desc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortOrder = 1;
                reloadList();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_token_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.token_list);
        // The adapter was already built by loadTokens in onCreate, so the list has data as soon as
        // the view exists.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setupBanner(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAnalyticsScreen("and/" + getLanguage() + "/tokens");
        loadTokens();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.findItem(R.id.action_sort);
        // The sort item belongs to the host's menu; this fragment only makes it visible when it is
        // present.
        if (menuItem != null) menuItem.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.nav_item4));
        // Forces the menu to be rebuilt so onCreateOptionsMenu can show the sort item again.
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Token clickedItem = adapter.getItem(position);
        android.support.v4.app.FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        // add, not replace, keeps the list under the detail screen, and the "fr_token_" back stack
        // entry lets Back return to it.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, TokenDetailFragment.newInstance(clickedItem.getId(), clickedItem.getName()), "fr_token_" + clickedItem.getId())
                .addToBackStack("fr_token_" + clickedItem.getId())
                .commit();
    }


}
