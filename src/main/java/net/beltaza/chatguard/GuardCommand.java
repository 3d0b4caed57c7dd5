/*
 * Handles the admin command, whose reload and status subcommands both require the reload
 * permission from Settings. Tab completion offers the same two words, and only to senders holding
 * that permission. Reload has the plugin rebuild its settings. Status reads the current Settings
 * and reports an on/off word for each check, plus the number of compiled word patterns.
 */
package net.beltaza.chatguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** Unterbefehle reload und status. */
final class GuardCommand implements CommandExecutor, TabCompleter {

    private final ChatGuardPlugin plugin;

    GuardCommand(ChatGuardPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.require(sender, plugin.settings().permReload)) {
            // Returning true in every branch keeps Bukkit from printing the registered usage text,
            // so the plugin's own messages are the only reply.
            return true;
        }
        if (args.length == 0) {
            plugin.tell(sender, "usage");
            return true;
        }
        // The root locale keeps case folding independent of the server's default locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reload();
                plugin.tell(sender, "reloaded");
            }
            case "status" -> {
                // Fetched after any earlier reload, so the report reflects the settings in force
                // now.
                Settings s = plugin.settings();
                plugin.tell(sender, "status", Map.of(
                        "repeat", plugin.statusWord(s.repeatEnabled),
                        "rate", plugin.statusWord(s.rateEnabled),
                        "caps", plugin.statusWord(s.capsEnabled),
                        "ads", plugin.statusWord(s.ads.enabled()),
                        "words", plugin.statusWord(s.words.enabled()),
                        "words-count", String.valueOf(s.words.size()),
                        "notify", plugin.statusWord(s.notifyEnabled)));
            }
            default -> plugin.tell(sender, "usage");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed. Example: "st" gives ["status"], an empty argument
        // gives both words, and later arguments get an empty list.
        if (args.length == 1 && plugin.has(sender, plugin.settings().permReload)) {
            List<String> vorschlaege = new ArrayList<>(2);
            String eingabe = args[0].toLowerCase(Locale.ROOT);
            for (String wort : new String[] {"reload", "status"}) {
                if (wort.startsWith(eingabe)) {
                    vorschlaege.add(wort);
                }
            }
            return vorschlaege;
        }
        return List.of();
    }
}
