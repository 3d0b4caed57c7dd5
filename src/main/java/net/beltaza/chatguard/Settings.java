/*
 * Reads every option once from the YAML configuration into final fields. It applies defaults and
 * bounds values so the checks can use them without further validation. Seconds are converted to
 * milliseconds here, permission names are trimmed, and the exempt-command list is normalised with
 * CommandRate.bareName. The ad filter, the word filter and the sounds build themselves from the
 * same configuration. A warning is logged when all five message checks are off.
 */
package net.beltaza.chatguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import net.beltaza.chatguard.lib.sound.Sounds;

import org.bukkit.configuration.file.YamlConfiguration;

/** Alle Einstellungen, einmal aus der Konfiguration gelesen. */
final class Settings {

    // repeat
    final boolean repeatEnabled;
    final int repeatSimilarityPercent;
    final long repeatRememberMillis;
    final boolean repeatIgnoreCase;

    // rate
    final boolean rateEnabled;
    final long rateChatMillis;
    final long rateCommandMillis;
    /**
     * Holds lowercase bare names such as "pay", the same form CommandRate.onCommand looks up.
     */
    final List<String> rateExemptCommands;

    // caps
    final boolean capsEnabled;
    final int capsMinLength;
    final int capsPercent;
    final boolean capsLowercase;

    // ads
    final AdFilter ads;

    // words
    final WordFilter words;

    // notify
    final boolean notifyEnabled;
    final int notifyAfter;
    final long notifyWindowMillis;
    final long notifyCooldownMillis;
    final boolean notifyIncludeMessage;
    final boolean notifyLogToConsole;

    // /chatclear
    final boolean clearEnabled;
    final int clearLines;
    final boolean clearAnnounce;
    final boolean clearKeepForStaff;

    // Permissions
    final String permBypass;
    final String permNotify;
    final String permClear;
    final String permReload;

    // Status-Wörter für den status-Befehl
    final String statusActive;
    final String statusInactive;

    // Sounds
    final Sounds sounds;

    Settings(YamlConfiguration c, Logger log) {
        repeatEnabled = c.getBoolean("repeat.enabled", true);
        // klemme bounds the value: 150 becomes 100, and 0 or a negative becomes 1.
        repeatSimilarityPercent = klemme(c.getInt("repeat.similarity-percent", 90), 1, 100);
        // Negative seconds become 0 before the multiplication by 1000L, so the result is never
        // negative.
        repeatRememberMillis = Math.max(0, c.getLong("repeat.remember-seconds", 30)) * 1000L;
        repeatIgnoreCase = c.getBoolean("repeat.ignore-case", true);

        rateEnabled = c.getBoolean("rate.enabled", true);
        // Fractional seconds are allowed: 0.5 gives 500 ms, while 0.0004 rounds to 0 and so
        // disables the throttle.
        rateChatMillis = millis(c.getDouble("rate.chat-seconds", 2.0));
        rateCommandMillis = millis(c.getDouble("rate.command-seconds", 0.5));
        rateExemptCommands = normalise(c.getStringList("rate.exempt-commands"));

        capsEnabled = c.getBoolean("caps.enabled", true);
        capsMinLength = Math.max(1, c.getInt("caps.min-length", 8));
        capsPercent = klemme(c.getInt("caps.percent", 70), 1, 100);
        capsLowercase = c.getBoolean("caps.lowercase", true);

        ads = new AdFilter(c, log);
        words = new WordFilter(c);

        notifyEnabled = c.getBoolean("notify.enabled", true);
        notifyAfter = Math.max(1, c.getInt("notify.after-violations", 3));
        // The window is at least one second, but the cooldown may be 0, which Violations.note
        // treats as no cooldown.
        notifyWindowMillis = Math.max(1, c.getLong("notify.within-seconds", 60)) * 1000L;
        notifyCooldownMillis = Math.max(0, c.getLong("notify.cooldown-seconds", 30)) * 1000L;
        notifyIncludeMessage = c.getBoolean("notify.include-message", true);
        notifyLogToConsole = c.getBoolean("notify.log-to-console", true);

        clearEnabled = c.getBoolean("clear.enabled", true);
        clearLines = klemme(c.getInt("clear.lines", 100), 1, 300);
        clearAnnounce = c.getBoolean("clear.announce", true);
        clearKeepForStaff = c.getBoolean("clear.keep-for-staff", false);

        // A null value becomes "", and an empty bypass permission makes CommandRate skip the
        // bypass check.
        permBypass = trimmed(c.getString("permissions.bypass", "skchatguard.bypass"));
        permNotify = trimmed(c.getString("permissions.notify", "skchatguard.notify"));
        permClear = trimmed(c.getString("permissions.clear", "skchatguard.clear"));
        permReload = trimmed(c.getString("permissions.reload", "skchatguard.reload"));

        // Unlike the permission names, these values are kept untrimmed and fall back to the
        // default only when null.
        statusActive = text(c, "status.active", "&aON");
        statusInactive = text(c, "status.inactive", "&cOFF");

        sounds = new Sounds(c.getConfigurationSection("sounds"));

        // words.enabled() is also false when the word list has no usable entries, so an empty list
        // counts as off here.
        if (!repeatEnabled && !rateEnabled && !capsEnabled && !ads.enabled() && !words.enabled()) {
            log.warning("Every check is switched off - this plugin now only provides /chatclear.");
        }
    }

    private static long millis(double sekunden) {
        // Example: 2.0 gives 2000, 0.25 gives 250, and any value of 0 or below gives 0.
        return sekunden <= 0 ? 0 : Math.round(sekunden * 1000);
    }

    private static int klemme(int wert, int unten, int oben) {
        return Math.max(unten, Math.min(oben, wert));
    }

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }

    private static String text(YamlConfiguration c, String pfad, String standard) {
        String v = c.getString(pfad);
        return v == null ? standard : v;
    }

    private static List<String> normalise(List<String> raw) {
        // Example: "/Eco:Pay now" becomes "pay". Entries that reduce to an empty name are dropped,
        // and the result is returned as an unmodifiable copy.
        List<String> out = new ArrayList<>(raw.size());
        for (String eintrag : raw) {
            String bare = CommandRate.bareName(eintrag);
            if (!bare.isEmpty()) {
                out.add(bare.toLowerCase(Locale.ROOT));
            }
        }
        return List.copyOf(out);
    }
}
