package dale2507.gates.events;

import dale2507.gates.gate.Gate;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An entity travels through a gate connection.
 */
public class GateTravelEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private Gate source;
    private Gate destination;
    private Entity entity;

    //<editor-fold defaultstate="collapsed" desc="Internal Methods">
    public GateTravelEvent(Gate source, Gate destination, Entity entity) {

        this.source = source;
        this.destination = destination;
        this.entity = entity;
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
     * @return The gate entered.
     */
    public Gate getSource() {
        return source;
    }

    /**
     * @return The gate to arrive at.
     */
    public Gate getDestination() {
        return destination;
    }

    /**
     * @return The traveller, a player or a vehicle.
     */
    public Entity getEntity() {
        return entity;
    }
    //</editor-fold>
}
