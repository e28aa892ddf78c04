// Stand-in for the Bukkit API's ChatColor, with the colours that the plug-in uses.
package org.bukkit;

public enum ChatColor {

    GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    private ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /**
     * @return the text without any colour or format codes
     */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00A7[0-9A-FK-OR]", "");
    }
}
