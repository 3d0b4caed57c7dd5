package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.CommandSender;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for a Bukkit server: loads the plug-in that plugin.yml names and plays lines. */
public final class Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> befehle = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final CommandSender console;

    public Server(File ordner, PrintStream out) throws Exception {
        this.out = out;
        // The console has every permission and is never online.
        console = new Player("console", out) {
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        Map<?, ?> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) {
            befehle.put(name.toString(), new Command());
        }
        String name = yml.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.get("main").toString())
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(ordner, "plugins/" + name), name);
        plugin.onEnable();
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return befehle.get(name);
    }

    /** Plays a line as the README describes it. */
    public void line(String zeile) throws InterruptedException {
        String[] wort = zeile.split(" ");
        int trenner = zeile.indexOf(": ");
        String text = zeile.substring(trenner + 2);
        if (wort[0].equals("perm")) {
            spieler(wort[1]).grant(wort[2]);
        } else if (wort[0].equals("wait")) {
            Thread.sleep(Math.round(Double.parseDouble(wort[1]) * 1000));
        } else if (wort[0].equals("quit") && online.containsKey(wort[1])) {
            pluginManager.callEvent(new PlayerQuitEvent(online.remove(wort[1])));
        } else if (wort[0].equals("console:")) {
            befehl(console, text, false);
        } else if (wort[0].equals("tab")) {
            befehl(spieler(zeile.substring(4, trenner)), text, true);
        } else if (trenner > 0 && text.startsWith("/")) {
            var e = new PlayerCommandPreprocessEvent(spieler(zeile.substring(0, trenner)), text);
            pluginManager.callEvent(e);
            if (!e.isCancelled()) {
                befehl(e.getPlayer(), e.getMessage(), false);
            }
        } else if (trenner > 0) {
            var e = new AsyncPlayerChatEvent(spieler(zeile.substring(0, trenner)), text);
            // Handlers run on the calling thread, whereas Bukkit fires this event for player chat
            // off the main thread.
            pluginManager.callEvent(e);
            // Only online players receive the chat here; Bukkit also logs it to the console.
            for (Player p : e.isCancelled() ? List.<Player>of() : getOnlinePlayers()) {
                p.sendMessage("<" + e.getPlayer().getName() + "> " + e.getMessage());
            }
        }
    }

    /** A player who is not online joins. */
    private Player spieler(String name) {
        return online.computeIfAbsent(name, n -> new Player(n, out));
    }

    private void befehl(CommandSender sender, String text, boolean tab) {
        String[] teile = text.substring(1).split(" ", -1);
        String[] args = Arrays.copyOfRange(teile, 1, teile.length);
        // An unknown command silently does nothing; Bukkit tells the sender it is unknown.
        Command c = befehle.getOrDefault(teile[0], new Command());
        if (tab) {
            List<String> liste = c.tabComplete(sender, teile[0], args);
            out.println("[" + sender.getName() + "] tab " + String.join(" ", liste));
        } else {
            c.execute(sender, teile[0], args);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            server.line(in.nextLine());
        }
    }
}
