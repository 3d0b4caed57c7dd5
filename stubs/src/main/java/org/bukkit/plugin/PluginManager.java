package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Bukkit API stand-in: calls the listeners' handlers in priority order. */
public final class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler marke) {}

    private final List<Handler> handler = new ArrayList<>();

    /**
     * The plugin argument is ignored here; Bukkit refuses listeners of a disabled plug-in.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) {
                // The listener's class may be package-private.
                m.setAccessible(true);
                handler.add(new Handler(listener, m, m.getAnnotation(EventHandler.class)));
            }
        }
        handler.sort(Comparator.comparing(h -> h.marke().priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : handler) {
            boolean auslassen = h.marke().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled();
            if (!auslassen && h.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method().invoke(h.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // Handler failures propagate here, whereas Bukkit logs them and goes on.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
