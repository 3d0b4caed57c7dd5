package org.bukkit;

/** Bukkit API stand-in: a place in the world; the stand-in server has no world. */
public final class Location {}
