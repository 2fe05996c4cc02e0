// Stand-in for the Paper API.
package org.bukkit;

public enum ChatColor {
    GRAY('7'), GREEN('a'), RED('c'), GOLD('6'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Keeps the case of the code letter, unlike Bukkit, which lowercases it.
     */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll("(?i)\\Q" + altChar + "\\E([0-9a-fk-orx])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }
}
