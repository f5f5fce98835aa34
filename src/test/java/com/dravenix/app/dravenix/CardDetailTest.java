/*
 * Robolectric tests of the krosmaster detail screen, driven through a started MainActivity. Each
 * test inserts rows into the catalogue tables, opens the screen as search or the token list would,
 * or directly with open, and checks the views it fills. start gives every test the same two
 * editions and two formats, both tied to edition 1 only, which the format checks rely on. The
 * image tests write PNGs of known widths or serve one over a local HTTP server, so a width
 * identifies which image was shown.
 */
package com.dravenix.app.dravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravenix.app.dravenix.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardDetailTest {
    private MainActivity a;

    @Before
    public void start() throws Exception {
        freshStorage();
        a = startMain();
        sql(a, "insert into editions values (1,'S1'),(2,'S2')");
        sql(a, "insert into formats values (1,'Eternal',1),(2,'Sealed',1)");
        // Edition 2 is in no format, so a krosmaster found only in edition 2 has no formats to
        // show.
        sql(a, "insert into formatseditions values (1,1),(2,1)");
    }

    /** A krosmaster of the edition, numbered id. */
    private void kros(int id, String en, int edition, int stars) {
        // The card's number is its id, and its edition card number is 40 plus the id; stars sets
        // eternal_star.
        sql(a, "insert into krosmasters(_id,en_name,en_class,level,initiative,eternal_star,number) values (?,?,'Iop',1,1,?,?)",
                id, en, stars, id);
        sql(a, "insert into kroseditions values (?,?,?)", id, edition, 40 + id);
    }

    /** A token of the krosmaster, with the translation its screen needs. */
    private void token(int id, String en, int krosmaster) {
        // The token has no edition, and its Italian name is the English one plus " it".
        sql(a, "insert into tokens(_id,en_name,type,number,listnumber,edition_id) values (?,?,1,?,?,null)", id, en, id, "T" + id);
        sql(a, "insert into tokens_i18n values (?,'it',?)", id, en + " it");
        sql(a, "insert into krostokens values (?,?)", krosmaster, id);
    }

    /** Opens the krosmaster as search does. */
    private View open(int id) {
        // Replaces the container's screen and keeps the old one on the back stack. A commit is
        // asynchronous, so the view is read only after idle.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CardDetailFragment.newInstance(id, "")).addToBackStack(null).commit();
        idle();
        return topView(a);
    }

    private static int res(View v, int id) {
        // The resource id that the ImageView's drawable was created from, as Robolectric records
        // it.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int width(ImageView image) {
        // Each test PNG has its own width, so the width tells which image is shown.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private void tapSpell(View card, int row) {
        ((ViewGroup) card.findViewById(R.id.cd_spell_container)).getChildAt(row).performClick();
        idle();
    }

    @Test
    public void searchOpensKrosmasterWithAllItsParts() throws Exception {
        // Columns in select order: colour 2, not special, level 3, initiative 5, NULL mp, hp 8, ap
        // 6, two eternal stars and number 7.
        sql(a, "insert into krosmasters values (10,'Swordsman','Iop','{h}Past{/h}Story',2,0,3,5,null,8,6,2,7)");
        sql(a, "insert into krosmasters_i18n values (10,'it','Spadaccino','',null)");
        sql(a, "insert into kroseditions values (10,1,42)");
        // Krosmaster 10 is a boss in format 2, Sealed.
        sql(a, "insert into krosboss values (1,10,2)");
        sql(a, "insert into spells(_id,en_name,en_descr,type,cost_ap) values (1,'Cut','Hits {AP}',1,4),(2,'Call','',6,2)");
        // The last column marks the spell that places a token: Call is clickable and Cut is not.
        sql(a, "insert into krosspells values (10,1,0),(10,2,1)");
        sql(a, "insert into powers values (1,'Armor','Less damage',1,0),(2,'Flight','Over {MP}',0,0)");
        // Flight is inserted first, yet the screen lists the standard Armor first.
        sql(a, "insert into krospowers values (10,2),(10,1)");
        token(20, "Bomb", 10);
        // Number 7 gives the 007 file names: a 4px-wide figurine already in the image cache and a
        // 9px-wide back image on external storage.
        writePng(cachedImageFile("http://cdn.cards.example/media/krs/figurine/007_figurine_155_210.png"), 4, 6);
        writePng(new File(Environment.getExternalStorageDirectory(), "dravenix/images_back/007_back.png"), 9, 5);
        ((KFGlobalClass) a.getApplication()).setLanguage("it");

        // Drawer row 1 is search.
        tapDrawerRow(a, 1);
        ((EditText) a.findViewById(R.id.etSearch)).setText("Spada");
        idle();
        // "Spada" is found through the Italian name.
        tapListRow((ListView) topView(a).findViewById(R.id.kf_list_search), 0);
        View v = topView(a);

        // The translated name; the empty class and missing history fall back to English.
        assertEquals("Spadaccino", text(v, R.id.kf_card_name));
        // Color 2 paints the name white, which reads on the screen's dark background.
        assertEquals(Color.WHITE, ((TextView) v.findViewById(R.id.kf_card_name)).getCurrentTextColor());
        assertTrue(Color.luminance(((ColorDrawable) v.getBackground()).getColor()) < 0.2f);
        assertEquals("Iop", text(v, R.id.kf_class_name));
        TextView history = (TextView) v.findViewById(R.id.kf_card_history);
        // The {h} markers become a bold "Past" followed by a line break. The bold span ends at 4,
        // the length of "Past".
        assertEquals("Past\nStory", history.getText().toString().trim());
        StyleSpan bold = ((Spanned) history.getText()).getSpans(0, 4, StyleSpan.class)[0];
        assertEquals(4, ((Spanned) history.getText()).getSpanEnd(bold));
        // The NULL mp, stored as -1 by Card.load, shows as a dash.
        assertEquals(Arrays.asList("3", "5", "-", "8", "6"), Arrays.asList(text(v, R.id.kf_card_level),
                text(v, R.id.kf_card_initiative), text(v, R.id.kf_card_mp), text(v, R.id.kf_card_hp), text(v, R.id.kf_card_ap)));

        ViewGroup spells = (ViewGroup) v.findViewById(R.id.cd_spell_container);
        assertEquals(2, spells.getChildCount());
        assertEquals("Cut", text(spells.getChildAt(0), R.id.kf_spell_name));
        // Cut places no token, so its row has no click listener.
        assertFalse(spells.getChildAt(0).hasOnClickListeners());
        assertEquals("Call", text(spells.getChildAt(1), R.id.kf_spell_name));

        assertEquals("Armor, Flight.", text(v, R.id.kf_card_powers));
        TextView descr = (TextView) v.findViewById(R.id.kf_card_special_power);
        // The special power's description comes last (whether standard ones show too is open).
        assertTrue(descr.getText().toString().endsWith("Flight: Over {MP}"));
        // The one image span comes from the {MP} mark in Flight's description.
        assertEquals(1, ((Spanned) descr.getText()).getSpans(0, descr.length(), ImageSpan.class).length);

        assertEquals(R.drawable.format_valid128, res(v, R.id.imgFrmEter));
        // Two eternal stars show the first two of the three star views.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                Arrays.asList(shown(v, R.id.etrstar1), shown(v, R.id.etrstar2), shown(v, R.id.etrstar3)));
        assertEquals(R.drawable.format_valid128, res(v, R.id.imgFrmSea));
        assertEquals("Boss", text(v, R.id.frmSeaSubtype));

        ImageView back = (ImageView) v.findViewById(R.id.kf_card_backimage);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Widths 9 and 4 tell apart the back and figurine PNGs written above.
        assertEquals(9, width(back));
        ImageView figurine = (ImageView) v.findViewById(R.id.kf_card_img_fig);
        assertEquals(4, width(figurine));
        // Tapping the figurine opens it full size in a dialog.
        figurine.performClick();
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(full.isShowing());
        assertEquals(4, width((ImageView) full.findViewById(R.id.kf_image)));
        full.dismiss();

        ViewGroup links = (ViewGroup) v.findViewById(R.id.cd_urls_container);
        // There are two links, the first labelled with the English name. The second opens the
        // Italian page of edition S1, card number 42.
        assertEquals(2, links.getChildCount());
        assertEquals("Swordsman", text(links.getChildAt(0), R.id.kf_item_label));
        links.getChildAt(1).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://cards.example/it/ed/S1/42", page.getDataString());

        // The spell that places the krosmaster's only token opens that token.
        tapSpell(v, 1);
        assertEquals("fr_token_20", topScreen(a).getTag());
        assertEquals("Bomb it", text(topView(a), R.id.kf_card_name));
    }

    @Test
    public void tokenLinkOpensKrosmasterWhoseTokenSpellOffersAChoice() {
        // Krosmaster 11, in edition 1, has one token-placing spell and two tokens, so Card.tokenId
        // stays null and the spell has to offer a choice.
        kros(11, "Summoner", 1, 0);
        sql(a, "insert into spells(_id,en_name,type) values (3,'Invoke',1)");
        sql(a, "insert into krosspells values (11,3,1)");
        token(21, "Imp", 11);
        token(22, "Wolf", 11);
        // Wolf gets an edition while Imp keeps none; the choice still lists both.
        sql(a, "update tokens set edition_id = 1 where _id = 22");

        // Drawer row 3 is the token list. Row 0's summon link opens krosmaster 11, which both
        // tokens belong to.
        tapDrawerRow(a, 3);
        tapListRow((ListView) topView(a).findViewById(R.id.token_list), 0);
        ((ViewGroup) topView(a).findViewById(R.id.kf_summon_container)).getChildAt(0).performClick();
        idle();
        assertEquals("fr_card_11", topScreen(a).getTag());
        stackedView(a);

        tapSpell(topView(a), 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> names = Arrays.asList(shadowOf(choice).getItems());
        assertEquals(2, names.size());
        assertTrue(names.contains("Imp"));
        // Wolf is picked by name, so the order of the items doesn't matter.
        shadowOf(choice).clickOnItem(names.indexOf("Wolf"));
        idle();
        assertFalse(choice.isShowing());
        assertEquals("fr_token_22", topScreen(a).getTag());
        assertEquals("Wolf", text(topView(a), R.id.kf_card_name));
    }

    @Test
    public void formatsShowValidityBanBossAndEternalStars() {
        // Banned has three stars and bans in formats 1 and 2, plus a boss entry in format 2 that
        // the ban outranks. The boss entry for 14 covers a boss alone.
        kros(12, "Banned", 1, 3);
        sql(a, "insert into krosban values (1,12,1),(2,12,2)");
        sql(a, "insert into krosboss values (1,12,2),(2,14,2)");
        kros(13, "Plain", 1, 0);
        kros(14, "Boss", 1, 1);
        kros(15, "Formatless", 2, 2);

        // A ban makes a valid format invalid, hides any stars and wins over a boss.
        View v = open(12);
        assertEquals(R.drawable.format_invalid128, res(v, R.id.imgFrmEter));
        assertEquals(View.INVISIBLE, shown(v, R.id.kf_eternal_star));
        assertEquals(R.drawable.format_invalid128, res(v, R.id.imgFrmSea));
        assertEquals("Ban", text(v, R.id.frmSeaSubtype));

        v = open(13);
        assertEquals(R.drawable.format_valid128, res(v, R.id.imgFrmEter));
        assertEquals(View.INVISIBLE, shown(v, R.id.kf_eternal_star));
        assertEquals(R.drawable.format_valid128, res(v, R.id.imgFrmSea));
        assertEquals(View.INVISIBLE, shown(v, R.id.frmSeaSubtype));

        // An invalid format is invalid for everyone; without a ban it shows no subtype.
        sql(a, "update formats set isvalid = 0 where _id = 2");
        v = open(14);
        // One eternal star shows only the first star view, even though Sealed is now invalid.
        assertEquals(View.VISIBLE, shown(v, R.id.etrstar1));
        assertEquals(View.INVISIBLE, shown(v, R.id.etrstar2));
        assertEquals(R.drawable.format_invalid128, res(v, R.id.imgFrmSea));
        assertEquals(View.INVISIBLE, shown(v, R.id.frmSeaSubtype));

        // With no formats the whole block is gone.
        assertEquals(View.GONE, shown(open(15), R.id.layoutFormats));
    }

    @Test
    public void figurineMissingFromCacheIsDownloadedAndWarnsWhenItFails() throws Exception {
        kros(15, "Lonely", 1, 0);
        View v = open(15);
        // No back image was written, so the back view is removed.
        assertEquals(View.GONE, shown(v, R.id.kf_card_backimage));
        ImageView figurine = (ImageView) v.findViewById(R.id.kf_card_img_fig);
        TestSupport.refuseOutsideConnections();
        figurine.performClick();
        // A dashed frame while the download runs; the answer (here an error: the connection is
        // refused) clears it.
        assertEquals(null, ((BitmapDrawable) figurine.getDrawable()).getBitmap());
        assertEquals(R.drawable.kf_rect_rounded_dash, shadowOf(figurine.getBackground()).getCreatedFromResId());
        awaitAnswer(figurine);
        // A failed download leaves the warning icon in place of the figurine.
        assertEquals(R.drawable.kf_ic_warn, res(v, R.id.kf_card_img_fig));
    }

    /** Waits until the figurine's download has its answer, which clears the dashed frame. */
    private static void awaitAnswer(ImageView figurine) throws InterruptedException {
        // Polls at most 300 times, 100 ms apart, for about 30 seconds. It then returns even if the
        // frame is still there and leaves the outcome to the assertions.
        for (int i = 0; i < 300 && figurine.getBackground() != null; i++) {
            idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void downloadedFigurineThatCantBeCachedStillOpensFullSize() throws Exception {
        kros(15, "Lonely", 1, 0);
        ImageView figurine = (ImageView) open(15).findViewById(R.id.kf_card_img_fig);
        // The server answers 200 with the bytes of a 4px-wide PNG written to the app's cache
        // directory.
        HttpServer server = serve(200, Files.readAllBytes(writePng(new File(a.getCacheDir(), "f.png"), 4, 6).toPath()));
        // The figurine download reaches the local server instead of the real host.
        sendOutsideConnectionsTo(server.getAddress().getPort());
        // Read-only storage: the figurine is shown but can't be cached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        try {
            figurine.performClick();
            awaitAnswer(figurine);
        } finally {
            // Stopped in finally, so the port is freed even if waiting throws.
            server.stop(0);
        }
        // The figurine shows even though it couldn't be cached, and a second tap still opens the
        // 4px image full size.
        assertEquals(4, width(figurine));
        figurine.performClick();
        assertEquals(4, width((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.kf_image)));
    }
}
