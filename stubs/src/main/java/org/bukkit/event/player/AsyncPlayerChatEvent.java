package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Bukkit API stand-in: a player sends a chat message. */
public final class AsyncPlayerChatEvent extends MessageEvent {

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player, message);
    }
}
