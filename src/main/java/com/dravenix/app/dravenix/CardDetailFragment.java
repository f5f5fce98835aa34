/*
 * Loads one card from the database and shows its details. onCreate reads the card id from the
 * fragment arguments, loads the Card, and fills it from SQLCipher queries for spells, powers,
 * tokens and formats; it also collects per-language page links. onCreateView then builds the
 * layout from that loaded card: name, class, stats, spell rows, powers, format indicators, link
 * rows, a figurine image and an optional card-back image. The card field is shared state set in
 * onCreate, so the view code depends on the fragment lifecycle running onCreate first. Spells that
 * carry tokens open TokenDetailFragment, either directly or through a chooser dialog, and the
 * figurine is taken from ImageCache or downloaded with Volley when tapped.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.Cursor;

/**
 * Detail screen for a single card. Build it through a newInstance factory so the card id reaches
 * onCreate as a fragment argument.
 */
public class CardDetailFragment extends BaseFragment {
    /**
     * Bundle keys that the newInstance factories write and onCreate reads back.
     */
    private static final String ARG_CARD_ID = "card_id";
    private static final String ARG_CARD_NAME = "card_name";

    private CardDetailListener listener;
    /**
     * Taken from the arguments in onCreate and bound as the id parameter of every query there.
     */
    private Integer cardId;
    /**
     * The name argument is replaced by card.getName() in onCreate, so the title set in onResume
     * always comes from the database.
     */
    private String cardName;

    /**
     * Filled completely in onCreate, then read by onCreateView, the spell click handlers and
     * showTokenDialog.
     */
    private Card card;

    public CardDetailFragment() {
    }

