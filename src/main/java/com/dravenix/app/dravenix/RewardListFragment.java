/*
 * Shows rewards from the app database in a ListView and lets the user re-sort them. The reward
 * type given to newInstance decides which rewards the SQL query selects. loadRewards adds the
 * current sort key and direction to that query, turns the cursor into Reward objects and wraps
 * them in a new RewardAdapter, which refreshList then puts on the list. onCreate reads the
 * arguments and does the first load before onCreateView attaches the adapter. The sort dialog
 * changes the sort fields and reloads, and tapping a row adds a RewardDetailFragment on the back
 * stack.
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

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a list of rewards, sortable by name, cost or type.
 */
public class RewardListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RewardListCallbacks callbacks;
    private ListView rewardsList;
    private RewardAdapter adapter;

    /**
     * Unboxed without a null check in onCreate and loadRewards, so the fragment must be created
     * with the arguments newInstance sets.
     */
    private Integer rewardType;
    private String rewardName;
    private Boolean frigost = false;

    // 0 = name, 1 = cost, 2 = type
    private int sortKey = 0;
    // 0 = ascending, 1 = descending
    private int sortDirection = 0;

    /**
     * Callback interface for List Views
     */
    public interface RewardListCallbacks {
    }

    /**
     * Create New Instance
     * */
    public static RewardListFragment newInstance(Integer rewardType, String rewardName, Boolean frigost) {
        RewardListFragment fragment = new RewardListFragment();
        Bundle args = new Bundle();
        // putInt takes an int, so a null rewardType throws here while it is unboxed.
        args.putInt("reward_type", rewardType);
        args.putString("reward_name", rewardName);
        args.putBoolean("reward_frigost", frigost);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default Constructor
     */
    public RewardListFragment() {
    }

    /**
     * Builds the SQL text in three steps: a base query for the category, then an order by clause,
     * then the cursor read into Reward objects. It always creates a new adapter and never touches
     * the ListView.
     */
    private void loadRewards() {
        Boolean showType = false;
        Boolean showEquip = false;

        String lang = getLanguage();
        String sortDir = "asc";

        if (sortDirection == 1)
            sortDir = "desc";

        // Column used to break ties in the cost and type orders: en_name for English, name from
        // rewards_i18n for any other language.
        String entNameCol = "en_name";
        if (!lang.equals("en"))
            entNameCol = "name";

        String query;

        // 0: all 2.0 rewards, negative: all 1.0 rewards, positive: 2.0 rewards of that type
        if (rewardType <= 0) {
            if (rewardType == 0)
                query = "select rewards._id, en_name, name, coin_cost, type, equip_type from rewards left outer join rewards_i18n on rewards._id = rewards_i18n.reward_id and lang='" + lang + "' where edition_id=2 ";
            else
                query = "select rewards._id, en_name, name, coin_cost, type, equip_type from rewards left outer join rewards_i18n on rewards._id = rewards_i18n.reward_id and lang='" + lang + "' where edition_id is null ";

            // Category lists mix reward types, so these lists set showType.
            showType = true;
        } else {
            query = "select rewards._id, en_name, name, coin_cost, type, equip_type from rewards left outer join rewards_i18n on rewards._id = rewards_i18n.reward_id and lang='" + lang + "' where edition_id=2 and type = " + rewardType.toString();

            // Only type 3 sets showEquip, and either flag makes the sort dialog offer sorting by
            // type.
            if (rewardType == 3)
                showEquip = true;
        }

        // Example: sortKey 1, sortDirection 1, English gives " order by coin_cost desc, en_name
        // asc"; ties on cost or type are always named in ascending order, whatever the direction.
        if (sortKey == 0) {
            if (lang.equals("en"))
                query = query.concat(" order by en_name " + sortDir);
            else
                query = query.concat(" order by name " + sortDir);
        } else if (sortKey == 1)
            query = query.concat(" order by coin_cost " + sortDir + ", " + entNameCol + " asc");
        else
            query = query.concat(" order by type " + sortDir + ", equip_type " + sortDir + ", " + entNameCol + " asc");

        // The host activity must be a MainActivity, because the database is reached through its
        // dbHelper.
        MainActivity mainActivity = (MainActivity)getActivity();
        Cursor cursor = mainActivity.dbHelper.database.rawQuery(query, null);
        ArrayList<Reward> rewardList = Reward.listFromCursor(lang, cursor);

        adapter = new RewardAdapter(mainActivity, rewardList);
        adapter.showType = showType;
        adapter.showEquip = showEquip;
    }

    /**
     * Needed because loadRewards replaces the adapter object, and the ListView would keep showing
     * the old one without setAdapter.
     */
    private void refreshList() {
        loadRewards();
        rewardsList.setAdapter(adapter);
        rewardsList.setOnItemClickListener(this);
    }

    /**
     * Option indexes match sortKey: 0 name, 1 cost, and 2 type, which is offered only when the
     * current adapter shows the type or equipment column. The adapter must already exist, since
     * its flags are read here.
     */
    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sort_by));

        List<CharSequence> names = new ArrayList<>();
        names.add(getString(R.string.sort_by_name));
        names.add(getString(R.string.sort_by_cost));

        if (adapter.showEquip || adapter.showType)
            names.add(getString(R.string.sort_by_type));

        CharSequence[] cs = names.toArray(new CharSequence[names.size()]);

        // Choosing a row sets sortKey at once, so even if the dialog is closed without a button,
        // the next reload uses the new key.
        builder.setSingleChoiceItems(cs, sortKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortKey = which;
            }
        });

        builder.setPositiveButton(getString(R.string.sort_asc), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortDirection = 0;
                refreshList();
            }
        });

        builder.setNeutralButton(getString(R.string.sort_desc), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortDirection = 1;
                refreshList();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_list, container, false);

        rewardsList = (ListView) view.findViewById(R.id.rewards_list);
        // The adapter was already built in onCreate, so the list has data as soon as the view
        // exists.
        rewardsList.setAdapter(adapter);
        rewardsList.setOnItemClickListener(this);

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
        if (getArguments() != null) {
            rewardType = getArguments().getInt("reward_type");
            rewardName = getArguments().getString("reward_name");
            frigost = getArguments().getBoolean("reward_frigost");
        }

        // Each category from 0 to 3 gets its own analytics screen; negative types and types above
        // 3 set none.
        if (rewardType == 0)
            setAnalyticsScreen("and/" + getLanguage() + "/rewards/all");
        else if (rewardType == 1)
            setAnalyticsScreen("and/" + getLanguage() + "/rewards/boosts");
        else if (rewardType == 2)
            setAnalyticsScreen("and/" + getLanguage() + "/rewards/buffs");
        else if (rewardType == 3)
            setAnalyticsScreen("and/" + getLanguage() + "/rewards/equipment");

        // Loading here, before onCreateView, is what lets that method attach a ready adapter.
        loadRewards();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem actionItem = menu.findItem(R.id.action_sort);
        if(actionItem != null) {
            actionItem.setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sort) {
            showSortDialog();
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
        setActionBarTitle(rewardName);

        // Rebuilds the options menu, so onCreateOptionsMenu runs again and shows the sort action
        // for this fragment.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Reward reward = adapter.getItem(position);

        // add rather than replace keeps this list under the detail view, and the tag and back
        // stack name both carry the reward id.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, RewardDetailFragment.newInstance(reward.id, reward.getName()), "fr_reward_" + reward.id)
                .addToBackStack("fr_reward_" + reward.id)
                .commit();
    }
}
