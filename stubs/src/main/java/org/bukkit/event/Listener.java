package org.bukkit.event;

/** Bukkit API stand-in: holds {@link EventHandler} methods. */
public interface Listener {}
