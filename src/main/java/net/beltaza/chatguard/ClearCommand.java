/*
 * Handles /chatclear. After the permission and enabled checks, it pushes clearLines empty lines to
 * each online player, optionally sparing those who hold the clear permission, and then reports who
 * cleared the chat.
 */
package net.beltaza.chatguard;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Leert den Chat aller Spieler mit /chatclear. */
final class ClearCommand implements CommandExecutor {

    private final ChatGuardPlugin plugin;

    ClearCommand(ChatGuardPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Settings s = plugin.settings();
        if (!plugin.require(sender, s.permClear)) {
            // Returning true on the early exits keeps Bukkit from also printing the command's
            // usage text.
            return true;
        }
        if (!s.clearEnabled) {
            plugin.tell(sender, "clear-disabled");
            return true;
        }
        for (Player spieler : plugin.getServer().getOnlinePlayers()) {
            // A player sender is spared as well when keep-for-staff is on, since passing require
            // proved they hold the clear permission.
            if (s.clearKeepForStaff && plugin.has(spieler, s.permClear)) {
                continue;
            }
            for (int i = 0; i < s.clearLines; i++) {
                spieler.sendMessage("");
            }
        }
        // Without announce only the sender is told.
        for (CommandSender an : s.clearAnnounce ? plugin.getServer().getOnlinePlayers() : List.of(sender)) {
            plugin.tell(an, "cleared", Map.of("player", sender.getName()));
        }
        return true;
    }
}
