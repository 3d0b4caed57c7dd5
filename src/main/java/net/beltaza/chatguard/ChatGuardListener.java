/*
 * Screens each chat message through a fixed chain of checks: throttle, repeat, ads, filtered
 * words, then caps. It reads one Settings snapshot per event. A blocking check cancels the event
 * and tells the sender, while the word and caps checks may instead rewrite the message, and caps
 * then judges the rewritten text. Repeat, ad, word and caps hits go to the shared Violations,
 * which decides when staff are told. The last allowed message per player lives in a concurrent map
 * and is dropped on quit along with that player's violations.
 */
package net.beltaza.chatguard;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Prüft Chatnachrichten: Tempo, Wiederholung, Werbung, Wörter und Großschreibung. */
final class ChatGuardListener implements Listener {

    /** Letzte erlaubte Nachricht und ihre Zeit. */
    private record Letzte(String text, long zeit) {}

    private final ChatGuardPlugin plugin;
    private final Violations violations;
    private final Map<UUID, Letzte> letzte = new ConcurrentHashMap<>();

    ChatGuardListener(ChatGuardPlugin plugin, Violations violations) {
        this.plugin = plugin;
        this.violations = violations;
    }

    /** The checks run in this order, and the first that blocks ends them. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // Read once, so a reload during the event cannot mix old and new settings.
        Settings s = plugin.settings();
        Player player = event.getPlayer();
        // An empty bypass permission turns the bypass off instead of being checked.
        if (!s.permBypass.isEmpty() && player.hasPermission(s.permBypass)) {
            return;
        }
        long jetzt = System.currentTimeMillis();
        String message = event.getMessage();
        Letzte zuletzt = letzte.get(player.getUniqueId());
        // An interval of 0 switches the chat throttle off. Throttling is no violation.
        long warte = zuletzt == null || !s.rateEnabled ? 0 : zuletzt.zeit() + s.rateChatMillis - jetzt;
        // Example: last allowed at 10000 ms, interval 2000 and now 11200 give a wait of 800 ms,
        // shown as 0.8.
        if (warte > 0 && s.rateChatMillis > 0) {
            sperre(event, "rate-chat", Map.of("seconds", sekunden(warte)));
            return;
        }
        boolean wiederholt = zuletzt != null && s.repeatEnabled
                && jetzt - zuletzt.zeit() <= s.repeatRememberMillis && aehnlich(zuletzt.text(), message, s);
        // Repeats and ads are always blocked; their message key is the check's name.
        String check = wiederholt ? "repeat" : s.ads.pruefe(message) != null ? "ads" : null;
        if (check != null) {
            verstoss(player, check, message, jetzt, s);
            sperre(event, check, Map.of());
            return;
        }
        // The word check sees the original text. When it masks, the cleaned text replaces the
        // message, so the caps check below judges the masked version.
        WordFilter.Treffer wort = s.words.pruefe(message);
        if (wort != null) {
            if (s.words.logs()) {
                plugin.getLogger().info(player.getName() + " used the filtered word " + wort.word());
            }
            verstoss(player, "words", message, jetzt, s);
            if (!s.words.masks()) {
                sperre(event, "words", Map.of("word", wort.word()));
                return;
            }
            event.setMessage(wort.cleaned());
        }
        // Violations always record the original message, so staff see what was typed rather than
        // the masked or lowercased text.
        if (s.capsEnabled && laut(event.getMessage(), s)) {
            verstoss(player, "caps", message, jetzt, s);
            if (!s.capsLowercase) {
                sperre(event, "caps", Map.of());
                return;
            }
            event.setMessage(event.getMessage().toLowerCase(Locale.ROOT));
        }
        // Only allowed messages start the wait and count for the repeat check.
        letzte.put(player.getUniqueId(), new Letzte(message, jetzt));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        letzte.remove(event.getPlayer().getUniqueId());
        violations.forget(event.getPlayer().getUniqueId());
    }

    /** Wartezeit in Sekunden, auf eine Nachkommastelle aufgerundet: 1201 ms wird "1.3". */
    static String sekunden(long millis) {
        // Example: 300 ms gives ceil(3.0) / 10 = 0.3. Locale.ROOT keeps a dot as the decimal
        // separator.
        return String.format(Locale.ROOT, "%.1f", Math.ceil(millis / 100.0) / 10);
    }

    private void sperre(AsyncPlayerChatEvent event, String key, Map<String, String> werte) {
        event.setCancelled(true);
        plugin.tell(event.getPlayer(), key, werte);
        plugin.cue(event.getPlayer(), "deny");
    }

    /** Zählt einen Verstoß; Violations entscheidet, ob das Team gewarnt wird. */
    private void verstoss(Player player, String check, String message, long jetzt, Settings s) {
        // note returns a count only when a report is due, otherwise 0. With notify off nothing is
        // recorded at all.
        int anzahl = s.notifyEnabled ? violations.note(player.getUniqueId(), jetzt,
                s.notifyAfter, s.notifyWindowMillis, s.notifyCooldownMillis) : 0;
        if (anzahl > 0) {
            // Map.of rejects null values, so a hidden message becomes an empty string.
            Map<String, String> werte = Map.of("player", player.getName(), "check", check,
                    "count", String.valueOf(anzahl), "message", s.notifyIncludeMessage ? message : "");
            for (Player team : plugin.getServer().getOnlinePlayers()) {
                if (plugin.has(team, s.permNotify)) {
                    plugin.tell(team, "notify", werte);
                }
            }
            if (s.notifyLogToConsole) {
                plugin.getLogger().info(plugin.text("notify", werte));
            }
        }
    }

    /** Alike is 100 × (1 − edit distance ÷ length of the longer message). */
    private static boolean aehnlich(String alt, String neu, Settings s) {
        if (s.repeatIgnoreCase) {
            alt = alt.toLowerCase(Locale.ROOT);
            neu = neu.toLowerCase(Locale.ROOT);
        }
        // Levenshtein table: d[i][j] is the edit distance between the first i characters of alt
        // and the first j of neu, and row and column 0 hold i + j.
        int[][] d = new int[alt.length() + 1][neu.length() + 1];
        for (int i = 0; i <= alt.length(); i++) {
            for (int j = 0; j <= neu.length(); j++) {
                d[i][j] = i == 0 || j == 0 ? i + j : Math.min(Math.min(d[i - 1][j], d[i][j - 1]) + 1,
                        d[i - 1][j - 1] + (alt.charAt(i - 1) == neu.charAt(j - 1) ? 0 : 1));
            }
        }
        int laenger = Math.max(alt.length(), neu.length());
        // This tests similarity ≥ percent without division. Example: "hello there friend" against
        // "Hello there friend!" with ignore-case has distance 1 and longer length 19, so 1800 ≥
        // 1710 at 90.
        return 100L * (laenger - d[alt.length()][neu.length()]) >= (long) s.repeatSimilarityPercent * laenger;
    }

    /** Mindestens min-length Zeichen, davon mindestens percent der Buchstaben groß. */
    private static boolean laut(String message, Settings s) {
        // Only letters form the base of the ratio, yet every character counts toward min-length.
        long buchstaben = message.chars().filter(Character::isLetter).count();
        long gross = message.chars().filter(Character::isUpperCase).count();
        // Example: "THIS IS LOUD!" has 10 letters, all upper case, so 1000 ≥ percent × 10 holds
        // for any percent up to 100. Text without letters is never loud.
        return message.length() >= s.capsMinLength && buchstaben > 0
                && 100 * gross >= s.capsPercent * buchstaben;
    }
}
