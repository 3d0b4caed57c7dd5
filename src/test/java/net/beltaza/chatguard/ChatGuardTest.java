/*
 * Drives the whole plugin through a scripted Server. Each test starts a server from the bundled
 * config.yml, optionally patched by plain string replacements, feeds it lines and asserts on
 * everything printed, where each recipient's output is prefixed [NAME]. Sounds print too, so
 * exact-output assertions include them. The Violations rules are also checked directly, with
 * chosen timestamps.
 */
package net.beltaza.chatguard;

import static java.nio.charset.StandardCharsets.UTF_8;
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

/** The jobs, through the stand-in server, and the rules they rest on. */
class ChatGuardTest {

    /**
     * The default throttle line, used as a patch key; most tests replace it with 0 so later checks
     * can be tested without waiting.
     */
    private static final String RATE = "chat-seconds: 2.0";

    /**
     * A fresh directory per test, so a config.yml written by one test never reaches the next.
     */
    @TempDir
    File ordner;
    private final ByteArrayOutputStream puffer = new ByteArrayOutputStream();
    private Server server;

    /** Startet den Server; je Paar wird ein Stück der config.yml ersetzt. */
    private void start(String... ersatz) throws Exception {
        // Patches always apply to the bundled default, not to a file already written, and a patch
        // whose text is absent changes nothing.
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        for (int i = 0; i < ersatz.length; i += 2) {
            text = text.replace(ersatz[i], ersatz[i + 1]);
        }
        // Without patches no file is written here, which leaves creating it to the plugin's own
        // startup.
        if (ersatz.length > 0) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), text);
        }
        // Autoflush puts every printed line into puffer at once.
        server = new Server(ordner, new PrintStream(puffer, true, UTF_8));
    }

    private Path config() {
        return ordner.toPath().resolve("plugins/ChatGuard/config.yml");
    }

    /** Spielt die Zeilen, mit | getrennt; jedes Stück muss in der Ausgabe stehen. */
    private String pruefe(String zeilen, String... stuecke) throws Exception {
        // Only output from these lines is checked, not output from startup or earlier calls.
        puffer.reset();
        for (String zeile : zeilen.split("\\|")) {
            server.line(zeile);
        }
        String aus = puffer.toString(UTF_8);
        for (String stueck : stuecke) {
            assertTrue(aus.contains(stueck), stueck + " in " + aus);
        }
        return aus;
    }

    private static int anzahl(String text, String stueck) {
        // Limit -1 keeps trailing empty strings, so an occurrence at the very end still counts.
        return text.split(Pattern.quote(stueck), -1).length - 1;
    }

    @Test
    void startStatusAndReload() throws Exception {
        start();
        // Expected pieces are not split on |, so the usage text with its | is matched as one
        // piece.
        pruefe("console: /chatguard|console: /chatguard status", "[console] §cUsage: /chatguard reload|status\n",
                "caps §aON§7, ads §aON§7, words §aON §7(1)");
        // Edits the file on disk, so only the reload below can pick up the caps change.
        Files.writeString(config(), Files.readString(config()).replace("lowercase: true", "enabled: false"));
        // B now holds the reload permission, so its unknown subcommand earns the usage text, while
        // A without it is refused.
        pruefe("console: /chatguard reload|console: /chatguard status|A: /chatguard reload|perm B skchatguard.reload"
                + "|B: /chatguard what", "[console] §aSettings reloaded.\n", "caps §cOFF", "[A] §cNo permission.\n[B] §cUsage");
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        // A, holding the reload permission, gets matches for the typed prefix; B, holding nothing,
        // gets an empty list.
        assertEquals("[A] tab status\n[A] tab reload status\n[B] tab \n", pruefe("perm A skchatguard.reload"
                + "|tab A: /chatguard st|tab A: /chatguard |tab B: /chatguard "));
    }

    @Test
    void commandsAreThrottled() throws Exception {
        start("exempt-commands: []", "exempt-commands: ['/eco:pay', msg]");
        String aus = pruefe("A: /x|A: /y 1|A: /pay 1|A: /eco:pay 2|A: /msg b|A: /msg c|perm B skchatguard.bypass"
                + "|B: /x|B: /x|C: /x|quit C|C: /x", "s for /y.\n[A] sound block.note_block.bass 1.0 1.0\n");
        // Only /y draws a wait. A's other commands are covered by the patched exempt list, B
        // bypasses, and C's quit resets C's wait.
        assertEquals(1, anzahl(aus, "Wait"));
    }

    @Test
    void chatIsThrottled() throws Exception {
        start(RATE, "chat-seconds: 1");
        // A blocked message does not start the wait again.
        String aus = pruefe("A: one|A: two|wait 0.5|A: three|wait 0.6|A: four", "<A> one", "<A> four");
        // Trace with a 1 s interval: one passes, two at once and three at 0.5 s are blocked, and
        // four at about 1.1 s passes, giving two wait messages.
        assertEquals(2, anzahl(aus, "s to chat."));
        // The wait is rounded up to a tenth of a second.
        assertEquals("0.3 1.3", ChatGuardListener.sekunden(300) + " " + ChatGuardListener.sekunden(1201));
    }

    @Test
    void repeatsAreBlocked() throws Exception {
        start(RATE, "chat-seconds: 0");
        // The second line differs only in case and one '!', so it is a repeat, while something is
        // too different to be one.
        pruefe("A: hello there friend|A: Hello there friend!|A: something", "[A] §cNo repeats.\n", "<A> something");
    }

    @Test
    void adsAreBlocked() throws Exception {
        // A pattern that does not compile is skipped.
        start(RATE, "chat-seconds: 0", "whitelist: []", "whitelist: [example.com]", "patterns:\n", "patterns:\n    - '('\n");
        String aus = pruefe("A: join play.foo.net|A: see www.example.com|A: at 1.2.3.4:25565|A: badexample.com",
                "<A> see www.example.com");
        assertEquals(3, anzahl(aus, "[A] §cNo ads."));
    }

    @Test
    void wordsAreMaskedOrBlocked() throws Exception {
        start(RATE, "chat-seconds: 0");
        // Both forms become five stars while idiotic and 12:45 pass untouched; A is the only
        // player online, so each line reaches only [A].
        pruefe("A: you idiot 1d10t!|A: idiotic at 12:45", "[A] <A> you ***** *****!\n[A] <A> idiotic at 12:45\n");
        // The second server rereads the default with only this patch, so the throttle is back at
        // its default, which B's single message never meets.
        start("mode: mask", "mode: block");
        // In block mode the reply names the word as typed, mixed case included.
        pruefe("B: iDiot", "[B] §cBanned word: iDiot\n");
    }

    @Test
    void capsAreLowercasedOrBlocked() throws Exception {
        start(RATE, "chat-seconds: 0");
        // OK OK is all capitals yet passes, because at five characters it is below min-length.
        pruefe("A: THIS IS LOUD!|A: OK OK", "[A] <A> this is loud!\n[A] <A> OK OK\n");
        start("lowercase: true", "lowercase: false");
        pruefe("B: THIS IS LOUD!", "[B] §cNo shouting.");
    }

    @Test
    void staffIsNotifiedOnceWithinCooldown() throws Exception {
        start(RATE, "chat-seconds: 0");
        // Each all-caps message is a violation. The third reaches the threshold and is reported
        // with its original text, and the fourth falls within the cooldown.
        String aus = pruefe("perm S skchatguard.notify|A: AAAAAAAA|A: BBBBBBBB|A: CCCCCCCC|A: DDDDDDDD",
                "[S] §eA: 3 violations (caps) CCCCCCCC\n");
        assertEquals(1, anzahl(aus, "violations"));
    }

    @Test
    void rejoinStartsClean() throws Exception {
        start();
        // Lowercasing lets all three through, and each quit clears both A's violations and A's
        // chat wait, so neither the report nor the default throttle is reached.
        String aus = pruefe("perm S skchatguard.notify|A: AAAAAAAA|quit A|A: AAAAAAAA|quit A|A: AAAAAAAA");
        assertEquals(3, anzahl(aus, "[S] <A> aaaaaaaa"));
        assertEquals(0, anzahl(aus, "violations"));
    }

    @Test
    void bypassSkipsEveryCheck() throws Exception {
        start();
        // Without bypass the second, identical message would be caught by the throttle.
        String aus = pruefe("perm A skchatguard.bypass|A: SEE PLAY.FOO.NET|A: SEE PLAY.FOO.NET");
        assertEquals(2, anzahl(aus, "<A> SEE PLAY.FOO.NET"));
    }

    @Test
    void violationsCountInWindowAndReportOncePerCooldown() {
        Violations v = new Violations();
        UUID id = UUID.randomUUID();
        String gemeldet = "";
        for (long t : new long[] {0, 10, 600, 700, 900, 1001}) {
            // With threshold 3, window 1000 and cooldown 300: t=600 is the third hit and reports
            // 3, t=700 is 100 ms after that report, and t=900 is 300 ms after it and reports 5.
            gemeldet += v.note(id, t, 3, 1000, 300);
        }
        // The cooldown holds back the fourth; after 1000 ms a new window starts.
        assertEquals("003050", gemeldet);
    }

    @Test
    void chatclearClearsAndAnnounces() throws Exception {
        start("keep-for-staff: false", "keep-for-staff: true");
        String aus = pruefe("perm S skchatguard.clear|P: hi|S: /chatclear",
                "[S] §7S cleared the chat.\n[P] §7S cleared the chat.\n");
        // With keep-for-staff on, S holds the clear permission and is spared, so all 100 blank
        // lines go to P.
        assertEquals(100, anzahl(aus, "[P] \n") + anzahl(aus, "[S] \n"));
    }

    @Test
    void chatclearSwitchedOff() throws Exception {
        start("clear:\n  enabled: true", "clear:\n  enabled: false");
        // The console holds every permission, so it passes the permission check and reaches the
        // disabled message.
        assertEquals("[P] <P> hi\n[console] §cChat clearing is off.\n", pruefe("P: hi|console: /chatclear"));
    }
}
