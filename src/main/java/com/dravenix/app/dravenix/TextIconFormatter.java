/*
 * Turns spell text into styled text. Bracketed markers such as {AP} become inline drawable images,
 * and text wrapped in underscores becomes bold with the underscores removed. The static block
 * builds a map from literal-quoted patterns to drawable ids, and applyIcons walks that map over
 * the text, placing an ImageSpan on each match. formatText copies the input into a builder,
 * applies the icons first and then runs the bold pass.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextIconFormatter {
    private static final Spannable.Factory FACTORY = Spannable.Factory.getInstance();

    private static final Map<Pattern, Integer> ICON_PATTERNS = new HashMap<Pattern, Integer>();

    static {

        putIcon(ICON_PATTERNS, "{AP}", R.drawable.ico_ap_txt);
        putIcon(ICON_PATTERNS, "{MP}", R.drawable.ico_mp_txt);
        putIcon(ICON_PATTERNS, "{HP}", R.drawable.ico_hp_txt);

        putIcon(ICON_PATTERNS, "{A}", R.drawable.ico_a_txt);
        putIcon(ICON_PATTERNS, "{E}", R.drawable.ico_e_txt);
        putIcon(ICON_PATTERNS, "{F}", R.drawable.ico_f_txt);
        putIcon(ICON_PATTERNS, "{W}", R.drawable.ico_w_txt);
        putIcon(ICON_PATTERNS, "{N}", R.drawable.ico_n_txt);
        putIcon(ICON_PATTERNS, "{ij}", R.drawable.ico_ij_txt);
        putIcon(ICON_PATTERNS, "{K}", R.drawable.ico_k_txt);
        putIcon(ICON_PATTERNS, "{GG}", R.drawable.ico_gg_txt);
        putIcon(ICON_PATTERNS, "{EFWA}", R.drawable.ico_efwa_txt);

        putIcon(ICON_PATTERNS, "{IAP}", R.drawable.ico_iap_txt);
        putIcon(ICON_PATTERNS, "{IMP}", R.drawable.ico_imp_txt);
        putIcon(ICON_PATTERNS, "{IA}", R.drawable.ico_ia_txt);
        putIcon(ICON_PATTERNS, "{IE}", R.drawable.ico_ie_txt);
        putIcon(ICON_PATTERNS, "{IF}", R.drawable.ico_if_txt);
        putIcon(ICON_PATTERNS, "{IW}", R.drawable.ico_iw_txt);
        putIcon(ICON_PATTERNS, "{IN}", R.drawable.ico_in_txt);
        putIcon(ICON_PATTERNS, "{iij}", R.drawable.ico_iij_txt);
        putIcon(ICON_PATTERNS, "{IEFWA}", R.drawable.ico_iefwa_txt);
    }

    public static SpannableStringBuilder formatText(Context context, CharSequence cs)
    {
        SpannableStringBuilder res = new SpannableStringBuilder(cs);

        // Empty input is returned as a plain copy without any scanning.
        if (cs.equals("") || cs.length() == 0) {
            return res;
        }
        applyIcons(context, res);

        int cnt = 0;
        // Add bold between _X_
        Pattern p1 = Pattern.compile("_.*?_");
        // The matcher runs on a snapshot taken before any deletion, so its offsets drift by two
        // for each earlier match, and cnt corrects for that. For "a _b_ _c_", the first match is
        // 2..5: "b" becomes bold and both underscores are removed. The second match, 6..9, shifts
        // by 2 to 4..7, so "c" becomes bold and the result is "a b c".
        Matcher matcher1 = p1.matcher(res.toString());
        while (matcher1.find())
        {
            int s1 = matcher1.start() - cnt*2;
            int e1 = matcher1.end() - cnt*2;
            res.setSpan(
                    new StyleSpan(android.graphics.Typeface.BOLD),
                    s1+1,
                    e1-1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // The opening underscore is deleted first, which shifts the closing one left by one
            // position, hence e1-2.
            res.delete(s1,s1+1);
            res.delete(e1-2,e1-1);
            cnt++;
        }

        return res;
    }

    private static void putIcon(Map<Pattern, Integer> map, String key, int resource)
    {
        // Pattern.quote makes the braces match literally instead of being read as regex
        // quantifiers.
        map.put(Pattern.compile(Pattern.quote(key)), resource);
    }

    public static boolean applyIcons(Context context, Spannable text)
    {
        boolean isReplaced = false;

        // HashMap iteration order is unspecified, so markers are not processed in the order they
        // were added.
        for (Map.Entry<Pattern, Integer> entry : ICON_PATTERNS.entrySet()) {
            Matcher matcher = entry.getKey().matcher(text);
            while (matcher.find()) {
                boolean skip = false;

                // An ImageSpan lying wholly inside the match is removed and replaced. A span that
                // reaches past the match stays, and the match is skipped.
                for (ImageSpan span : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if (text.getSpanStart(span) >= matcher.start() && text.getSpanEnd(span) <= matcher.end()) {
                        text.removeSpan(span);
                    } else {
                        skip = true;
                        break;
                    }
                }
                if (!skip) {
                    text.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    isReplaced = true;
                }
            }
        }

        // True when at least one image span was set.
        return isReplaced;
    }
}