    /**
     * Builds two parallel arrays from card.tokens, so a list position maps straight to a token id.
     * For example, tokens with ids 7 and 9: tapping the second name gives ids[1] = 9, which opens
     * showToken(9).
     */
    private void showTokenDialog() {
        final int[] ids = new int[card.tokens.size()];
        String[] names = new String[card.tokens.size()];
        for(int i=0;i<card.tokens.size();i++) {
            ids[i] = card.tokens.get(i).getId();
            names[i] = card.tokens.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.kf_token);
        // The checked index of -1 preselects nothing, so the first tap on any name is the choice.
        builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which è l'indice dell'id nella lista
                int id = ids[which];

                dialog.dismiss();

                // Only positive ids open a detail. Otherwise the dialog just closes.
                if (id > 0) {
                    showToken(id);
                }

            }
        });

        // A cancelable dialog can be dismissed with Back without choosing a token.
        builder.setCancelable(true);

        builder.create().show();

    }

    /**
     * Stores an empty name. This is harmless because onCreate overwrites cardName from the loaded
     * card.
     */
    public static CardDetailFragment newInstance(Integer card_id) {
        CardDetailFragment fragment = new CardDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CARD_ID, card_id);
        args.putString(ARG_CARD_NAME, "");
        fragment.setArguments(args);

        return fragment;
    }

    public static CardDetailFragment newInstance(Integer card_id, String card_name) {
        CardDetailFragment fragment = new CardDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CARD_ID, card_id);
        args.putString(ARG_CARD_NAME, card_name);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With stars below 1 the whole star view is hidden. Values 1 to 3 show that many of the three
     * star images. Values above 3 match no branch, so the stars keep whatever visibility the
     * layout gives them.
     */
    private void setEternalStars(View view, int stars) {
        if (stars < 1) {
            view.findViewById(R.id.kf_eternal_star).setVisibility(View.INVISIBLE);
        } else {
            ImageView star1 = (ImageView) view.findViewById(R.id.etrstar1);
            ImageView star2 = (ImageView) view.findViewById(R.id.etrstar2);
            ImageView star3 = (ImageView) view.findViewById(R.id.etrstar3);

            if (stars == 1) {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.INVISIBLE);
                star3.setVisibility(View.INVISIBLE);
            } else if (stars == 2) {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.INVISIBLE);
            } else if (stars == 3) {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds the token detail on top of this fragment in R.id.container rather than replacing it.
     * Its tag and back-stack name are "fr_token_" plus the id, so Back pops it and this card is
     * shown again. It needs the fragment to be attached, because it goes through getActivity().
     */
    private void showToken(Integer id) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TokenDetailFragment.newInstance(id), "fr_token_" + id)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack("fr_token_" + id)
                .commit();
    }

    /**
     * Builds every view from the card loaded in onCreate. Nothing here queries the database.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_detail, container, false);

        TextView txt;
        String cmlevel;
        String cinitiative;
        String cmp;
        String chp;
        String cap;

        String cpname = "";
        String cpdescr = "";
        String cpdescriptions = "";

        // The cast assumes the host is MainActivity. Its inflater, resources and window manager
        // are used below.
        MainActivity act = (MainActivity)getActivity();

        txt = (TextView)view.findViewById(R.id.kf_card_name);
        txt.setText(card.getName());

        // Color codes 1 to 3 each pick a fixed text color, and code 3 also adds a white shadow.
        // Any other code leaves the layout's default color.
        switch(card.color){
            case 1:
                txt.setTextColor(Color.parseColor("#FFCC00"));
                break;
            case 2:
                txt.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case 3:
                txt.setTextColor(Color.parseColor("#000000"));
                txt.setShadowLayer(20, 0, 0, Color.WHITE);
                break;
        }

        txt = (TextView)view.findViewById(R.id.kf_card_bossdescr);
        String classDescr = card.getClassName();
        // Special cards get an extra class label in the current language, plus a tappable footnote
        // that opens a page for that language. Other cards hide the footnote.
        if(card.special){
            txt.setVisibility(View.VISIBLE);
            String classuri;
            String l = getLanguage();
            // Languages without their own string fall back to the English label.
            switch (l) {
                case "it":
                    classuri = getString(R.string.bosslist_class_it);
                    break;
                case "fr":
                    classuri = getString(R.string.bosslist_class_fr);
                    break;
                case "de":
                    classuri = getString(R.string.bosslist_class_de);
                    break;
                case "es":
                    classuri = getString(R.string.bosslist_class_es);
                    break;
                case "pt":
                    classuri = getString(R.string.bosslist_class_pt);
                    break;
                default:
                    classuri = getString(R.string.bosslist_class_en);
                    break;
            }
            // The appended text is markup. It is rendered by the Html.fromHtml call on the class
            // name view below.
            classDescr += " - <font color=\"#EFC000\">" + classuri + "*</span>";
            txt.setText("* " + getString(R.string.bosslist_descr));
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl("http://cards.example/" + getLanguage() + "/class/boss#special");
                }
            });
        }else {
            // GONE, unlike INVISIBLE, removes the footnote's space from the layout.
            txt.setVisibility(View.GONE);
        }

        txt = (TextView)view.findViewById(R.id.kf_class_name);
        txt.setText(Html.fromHtml(classDescr));

        txt = (TextView)view.findViewById(R.id.kf_card_history);
        // The history text marks headings with {h} and {/h}. For example, "{h}Origin{/h}Born..."
        // becomes "<b>Origin</b><br />Born..." before HTML rendering. A null history hides the
        // view but keeps its space.
        if ((card.getHistory() != null)) {
            txt.setText(Html.fromHtml(card.getHistory().replace("{h}","<b>").replace("{/h}","</b><br />")));
        } else {
            txt.setVisibility(View.INVISIBLE);
        }

        txt = (TextView)view.findViewById(R.id.kf_card_level);
        cmlevel=card.level.toString();
        txt.setText(cmlevel);
        txt.setShadowLayer(20, 0, 0, Color.BLACK);

        txt = (TextView)view.findViewById(R.id.kf_card_initiative);
        cinitiative = card.initiative.toString();
        txt.setText(cinitiative);
        txt.setShadowLayer(20, 0, 0, Color.BLACK);

        txt = (TextView)view.findViewById(R.id.kf_card_mp);
        // A negative stat is shown as "-". For example, mp = -1 displays "-", while mp = 0
        // displays "0". The same rule applies to hp and ap below.
        cmp = card.mp < 0 ? "-" :card.mp.toString();
        txt.setText(cmp);

        txt = (TextView)view.findViewById(R.id.kf_card_hp);
        chp=card.hp < 0 ? "-" :card.hp.toString();
        txt.setText(chp);

        txt = (TextView)view.findViewById(R.id.kf_card_ap);
        cap=card.ap < 0 ? "-" :card.ap.toString();
        txt.setText(cap);


        ViewGroup spellContainer = (ViewGroup)view.findViewById(R.id.cd_spell_container);

        // Each spell gets its own item_spell row, filled by the spell's render method. The row is
        // inflated without a parent and gets its layout params when added to the container.
        for(int i=0;i<card.spells.size();i++) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_spell, null);

            card.spells.get(i).render(act, item);

            // Only spells with a positive tokenValue become tappable. With exactly one token, the
            // row's tag carries card.tokenId and a tap opens that token directly. With several
            // tokens, a tap opens the chooser dialog. With no tokens, no listener is set.
            if (card.spells.get(i).tokenValue>0) {
                if(card.tokens.size()==1) {
                    item.setTag(card.tokenId);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer id = (Integer) v.getTag();
                            showToken(id);
                        }
                    });
                } else if(card.tokens.size()>0){
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTokenDialog();
                        }
                    });
                }
            }
            spellContainer.addView(item);
        }


        // Builds two strings in one pass. cpname lists every power name, separated by ", " and
        // ending in ".". cpdescr gets a "\n\nName: description" entry only for powers with
        // standard >= 0. For example, powers A (standard 1) and B (standard -1) give cpname "A,
        // B." and cpdescr "\n\nA: descrA".
        int npowers = card.powers.size();
        int powercount = 1;
        TextView powerdescr = (TextView)view.findViewById(R.id.kf_card_special_power);
        for(int i=0;i<card.powers.size();i++){
            Power power=card.powers.get(i);
            cpname=cpname.concat(power.getDisplayName());
            if(power.standard>=0){
                cpdescr=cpdescr.concat("\n\n"+power.getDisplayName()+": "+power.getDisplayDescr());
            }
            // The post-increment makes powercount equal npowers only on the last power, which is
            // why only that name gets the period.
            if(powercount++==npowers){
                cpname=cpname.concat(".");
            } else {
                cpname=cpname.concat(", ");
            }
        }
        txt = (TextView)view.findViewById(R.id.kf_card_powers);
        txt.setText(TextIconFormatter.formatText(act, cpname));

        cpdescriptions = cpdescr;
        if(cpdescriptions==""){
            powerdescr.setVisibility(View.GONE);
        }else {
            // substring(2) drops the "\n\n" before the first entry, so the description starts on
            // its first line.
            powerdescr.setText(TextIconFormatter.formatText(act, cpdescriptions.substring(2)));
            powerdescr.setVisibility(View.VISIBLE);
        }

        // Only format ids 1 and 2 drive the two indicators, and other ids are ignored. If the
        // query returned several rows for one format, a later row overwrites what an earlier one
        // set. With no formats at all, the whole formats row is removed.
        if(card.formats.size()>0) {
            for(int i=0;i<card.formats.size();i++) {
                Format format = card.formats.get(i);
                if (format.formatId==1) {
                    // ETERNAL
                    if(format.isValid){
                        ImageView img = (ImageView) view.findViewById(R.id.imgFrmEter);
                        img.setImageResource(R.drawable.format_valid128);

                        // A valid first format shows the card's star count. The invalid branch
                        // passes 0, which hides the stars.
                        setEternalStars(view, card.eternalStar);
                    } else {
                        ImageView img = (ImageView) view.findViewById(R.id.imgFrmEter);
                        img.setImageResource(R.drawable.format_invalid128);

                        setEternalStars(view, 0);
                    }
                } else if (format.formatId==2) {
                    // SEALED
                    if(format.isValid){
                        ImageView img = (ImageView) view.findViewById(R.id.imgFrmSea);
                        img.setImageResource(R.drawable.format_valid128);

                        // The sealed subtype label reads "Boss" when the format is valid and the
                        // card is a boss there, and "Ban" when it is invalid and banned. In every
                        // other case the label is hidden.
                        if (format.isBoss) {
                            TextView subtype = (TextView) view.findViewById(R.id.frmSeaSubtype);
                            subtype.setText("Boss");
                        } else {
                            view.findViewById(R.id.frmSeaSubtype).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ImageView img = (ImageView) view.findViewById(R.id.imgFrmSea);
                        img.setImageResource(R.drawable.format_invalid128);
                        if (format.isBan) {
                            TextView subtype = (TextView) view.findViewById(R.id.frmSeaSubtype);
                            subtype.setText("Ban");
                        } else {
                            view.findViewById(R.id.frmSeaSubtype).setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        } else {
            // Non faccio vedere nulla sulla riga formati
            view.findViewById(R.id.layoutFormats).setVisibility(View.GONE);
        }


        ViewGroup containerUrls = (ViewGroup)view.findViewById(R.id.cd_urls_container);
        // The link entries were gathered by the addUrl calls in onCreate, which runs before this
        // view is built.
        addUrlRows(containerUrls, inflater);

        // Final so that the click listener and the Volley callbacks can reach the same ImageView.
        final ImageView imgFigExp = (ImageView) view.findViewById(R.id.kf_card_img_fig);
        // The card number is zero-padded to three digits, for example 7 becomes "007". The
        // resulting string is both the download address and the ImageCache key.
        final String imgStockName = "http://cdn.cards.example/media/krs/figurine/" +  String.format("%03d", card.number) + "_figurine_155_210.png";
        File image = ImageCache.getInstance(act).getCachedFile(imgStockName);


        // The tag works as a flag. 0 means no figurine bitmap is shown yet, and 1 means one is.
        // The click handler branches on it.
        imgFigExp.setTag(0);
        if (image != null) {
            imgFigExp.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
            imgFigExp.setTag(1);
        }

        imgFigExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 opens the image full size. Any other value starts a download.
                if (1 == (int)imgFigExp.getTag()) {
                    // Visualizza a full-size

                    LayoutInflater factory = act.getLayoutInflater();

                    final View dialogImageView = factory.inflate(R.layout.dialog_image, null);
                    ImageView dialogImageImg = (ImageView)dialogImageView.findViewById(R.id.kf_image);
                    // The cache is read again at tap time, so a bitmap saved by an earlier
                    // download is found here.
                    File image = ImageCache.getInstance(act).getCachedFile(imgStockName);
                    // A downloaded figurine that could not be cached is taken from the view itself.
                    dialogImageImg.setImageBitmap(image != null ? BitmapFactory.decodeFile(image.getAbsolutePath())
                            : ((BitmapDrawable) imgFigExp.getDrawable()).getBitmap());
                    AlertDialog dialogImage = null;


                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setCancelable(true);
                    builder.setView(dialogImageView);
                    dialogImage = builder.create();

                    // Copies the dialog window's attributes and widens them to match the parent.
                    // They are applied only after show(), once the dialog's window is displayed.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialogImage.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialogImage.show();
                    dialogImage.getWindow().setAttributes(params);


                    DisplayMetrics metrics = act.getResources().getDisplayMetrics();

                    int sh = metrics.heightPixels;

                    // The image is sized to the full screen height, and FIT_CENTER scales the
                    // bitmap to fit inside it while keeping its aspect ratio.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sh);
                    dialogImageImg.setLayoutParams(p);
                    dialogImageImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    // Scarica

                    imgFigExp.setBackgroundResource(R.drawable.kf_rect_rounded_dash);
                    // The dashed background with no bitmap serves as a placeholder while the
                    // request runs.
                    imgFigExp.setImageBitmap(null);

                    // A maximum width and height of 0 ask Volley not to downscale the bitmap, and
                    // the null config uses its default decode settings.
                    ImageRequest imageRequest = new ImageRequest(imgStockName,
                             new Response.Listener<Bitmap>() {
                                 @Override
                                 public void onResponse(Bitmap response) {

                                     imgFigExp.setImageBitmap(response);
                                     imgFigExp.setBackground(null);
                                     // Setting the tag to 1 makes the next tap open the full-size
                                     // view instead of downloading again.
                                     imgFigExp.setTag(1);

                                     // A failed cache write is only logged. The downloaded bitmap
                                     // stays on screen, and the full-size view takes it from there.
                                     try {
                                         ImageCache.getInstance(act).saveBitmap(imgStockName, response);
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }

                                     // Reports the download through trackEvent, with the image
                                     // address as the label.
                                     trackEvent("UX", "downimg", imgStockName, null);
                                 }
                             },
                            0, 0, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the warning icon replaces the placeholder. The
                                    // tag stays 0, so another tap retries the download.
                                    imgFigExp.setImageResource(R.drawable.kf_ic_warn);
                                    imgFigExp.setBackground(null);
                                }
                            });

                    // Add the request to the RequestQueue.
                    ImageCache.getInstance(act).addToRequestQueue(imageRequest);
                }
            }
        });




        // Cerca l'immagine del retro della carta
        ImageView backImage = (ImageView)view.findViewById(R.id.kf_card_backimage);

        // The back image is only looked for when external storage is mounted, either read-write or
        // read-only.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            backImage.setVisibility(View.GONE);
        } else {
            // For example, card number 42 reads "042_back.png" from dravenix/images_back on
            // external storage.
            String fileName = String.format("%03d", card.number)  + "_back.png";

            String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();

            String path = extDir + File.separator + "dravenix" + File.separator + "images_back";
            File file = new File(path, fileName);
            boolean fileBackExists = file.exists();

            if (fileBackExists) {
                Bitmap imageBack = BitmapFactory.decodeFile(file.getAbsolutePath());// reads the image
                backImage.setImageBitmap(imageBack);
                backImage.setVisibility(View.VISIBLE);

                DisplayMetrics metrics = new DisplayMetrics();
                act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Keeps a 322:204 width-to-height ratio at full screen width. For example, a width
                // of 1080 gives 1080 * 204 / 322 = 684 in integer division.
                backImage.getLayoutParams().height = metrics.widthPixels * 204 / 322;
                backImage.requestLayout();
            } else {
                backImage.setVisibility(View.GONE);
            }
        }

        // setupBanner receives the finished view as its last step, after all card fields are
        // filled.
        setupBanner(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs every database load synchronously before the view exists, so onCreateView finds a
     * complete card.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardId = getArguments().getInt(ARG_CARD_ID);
            cardName = getArguments().getString(ARG_CARD_NAME);
        }


        // caricamento dei dati
        MainActivity act = (MainActivity)getActivity();

        // Recupero la carta
        card = new Card(getLanguage(), act);
        // Fills the card's base fields, such as name, code and number, which the screen name and
        // views below rely on.
        card.load(cardId);

        cardName = card.getName();

        // The screen path is built from the language, the lowercased card code and the card
        // number.
        setAnalyticsScreen("and/" + getLanguage() + "/ed/" + card.code.toLowerCase() + "/" + card.cardNumber.toString());

        String query = "";
        Cursor cursor;

        // recupero le spells
        query = "SELECT s._id, en_name, en_descr, spells_i18n.name, spells_i18n.descr, usage,type,range_from,range_to,damage_type,damage,cost_ap,cost_mp,cost_hp,token FROM spells as s " +
                "INNER JOIN krosspells ON s._id=krosspells.spell_id " +
                "LEFT OUTER JOIN spells_i18n ON s._id=spells_i18n.spell_id AND lang=? " +
                "WHERE krosmaster_id = ? ";
        // Both values are bound through ? placeholders. The LEFT OUTER JOIN keeps spells that have
        // no translation in the current language, with null localized columns for loadSpells to
        // handle.
        cursor = act.dbHelper.database.rawQuery(query, new String[]{getLanguage(), cardId.toString()});

        // The finally block closes the cursor even when loadSpells throws.
        try {
            card.loadSpells(getLanguage(), cursor);
        } finally {
            cursor.close();
        }


        // recupero i poteri
        query = "SELECT p._id,krosmaster_id,standard,en_name, en_descr, powers_i18n.name,powers_i18n.descr FROM powers as p " +
                "INNER JOIN krospowers ON p._id=krospowers.power_id " +
                "LEFT OUTER JOIN powers_i18n ON p._id=powers_i18n.power_id AND lang=? " +
                "WHERE krosmaster_id = ? order by standard desc";
        // Ordered by standard, descending, so the power name list in onCreateView shows higher
        // standard values first.
        cursor = act.dbHelper.database.rawQuery(query, new String[]{getLanguage(), cardId.toString()});

        try {
            card.loadPowers(getLanguage(), cursor);
        } finally {
            cursor.close();
        }

        // recupero i token
        query = "SELECT t._id, en_name, tokens_i18n.name, mp, ap, hp, type, mech_type, number FROM tokens as t " +
                "INNER JOIN krostokens ON t._id=krostokens.token_id " +
                "LEFT OUTER JOIN tokens_i18n ON t._id=tokens_i18n.token_id AND lang=? " +
                "WHERE krosmaster_id = ? ";
        // Tokens are joined the same way as spells, and their order decides the positions in the
        // token chooser dialog.
        cursor = act.dbHelper.database.rawQuery(query, new String[]{getLanguage(), cardId.toString()});
        try {
            card.loadTokens(getLanguage(), cursor);
        } finally {
            cursor.close();
        }

        // recupero i format del krosmaster
        String queryFormats="select f._id formatid, isvalid formatvalid, formatname, " +
                // ELEGGIBILE: due criteri: isvalid del formato e che NON sia in qualche BAN
                "(isvalid and (CASE WHEN kb._id IS NULL THEN 1 ELSE 0 END)) isvalid, " +
                "not (CASE WHEN kb._id IS NULL THEN 1 ELSE 0 END) isban, " +
                "not (CASE WHEN kbs._id IS NULL THEN 1 ELSE 0 END) isboss " +
                "from formats as f " +
                "inner join formatseditions as fe on fe.format_id=f._id " +
                "inner join kroseditions as ke on fe.edition_id=ke.edition_id " +
                // JOIN CON BAN
                "left outer join krosban as kb on ((ke.krosmaster_id=kb.krosmaster_id)AND(kb.format_id=f._id)) " +
                // JOIN CON BOSS
                "left outer join krosboss as kbs on ((ke.krosmaster_id=kbs.krosmaster_id)AND(kbs.format_id=f._id)) " +
                "where ke.krosmaster_id= ?";

        // Returns one row per format and edition pair the card belongs to. isvalid is true only
        // when the format is valid and no ban row matches. isban and isboss are true when a
        // matching ban or boss row exists. Only the card id is bound here, with no language
        // parameter.
        cursor = act.dbHelper.database.rawQuery(queryFormats, new String[]{cardId.toString()});
        try {
            card.loadFormats(getLanguage(), cursor);
        } finally {
            cursor.close();
        }

        // recupero gli URL
        query = "select k.en_name,name,cardnumber,code,lang from krosmasters as k inner join kroseditions as ke on k._id = ke.krosmaster_id inner join editions as e on ke.edition_id = e._id left outer join krosmasters_i18n on k._id = krosmasters_i18n.krosmaster_id where k._id = ? ";
        // Returns one row per edition and translation. lang is null on rows that have no
        // translation match.
        cursor = act.dbHelper.database.rawQuery(query, new String[]{ cardId.toString() });
        // The first row supplies the English name and link, built from its edition code and card
        // number.
        cursor.moveToPosition(0);

        // Clears the entries first, so the link list holds only this card's links before new ones
        // are added.
        if (urlEntries != null) {
            urlEntries.clear();
        }
        addUrl(cursor.getString(0), "http://cards.example/en/ed/" + cursor.getString(3) + "/" + cursor.getString(2), R.drawable.flag_en);

        // Scorro le urls tradotte restituite
        for(int i=0;i<cursor.getCount();i++){
            // Every row with a non-null language adds a localized link. A language outside the
            // five listed keeps resImg at 0.
            cursor.moveToPosition(i);

            int resImg = 0;
            if(!cursor.isNull(4)){
                switch (cursor.getString(4)) {
                    case "fr": resImg = R.drawable.flag_fr; break;
                    case "it": resImg = R.drawable.flag_it; break;
                    case "de": resImg = R.drawable.flag_de; break;
                    case "es": resImg = R.drawable.flag_es; break;
                    case "pt": resImg = R.drawable.flag_pt; break;
                }
                addUrl(cursor.getString(1), "http://cards.example/" + cursor.getString(4) + "/ed/" + cursor.getString(3) + "/" + cursor.getString(2), resImg);
            }
        }
        cursor.close();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener reference when the view is torn down.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the card name loaded in onCreate and is applied again each time the
        // fragment resumes.
        setActionBarTitle(cardName);
    }

    public interface CardDetailListener {
    }

}
