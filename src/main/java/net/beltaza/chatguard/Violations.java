package net.beltaza.chatguard;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Zählt Verstöße pro Spieler und entscheidet, wann das Team gewarnt wird.
 *
 * <p>Erreicht die Zahl der Verstöße im Zeitfenster die Schwelle, wird gemeldet - aber
 * nur einmal pro Cooldown-Zeit.
 */
final class Violations {

    private record Stand(int count, long windowStart, long lastNotice, int melde) {}

    private final Map<UUID, Stand> stand = new ConcurrentHashMap<>();

    /**
     * @return 0 wenn nicht gemeldet werden soll, sonst die aktuelle Verstoss-Anzahl zur Meldung
     */
    int note(UUID player, long jetzt, int schwelle, long fensterMillis, long cooldownMillis) {
        // compute runs atomically per key, so concurrent violations of one player are not lost.
        Stand neu = stand.compute(player, (id, alt) -> {
            // The window expires only once strictly more than fensterMillis has passed. The new
            // window starts now with a count of 1.
            boolean frisch = alt == null || jetzt - alt.windowStart() > fensterMillis;
            int anzahl = frisch ? 1 : alt.count() + 1;
            long beginn = frisch ? jetzt : alt.windowStart();
            // lastNotice survives a window reset, so the cooldown spans windows.
            long zuletzt = alt == null ? 0 : alt.lastNotice();

            // With threshold 3 and a 30 s cooldown, the third violation reports 3. A fourth one
            // five seconds later reports 0.
            if (anzahl >= schwelle && (cooldownMillis <= 0 || jetzt - zuletzt >= cooldownMillis)) {
                return new Stand(anzahl, beginn, jetzt, anzahl);
            }
            return new Stand(anzahl, beginn, zuletzt, 0);
        });
        return neu.melde();
    }

    /** Wie viele Vergehen sind im aktuellen Fenster gezählt. */
    int counted(UUID player, long jetzt, long fensterMillis) {
        Stand s = stand.get(player);
        if (s == null || jetzt - s.windowStart() > fensterMillis) {
            return 0;
        }
        return s.count();
    }

    /** Räumt den Spieler restlos auf. */
    void forget(UUID player) {
        stand.remove(player);
    }

    void reset() {
        stand.clear();
    }
}
