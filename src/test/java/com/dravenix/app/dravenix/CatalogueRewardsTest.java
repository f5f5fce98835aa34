/*
 * Robolectric tests that drive MainActivity through the rewards section as a returning user. Each
 * test seeds the rewards, rewards_i18n and powers tables with raw SQL, opens the rewards menu from
 * drawer row 4, and picks a list button. It then reads the list rows, the sort dialog, the detail
 * card, or the URL of the view intent that a link starts. All helpers work on the activity that
 * start() launches, so they only make sense after it has run.
 */
package com.dravenix.app.dravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravenix.app.dravenix.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRewardsTest {
    /**
     * Started afresh by start() before every test; every helper reads views and runs SQL through
     * it.
     */
    private MainActivity a;

    /** A returning user: the drawer is learned, so the action bar shows the screen's actions. */
    @Before
    public void start() throws Exception {
        // The preference is written before startMain, so the activity already treats the drawer as
        // learned when it builds its action bar. sortDialog() relies on the sort action being
        // shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("navigation_drawer_learned", true).commit();
        freshStorage();
        a = startMain();
    }

    /**
     * Fills the columns the tests depend on. The description is the name plus " text", which is
     * checked as "Boots text" below. The listnumber is "R" plus the id and ends up in page URLs
     * such as .../reward/R7. Type, equip_type and edition_id decide which lists show the reward.
     */
    private void reward(int id, String en, int cost, int type, int equip, Integer edition) {
        sql(a, "insert into rewards(_id,en_name,en_descr,coin_cost,type,equip_type,listnumber,edition_id) values (?,?,?,?,?,?,?,?)",
                id, en, en + " text", cost, type, equip, "R" + id, edition);
    }

    /**
     * Positional insert in the order reward id, language, name, description. A null name or
     * description is stored as NULL, which the untranslated test tells apart from an empty string.
     */
    private void i18n(int id, String lang, String name, String descr) {
        sql(a, "insert into rewards_i18n values (?,?,?,?)", id, lang, name, descr);
    }

    private ListView list() {
        return (ListView) topView(a).findViewById(R.id.rewards_list);
    }

    /** The shown rows as "label|sublabel", with "*" where the untranslated flag shows. */
    private List<String> rows() {
        ListView l = list();
        List<String> res = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Asking the adapter for each row with no recycled view builds it directly, so rows
            // are read without the ListView being laid out or scrolled.
            View r = l.getAdapter().getView(i, null, l);
            // A row reads like "Hat C|9 - Hat", or "Cloak|3*" when the untranslated flag is
            // visible.
            res.add(text(r, R.id.kf_item_label) + "|" + text(r, R.id.kf_item_sublabel)
                    + (r.findViewById(R.id.kf_item_flag).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return res;
    }

    private List<String> names() {
        // split takes a regular expression, so the pipe is escaped to cut off the sublabel and
        // flag.
        return rows().stream().map(r -> r.split("\\|")[0]).collect(Collectors.toList());
    }

    private List<String> openList(int button) {
        // Drawer row 4 opens the rewards menu screen whose buttons lead to the lists; going
        // through the drawer each time lets one test open several lists in turn.
        tapDrawerRow(a, 4);
        topView(a).findViewById(button).performClick();
        idle();
        assertTrue(topScreen(a) instanceof RewardListFragment);
        stackedView(a);
        return rows();
    }

    /** Taps the action bar's sort action and returns its dialog. */
    private AlertDialog sortDialog() {
        View action = a.findViewById(R.id.action_sort);
        // Fails early if the action is hidden, since there would be no dialog to inspect.
        assertTrue(action.isShown());
        action.performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Item 0 sorts by name, 1 by cost and 2 by type; the tests show the positive button giving
     * ascending order and the neutral one descending.
     */
    private List<String> sort(int item, int button) {
        AlertDialog d = sortDialog();
        shadowOf(d).clickOnItem(item);
        d.getButton(button).performClick();
        idle();
        return names();
    }

    private String tapLink(ViewGroup links, int row) {
        links.getChildAt(row).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void menuButtonsOpenTheirListsAndLinksOpenTheirPages() {
        reward(1, "Boost A", 3, 1, -1, 2);
        reward(2, "Buff B", 6, 2, -1, 2);
        reward(3, "Hat C", 9, 3, 1, 2);
        reward(4, "Old D", 3, 1, -1, null);
        reward(5, "Other E", 3, 1, -1, 1);
        // Types 1, 2 and 3 land in the boosts, buffs and equipment lists. A single-kind list shows
        // only the cost as sublabel, the equipment list adds the equip type, and the all list adds
        // the kind.
        assertEquals(Arrays.asList("Boost A|3"), openList(R.id.rwd_btn_boots));
        assertEquals(Arrays.asList("Buff B|6"), openList(R.id.rwd_btn_buffs));
        assertEquals(Arrays.asList("Hat C|9 - Hat"), openList(R.id.rwd_btn_equips));
        assertEquals(Arrays.asList("Boost A|3 - Boosts", "Buff B|6 - Buffs", "Hat C|9 - Equipment"), openList(R.id.rwd_btn_all));
        // This button lists only the reward with a NULL edition, while the edition 1 reward
        // appears in none of the five lists.
        assertEquals(Arrays.asList("Old D|3 - Boosts"), openList(R.id.rwd_btn_all10));

        tapDrawerRow(a, 4);
        ViewGroup links = (ViewGroup) topView(a).findViewById(R.id.cd_urls_container);
        assertEquals(4, links.getChildCount());
        assertEquals("Frigost - Boosts", text(links.getChildAt(0), R.id.kf_item_label));
        // The fourth link has no suffix and opens the base page of the section.
        String[] pages = {"/boosts", "/buffs", "/equipment", ""};
        for (int i = 0; i < 4; i++) {
            assertEquals("http://app-site.example/en/rewards/frigost" + pages[i], tapLink(links, i));
        }
    }

    @Test
    public void listSortsByNameCostOrTypeBothWaysAndTapOpensTheShownReward() {
        reward(1, "Amulet", 9, 3, 0, 2);
        reward(2, "Boots", 3, 3, 1, 2);
        reward(3, "Cloak", 6, 1, -1, 2);
        reward(4, "Drum", 6, 2, -1, 2);
        reward(5, "Elixir", 3, 3, 0, 2);
        // The language stays at its default here, so this Italian name leaves the English labels
        // and order unchanged.
        i18n(2, "it", "Stivali", null);
        openList(R.id.rwd_btn_all);
        assertEquals(Arrays.asList("Amulet", "Boots", "Cloak", "Drum", "Elixir"), names());
        assertEquals(Arrays.asList("Elixir", "Drum", "Cloak", "Boots", "Amulet"), sort(0, AlertDialog.BUTTON_NEUTRAL));
        // Cost and type break ties by ascending name whatever the direction.
        assertEquals(Arrays.asList("Boots", "Elixir", "Cloak", "Drum", "Amulet"), sort(1, AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Amulet", "Cloak", "Drum", "Boots", "Elixir"), sort(1, AlertDialog.BUTTON_NEUTRAL));
        // Type ascending puts Cloak (1) and Drum (2) first. Among the type 3 rewards, Amulet and
        // Elixir (equip 0) come before Boots (equip 1), so equip type breaks ties before the name.
        // The neutral run reverses type and equip but still keeps Amulet before Elixir.
        assertEquals(Arrays.asList("Cloak", "Drum", "Amulet", "Elixir", "Boots"), sort(2, AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Boots", "Amulet", "Elixir", "Drum", "Cloak"), sort(2, AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Arrays.asList("Amulet", "Boots", "Cloak", "Drum", "Elixir"), sort(0, AlertDialog.BUTTON_POSITIVE));

        // After the last ascending name sort, row 1 is Boots, id 2, which fixes the fragment tag
        // checked next.
        tapListRow(list(), 1);
        assertEquals("fr_reward_2", topScreen(a).getTag());
        assertEquals("Boots", text(stackedView(a), R.id.kf_card_name));
    }

    @Test
    public void sortOffersTypeOnlyWhereTheListShowsTypeOrEquipment() {
        openList(R.id.rwd_btn_boots);
        // A boosts-only list offers just name and cost to sort by.
        assertEquals(2, shadowOf(sortDialog()).getItems().length);
        openList(R.id.rwd_btn_equips);
        assertEquals("Type", shadowOf(sortDialog()).getItems()[2]);
    }

    @Test
    public void detailShowsNameCostDescriptionTypePowersImageAndLinks() throws Exception {
        // Positional insert in the same column order as reward(): id 7, cost 6, type 3
        // (equipment), equip 1 (Hat), listnumber R7, edition 2.
        sql(a, "insert into rewards values (7,'Hat','Gives 1 {AP}',6,3,1,'R7',2)");
        i18n(7, "it", "Cappello", null);
        // A blank French name gives no French link, so the link list below holds only English and
        // Italian.
        i18n(7, "fr", " ", null);
        // Armor is standard and Flight is not. Both appear by name in the powers line, but only
        // the non-standard Flight gets the special power text with its description.
        sql(a, "insert into powers values (1,'Armor','Less damage',1,0),(2,'Flight','Ignores {MP} loss',0,0)");
        sql(a, "insert into rewardspowers values (7,2),(7,1)");
        // The image is placed in the cache before the detail opens, so it shows from disk; the
        // width of 7 proves this bitmap is the one displayed.
        writePng(cachedImageFile("http://cdn.rewardsapp.example/media/krs/rewards/220/EN_r_7.png"), 7, 5);
        openList(R.id.rwd_btn_equips);
        tapListRow(list(), 0);
        View v = topView(a);

        assertEquals("Hat", text(v, R.id.kf_card_name));
        assertEquals("6", text(v, R.id.kf_kama_cost));
        assertEquals(R.drawable.kama_jade, shadowOf(((ImageView) v.findViewById(R.id.kf_kama_icon)).getDrawable()).getCreatedFromResId());
        // "{AP}" starts at index 8 because "Gives 1 " is eight characters long.
        assertIcon((TextView) v.findViewById(R.id.kf_rew_descr), "Gives 1 {AP}", 8, R.drawable.ico_ap_txt);
        assertEquals("Equipment - Hat", text(v, R.id.kf_card_class));
        assertEquals("Armor, Flight.", text(v, R.id.kf_card_powers));
        TextView special = (TextView) v.findViewById(R.id.kf_card_special_power);
        assertEquals(View.VISIBLE, special.getVisibility());
        // Likewise "Flight: Ignores " is 16 characters, so the MP icon span starts at 16.
        assertIcon(special, "Flight: Ignores {MP} loss", 16, R.drawable.ico_mp_txt);
        assertEquals(7, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.kf_rew_image)).getDrawable()).getBitmap().getWidth());

        ViewGroup links = (ViewGroup) v.findViewById(R.id.cd_urls_container);
        assertEquals(2, links.getChildCount());
        assertEquals("Hat", text(links.getChildAt(0), R.id.kf_item_label));
        assertEquals("http://rewardsapp.example/en/reward/R7", tapLink(links, 0));
        assertEquals("Cappello", text(links.getChildAt(1), R.id.kf_item_label));
        assertEquals("http://rewardsapp.example/it/reward/R7", tapLink(links, 1));
    }

    @Test
    public void untranslatedRewardsFallBackToEnglishAndAreFlagged() {
        reward(1, "Amulet", 3, 1, -1, 2);
        reward(2, "Boots", 3, 1, -1, 2);
        reward(3, "Cloak", 3, 1, -1, 2);
        i18n(1, "it", "Amuleto", "Testo");
        // Boots has an Italian row with an empty name and description, while Cloak has only a
        // French one.
        i18n(2, "it", "", "");
        i18n(3, "fr", "Cape", null);
        ((KFGlobalClass) a.getApplication()).setLanguage("it");
        openList(R.id.rwd_btn_boots);
        List<String> shown = rows();
        // Sorted so the assertion does not depend on the list's own order.
        shown.sort(null);
        // An empty translation shows the English name without the flag; a missing one is flagged.
        assertEquals(Arrays.asList("Amuleto|3", "Boots|3", "Cloak|3*"), shown);
        tapListRow(list(), names().indexOf("Boots"));
        // The empty Italian description falls back to the English one, just as the name did.
        assertEquals("Boots text", text(topView(a), R.id.kf_rew_descr));
    }

    /**
     * Checks that the key text stays in the string and that a single ImageSpan over it starts at
     * the given index, with a drawable made from the given resource.
     */
    private static void assertIcon(TextView tv, String text, int at, int icon) {
        assertEquals(text, tv.getText().toString());
        Spanned s = (Spanned) tv.getText();
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(at, s.getSpanStart(spans[0]));
        assertEquals(icon, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
    }
}
