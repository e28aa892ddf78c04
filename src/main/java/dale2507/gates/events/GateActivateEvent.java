package dale2507.gates.events;

import dale2507.gates.gate.Gate;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A connection between two gates is established.
 */
public class GateActivateEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private Gate source;
    private Gate destination;

    //<editor-fold defaultstate="collapsed" desc="Internal Methods">
    public GateActivateEvent(Gate source, Gate destination) {

        this.source = source;
        this.destination = destination;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Getter for the handle list.
     *
     * @return The handlers for the event
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * @return The gate that dialled.
     */
    public Gate getSource() {
        return source;
    }

    /**
     * @return The gate that was dialled.
     */
    public Gate getDestination() {
        return destination;
    }
    //</editor-fold>
}
