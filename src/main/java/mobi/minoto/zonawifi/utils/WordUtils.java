package mobi.minoto.zonawifi.utils;

/**
 * Word case helper for names shown in the header.
 */
public class WordUtils {

    /**
     * Upper-cases the first letter of every word, words being split by whitespace; the other
     * letters are left as they are. For example, "budi santoso" gives "Budi Santoso".
     */
    public static String capitalize(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        boolean startOfWord = true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                sb.append(c);
            } else if (startOfWord) {
                sb.append(Character.toTitleCase(c));
                startOfWord = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
