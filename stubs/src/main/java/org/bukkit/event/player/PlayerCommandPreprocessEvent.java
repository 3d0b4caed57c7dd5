package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Bukkit API stand-in: a player sends a command, before it runs. */
public final class PlayerCommandPreprocessEvent extends MessageEvent {

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player, message);
    }
}
