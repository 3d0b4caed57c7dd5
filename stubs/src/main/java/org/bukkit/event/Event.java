package org.bukkit.event;

/** Bukkit API stand-in: something that listeners hear of. */
public abstract class Event {}
