/*
 * Robolectric tests for the tokens section and several shared parts. They cover the token list and
 * its sort dialog (drawer row 3) and the token detail with stats, spells, powers, image, language
 * URLs and links to krosmasters and rewards. They also cover a failing image download, search
 * (drawer row 1), the team list (drawer row 0), TextIconFormatter and ImageCache. Each test gets
 * fresh storage, starts its own MainActivity and seeds tables with raw SQL through static helpers,
 * then drives the UI with taps, menu clicks and TestSupport.idle() before reading views. Fragment
 * tags such as fr_token_2 and the back stack count show which screen was pushed or returned to.
 */
package com.dravenix.app.dravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dravenix.app.dravenix.TestSupport.sql;
import static com.dravenix.app.dravenix.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTokensTest {
    /**
     * Runs before each test so that rows and cached images from one test never reach the next.
     */
    @Before
    public void freshStorage() throws Exception {
        TestSupport.freshStorage();
    }

    // ---- jobs ----

    @Test
    public void tokenListShowsUneditedTokensInLanguageFlagsUntranslatedAndOpensTapped() {
        MainActivity a = TestSupport.startMain();
        // Type 2 shows as Mechanism and type 1 as Summon, and mech 1 adds " - Trap". Token 5 has
        // edition 1 and stays out of the list, so only four rows show.
        token(a, 1, "Alpha", 2, 1, 1, null);
        token(a, 2, "Beta", 1, 0, 2, null);
        token(a, 3, "Crate", 2, 0, 3, null);
        token(a, 4, "Dune", 1, 0, 4, null);
        token(a, 5, "Edited", 1, 0, 5, 1);
        i18n(a, 1, "it", "Zeta");
        i18n(a, 2, "it", "Gamma");
        // With an empty Italian name, Dune keeps its English label and no flag, but sorts by the
        // empty string.
        i18n(a, 4, "it", "");
        i18n(a, 5, "it", "Edito");
        ((KFGlobalClass) a.getApplication()).setLanguage("it");
        TestSupport.tapDrawerRow(a, 3);

        ListView list = tokenList(a);
        // sorted by the Italian name; untranslated (NULL) tokens show and sort as English
        assertEquals(Arrays.asList("Crate", "Dune", "Gamma", "Zeta"), column(list, R.id.kf_item_label));
        assertEquals(Arrays.asList("Mechanism", "Summon", "Summon", "Mechanism - Trap"),
                column(list, R.id.kf_item_sublabel));
        List<Integer> flags = new ArrayList<Integer>();
        for (int i = 0; i < list.getCount(); i++) {
            flags.add(row(list, i).findViewById(R.id.kf_item_flag).getVisibility());
        }
        // Only Crate, which has no Italian row at all, is flagged.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), flags);

        // type desc, mech desc, then the translated name asc ("" before "Gamma"; English would put Beta first)
        sort(a, 1, DialogInterface.BUTTON_NEUTRAL);
        list = tokenList(a);
        assertEquals(Arrays.asList("Zeta", "Crate", "Dune", "Gamma"), column(list, R.id.kf_item_label));

        // Row 3 is Gamma, which is token 2, so its detail is expected under the tag fr_token_2 and
        // on top of the stack.
        TestSupport.tapListRow(list, 3);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fr_token_2") instanceof TokenDetailFragment);
        assertTrue(TestSupport.topScreen(a) == a.getSupportFragmentManager().findFragmentByTag("fr_token_2"));
        assertEquals("Gamma", text(TestSupport.stackedView(a), R.id.kf_card_name));
    }

    @Test
    public void tokenDetailShowsStatsSpellsPowersLinksImageAndUrls() throws Exception {
        MainActivity a = TestSupport.startMain();
        bombLinkedToKros(a);
        // A French row adds a third language URL row next to English and Italian.
        i18n(a, 7, "fr", "Bombe");
        sql(a, "insert into spells(_id,en_name,type,cost_ap) values (2,'Fuse',0,1)");
        sql(a, "insert into tokensspells values (7,2)");
        sql(a, "insert into powers(_id,en_name,standard,type_x) values (1,'Guard {HP}',1,1)");
        sql(a, "insert into powers(_id,en_name,en_descr,standard) values (2,'Explode','Blows up {AP}',0)");
        // The third column is the power's value for this token. Guard, a standard type_x power,
        // gets " 2" appended. Explode has NULL, is not standard, comes last in the line and gets
        // the special power text.
        sql(a, "insert into tokenspowers values (7,2,NULL),(7,1,2)");
        sql(a, "insert into rewards(_id,en_name,type) values (20,'Rew',1)");
        sql(a, "insert into rewards_i18n(reward_id,lang,name) values (20,'it','Ricompensa')");
        sql(a, "insert into rewardstokens values (20,7)");
        // Caching the token's image first makes the detail show it at once, with no tap handler
        // for downloading.
        TestSupport.writePng(TestSupport.cachedImageFile(imageUrl(41)), 3, 5);

        View v = openOnlyListedToken(a);
        assertEquals("Bomb", text(v, R.id.kf_card_name));
        assertEquals("Mechanism - Trap", text(v, R.id.kf_card_class));
        // MP and AP are NULL and show as "-"; only HP 3 is set.
        assertEquals(Arrays.asList("-", "3", "-"),
                Arrays.asList(text(v, R.id.kf_card_mp), text(v, R.id.kf_card_hp), text(v, R.id.kf_card_ap)));
        ViewGroup spells = (ViewGroup) v.findViewById(R.id.cd_spell_container);
        // Two spell rows for the two linked spells: Blast from bombLinkedToKros and Fuse added
        // here.
        assertEquals(2, spells.getChildCount());
        assertEquals("Blast", text(spells.getChildAt(0), R.id.kf_spell_name));
        TextView powers = (TextView) v.findViewById(R.id.kf_card_powers);
        assertEquals("Guard {HP} 2, Explode.", powers.getText().toString());
        ImageSpan[] icons = ((Spanned) powers.getText()).getSpans(0, powers.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        // In the powers line only the {HP} key in the standard power's name becomes an icon.
        assertEquals(R.drawable.ico_hp_txt, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
        assertEquals("Explode: Blows up {AP}. ", text(v, R.id.kf_card_special_power));
        assertEquals(View.VISIBLE, v.findViewById(R.id.kf_card_special_power).getVisibility());

        ImageView image = (ImageView) v.findViewById(R.id.kf_rew_image);
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(image.hasOnClickListeners());

        ViewGroup urls = (ViewGroup) v.findViewById(R.id.cd_urls_container);
        assertEquals(3, urls.getChildCount());
        assertEquals("Bomb", text(urls.getChildAt(0), R.id.kf_item_label));
        assertEquals(R.drawable.flag_en, drawableRes((ImageView) urls.getChildAt(0).findViewById(R.id.kf_item_flag)));
        // The French and Italian rows come in no fixed order, so the Italian one is picked by its
        // label.
        View itRow = urls.getChildAt(text(urls.getChildAt(1), R.id.kf_item_label).equals("Bomba") ? 1 : 2);
        assertEquals("Bomba", text(itRow, R.id.kf_item_label));
        assertEquals(R.drawable.flag_it, drawableRes((ImageView) itRow.findViewById(R.id.kf_item_flag)));
        itRow.performClick();
        // The URL is built from the language code and the token's listnumber T41.
        assertEquals("http://catalog-site.example/it/token/T41",
                shadowOf(a).getNextStartedActivity().getDataString());

        ViewGroup links = (ViewGroup) v.findViewById(R.id.kf_summon_container);
        // The language is English here, so the reward link shows the English name Rew despite its
        // Italian row.
        assertEquals(Arrays.asList("Kros", "Krosmaster", "Rew", "Reward"), Arrays.asList(
                text(links.getChildAt(0), R.id.kf_item_label), text(links.getChildAt(0), R.id.kf_item_sublabel),
                text(links.getChildAt(1), R.id.kf_item_label), text(links.getChildAt(1), R.id.kf_item_sublabel)));
        links.getChildAt(0).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.topScreen(a) instanceof CardDetailFragment);
        // Each link pushes a detail fragment tagged by kind and id: krosmaster 10 gives fr_card_10
        // and reward 20 gives fr_reward_20.
        assertTrue(TestSupport.topScreen(a) == a.getSupportFragmentManager().findFragmentByTag("fr_card_10"));
        assertEquals("Kros", text(TestSupport.stackedView(a), R.id.kf_card_name));
        links.getChildAt(1).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.topScreen(a) instanceof RewardDetailFragment);
        assertTrue(TestSupport.topScreen(a) == a.getSupportFragmentManager().findFragmentByTag("fr_reward_20"));
        assertEquals("Rew", text(TestSupport.stackedView(a), R.id.kf_card_name));
    }

    @Test
    public void tokenImageTappedIsDownloadedAndShowsWarningWhenHostUnreachable() throws Exception {
        MainActivity a = TestSupport.startMain();
        token(a, 7, "Bomb", 1, 0, 41, null);
        i18n(a, 7, "it", "Bomba");
        ImageView image = (ImageView) openOnlyListedToken(a).findViewById(R.id.kf_rew_image);
        // Nothing is cached for image 41, so the detail shows the dashed placeholder.
        assertEquals(R.drawable.kf_rect_rounded_dash, drawableRes(image));

        // With outside connections refused, the download started by the tap fails and the image
        // switches to the warning icon.
        TestSupport.refuseOutsideConnections();
        image.performClick();
        // The loop idles the main looper and sleeps, for up to 300 rounds of 100 ms, until the
        // warning drawable appears, as the tap's result lands there later.
        for (int i = 0; i < 300 && drawableRes(image) != R.drawable.kf_ic_warn; i++) {
            TestSupport.idle();
            Thread.sleep(100);
        }
        assertEquals(R.drawable.kf_ic_warn, drawableRes(image));
        // Once the warning shows, the image has no background left.
        assertNull(image.getBackground());
    }

    @Test
    public void searchListsCurrentLanguageNamesOfEachKindAndOpensTheTapped() {
        MainActivity a = TestSupport.startMain();
        sql(a, "insert into editions values (1,'KS')");
        sql(a, "insert into krosmasters(_id,en_name,en_class,level,initiative,number) values (10,'Joanne','Iop',1,2,7)");
        sql(a, "insert into kroseditions values (10,1,7)");
        sql(a, "insert into krosmasters_i18n(krosmaster_id,lang,name) values (10,'it','Giovanna')");
        token(a, 7, "Annex", 1, 0, 41, null);
        i18n(a, 7, "it", "Annesso");
        sql(a, "insert into rewards(_id,en_name,type) values (20,'Cream',1),(21,'Tanner',1)");
        sql(a, "insert into rewards_i18n(reward_id,lang,name) values (20,'it','Panna')");
        ((KFGlobalClass) a.getApplication()).setLanguage("it");

        TestSupport.tapDrawerRow(a, 1);
        ListView results = (ListView) a.getSupportFragmentManager().findFragmentByTag("fr_search")
                .getView().findViewById(R.id.kf_list_search);
        assertNull(results.getAdapter()); // the empty field ran no query
        Class<?>[] opens = {TokenDetailFragment.class, CardDetailFragment.class, RewardDetailFragment.class};
        for (int i = 0; i < opens.length; i++) {
            // Each round after the first reopens search from the action bar, and the search list
            // must come back as the stacked view.
            if (i > 0) {
                shadowOf(a).clickMenuItem(R.id.action_search);
                TestSupport.idle();
                results = (ListView) a.getSupportFragmentManager().findFragmentByTag("fr_search")
                        .getView().findViewById(R.id.kf_list_search);
                assertTrue(results == TestSupport.stackedView(a));
            }
            ((EditText) a.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText("ann");
            TestSupport.idle();
            // Italian names only, matched anywhere (English Joanne, Annex and untranslated Tanner left out)
            assertEquals(Arrays.asList("Annesso", "Giovanna", "Panna"), column(results, R.id.kf_item_label));
            assertEquals(Arrays.asList("Token", "Krosmaster", "Reward"), column(results, R.id.kf_item_sublabel));
            // Row i opens the kind at opens[i] (token, krosmaster, reward). The search fragment is
            // then removed and the custom search view leaves the action bar.
            TestSupport.tapListRow(results, i);
            assertTrue(opens[i].isInstance(TestSupport.topScreen(a)));
            assertNull(a.getSupportFragmentManager().findFragmentByTag("fr_search"));
            assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        // The last round tapped Panna, so its reward detail is on top.
        assertEquals("Panna", text(TestSupport.topView(a), R.id.kf_card_name));
    }

    @Test
    public void teamsShowSummedLevelAndInitiativeAndAddActionInsertsTeam() {
        MainActivity a = TestSupport.startMain();
        // Beta's NULL sums are expected to display as "0".
        sql(a, "insert into teams(name,sumlevel,suminitiative) values ('Alpha',7,12),('Beta',NULL,NULL)");
        TestSupport.tapDrawerRow(a, 0);
        assertTrue(TestSupport.topScreen(a) instanceof TeamListFragment);
        ListView teams = (ListView) TestSupport.topView(a).findViewById(R.id.teams_list);
        assertEquals(Arrays.asList("Alpha", "7", "12", "Beta", "0", "0"), teamRows(teams));

        shadowOf(a).clickMenuItem(R.id.action_add);
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Gamma");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The same ListView object now shows Gamma appended with zero sums, so the list refreshes
        // in place after the insert.
        assertEquals(Arrays.asList("Alpha", "7", "12", "Beta", "0", "0", "Gamma", "0", "0"), teamRows(teams));
    }

    @Test
    public void formatTextTurnsKeysIntoIconsAndUnderscoredRunsIntoBold() {
        MainActivity a = TestSupport.startMain();
        // Underscores mark bold runs and are removed, while brace keys keep their text with an
        // icon span over it.
        Spanned s = TextIconFormatter.formatText(a, "{AP} _one_ and _two_ {MP}");
        assertEquals("{AP} one and two {MP}", s.toString());
        ImageSpan[] icons = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, icons.length);
        for (ImageSpan icon : icons) {
            boolean ap = s.getSpanStart(icon) == 0;
            // The AP span covers 0 to 4, the whole "{AP}"; the MP span ends at the end of the
            // string.
            assertEquals(ap ? 4 : s.length(), s.getSpanEnd(icon));
            assertEquals(ap ? R.drawable.ico_ap_txt : R.drawable.ico_mp_txt,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        List<String> bold = new ArrayList<String>();
        for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
            assertEquals(Typeface.BOLD, span.getStyle());
            bold.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        }
        assertEquals(Arrays.asList("one", "two"), bold);
    }

    // ---- rules ----

    @Test
    public void englishSortsByEnglishNameEitherWayOrByTypeMechThenNameAndFlagsNothing() {
        MainActivity a = TestSupport.startMain();
        // Arachnee is type 1; Bomb and Drone are type 2 with mech 1; Crate is type 2 with mech 0.
        token(a, 1, "Bomb", 2, 1, 1, null);
        token(a, 2, "Arachnee", 1, 0, 2, null);
        token(a, 3, "Crate", 2, 0, 3, null);
        token(a, 4, "Drone", 2, 1, 4, null);
        // In English this Italian name is ignored and no row is flagged.
        i18n(a, 2, "it", "Aracne");
        TestSupport.tapDrawerRow(a, 3);
        ListView list = tokenList(a);
        assertEquals(Arrays.asList("Arachnee", "Bomb", "Crate", "Drone"), column(list, R.id.kf_item_label));
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(View.INVISIBLE, row(list, i).findViewById(R.id.kf_item_flag).getVisibility());
        }
        sort(a, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Drone", "Crate", "Bomb", "Arachnee"), column(tokenList(a), R.id.kf_item_label));
        sort(a, 1, DialogInterface.BUTTON_POSITIVE);
        // Type ascending, then mech ascending, then name: Arachnee (1), Crate (2, mech 0), then
        // Bomb and Drone (2, mech 1) by name.
        assertEquals(Arrays.asList("Arachnee", "Crate", "Bomb", "Drone"), column(tokenList(a), R.id.kf_item_label));
    }

    @Test
    public void italianDetailFallsBackToEnglishPerItemAndSuffixesValXOnlyForTypeXPowers() {
        MainActivity a = TestSupport.startMain();
        token(a, 8, "Crate", 1, 0, 8, null);
        i18n(a, 8, "it", "Cassa");
        sql(a, "insert into spells(_id,en_name,type,cost_ap) values (1,'Kick',1,2)");
        sql(a, "insert into tokensspells values (8,1)");
        sql(a, "insert into powers(_id,en_name,standard,type_x) values (1,'Armor',1,1),(2,'Heavy',1,0),(3,'Tough',1,1)");
        sql(a, "insert into powers(_id,en_name,en_descr,standard) values (4,'Trap','Snaps',0)");
        // Armor gets an Italian name. Trap's Italian name is empty, so English shows. The other
        // powers have no Italian rows.
        sql(a, "insert into powers_i18n(power_id,lang,name,descr) values (1,'it','Armatura',NULL),(4,'it','',NULL)");
        // Armor's value 3 shows as "Armatura 3" because Armor is type_x. Heavy has 5 but is not
        // type_x, so it gets no suffix. Tough is type_x but has NULL, so it gets none either.
        sql(a, "insert into tokenspowers values (8,1,3),(8,2,5),(8,3,NULL),(8,4,9)");
        ((KFGlobalClass) a.getApplication()).setLanguage("it");

        View v = openOnlyListedToken(a);
        assertEquals("Cassa", text(v, R.id.kf_card_name));
        // Spells without Italian rows keep their English names.
        assertEquals("Kick", text(((ViewGroup) v.findViewById(R.id.cd_spell_container)).getChildAt(0), R.id.kf_spell_name));
        String powers = text(v, R.id.kf_card_powers); // standard ones first, in no fixed order
        assertTrue(powers, powers.endsWith(", Trap."));
        assertEquals(Arrays.asList("Armatura 3", "Heavy", "Tough"),
                sorted(powers.substring(0, powers.length() - 7).split(", ")));
        // Trap's value 9 appears neither here nor in the powers line.
        assertEquals("Trap: Snaps. ", text(v, R.id.kf_card_special_power));
    }

    @Test
    public void imageCacheNamesFilesByPaddedMd5UnderExternalStorageAndSavesThere() throws Exception {
        MainActivity a = TestSupport.startMain();
        ImageCache cache = ImageCache.getInstance(a);
        String url = imageUrl(41); // md5 340f4509 0a7f...: bytes below 0x10 keep two digits
        File expected = TestSupport.cachedImageFile(url);
        assertEquals("340f45090a7f309f63025ff19c5a5ab8.png", expected.getName());
        // Nothing has been saved yet, so no file is found.
        assertNull(cache.getCachedFile(url));

        assertTrue(cache.saveBitmap(url, Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888)));
        assertTrue(expected.isFile());
        assertEquals(expected.getAbsoluteFile(), cache.getCachedFile(url).getAbsoluteFile());
        // A URL never saved maps to a different file name and gives null.
        assertNull(cache.getCachedFile(imageUrl(42)));

        // Read-only storage still finds cached files but makes saving fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(expected.getAbsoluteFile(), cache.getCachedFile(url).getAbsoluteFile());
        assertFalse(cache.saveBitmap(imageUrl(42), Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888)));
        // Removed storage hides even the saved file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(cache.getCachedFile(url));
    }

    @Test
    public void linkedCardThatIsThePreviousScreenIsReturnedToNotStackedAgain() {
        MainActivity a = TestSupport.startMain();
        bombLinkedToKros(a);
        // Links krosmaster 10 to spell 1, so the card's spell container has a row to tap.
        sql(a, "insert into krosspells values (10,1,1)");
        FragmentManager fm = a.getSupportFragmentManager();

        View token = openOnlyListedToken(a);
        ((ViewGroup) token.findViewById(R.id.kf_summon_container)).getChildAt(0).performClick();
        TestSupport.idle();
        View card = fm.findFragmentByTag("fr_card_10").getView();
        ((ViewGroup) card.findViewById(R.id.cd_spell_container)).getChildAt(0).performClick();
        TestSupport.idle();
        // Token, card, then a token detail opened from the card's first spell row: three back
        // stack entries with a token detail on top.
        assertEquals(3, fm.getBackStackEntryCount());
        assertTrue(TestSupport.topScreen(a) instanceof TokenDetailFragment);

        ((ViewGroup) TestSupport.topView(a).findViewById(R.id.kf_summon_container)).getChildAt(0).performClick();
        TestSupport.idle();
        // Tapping the link to krosmaster 10 again pops back to the existing card instead of
        // pushing a new one. The count drops to 2 and the same fragment instance is on top.
        assertEquals(2, fm.getBackStackEntryCount());
        assertTrue(TestSupport.topScreen(a) == fm.findFragmentByTag("fr_card_10"));
    }

    // ---- steps ----

    private static void token(MainActivity a, int id, String en, int type, int mech, int number, Integer edition) {
        // The listnumber is "T" plus the number, which the token URLs use, as in .../token/T41.
        sql(a, "insert into tokens(_id,en_name,type,mech_type,number,listnumber,edition_id) values (?,?,?,?,?,?,?)",
                id, en, type, mech, number, "T" + number, edition);
    }

    private static void i18n(MainActivity a, int tokenId, String lang, String name) {
        // A null name is stored as NULL, which the list flags as untranslated, unlike an empty
        // string.
        sql(a, "insert into tokens_i18n(token_id,lang,name) values (?,?,?)", tokenId, lang, name);
    }

    /** Token 7 "Bomb" (hp 3 only, mechanism trap, image 41) with spell 1, linked to krosmaster 10 "Kros". */
    private static void bombLinkedToKros(MainActivity a) {
        sql(a, "insert into tokens(_id,en_name,hp,type,mech_type,number,listnumber) values (7,'Bomb',3,2,1,41,'T41')");
        i18n(a, 7, "it", "Bomba");
        sql(a, "insert into spells(_id,en_name,type,cost_ap) values (1,'Blast',1,2)");
        sql(a, "insert into tokensspells values (7,1)");
        sql(a, "insert into editions values (1,'KS')");
        sql(a, "insert into krosmasters(_id,en_name,en_class,level,initiative,number) values (10,'Kros','Iop',1,2,7)");
        sql(a, "insert into kroseditions values (10,1,7)");
        sql(a, "insert into krostokens values (10,7)");
    }

    /**
     * Taps row 0, so the caller must have seeded only the wanted token or one that sorts first.
     */
    private static View openOnlyListedToken(MainActivity a) {
        TestSupport.tapDrawerRow(a, 3);
        TestSupport.tapListRow(tokenList(a), 0);
        assertTrue(TestSupport.topScreen(a) instanceof TokenDetailFragment);
        return TestSupport.topView(a);
    }

    private static ListView tokenList(MainActivity a) {
        // Looks the list up again on every call from the fragment now in the main container, as
        // the tests do after each sort.
        return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.token_list);
    }

    private static void sort(MainActivity a, int item, int button) {
        shadowOf(a).clickMenuItem(R.id.action_sort);
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The token sort dialog must offer exactly two keys: item 0 Name and item 1 Type.
        assertEquals(Arrays.asList("Name", "Type"), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    private static List<String> sorted(String[] items) {
        // Sorts the given array in place and wraps it as a list.
        Arrays.sort(items);
        return Arrays.asList(items);
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row, so rows are read without layout.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> column(ListView list, int id) {
        List<String> res = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            res.add(text(row(list, i), id));
        }
        return res;
    }

    /**
     * Each team adds three entries in order: name, summed level, summed initiative.
     */
    private static List<String> teamRows(ListView list) {
        List<String> res = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(list, i);
            res.addAll(Arrays.asList(text(r, R.id.kf_item_label), text(r, R.id.kf_item_sumlevel),
                    text(r, R.id.kf_item_suminitiative)));
        }
        return res;
    }

    private static int drawableRes(ImageView image) {
        // after setImageBitmap(null) the drawable holds no bitmap, and no resource
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == null
                ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String imageUrl(int number) {
        // Token image URL for a token number; 41 matches the number of token 7 in these tests.
        return "http://cdn.catalog-media.example/media/krs/token/front" + number + "_155.png";
    }
}
