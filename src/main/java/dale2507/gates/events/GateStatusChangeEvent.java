package dale2507.gates.events;

import dale2507.gates.gate.Gate;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A Gateway has acquired a new {@link Gate.Status}
 */
public class GateStatusChangeEvent extends Event {

    /**
     * Bukkit looks up listeners through the static getHandlerList, so getHandlers must return this
     * same shared list for registered handlers to receive the event.
     */
    private static final HandlerList handlers = new HandlerList();
    private Gate gate;
    private Gate.Status oldStatus;
    private Gate.Status newStatus;

    //<editor-fold defaultstate="collapsed" desc="Internal Methods">
    public GateStatusChangeEvent(Gate g, Gate.Status oldStatus, Gate.Status newStatus) {

        // Gate.setStatus fires this event before storing the new status, so gate.getStatus() still
        // returns oldStatus while handlers run.
        gate = g;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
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
     * @return The gate for which this event applies.
     */
    public Gate getGate() {
        return gate;
    }

    /**
     * @return The gate's new status.
     */
    public Gate.Status getNewStatus() {
        return newStatus;
    }

    /**
     * @return The gate's old status.
     */
    public Gate.Status getOldStatus() {
        return oldStatus;
    }
    //</editor-fold>
}
