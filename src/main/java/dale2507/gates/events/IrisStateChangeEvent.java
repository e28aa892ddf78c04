package dale2507.gates.events;

import dale2507.gates.gate.Gate;
import dale2507.gates.gate.IIris;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A gate's iris has been closed or opened.
 */
public class IrisStateChangeEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private Gate gate;
    private IIris iris;
    private boolean engaged;

    //<editor-fold defaultstate="collapsed" desc="Internal Methods">
    public IrisStateChangeEvent(Gate gate, IIris iris, boolean engaged) {

        this.gate = gate;
        this.iris = iris;
        this.engaged = engaged;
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
     * @return The gate of the iris.
     */
    public Gate getGate() {
        return gate;
    }

    /**
     * @return The iris.
     */
    public IIris getIris() {
        return iris;
    }

    /**
     * @return True when the iris is closed.
     */
    public boolean isEngaged() {
        return engaged;
    }
    //</editor-fold>
}
