/*
 * Turns text containing certain Unicode emoji characters into a Spannable in which each occurrence
 * is overlaid with an ImageSpan drawing a bundled drawable. A static block fills one map from
 * literal regex patterns to drawable resource ids at class load. getSmiledText wraps the input in
 * a Spannable, then addSmiles scans it once per pattern and places a 60 by 60 image span on each
 * match, unless an existing image span reaches beyond that match. containsKey uses the same map to
 * test whether a string contains any of these characters anywhere. The map is written only during
 * class initialization and only read afterwards.
 */
package com.valvotix.lianxin.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.valvotix.lianxin.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    /**
     * Character.toChars turns a code point above 0xFFFF into a two-char surrogate pair. Each
     * constant here is therefore two chars long and matches the same UTF-16 text as the escaped
     * literals declared further down.
     */
    private static final String emoji_0000=new String(Character.toChars(0x1F600));
    private static final String emoji_0001=new String(Character.toChars(0x1F603));
    private static final String emoji_0002=new String(Character.toChars(0x1F604));
    private static final String emoji_0003=new String(Character.toChars(0x1F601));
    private static final String emoji_0004=new String(Character.toChars(0x1F606));
    private static final String emoji_0005=new String(Character.toChars(0x1F605));
    private static final String emoji_0006=new String(Character.toChars(0x1F602));
    /**
     * emoji_0007 holds the same code point as emoji_0006, as emoji_0009 does with emoji_0008 and
     * emoji_0069 with emoji_0003. Pattern keeps identity equality, so each still gets its own map
     * entry. Whichever entry is processed later removes the earlier one's span on that match,
     * because that span lies fully inside it, and puts its own drawable in its place.
     */
    private static final String emoji_0007=new String(Character.toChars(0x1F602));
    private static final String emoji_0008=new String(Character.toChars(0x1F60A));
    private static final String emoji_0009=new String(Character.toChars(0x1F60A));
    private static final String emoji_0010=new String(Character.toChars(0x1F607));
    private static final String emoji_0013=new String(Character.toChars(0x1F609));
    private static final String emoji_0014=new String(Character.toChars(0x1F60C));
    private static final String emoji_0015=new String(Character.toChars(0x1F60D));
    private static final String emoji_0016=new String(Character.toChars(0x1F618));
    private static final String emoji_0017=new String(Character.toChars(0x1F617));
    private static final String emoji_0018=new String(Character.toChars(0x1F619));
    private static final String emoji_0019=new String(Character.toChars(0x1F61A));
    private static final String emoji_0020=new String(Character.toChars(0x1F60B));
    private static final String emoji_0021=new String(Character.toChars(0x1F61C));
    private static final String emoji_0022=new String(Character.toChars(0x1F61D));
    private static final String emoji_0023=new String(Character.toChars(0x1F61B));
    private static final String emoji_0028=new String(Character.toChars(0x1F60E));
    private static final String emoji_0030=new String(Character.toChars(0x1F60F));
    private static final String emoji_0031=new String(Character.toChars(0x1F612));
    private static final String emoji_0032=new String(Character.toChars(0x1F61E));
    private static final String emoji_0033=new String(Character.toChars(0x1F614));
    private static final String emoji_0034=new String(Character.toChars(0x1F61F));
    private static final String emoji_0035=new String(Character.toChars(0x1F615));
    private static final String emoji_0039=new String(Character.toChars(0x1F623));
    private static final String emoji_0040=new String(Character.toChars(0x1F616));
    private static final String emoji_0041=new String(Character.toChars(0x1F62B));
    private static final String emoji_0042=new String(Character.toChars(0x1F629));
    private static final String emoji_0043=new String(Character.toChars(0x1F624));
    private static final String emoji_0044=new String(Character.toChars(0x1F620));
    private static final String emoji_0045=new String(Character.toChars(0x1F621));
    private static final String emoji_0046=new String(Character.toChars(0x1F636));
    private static final String emoji_0047=new String(Character.toChars(0x1F610));
    private static final String emoji_0048=new String(Character.toChars(0x1F611));
    private static final String emoji_0049=new String(Character.toChars(0x1F62F));
    private static final String emoji_0050=new String(Character.toChars(0x1F626));
    private static final String emoji_0051=new String(Character.toChars(0x1F627));
    private static final String emoji_0052=new String(Character.toChars(0x1F62E));
    private static final String emoji_0054=new String(Character.toChars(0x1F632));
    private static final String emoji_0055=new String(Character.toChars(0x1F633));
    private static final String emoji_0056=new String(Character.toChars(0x1F631));
    private static final String emoji_0057=new String(Character.toChars(0x1F628));
    private static final String emoji_0058=new String(Character.toChars(0x1F630));
    private static final String emoji_0059=new String(Character.toChars(0x1F622));
    private static final String emoji_0060=new String(Character.toChars(0x1F625));
    private static final String emoji_0062=new String(Character.toChars(0x1F62D));
    private static final String emoji_0063=new String(Character.toChars(0x1F613));
    private static final String emoji_0064=new String(Character.toChars(0x1F62A));
    private static final String emoji_0065=new String(Character.toChars(0x1F634));
    private static final String emoji_0069=new String(Character.toChars(0x1F601));
    private static final String emoji_0073=new String(Character.toChars(0x1F637));
    private static final String emoji_0075=new String(Character.toChars(0x1F608));

    /**
     * From here the constants are written as escaped UTF-16 literals instead of code points.
     * emoji_0077 is two chars, its second being U+FE0F, and emoji_0090 is that same first char on
     * its own.
     */
    private static final String emoji_0076="\uD83D\uDE42";
    private static final String emoji_0077="\u263A\uFE0F";
    private static final String emoji_0078="\uD83E\uDD17";
    private static final String emoji_0079="\uD83E\uDD15";
    private static final String emoji_0080="\uD83D\uDE41";
    private static final String emoji_0081="\uD83E\uDD13";
    private static final String emoji_0082="\uD83E\uDD12";
    private static final String emoji_0083="\uD83D\uDE44";
    private static final String emoji_0084="\uD83D\uDE2C";
    private static final String emoji_0085="\uD83E\uDD14";//沉思二
    private static final String emoji_0086="\uD83D\uDE35";//头晕二
    private static final String emoji_0087="\uD83E\uDD10";//拉链嘴
    private static final String emoji_0088="\uD83D\uDE43";//倒脸
    private static final String emoji_0089="\uD83E\uDD11";
    private static final String emoji_0090="\u263A";

    /**
     * One shared factory; newSpannable builds a Spannable from any CharSequence, so getSmiledText
     * accepts plain Strings too.
     */
    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Keys are compiled literal patterns and values are R.drawable ids. Pattern does not override
     * hashCode, so iteration order follows identity hash codes rather than insertion order. Which
     * of two patterns matching identical text gets applied last can therefore differ between runs.
     */
    private final static Map<Pattern, Integer> emoticons = new HashMap<>();
    static {
        // Static initializers run in textual order, so the constants and the map above are already
        // set when this block runs. Moving the block above those declarations would make it write
        // into a null map.
        addPattern(emoticons, emoji_0000, R.drawable.emoji_0000);
        addPattern(emoticons, emoji_0001, R.drawable.emoji_0001);
        addPattern(emoticons, emoji_0002, R.drawable.emoji_0002);
        addPattern(emoticons, emoji_0003, R.drawable.emoji_0003);
        addPattern(emoticons, emoji_0004, R.drawable.emoji_0004);
        addPattern(emoticons, emoji_0005, R.drawable.emoji_0005);
        addPattern(emoticons, emoji_0006, R.drawable.emoji_0006);
        addPattern(emoticons, emoji_0007, R.drawable.emoji_0007);
        addPattern(emoticons, emoji_0008, R.drawable.emoji_0008);
        addPattern(emoticons, emoji_0009, R.drawable.emoji_0009);
        addPattern(emoticons, emoji_0010, R.drawable.emoji_0010);

        addPattern(emoticons, emoji_0013, R.drawable.emoji_0013);
        addPattern(emoticons, emoji_0014, R.drawable.emoji_0014);
        addPattern(emoticons, emoji_0015, R.drawable.emoji_0015);
        addPattern(emoticons, emoji_0016, R.drawable.emoji_0016);
        addPattern(emoticons, emoji_0017, R.drawable.emoji_0017);
        addPattern(emoticons, emoji_0018, R.drawable.emoji_0018);
        addPattern(emoticons, emoji_0019, R.drawable.emoji_0019);

        addPattern(emoticons, emoji_0020, R.drawable.emoji_0020);
        addPattern(emoticons, emoji_0021, R.drawable.emoji_0021);
        addPattern(emoticons, emoji_0022, R.drawable.emoji_0022);
        addPattern(emoticons, emoji_0023, R.drawable.emoji_0023);

        addPattern(emoticons, emoji_0028, R.drawable.emoji_0028);
        addPattern(emoticons, emoji_0030, R.drawable.emoji_0030);
        addPattern(emoticons, emoji_0031, R.drawable.emoji_0031);
        addPattern(emoticons, emoji_0032, R.drawable.emoji_0032);
        addPattern(emoticons, emoji_0033, R.drawable.emoji_0033);
        addPattern(emoticons, emoji_0034, R.drawable.emoji_0034);
        addPattern(emoticons, emoji_0035, R.drawable.emoji_0035);

        addPattern(emoticons, emoji_0039, R.drawable.emoji_0039);
        addPattern(emoticons, emoji_0040, R.drawable.emoji_0040);
        addPattern(emoticons, emoji_0041, R.drawable.emoji_0041);
        addPattern(emoticons, emoji_0042, R.drawable.emoji_0042);
        addPattern(emoticons, emoji_0043, R.drawable.emoji_0043);
        addPattern(emoticons, emoji_0044, R.drawable.emoji_0044);
        addPattern(emoticons, emoji_0045, R.drawable.emoji_0045);

        addPattern(emoticons, emoji_0046, R.drawable.emoji_0046);
        addPattern(emoticons, emoji_0047, R.drawable.emoji_0047);
        addPattern(emoticons, emoji_0048, R.drawable.emoji_0048);
        addPattern(emoticons, emoji_0049, R.drawable.emoji_0049);
        addPattern(emoticons, emoji_0050, R.drawable.emoji_0050);
        addPattern(emoticons, emoji_0051, R.drawable.emoji_0051);
        addPattern(emoticons, emoji_0052, R.drawable.emoji_0052);

        addPattern(emoticons, emoji_0054, R.drawable.emoji_0054);
        addPattern(emoticons, emoji_0055, R.drawable.emoji_0055);
        addPattern(emoticons, emoji_0056, R.drawable.emoji_0056);
        addPattern(emoticons, emoji_0057, R.drawable.emoji_0057);
        addPattern(emoticons, emoji_0058, R.drawable.emoji_0058);
        addPattern(emoticons, emoji_0059, R.drawable.emoji_0059);
        addPattern(emoticons, emoji_0060, R.drawable.emoji_0060);

        addPattern(emoticons, emoji_0062, R.drawable.emoji_0062);
        addPattern(emoticons, emoji_0063, R.drawable.emoji_0063);
        addPattern(emoticons, emoji_0064, R.drawable.emoji_0064);
        addPattern(emoticons, emoji_0065, R.drawable.emoji_0065);

        addPattern(emoticons, emoji_0069, R.drawable.emoji_0069);

        addPattern(emoticons, emoji_0073, R.drawable.emoji_0073);
        addPattern(emoticons, emoji_0075, R.drawable.emoji_0075);

        // 以下字符复用已有图片
        addPattern(emoticons, emoji_0076, R.drawable.emoji_0001);
        addPattern(emoticons, emoji_0077, R.drawable.emoji_0008);//先用8顶着
        addPattern(emoticons, emoji_0078, R.drawable.emoji_0078);
        addPattern(emoticons, emoji_0079, R.drawable.emoji_0075);
        // Drawables emoji_0038, emoji_0027, emoji_0074, emoji_0066, emoji_0067 and emoji_0070 have
        // no constant of their own. They are reached only through these remapped characters.
        addPattern(emoticons, emoji_0080, R.drawable.emoji_0038);
        addPattern(emoticons, emoji_0081, R.drawable.emoji_0027);
        addPattern(emoticons, emoji_0082, R.drawable.emoji_0074);
        addPattern(emoticons, emoji_0083, R.drawable.emoji_0066);
        addPattern(emoticons, emoji_0084, R.drawable.emoji_0069);
        addPattern(emoticons, emoji_0085, R.drawable.emoji_0067);
        addPattern(emoticons, emoji_0086, R.drawable.emoji_0054);
        addPattern(emoticons, emoji_0087, R.drawable.emoji_0070);
        addPattern(emoticons, emoji_0088, R.drawable.emoji_0088);
        addPattern(emoticons, emoji_0089, R.drawable.emoji_0089);
        // emoji_0090 is the first char of emoji_0077, and both use drawable emoji_0008. addSmiles
        // ends up with the longer, two-char span whichever of the two runs first.
        addPattern(emoticons, emoji_0090, R.drawable.emoji_0008);//先用8顶着
    }
    /**
     * Pattern.quote makes the string match literally, so none of its chars are read as regex
     * syntax. A new Pattern is compiled on every call, so adding the same string twice creates two
     * entries instead of replacing one.
     */
    private static void addPattern(Map<Pattern, Integer> map, String smile,
                                   int resource) {
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * Works pattern by pattern, and within each pattern match by match, so the text is scanned
     * once for every map entry. Spans already placed by earlier patterns affect what later
     * patterns may do.
     */
    private static void addSmiles(Context context, Spannable spannable) {
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            // find keeps advancing past each match, so every non-overlapping occurrence of this
            // pattern is handled, not just the first.
            while (matcher.find()) {
                boolean set = true;
                // ImageSpans lying fully inside the match are removed, so the new span replaces
                // them. A span reaching outside means a longer match has already claimed this
                // text, and the match is skipped. Example with emoji_0077's two chars: if its
                // pattern runs first it spans 0 to 2, then emoji_0090 matches 0 to 1, sees that
                // span end at 2, and skips. If emoji_0090 runs first it spans 0 to 1, then
                // emoji_0077 matches 0 to 2, removes the inner span and sets its own. Either way
                // the two-char span wins.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        // One span extending past the match is enough to abandon it, so the loop
                        // stops checking the remaining spans.
                        set = false;
                        break;
                    }
                // set stays true when no ImageSpan overlapped, or when every overlapping span was
                // inside the match and has been removed.
                if (set) {
                    // Resolves the resource id through the Context each time a match is found.
                    // Nothing here caches the drawable, so every occurrence gets its own span.
                    Drawable drawable = context.getDrawable(entry.getValue());
                    // A freshly loaded Drawable has empty bounds, and ImageSpan sizes itself from
                    // those bounds. These fixed 60 by 60 pixel bounds therefore set the emoji
                    // size, whatever the surrounding text size or screen density.
                    if (drawable!=null)
                        drawable.setBounds(0,0,60,60);
                    ImageSpan span=new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match out
                    // of the image span.
                    spannable.setSpan(span, matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Public entry point: the result holds the text with image spans laid over each matched
     * character sequence. The characters themselves stay in the text, so copying or reading it as
     * a string still yields the original emoji.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // addSmiles edits the new Spannable in place; this method only builds it and returns it.
        addSmiles(context, spannable);
        return spannable;
    }

    /**
     * True if any pattern occurs anywhere in key, not only when key is exactly one emoji. For
     * example, "hi" followed by emoji_0000 returns true. Every pattern is non-empty, so an empty
     * key returns false.
     */
    public static boolean containsKey(String key) {
        boolean b = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            // find searches for the pattern anywhere in key rather than requiring the whole string
            // to match.
            Matcher matcher = entry.getKey().matcher(key);
            if (matcher.find()) {
                b = true;
                // The first hit settles the answer, so the remaining patterns are not checked.
                break;
            }
        }
        return b;
    }
}
