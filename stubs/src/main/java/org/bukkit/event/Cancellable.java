package org.bukkit.event;

/** Bukkit API stand-in: an event that a listener may cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
