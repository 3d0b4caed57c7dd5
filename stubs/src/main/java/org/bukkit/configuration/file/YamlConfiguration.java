package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** Bukkit API stand-in: a YAML file, read with SnakeYAML. */
public final class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Object werte) {
        super(werte instanceof Map<?, ?> karte ? karte : Map.of());
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return new YamlConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            // An unreadable file silently gives an empty configuration; Bukkit also returns one
            // but logs an error.
            return new YamlConfiguration(null);
        }
    }
}
