package net.beltaza.chatguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the stand-in server, which loads the plug-in as plugin.yml names it. */
class ChatGuardTest {

    @TempDir
    File ordner;
    private final ByteArrayOutputStream puffer = new ByteArrayOutputStream();
    private Server server;

    /** Startet den Server; je Paar wird ein Stück der config.yml ersetzt. */
    private void start(String... ersatz) throws Exception {
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        for (int i = 0; i < ersatz.length; i += 2) {
            text = text.replace(ersatz[i], ersatz[i + 1]);
        }
        if (ersatz.length > 0) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), text);
        }
        server = new Server(ordner, new PrintStream(puffer, true));
    }

    private Path config() {
        return ordner.toPath().resolve("plugins/ChatGuard/config.yml");
    }

    /** Spielt die Zeilen und liefert, was dabei gedruckt wurde. */
    private String run(String... zeilen) throws Exception {
        puffer.reset();
        for (String zeile : zeilen) {
            server.line(zeile);
        }
        return puffer.toString();
    }

    private static int anzahl(String text, String stueck) {
        return text.split(Pattern.quote(stueck), -1).length - 1;
    }

    /** The start writes config.yml, and the commands answer. */
    @Test
    void startStatusAndReload() throws Exception {
        start();
        assertEquals("[console] §cUsage: /chatguard reload|status\n", run("console: /chatguard"));
        assertTrue(run("console: /chatguard status").contains("caps §aON§7, ads §aON§7, words §aON §7(1)"));
        Files.writeString(config(), Files.readString(config()).replace("lowercase: true", "enabled: false"));
        String aus = run("console: /chatguard reload", "console: /chatguard status",
                "A: /chatguard reload", "perm B skchatguard.reload", "B: /chatguard what");
        assertTrue(aus.startsWith("[console] §aSettings reloaded.\n") && aus.contains("caps §cOFF"));
        assertTrue(aus.contains("[A] §cYou may not do that.\n[B] §cUsage"));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        assertEquals("[A] tab status\n[A] tab reload status\n[B] tab \n", run("perm A skchatguard.reload",
                "tab A: /chatguard st", "tab A: /chatguard ", "tab B: /chatguard "));
    }

    @Test
    void commandsAreThrottled() throws Exception {
        start("exempt-commands: []", "exempt-commands: ['/eco:pay', msg]");
        String aus = run("A: /x", "A: /y 1", "A: /pay 1", "A: /eco:pay 2", "A: /msg b", "A: /msg c",
                "perm B skchatguard.bypass", "B: /x", "B: /x", "C: /x", "quit C", "C: /x");
        assertTrue(aus.contains("s before /y again.\n[A] sound block.note_block.bass 1.0 1.0\n"));
        assertEquals(1, anzahl(aus, "Wait"));
    }

    @Test
    void chatIsThrottled() throws Exception {
        start("chat-seconds: 2.0", "chat-seconds: 1");
        String aus = run("A: one", "A: two", "wait 0.5", "A: three", "wait 0.6", "A: four");
        // A blocked message does not start the wait again.
        assertEquals(2, anzahl(aus, "s before you chat again."));
        assertTrue(aus.contains("<A> one") && aus.contains("<A> four"));
    }

    @Test
    void repeatsAreBlocked() throws Exception {
        start("chat-seconds: 2.0", "chat-seconds: 0");
        String aus = run("A: hello there friend", "A: Hello there friend!", "A: something else");
        assertTrue(aus.contains("[A] §cPlease do not repeat yourself.\n") && aus.contains("<A> something"));
    }

    /** The first pattern does not compile; the others still work, and whitelisted domains pass. */
    @Test
    void adsAreBlocked() throws Exception {
        start("chat-seconds: 2.0", "chat-seconds: 0", "whitelist: []", "whitelist: [example.com]",
                "  patterns:\n", "  patterns:\n    - '('\n");
        String aus = run("A: join play.foo.net", "A: see www.example.com", "A: at 1.2.3.4:25565", "A: badexample.com");
        assertEquals(3, anzahl(aus, "[A] §cNo advertising, please."));
        assertTrue(aus.contains("<A> see www.example.com"));
    }

    /** Substitutes are folded; word boundaries hold, and times stay. */
    @Test
    void wordsAreMaskedOrBlocked() throws Exception {
        start("chat-seconds: 2.0", "chat-seconds: 0");
        assertEquals("[A] <A> you ***** *****!\n[A] <A> idiotic at 12:45\n", run("A: you idiot 1d10t!",
                "A: idiotic at 12:45"));
        start("mode: mask", "mode: block");
        assertTrue(run("B: iDiot").startsWith("[B] §cMind your language: iDiot\n"));
    }

    @Test
    void capsAreLowercasedOrBlocked() throws Exception {
        start("chat-seconds: 2.0", "chat-seconds: 0");
        assertEquals("[A] <A> this is loud!\n[A] <A> OK OK\n", run("A: THIS IS LOUD!", "A: OK OK"));
        start("lowercase: true", "lowercase: false");
        assertTrue(run("B: THIS IS LOUD!").startsWith("[B] §cPlease do not shout."));
    }

    @Test
    void staffIsNotifiedOnceWithinCooldown() throws Exception {
        start("chat-seconds: 2.0", "chat-seconds: 0");
        String aus = run("perm S skchatguard.notify", "A: FIRST LOUD LINE", "A: SECOND LOUD LINE",
                "A: THIRD LOUD LINE", "A: FOURTH LOUD LINE");
        assertTrue(aus.contains("[S] §eA broke the chat rules 3 times (caps): THIRD LOUD LINE\n"));
        assertEquals(1, anzahl(aus, "broke"));
    }

    @Test
    void rejoinStartsClean() throws Exception {
        start();
        String aus = run("perm S skchatguard.notify", "A: LOUD LOUD LINE", "quit A", "A: LOUD LOUD LINE",
                "quit A", "A: LOUD LOUD LINE");
        assertEquals(3, anzahl(aus, "[S] <A> loud loud line"));
        assertEquals(0, anzahl(aus, "broke"));
    }

    @Test
    void bypassSkipsEveryCheck() throws Exception {
        start();
        String aus = run("perm A skchatguard.bypass", "A: SEE PLAY.FOO.NET", "A: SEE PLAY.FOO.NET");
        assertEquals(2, anzahl(aus, "<A> SEE PLAY.FOO.NET"));
    }

    @Test
    void violationsCountInWindowAndReportOncePerCooldown() {
        Violations v = new Violations();
        UUID id = UUID.randomUUID();
        String gemeldet = "";
        for (long t : new long[] {0, 10, 600, 700, 900, 1001}) {
            gemeldet += v.note(id, t, 3, 1000, 300) + " ";
        }
        // Reported at 3, then not within the 300 ms cooldown; after 1000 ms a new window counts from 1.
        assertEquals("0 0 3 0 5 0 ", gemeldet);
    }

    @Test
    void secondsAreRoundedUp() {
        assertEquals("0.3 1.3", ChatGuardListener.sekunden(300) + " " + ChatGuardListener.sekunden(1201));
    }

    @Test
    void chatclearClearsAndAnnounces() throws Exception {
        start("keep-for-staff: false", "keep-for-staff: true");
        String aus = run("perm S skchatguard.clear", "P: hi", "S: /chatclear");
        assertEquals(100, anzahl(aus, "[P] \n") + anzahl(aus, "[S] \n"));
        assertTrue(aus.endsWith("[S] §7The chat was cleared by S.\n[P] §7The chat was cleared by S.\n"));
    }

    @Test
    void chatclearSwitchedOff() throws Exception {
        start("clear:\n  enabled: true", "clear:\n  enabled: false");
        assertEquals("[P] <P> hi\n[console] §c/chatclear is switched off.\n", run("P: hi", "console: /chatclear"));
    }
}
