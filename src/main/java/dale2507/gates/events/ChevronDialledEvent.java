package dale2507.gates.events;

import dale2507.gates.gate.Gate;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A chevron of a dialling gate has engaged.
 */
public class ChevronDialledEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private Gate gate;
    private int chevron;

    //<editor-fold defaultstate="collapsed" desc="Internal Methods">
    public ChevronDialledEvent(Gate gate, int chevron) {

        this.gate = gate;
        this.chevron = chevron;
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
     * @return The gate that is dialling.
     */
    public Gate getGate() {
        return gate;
    }

    /**
     * @return The index of the address item dialled, from 0.
     */
    public int getChevron() {
        return chevron;
    }
    //</editor-fold>
}
