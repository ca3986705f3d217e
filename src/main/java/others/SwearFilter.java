package others;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks swear words with '*', one per letter. Only whole words match, in any letter case, so
 * "Shit!" becomes "****!" while "shitake" is left alone.
 */
public class SwearFilter {
    private static final Pattern PATTERN = Pattern.compile("\\b(fuck|fucker|fucking|fucked|motherfucker"
            + "|shit|bullshit|bitch|bastard|asshole|ass|dick|dickhead|cunt|cock|pussy|slut|whore"
            + "|wanker|twat|prick|damn|crap|piss|douche)\\b", Pattern.CASE_INSENSITIVE);

    public static String filter(String text) {
        if (text == null)
            return null;
        Matcher matcher = PATTERN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, matcher.group().replaceAll(".", "*"));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
