// Stand-in for the Bukkit API's Event: every event class keeps a static HandlerList.
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
