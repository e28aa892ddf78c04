// Stand-in for the Bukkit API's PluginManager: registers listeners and calls events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {

    /**
     * Registers each @EventHandler method of the listener, its own and inherited public ones, with
     * the HandlerList of the event class that the method takes.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<Method>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler annotation = m.getAnnotation(EventHandler.class);
            if (annotation == null || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            m.setAccessible(true);
            try {
                HandlerList list = (HandlerList) m.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                list.register(listener, m, annotation, plugin);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(m.getParameterTypes()[0] + " has no static getHandlerList", ex);
            }
        }
    }

    public void callEvent(Event event) {
        event.getHandlers().call(event);
    }
}
