package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;

/** Bukkit API stand-in: the base of a plug-in. */
public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;

    /** Stand-in only: the server calls it before onEnable. */
    public void init(Server server, File dataFolder, String name) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {}

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        // Passes the name through as given; Bukkit lowercases it and returns null for another
        // plug-in's command.
        return server.getPluginCommand(name);
    }

    public void saveDefaultConfig() {
        File ziel = new File(dataFolder, "config.yml");
        try {
            if (!ziel.exists()) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(getClass().getResourceAsStream("/config.yml"), ziel.toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
