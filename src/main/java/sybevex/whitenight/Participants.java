/*
 * Holds five strings for one participant entry, set once in the constructor and read through
 * package-visible fields.
 */
package sybevex.whitenight;

public class Participants {
    String name;
    String url;
    String part;
    String p1;
    String p2;

    Participants(String p_name, String p_url, String p_part, String p_p1, String p_p2) {
        name = p_name;
        url = p_url;
        part = p_part;
        p1 = p_p1;
        p2 = p_p2;
    }
}
