/*
 * String helpers for checks and search. They test for blank text, test email addresses against a
 * simple pattern, and replace lowercase Czech and Slovak accented letters with plain letters.
 */
package cpcz.pivovary.cz.utils;

import java.util.regex.Pattern;

public class StringHelper
{

    private static String[] czechChars = {"ě","é","š","č","ř","ž","ý","á","í","é","ú","ů","ď","ť","ň","ó","ä","ĺ","ŕ","ô"};
    private static String[] basicChars = {"e","e","s","c","r","z","y","a","i","e","u","u","d","t","n","o","a","l","r","o"};

    public static boolean isStrEmpty(String str){
        if (str == null) return true;
        // The literal text "null", after trimming, counts as empty, just like null or
        // whitespace-only strings.
        if (str.trim().equals("null")) {
            return true;
        }
        return !(str.trim().length() > 0);
    }

    public static boolean isValidEmail(CharSequence target)
    {
        String regex = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(target).matches();
    }

    public static String prepareForSearch(String word){
        String out = word.toLowerCase();
        for (int i = 0; i < czechChars.length; i++) {
            // The two arrays are parallel, so index i maps one accented letter to its plain form.
            // Only lowercase forms are listed, which is why the input is lowercased first.
            out = out.replaceAll(czechChars[i],basicChars[i]);
        }
        return out;
    }

}
