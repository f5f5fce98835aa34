/*
 * Builds the rewards menu screen. Five buttons each open a RewardListFragment on the back stack
 * with a reward-type code and a title: codes 1 to 3 pick one edition-2 type, 0 picks all edition-2
 * rewards and -1 picks the edition-less list. Below the buttons, four link rows point to the
 * Frigost reward pages in the current language. The link rows are built with BaseFragment's addUrl
 * and addUrlRows through its shared urlEntries list, which is cleared first. The flag icon on each
 * row follows the same language.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A fragment offering the reward categories and links to the Frigost reward pages.
 */
public class RewardsMenuFragment extends BaseFragment {

    private RewardsMenuCallbacks callbacks;

    private Button bootsButton = null;
    private Button buffsButton = null;
    private Button equipsButton = null;
    private Button allButton = null;
    private Button allTenButton = null;

    /**
     * Callback interface for List Views
     */
    public interface RewardsMenuCallbacks {
    }

    /**
     * Create New Instance
     */
    public static RewardsMenuFragment newInstance() {
        return new RewardsMenuFragment();
    }

    /**
     * Default Constructor
     */
    public RewardsMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);

        bootsButton = (Button) view.findViewById(R.id.rwd_btn_boots);
        buffsButton = (Button) view.findViewById(R.id.rwd_btn_buffs);
        equipsButton = (Button) view.findViewById(R.id.rwd_btn_equips);
        allButton = (Button) view.findViewById(R.id.rwd_btn_all);
        allTenButton = (Button) view.findViewById(R.id.rwd_btn_all10);

        // Each label is a translated type name with the edition suffix added, so the text still
        // follows the current locale.
        bootsButton.setText(getString(R.string.RewType1) + " 2.0");
        buffsButton.setText(getString(R.string.RewType2) + " 2.0");
        equipsButton.setText(getString(R.string.RewType3) + " 2.0");
        allButton.setText(getString(R.string.ViewCompleteListRewards) + " (2.0)");
        allTenButton.setText(getString(R.string.ViewCompleteListRewards) + " (1.0)");

        // Every button passes false for the frigost argument, and each transaction uses the same
        // string as both tag and back stack name.
        bootsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, RewardListFragment.newInstance(1, getString(R.string.RewType1) + " 2.0", false), "fr_rew_boots")
                        .addToBackStack("fr_rew_boots")
                        .commit();
            }
        });

        buffsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, RewardListFragment.newInstance(2, getString(R.string.RewType2) + " 2.0", false), "fr_rew_buffs")
                        .addToBackStack("fr_rew_buffs")
                        .commit();
            }
        });

        equipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, RewardListFragment.newInstance(3, getString(R.string.RewType3) + " 2.0", false), "fr_rew_equips")
                        .addToBackStack("fr_rew_equips")
                        .commit();
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, RewardListFragment.newInstance(0, getString(R.string.ViewCompleteListRewards) + " 2.0", false), "fr_rew_all")
                        .addToBackStack("fr_rew_all")
                        .commit();
            }
        });

        // Code -1 makes RewardListFragment select rewards whose edition_id is null, which are
        // labelled as the 1.0 list.
        allTenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, RewardListFragment.newInstance(-1, getString(R.string.ViewCompleteListRewards) + " (1.0)", false), "fr_rew_all")
                        .addToBackStack("fr_rew_all")
                        .commit();
            }
        });

        // Only fr, es, it and de have their own flag; any other language falls back to the English
        // flag.
        int flag = R.drawable.flag_en;

        String lang = getLanguage();

        switch (lang) {
            case "fr":
                flag = R.drawable.flag_fr;
                break;

            case "es":
                flag = R.drawable.flag_es;
                break;

            case "it":
                flag = R.drawable.flag_it;
                break;

            case "de":
                flag = R.drawable.flag_de;
                break;

            default:
                flag = R.drawable.flag_en;
        }

        // onCreateView can run again for the same fragment instance, for example when its view is
        // rebuilt from the back stack, so the list is emptied before the four entries below are
        // added.
        if (urlEntries != null)
            urlEntries.clear();

        // Each link path holds the language code and then the Frigost reward section, so a French
        // user gets French pages and a French flag on every row.
        addUrl("Frigost - " + getResources().getString(R.string.RewType1), "http://app-site.example/" + lang + "/rewards/frigost/boosts", flag);
        addUrl("Frigost - " + getResources().getString(R.string.RewType2), "http://app-site.example/" + lang + "/rewards/frigost/buffs", flag);
        addUrl("Frigost - " + getResources().getString(R.string.RewType3), "http://app-site.example/" + lang + "/rewards/frigost/equipment", flag);
        addUrl("Frigost - " + getResources().getString(R.string.ViewCompleteListRewards), "http://app-site.example/" + lang + "/rewards/frigost", flag);

        // The rows are inflated into cd_urls_container only after all four entries exist.
        addUrlRows((ViewGroup) view.findViewById(R.id.cd_urls_container), inflater);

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
        // The analytics screen path carries the language code.
        setAnalyticsScreen("and/" + getLanguage() + "/rewards");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.nav_item5));
    }
}
