package dale2507.gates.gate;

import dale2507.gates.events.GateStatusChangeEvent;
import dale2507.gates.exceptions.GateException;
import dale2507.gates.exceptions.VerificationException;

import org.bukkit.Bukkit;

/**
 * Represents a single Gateway block formation.
 * <p/>
 * Consists of an {@link IRing IRing}, {@link DHD DHD} and
 * {@link Display Display},
 * and its associated {@link GateSettings GateSettings}.
 */
public final class Gate {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private IRing ring;
    private DHD dhd;
    private Display display;
    private GateSettings settings;

    public enum Status {

        BROKEN, DISABLED,
        /**
         * Only INACTIVE gates may start a connection, as either source or destination.
         */
        INACTIVE,
        DIALLING,
        OUTGOING, RECEIVING,
        INCOMING
    };
    /**
     * A gate starts BROKEN until something sets a working status.
     */
    private Status status = Status.BROKEN;
    private Activator activator;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    /**
     * Constructs a new Gate using the provided parts.
     *
     * @param settings
     * The gate's settings, not null
     * @param ring
     * The gate's ring, not null
     * @param dhd
     * The gate's dhd, not null
     * @param display
     * The gate's display, not null
     *
     * @throws VerificationException
     * If the parts do not constitute a valid gate formation
     */
    public Gate(GateSettings settings,
            IRing ring, DHD dhd, Display display) throws VerificationException {

        this.settings = settings;
        this.ring = ring;
        this.dhd = dhd;
        this.display = display;
        // The parts are linked to this gate before ring.init runs, so the ring can reach the gate
        // and its other parts during initialisation.
        this.dhd.setGate(this);
        // Display.setGate redraws the sign straight away, so settings must already be assigned.
        this.display.setGate(this);
        this.ring.setGate(this);

        this.ring.init();
    }

    /**
     * Gets the characteristics of the gateway.
     *
     * @return The gateway's characteristics, not null
     */
    public GateSettings getSettings() {

        return settings;
    }

    /**
     * Gets the dialling device used to find destination gates for the gateway.
     *
     * @return The gateway's dialling device, not null
     */
    public DHD getDhd() {

        return dhd;
    }

    /**
     * Gets the display that shows the gateway status.
     *
     * @return The gateway's display, not null
     */
    public Display getDisplay() {

        return display;
    }

    /**
     * Gets the ring of the gateway.
     *
     * @return The gateway's ring, not null
     */
    public IRing getRing() {

        return ring;
    }

    /**
     * Gets the value indicating the current status of the gateway.
     *
     * @return The gateway's status, not null
     */
    public Status getStatus() {

        return status;
    }

    /**
     * Sets the status of the Gate.
     * <p/>
     * Throws a {@link GateStatusChangeEvent} event before the new status is stored.
     *
     * @param status The new status to set (cannot be null)
     */
    void setStatus(Status status) {

        // The event fires before the new status is stored, so handlers must use the event's new
        // status rather than getStatus().
        GateStatusChangeEvent event = new GateStatusChangeEvent(this, getStatus(), status);
        Bukkit.getServer().getPluginManager().callEvent(event);

        this.status = status;
    }

    /**
     * Sets the status of the gate to enabled or disabled.
     * <p/>
     * The following are enforced:
     * <li>
     * Enabled status can only be set if the gate is disabled.
     * </li>
     * <li>
     * Disabled status can only be set if the gate is not incoming or receiving
     * </li>
     *
     * @param enabled True, to enable gate, false otherwise
     *
     * @throws GateException If unable to disable gate.
     */
    public void setEnabled(boolean enabled) throws GateException {

        // Enabling has an effect only from DISABLED. Otherwise a true argument does nothing.
        if (status == Gate.Status.DISABLED && enabled) {
            setStatus(Status.INACTIVE);
        } else if (!enabled) {
            if (status == Gate.Status.RECEIVING || status == Gate.Status.INCOMING) {
                throw new GateException("Cannot disable a gate while it is recieving a connection");
            }
            // Any outgoing or dialling connection is torn down before the gate is marked DISABLED.
            // For an idle gate, this call does nothing because the sender is null.
            getActivator().deactivate(null, false);
            setStatus(Status.DISABLED);
        }
    }

    /**
     * Gateway connection logic.
     * <p/>
     * Intermediary for all connection stages.
     *
     * @return The gateway's connection manager.
     */
    public Activator getActivator() {

        // Created lazily and kept for the gate's lifetime.
        if (activator == null) {
            activator = new Activator(this);
        }
        return activator;
    }

    /**
     * Removes the ring, DHD and display listeners.
     */
    public void removeListeners() {

        // Each part registered its own listeners in setGate. All three must be unregistered, or
        // the handlers keep firing for a deleted gate.
        ring.removeListeners();
        dhd.removeListeners();
        display.removeListeners();
    }
    //</editor-fold>
}
