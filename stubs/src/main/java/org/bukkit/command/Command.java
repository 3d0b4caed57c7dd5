package org.bukkit.command;

import java.util.List;

/** Bukkit API stand-in: a command that plugin.yml names. */
public final class Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        // Bukkit falls back to online player names; this stub gives none.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
