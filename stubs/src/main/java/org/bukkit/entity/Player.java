package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** Bukkit API stand-in: a player, who prints what reaches him as [NAME] text. */
public class Player implements CommandSender {

    private final String name;
    private final PrintStream out;
    private final Set<String> rechte = ConcurrentHashMap.newKeySet();

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    /** Stand-in only: a player has no other permissions. */
    public void grant(String permission) {
        rechte.add(permission);
    }

    public boolean hasPermission(String permission) {
        return rechte.contains(permission);
    }

    public String getName() {
        return name;
    }

    /** Made from the name, so a player who rejoins keeps it. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public Location getLocation() {
        return new Location();
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        out.println("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }
}
