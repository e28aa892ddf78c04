// Stand-in for the Bukkit API's HandlerList: the handlers registered for one event class, called
// in priority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class HandlerList {

    /**
     * Every list made, so that a listener or plug-in can be taken out of all of them.
     */
    private static final List<HandlerList> ALL = new ArrayList<HandlerList>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Stand-in only: adds a handler method, after those of the same priority.
     */
    public void register(Listener listener, Method method, EventHandler annotation, Plugin plugin) {
        handlers.add(new Handler(listener, method, annotation, plugin));
        handlers.sort(Comparator.comparing(h -> h.annotation.priority()));
    }

    /**
     * Stand-in only: calls the handlers in priority order, over a copy of the list, since handlers
     * may unregister themselves while the event runs. An exception in a handler is logged and the
     * next handler still runs.
     */
    public void call(Event event) {
        for (Handler h : handlers.toArray(new Handler[0])) {
            if (h.annotation.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException ex) {
                Logger.getLogger(HandlerList.class.getName()).log(Level.SEVERE,
                        "Could not pass " + event.getClass().getSimpleName() + " to " + h.listener, ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) {
            list.handlers.removeIf(h -> h.listener == listener);
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.handlers.removeIf(h -> h.plugin == plugin);
        }
    }

    private static final class Handler {

        private final Listener listener;
        private final Method method;
        private final EventHandler annotation;
        private final Plugin plugin;

        Handler(Listener listener, Method method, EventHandler annotation, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
            this.plugin = plugin;
        }
    }
}
