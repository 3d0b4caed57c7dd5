package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Bukkit API stand-in: the part that chat and command events share. */
abstract class MessageEvent extends PlayerEvent implements Cancellable {

    private String message;
    private boolean cancelled;

    MessageEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Stores null or empty text, which Bukkit's command preprocess event rejects.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
