/*
 * Throttles commands per player. onCommand runs at the lowest priority and cancels a command sent
 * before the configured interval has passed since that player's last accepted command, then tells
 * the player the remaining time and the command name. The per-UUID timestamp map is shared with
 * onQuit, which drops a player's entry when they leave. bareName reduces a message to its command
 * name, and Settings uses it on the exempt list so that both sides compare the same lowercase
 * form.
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
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Drosselt Befehle pro Spieler. */
final class CommandRate implements Listener {

    private final ChatGuardPlugin plugin;
    /**
     * Only accepted commands write here, so a blocked attempt never pushes the wait further out.
     */
    private final Map<UUID, Long> letzte = new ConcurrentHashMap<>();

    CommandRate(ChatGuardPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Settings s = plugin.settings();
        // Settings.millis maps non-positive seconds to 0, so a zero interval switches the throttle
        // off.
        if (!s.rateEnabled || s.rateCommandMillis <= 0) {
            return;
        }

        Player player = event.getPlayer();
        // An empty bypass permission skips the permission lookup entirely.
        if (!s.permBypass.isEmpty() && player.hasPermission(s.permBypass)) {
            return;
        }

        String bare = bareName(event.getMessage()).toLowerCase(Locale.ROOT);
        // Ausgenommene Befehle aus rate.exempt-commands werden nicht gedrosselt
        if (bare.isEmpty() || s.rateExemptCommands.contains(bare)) {
            return;
        }

        UUID id = player.getUniqueId();
        long jetzt = System.currentTimeMillis();
        Long zuletzt = letzte.get(id);
        if (zuletzt != null) {
            // Example: last accepted at 10000, interval 500, now 10200 gives warte = 300, so the
            // command is cancelled with 300 ms left.
            long warte = zuletzt + s.rateCommandMillis - jetzt;
            if (warte > 0) {
                event.setCancelled(true);
                plugin.tell(player, "rate-command", Map.of(
                        "seconds", ChatGuardListener.sekunden(warte), "command", bare));
                plugin.cue(player, "deny");
                return;
            }
        }
        // Reached on a player's first command or once the interval has run out.
        letzte.put(id, jetzt);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        letzte.remove(event.getPlayer().getUniqueId());
    }

    /** Liefert den reinen Befehlsnamen: "/eco:pay x 10" wird zu "pay". */
    static String bareName(String message) {
        if (message == null) {
            return "";
        }
        // Example "/eco:pay x 10": trimmed, slash dropped giving "eco:pay x 10", cut at the first
        // space giving "eco:pay", cut after the first colon giving "pay". Null or a lone "/"
        // yields "", which onCommand lets through.
        String t = message.trim();
        if (t.startsWith("/")) {
            t = t.substring(1);
        }
        int leer = t.indexOf(' ');
        if (leer >= 0) {
            t = t.substring(0, leer);
        }
        int doppelpunkt = t.indexOf(':');
        if (doppelpunkt >= 0) {
            t = t.substring(doppelpunkt + 1);
        }
        return t.trim();
    }
}
