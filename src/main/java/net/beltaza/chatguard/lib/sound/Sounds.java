package net.beltaza.chatguard.lib.sound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Spielt Hinweistöne aus {@code sounds}: je Anlass ein Schlüssel mit dem Namen des Tons. */
public final class Sounds {

    private final ConfigurationSection abschnitt;

    /** A missing section plays nothing, as does {@code enabled: false}. */
    public Sounds(ConfigurationSection section) {
        abschnitt = section != null && section.getBoolean("enabled", true) ? section : null;
    }

    /** Ein unbekannter Anlass bleibt stumm. */
    public void play(Player player, String cue) {
        String ton = abschnitt == null ? null : abschnitt.getString(cue);
        if (ton != null) {
            player.playSound(player.getLocation(), ton, (float) abschnitt.getDouble("volume", 1),
                    (float) abschnitt.getDouble("pitch", 1));
        }
    }
}
