/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a'), RED('c'), YELLOW('e'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }
}
