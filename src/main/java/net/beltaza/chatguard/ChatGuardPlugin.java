/*
 * Plugin entry point that owns the live configuration and Settings and hands itself to the
 * listeners and command executors as their shared helper for texts, sounds and permissions. reload
 * replaces both volatile fields and resets Violations, so asynchronous chat handlers see a whole
 * Settings object. onEnable loads before registering anything, because handlers call settings() as
 * soon as they run.
 */
package net.beltaza.chatguard;

import java.io.File;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Einstieg des Plugins: lädt die Einstellungen und meldet Listener und Befehle an. */
public final class ChatGuardPlugin extends JavaPlugin {

    private final Violations violations = new Violations();
    /**
     * Kept beside settings because message texts are looked up raw by key rather than through
     * Settings.
     */
    private volatile YamlConfiguration config;
    private volatile Settings settings;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reload();
        getServer().getPluginManager().registerEvents(new ChatGuardListener(this, violations), this);
        getServer().getPluginManager().registerEvents(new CommandRate(this), this);
        GuardCommand guard = new GuardCommand(this);
        getCommand("chatguard").setExecutor(guard);
        getCommand("chatguard").setTabCompleter(guard);
        getCommand("chatclear").setExecutor(new ClearCommand(this));
    }

    Settings settings() {
        return settings;
    }

    /** Liest config.yml neu ein; die Verstöße werden neu gezählt. */
    void reload() {
        File datei = new File(getDataFolder(), "config.yml");
        YamlConfiguration neu = YamlConfiguration.loadConfiguration(datei);
        // Settings is built first, so if it throws, the old settings, the old texts and the
        // violation counts all stay in force.
        settings = new Settings(neu, getLogger());
        config = neu;
        violations.reset();
    }

    void tell(CommandSender sender, String key) {
        tell(sender, key, Map.of());
    }

    void tell(CommandSender sender, String key, Map<String, String> werte) {
        sender.sendMessage(text(key, werte));
    }

    /** Der Text unter messages.KEY, mit eingesetzten Werten. */
    String text(String key, Map<String, String> werte) {
        // Codes are translated before the values go in, so values keep their & signs.
        String text = farbig(config.getString("messages." + key, key));
        for (Map.Entry<String, String> wert : werte.entrySet()) {
            // Placeholders with no matching entry stay in the text as written.
            text = text.replace("{" + wert.getKey() + "}", wert.getValue());
        }
        return text;
    }

    void cue(Player player, String key) {
        settings.sounds.play(player, key);
    }

    boolean has(CommandSender sender, String permission) {
        return sender.hasPermission(permission);
    }

    boolean require(CommandSender sender, String permission) {
        if (has(sender, permission)) {
            return true;
        }
        tell(sender, "no-permission");
        return false;
    }

    String statusWord(boolean an) {
        return farbig(an ? settings.statusActive : settings.statusInactive);
    }

    private static String farbig(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
