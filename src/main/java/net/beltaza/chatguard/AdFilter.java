package net.beltaza.chatguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.configuration.file.YamlConfiguration;

/** Findet Werbung nach {@code ads.patterns}; Domains aus {@code ads.whitelist} gelten nicht. */
final class AdFilter {

    private final boolean enabled;
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> whitelist;

    AdFilter(YamlConfiguration cfg, Logger log) {
        enabled = cfg.getBoolean("ads.enabled", true);
        for (String ausdruck : cfg.getStringList("ads.patterns")) {
            try {
                patterns.add(Pattern.compile(ausdruck, Pattern.CASE_INSENSITIVE));
            } catch (PatternSyntaxException e) {
                log.warning("Ad pattern does not compile: " + ausdruck);
            }
        }
        whitelist = cfg.getStringList("ads.whitelist").stream()
                .map(domain -> domain.trim().toLowerCase(Locale.ROOT)).toList();
    }

    boolean enabled() {
        // Without a usable pattern the filter counts as switched off.
        return enabled && !patterns.isEmpty();
    }

    /** Der erste Treffer, der nicht auf der Whitelist steht, oder {@code null}. */
    String pruefe(String message) {
        if (!enabled()) {
            return null;
        }
        for (Pattern p : patterns) {
            Matcher m = p.matcher(message);
            while (m.find()) {
                String treffer = m.group().toLowerCase(Locale.ROOT);
                // A whitelisted domain passes, and so do its subdomains.
                if (whitelist.stream().noneMatch(d -> treffer.equals(d) || treffer.endsWith("." + d))) {
                    return m.group();
                }
            }
        }
        return null;
    }
}
