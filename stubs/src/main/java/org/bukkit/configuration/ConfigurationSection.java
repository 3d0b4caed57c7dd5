package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Bukkit API stand-in: values under dotted paths, as SnakeYAML read them. */
public class ConfigurationSection {

    private final Map<?, ?> werte;

    public ConfigurationSection(Map<?, ?> werte) {
        this.werte = werte;
    }

    private Object get(String pfad) {
        Object wert = werte;
        for (String teil : pfad.split("\\.")) {
            wert = wert instanceof Map<?, ?> karte ? karte.get(teil) : null;
        }
        return wert;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object wert = get(path);
        return wert == null || wert instanceof Map || wert instanceof List ? def : wert.toString();
    }

    public List<String> getStringList(String path) {
        List<String> liste = new ArrayList<>();
        if (get(path) instanceof List<?> roh) {
            // Every entry, null and nested maps included, is added; Bukkit keeps only strings and
            // primitive wrappers.
            roh.forEach(eintrag -> liste.add(String.valueOf(eintrag)));
        }
        return liste;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> karte ? new ConfigurationSection(karte) : null;
    }
}
