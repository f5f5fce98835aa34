/*
 * Shows one token's detail screen. onCreate reads the id and name from the arguments set by
 * newInstance, loads the token with its spells, powers and linked items, and queries its
 * translations to fill the URL rows. onCreateView then builds every view from that loaded token,
 * so it depends on onCreate having run first. Linked-item rows open card or reward detail screens
 * through showCard and showReward on the activity's back stack. The image is taken from ImageCache
 * when cached; otherwise it downloads with Volley on tap and is saved to the cache.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.Cursor;

public class TokenDetailFragment extends BaseFragment {

    private TokenDetailCallbacks listener;
    private String tokenName;
    private Integer tokenId;
    private Token token;

    public interface TokenDetailCallbacks {
    }

    /**
     * Stores an empty name, which onResume later passes to setActionBarTitle as the title.
     */
    public static TokenDetailFragment newInstance(Integer id) {
        TokenDetailFragment fragment = new TokenDetailFragment();
        Bundle args = new Bundle();
        args.putInt("token_id", id);
        args.putString("token_name", "");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Id and name go into the arguments Bundle rather than fields, so they are still there when
     * the framework recreates the fragment with the empty constructor.
     */
    public static TokenDetailFragment newInstance(Integer id, String name) {
        TokenDetailFragment fragment = new TokenDetailFragment();
        Bundle args = new Bundle();
        args.putInt("token_id", id);
        args.putString("token_name", name);
        fragment.setArguments(args);
        return fragment;
    }

    public TokenDetailFragment() { }

    /**
     * Example: back stack names [fr_card_3, fr_token_7] with this token on top; tapping card 3
     * finds fr_card_3 at index 0, so the token is popped and the existing card shows again instead
     * of a second copy.
     */
    private void showCard(Integer id) {
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        // The guard keeps the index fm.getBackStackEntryCount() - 2 at zero or above.
        if (fm.getBackStackEntryCount() > 1) {
            // go back instead of stacking the card again when it is the previous entry
            if(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName().equals("fr_card_" + id)) {
                // Removes only the top entry, which reveals the card screen already underneath.
                fm.popBackStack();
            } else {
                fm.beginTransaction()
                        .add(R.id.container, CardDetailFragment.newInstance(id), "fr_card_" + id)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .addToBackStack("fr_card_" + id)
                        .commit();
            }

        } else {
            // With one entry or none there is no earlier entry to compare, so the card is added
            // unconditionally.
            fm.beginTransaction()
                    .add(R.id.container, CardDetailFragment.newInstance(id), "fr_card_" + id)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack("fr_card_" + id)
                    .commit();
        }
    }

    /**
     * Same pattern as showCard, but with RewardDetailFragment and the "fr_reward_" prefix; the
     * separate prefixes keep card 3 and reward 3 from matching each other.
     */
    private void showReward(Integer id) {
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            // go back instead of stacking the reward again when it is the previous entry
            if(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName().equals("fr_reward_" + id)) {
                fm.popBackStack();
            } else {
                fm.beginTransaction()
                        .add(R.id.container, RewardDetailFragment.newInstance(id), "fr_reward_" + id)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .addToBackStack("fr_reward_" + id)
                        .commit();
            }

        } else {
            fm.beginTransaction()
                    .add(R.id.container, RewardDetailFragment.newInstance(id), "fr_reward_" + id)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack("fr_reward_" + id)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_token_detail, container, false);
        final MainActivity hostActivity = (MainActivity)getActivity();

        TextView tv = (TextView) view.findViewById(R.id.kf_card_name);
        // token is set in onCreate; every view below is filled from it.
        tv.setText(token.getName());

        // The resource name is built from the type number, e.g. type 2 looks up "TknType2";
        // getIdentifier returns 0 when no such string exists, and getString then throws, so each
        // type value needs a matching string.
        Integer resId = getResources().getIdentifier("TknType" + token.type.toString(), "string", hostActivity.getPackageName());
        String type = getResources().getString(resId);

        // A mechType of 0 or below adds no suffix; e.g. mechType 3 appends " - " and the text of
        // TknMech3.
        if (token.mechType > 0) {
            resId = getResources().getIdentifier("TknMech" + token.mechType.toString(), "string", hostActivity.getPackageName());
            type += " - " + getResources().getString(resId);
        }
        tv = (TextView) view.findViewById(R.id.kf_card_class);
        tv.setText(type);

        tv = (TextView) view.findViewById(R.id.kf_card_mp);
        // A negative stat is shown as "-" instead of the number, e.g. mp -1 shows "-".
        tv.setText(token.mp < 0 ? "-" : token.mp.toString());
        tv = (TextView) view.findViewById(R.id.kf_card_hp);
        tv.setText(token.hp < 0 ? "-" : token.hp.toString());
        tv = (TextView) view.findViewById(R.id.kf_card_ap);
        tv.setText(token.ap < 0 ? "-" : token.ap.toString());

        ViewGroup tokenSpellView = (ViewGroup) view.findViewById(R.id.cd_spell_container);
        for (int i = 0; i < token.spells.size(); i++) {
            Spell spell = token.spells.get(i);
            // Each spell fills its own row through render before the row is added to the
            // container.
            View spellRow = LayoutInflater.from(getActivity()).inflate(R.layout.item_spell, null);
            spell.render(hostActivity, spellRow);
            tokenSpellView.addView(spellRow);
        }

        // txt joins all power names with ", " and ends with ".", e.g. powers A and B give "A, B.";
        // spec_ability collects "Name: descr. " only for powers whose standard is 0.
        Integer plen = token.powers.size();
        String spec_ability = "";
        String txt = "";
        TextView specialPowerView = (TextView) view.findViewById(R.id.kf_card_special_power);
        for (int i = 0; i < plen; i++) {
            Power pw = token.powers.get(i);
            txt += pw.getDisplayName();

            if (pw.standard == 0) {
                spec_ability += pw.getDisplayName() + ": " + pw.getDisplayDescr() + ". ";
            }

            if (i + 1 == plen) {
                txt += ".";
            } else {
                txt += ", ";
            }

        }

        tv = (TextView) view.findViewById(R.id.kf_card_powers);
        tv.setText(TextIconFormatter.formatText(hostActivity, txt));

        // The special power line is shown only when at least one power has standard 0; with no
        // powers or only standard ones it is hidden.
        if (txt == "") {
            specialPowerView.setVisibility(View.GONE);
        } else if (spec_ability == "") {
            specialPowerView.setVisibility(View.GONE);
        } else {
            specialPowerView.setText(TextIconFormatter.formatText(hostActivity, spec_ability));
            specialPowerView.setVisibility(View.VISIBLE);
        }

        ViewGroup summonView = (ViewGroup) view.findViewById(R.id.kf_summon_container);
        for (int i = 0; i < token.linkedItems.size(); i++) {
            final NamedItem item = token.linkedItems.get(i);
            View itemRow = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_kf, null);
            // The row's layout background is replaced with the rounded transparent drawable.
            itemRow.setBackground(getResources().getDrawable(R.drawable.kf_rect_rounded_trasp));

            TextView txtLabel = (TextView) itemRow.findViewById(R.id.kf_item_label);
            txtLabel.setText(item.getName());
            // The check compares the exact class, so only Card instances are labelled as
            // Krosmasters; every other linked item is labelled and opened as a reward.
            if(item.getClass() == Card.class) {
                txtLabel = (TextView) itemRow.findViewById(R.id.kf_item_sublabel);
                txtLabel.setText(R.string.krosmasters);
            } else {
                txtLabel = (TextView) itemRow.findViewById(R.id.kf_item_sublabel);
                txtLabel.setText(R.string.rewards);
            }

            itemRow.findViewById(R.id.kf_item_flag).setVisibility(View.GONE);

            // The id is kept on the row's tag and read back in the click handler.
            itemRow.setTag(item.getId());
            itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same class test as the sublabel, so the label and the screen it
                    // opens always agree.
                    if(item.getClass() == Card.class) {
                        showCard((Integer)v.getTag());
                    } else {
                        showReward((Integer)v.getTag());
                    }
                }
            });

            summonView.addView(itemRow);
        }

        final ImageView imgView = (ImageView) view.findViewById(R.id.kf_rew_image);
        // The same URL string is the key for both the cache lookup and the later saveBitmap.
        final String imageUrl = "http://cdn.catalog-media.example/media/krs/token/front" + token.number.toString() + "_155.png";
        File cachedFile = ImageCache.getInstance(hostActivity).getCachedFile(imageUrl);
        // A cached image is decoded right away; otherwise the view stays empty until the user taps
        // it.
        if (cachedFile != null) {
            imgView.setImageBitmap(BitmapFactory.decodeFile(cachedFile.getAbsolutePath()));
        } else {
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the dashed placeholder and clears any earlier bitmap or warning icon,
                    // so a tap after a failed download starts a fresh request.
                    imgView.setBackgroundResource(R.drawable.kf_rect_rounded_dash);
                    imgView.setImageBitmap(null);

                    // The 0, 0 size limits leave the bitmap at its decoded size; the callbacks
                    // deliver to the main thread, so they can touch imgView directly.
                    com.android.volley.toolbox.ImageRequest ir = new com.android.volley.toolbox.ImageRequest(
                            imageUrl,
                            new com.android.volley.Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    imgView.setImageBitmap(response);
                                    imgView.setBackground(null);
                                    try {
                                        // A failed save is only logged; the downloaded image stays
                                        // on screen.
                                        ImageCache.getInstance(hostActivity).saveBitmap(imageUrl, response);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    trackEvent("UX", "downimg", imageUrl, null);
                                }
                            },
                            0,
                            0,
                            null,
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    // The click listener stays in place, so tapping the warning
                                    // icon retries the download.
                                    imgView.setImageResource(R.drawable.kf_ic_warn);
                                    imgView.setBackground(null);
                                }
                            }
                    );
                    ImageCache.getInstance(hostActivity).addToRequestQueue(ir);
                }
            });
        }

        // Builds rows from urlEntries, which onCreate filled before the view was created.
        addUrlRows((ViewGroup)view.findViewById(R.id.cd_urls_container), inflater);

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
            tokenId = getArguments().getInt("token_id");
            tokenName = getArguments().getString("token_name");
        }

        String language = getLanguage();
        // load the token
        MainActivity hostActivity = (MainActivity)getActivity();

        // Everything onCreateView reads is loaded here synchronously, with the fetch calls after
        // loadById.
        token = new Token(language, hostActivity);
        token.loadById(tokenId);
        token.fetchSpells();
        token.fetchPowers();
        token.fetchLinkedItems();

        // Returns one row per translation of the token; columns are 0 en_name, 1 name, 2
        // listnumber, 3 lang.
        Cursor urlCursor = hostActivity.dbHelper.database.rawQuery(
                "select en_name,name,listnumber,lang from tokens as t " +
                        "inner join tokens_i18n on t._id = tokens_i18n.token_id " +
                        "where t._id = ?",
                new String[] {tokenId.toString()}
        );
        urlCursor.moveToPosition(0);

        // The analytics path uses listnumber from the first row, which is the same for every row.
        setAnalyticsScreen("and/" + getLanguage() + "/token/" + urlCursor.getString(2));

        // Clearing first keeps a recreated fragment from adding the URL rows twice.
        if (urlEntries != null) urlEntries.clear();
        // The English row comes first and is built from the first row's en_name, before the loop
        // adds one row per translation.
        addUrl(urlCursor.getString(0), "http://catalog-site.example/en/token/" + urlCursor.getString(2), R.drawable.flag_en);

        for (int i=0; i<urlCursor.getCount(); i++) {
            urlCursor.moveToPosition(i);

            // Languages other than the five listed keep flag 0.
            int flag = 0;
            switch (urlCursor.getString(3)) {
                case "it":
                    flag = R.drawable.flag_it;
                    break;
                case "fr":
                    flag = R.drawable.flag_fr;
                    break;
                case "de":
                    flag = R.drawable.flag_de;
                    break;
                case "es":
                    flag = R.drawable.flag_es;
                    break;
                case "pt":
                    flag = R.drawable.flag_pt;
                    break;
            }

            addUrl(
                    urlCursor.getString(1),
                    "http://catalog-site.example/" + urlCursor.getString(3) + "/token/" + urlCursor.getString(2),
                    flag
            );
        }
        urlCursor.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the arguments, not from the loaded token.
        setActionBarTitle(tokenName);
    }


}
