package net.beltaza.chatguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Filtert gesperrte Wörter aus {@code words.list}.
 *
 * <p>Ersatzzeichen wie 1, 3, @ oder $ werden entschärft, bevor gesucht wird. Gesucht wird
 * in einer entschärften Kopie gleicher Länge; maskiert wird am Originaltext.
 */
final class WordFilter {

    /** Gefiltertes Ergebnis: welches Wort traf, und wie die Nachricht danach aussieht. */
    record Treffer(String word, String cleaned) {}

    private final boolean enabled;
    private final boolean mask;
    private final char maskChar;
    private final boolean logToConsole;
    private final int size;

    /**
     * Ohne {@code words.match-inside-words} darf vor und nach dem Wort weder ein Buchstabe
     * noch eine Ziffer stehen.
     */
    private final List<Pattern> patterns;

    WordFilter(YamlConfiguration cfg) {
        enabled = cfg.getBoolean("words.enabled", true);
        // Any mode other than "block", including a missing one, masks.
        mask = !"block".equalsIgnoreCase(cfg.getString("words.mode", "mask"));
        String maske = cfg.getString("words.mask-character", "*");
        // Only the first character is used, and an empty value falls back to '*'.
        maskChar = maske == null || maske.isEmpty() ? '*' : maske.charAt(0);
        logToConsole = cfg.getBoolean("words.log-to-console", true);

        boolean teilwort = cfg.getBoolean("words.match-inside-words", false);
        List<String> liste = cfg.getStringList("words.list");
        List<Pattern> muster = new ArrayList<>(liste.size());
        for (String rohwort : liste) {
            // List entries are folded like messages, so an entry written with substitutes still
            // matches.
            String wort = fold(rohwort).trim();
            if (wort.isEmpty()) {
                continue;
            }
            // Quoted so characters such as '.' or '+' in a word match literally.
            String zitiert = Pattern.quote(wort);
            muster.add(Pattern.compile(teilwort
                    ? zitiert
                    : "(?<![\\p{L}\\p{N}])" + zitiert + "(?![\\p{L}\\p{N}])"));
        }
        patterns = List.copyOf(muster);
        size = patterns.size();
    }

    boolean enabled() {
        // An empty word list counts as switched off.
        return enabled && size > 0;
    }

    boolean masks() {
        return mask;
    }

    boolean logs() {
        return logToConsole;
    }

    int size() {
        return size;
    }

    /** {@code null}, wenn die Nachricht sauber ist - sonst Treffer mit Ersatz-Text. */
    Treffer pruefe(String message) {
        if (!enabled()) {
            return null;
        }
        String clean = fold(message);
        String wort = null;
        for (Pattern p : patterns) {
            Matcher m = p.matcher(clean);
            if (m.find()) {
                // Positions from the folded copy index the original because fold keeps the length.
                // The reported word therefore keeps its original spelling.
                wort = message.substring(m.start(), m.end());
                break;
            }
        }
        if (wort == null) {
            return null;
        }
        // Block mode returns the message unchanged. Only the first pattern in list order is
        // reported.
        return new Treffer(wort, mask ? maskiere(message) : message);
    }

    /** Maskiert jeden Treffer am Rohtext; die Positionen stammen aus der gefalteten Kopie. */
    private String maskiere(String message) {
        String clean = fold(message);
        StringBuilder ziel = new StringBuilder(message);
        for (Pattern p : patterns) {
            Matcher m = p.matcher(clean);
            while (m.find()) {
                // Overlapping matches from several patterns just mask the same positions again.
                for (int i = m.start(); i < m.end(); i++) {
                    ziel.setCharAt(i, maskChar);
                }
            }
        }
        return ziel.toString();
    }

    /**
     * Kleinschreibung und Entschärfung von Ersatzzeichen: @, $, ! und | nur vor einem
     * Buchstaben oder einer Ziffer, Ziffern nur neben einem Buchstaben. So bleiben
     * Uhrzeiten und Zahlen unverändert.
     */
    private static String fold(String message) {
        // Zeichenweise, damit die Länge und damit jede Trefferposition erhalten bleibt
        char[] zeichen = message.toCharArray();
        for (int i = 0; i < zeichen.length; i++) {
            zeichen[i] = Character.toLowerCase(zeichen[i]);
        }
        String klein = new String(zeichen);
        StringBuilder ziel = new StringBuilder(klein.length());
        for (int i = 0; i < klein.length(); i++) {
            char c = klein.charAt(i);
            // Text boundaries count as a space, so a substitute at the start or end has no letter
            // neighbour on that side.
            char davor = i > 0 ? klein.charAt(i - 1) : ' ';
            char danach = i + 1 < klein.length() ? klein.charAt(i + 1) : ' ';
            // Neighbours are read from the lower-cased text, not from already replaced characters.
            // So "h4x" becomes "hax", while "12:45" stays.
            boolean alphanum = Character.isLetterOrDigit(danach);
            boolean buchstabig = Character.isLetter(davor) || Character.isLetter(danach);
            ziel.append(switch (c) {
                case '@' -> alphanum ? 'a' : c;
                case '$' -> alphanum ? 's' : c;
                case '!', '|' -> alphanum ? 'i' : c;
                case '0' -> buchstabig ? 'o' : c;
                case '1' -> buchstabig ? 'i' : c;
                case '3' -> buchstabig ? 'e' : c;
                case '4' -> buchstabig ? 'a' : c;
                case '5' -> buchstabig ? 's' : c;
                case '7' -> buchstabig ? 't' : c;
                default -> c;
            });
        }
        return ziel.toString();
    }
}
