package org.bukkit;

import java.util.regex.Pattern;

/** Bukkit API stand-in: colour codes. */
public final class ChatColor {

    private ChatColor() {}

    public static String translateAlternateColorCodes(char zeichen, String text) {
        // Unlike Bukkit, the code letter keeps its case.
        return text.replaceAll(Pattern.quote("" + zeichen) + "(?=[0-9a-fk-orxA-FK-ORX])", "\u00a7");
    }
}
