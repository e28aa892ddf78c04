/*
 * Runs one gate's outgoing connection. activate picks the address to dial, checks the sender's
 * permission and the source gate's state, then builds the configured IActivatorLogic by reflection
 * and runs it. That logic calls back into the public stage methods (findDestination,
 * checkDestination, dialChevron, establish and the status setters), so the stages share this
 * instance's cs, address and destination. establish starts a maximum-time deactivation task and,
 * if configured, an AutoOff timer that each travel through the source restarts. deactivate cancels
 * these, sets both gates to INACTIVE and drops the destination. findDestination must run before
 * any stage that reads destination.
 */
package dale2507.gates.gate;

import static dale2507.gates.data.Settings.GateConnectionSettings.DAIL_STAGE_DISCONNECT;

import dale2507.gates.GateDirectory;
import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.data.Settings;
import dale2507.gates.data.permissions.Permissions;
import dale2507.gates.events.ChevronDialledEvent;
import dale2507.gates.events.GateActivateEvent;
import dale2507.gates.events.GateDeactivateEvent;
import dale2507.gates.events.GateTravelEvent;
import dale2507.gates.exceptions.GateConnectionException;
import dale2507.gates.exceptions.PermissionException;
import dale2507.gates.gate.comparator.GateAddressComparator;
import dale2507.gates.gate.logic.IActivatorLogic;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Handles the standard operation of a Gateway.
 * Includes activation, deactivation and management of gate state.
 */
public class Activator {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private static Class<? extends IActivatorLogic> logic = Settings.getInstance().connection
            .activatorLogicClass();

    /**
     * Sets the {@link IActivatorLogic} for all Activators.
     *
     * @param logic The logic for the activator to use.
     */
    public static void setActivatorLogic(Class<? extends IActivatorLogic> logic) {

        // The class is static and shared by every Activator, but it is only read when activate
        // builds a new logic instance, so a connection already running keeps its current logic.
        Activator.logic = logic;
    }
    private Gate source;
    private BukkitScheduler scheduler = Bukkit.getScheduler();
    private CommandSender cs = null;
    private Address address = null;
    /**
     * Stays null until findDestination succeeds, and is reset to null by deactivate;
     * setDestinationStatus, checkDestination and establish dereference it without a check.
     */
    private Gate destination = null;
    private IActivatorLogic currentLogic = null;
    /**
     * Id returned by the scheduler in establish for the maximum-time task; deactivate cancels it.
     */
    private int deactivatorTaskId;
    private AutoOff autoOff;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    Activator(Gate source) {

        this.source = source;
    }

    /**
     * Getter for the current destination gate.
     *
     * @return The current destination gate. null if no destination is set.
     */
    public Gate getDestination() {

        return destination;
    }

    /**
     * Activates the gateway's connection using the gates active address, or the
     * gates default address if none is set. (See
     * {@link #activate(org.bukkit.command.CommandSender, Address) activate}).
     *
     * @param cs
     * CommandSender to match permissions against (can be null)
     *
     * @throws PermissionException
     * @throws GateConnectionException
     */
    public void activate(CommandSender cs) throws PermissionException, GateConnectionException {

        activate(cs, null);
    }

    /**
     * Activates the gateway's connection using the specified address if not
     null, or the DHD's active address if set, or the gate's default address, in
     that sequence of falls through.
     *
     * @param cs
     * CommandSender to match permissions against (can be null)
     * @param address
     * Address to dial, if null, use default
     *
     * @throws PermissionException
     * @throws GateConnectionException
     */
    public void activate(CommandSender cs, Address address) throws PermissionException,
            GateConnectionException {

        // The address falls back in order: argument, then the DHD's first row, then the settings'
        // auto-dial address. For example, activate(cs) with an empty DHD front row dials the
        // auto-dial address, and if that is also null or empty the check below rejects the call.
        if (address == null || address.isEmpty()) {
            Address a = source.getDhd().getAddress();
            if (a != null && !a.isEmpty()) {
                address = a;
            } else {
                address = source.getSettings().getAutoDialAddress();
            }
        }
        // A null sender or a non-player sender, such as the console or a redstone toggle, skips
        // the activation permission check.
        if (cs instanceof Player
                && !Permissions.getPermissions().getUsePermissions().allowGateActivate((Player) cs)) {
            throw new PermissionException(
                    "You do not have permission to activate gates");
        }

        // The order sets the message: DISABLED is reported before the general busy case, which
        // covers DIALLING, OUTGOING, RECEIVING, INCOMING and BROKEN.
        if (source.getStatus() == Gate.Status.DISABLED) {
            throw new GateConnectionException("Source gate is disabled");
        } else if (source.getStatus() != Gate.Status.INACTIVE) {
            throw new GateConnectionException("Source gate is busy");
        } else if (!source.getRing().isClear()) {
            throw new GateConnectionException("Source gate is blocked");
        } else if (address == null || address.isEmpty()) {
            throw new GateConnectionException("This gate does not support auto dial");
        }
        // Set only now, so a refused call leaves the running connection's sender and address.
        this.cs = cs;
        this.address = address;

        try {
            // The logic class needs a public constructor taking (Activator, CommandSender). Any
            // exception from building or running it is logged at SEVERE and not passed to the
            // caller, so stage failures thrown inside run never reach activate's caller.
            currentLogic = logic.getConstructor(Activator.class, CommandSender.class).newInstance(this, this.cs);
            currentLogic.run();
        } catch (Exception ex) {
            Logger.getLogger(Activator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Activation Stages">
    public void setSourceStatus(Gate.Status status) {

        source.setStatus(status);
    }

    public void setDestinationStatus(Gate.Status status) {

        destination.setStatus(status);
    }

    public void findDestination() throws GateConnectionException {

        // Looks up the gate whose address matches under GateAddressComparator; there is no match
        // when no gate has this address.
        destination = GateDirectory.getInstance().getGate(new GateAddressComparator(), address);

        if (destination == null) {
            throw new GateConnectionException("Address does not exist");
        }
    }

    public void checkDestination() throws GateConnectionException, PermissionException {

        // Identity comparison: dialling the source's own address finds the source object itself.
        if (destination == source) {
            throw new GateConnectionException("Cannot connect to same gate as source");
        } else if (destination.getStatus() == Gate.Status.DISABLED) {
            throw new GateConnectionException("Destination gate is disabled");
        } else if (destination.getStatus() != Gate.Status.INACTIVE) {
            throw new GateConnectionException("Destination gate is busy");
        } else if (!destination.getRing().isClear()) {
            throw new GateConnectionException("Destination gate is blocked");
        } else if (cs instanceof Player // If player
                && destination.getSettings().getVisibility() == 2 // If gate desinaion is private
                && !destination.getSettings().getOwner().equalsIgnoreCase(((Player) cs).getName()) //If not destination owner
                && !Permissions.getPermissions().getBypassPermissions().bypassPrivate((Player) cs)) { //If no bypass perms, throw exception.

            throw new PermissionException("The destination gate is private");
        }
    }

    public boolean dialChevron(int i) {

        // The event is fired and the sender told before the ring changes; the message is 1-based,
        // so i = 0 prints "Chevron 1 engaged".
        ChevronDialledEvent cde = new ChevronDialledEvent(source, i);
        Bukkit.getPluginManager().callEvent(cde);

        if (cs != null) {
            Messenger.sendMessage(cs, Messenger.SUCCESS, "Chevron " + (i + 1) + " engaged");
        }

        // The first half of the symbols light the ring's first chevrons, and the rest are shifted
        // to end at chevron 8. With 7 symbols, i = 0..2 light chevrons 0..2 and i = 3..6 light
        // 5..8. With 1 symbol, i = 0 lights chevron 8. The method returns true only for the final
        // symbol, which tells the caller that dialling is complete.
        int total = address.getItemCount();
        if (i < total / 2) {
            source.getRing().setChevron(i, true);
            if (destination != null) {
                destination.getRing().setChevron(i, true);
            }
        } else {
            source.getRing().setChevron(i + (9 - total), true);
            if (destination != null) {
                destination.getRing().setChevron(i + (9 - total), true);
            }
            if (i == address.getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    public void establish() {

        // Fired before the statuses change, so listeners still see both gates in their dialling
        // state; destination must already be set.
        GateActivateEvent e = new GateActivateEvent(source, destination);
        Bukkit.getPluginManager().callEvent(e);

        source.setStatus(Gate.Status.OUTGOING);
        destination.setStatus(Gate.Status.INCOMING);

        if (cs != null) {
            Messenger.sendMessage(cs, Messenger.SUCCESS, source.getSettings().getName() + " gate activated");
        }

        // A timer is skipped only when an indefinite-connection item is configured and the source
        // settings report indefinite; with no item configured, every connection is timed.
        if (Settings.getInstance().creation.indefiniteConnectionItem() == null
                || !source.getSettings().isIndefinite()) {

            // Delay is maximumConnectionTime in server ticks; when it fires, it deactivates
            // without a permission check, using whatever sender is stored at that moment.
            deactivatorTaskId = scheduler.scheduleSyncDelayedTask(
                    GatePlugin.getInstance(),
                    new Runnable() {

                        @Override
                        public void run() {

                            try {
                                deactivate(cs, false);
                            } catch (PermissionException ex) {
                                Logger.getLogger(Activator.class.getName()).log(Level.SEVERE,
                                        null, ex);
                            }
                        }
                    },
                    Settings.getInstance().connection.maximumConnectionTime());

            // Auto-off exists only for timed connections and only when autoOffTime is positive.
            if (Settings.getInstance().connection.autoOffTime() > 0) {
                autoOff = new AutoOff();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private Methods">
    private class AutoOff implements Runnable, Listener {

        // Task ID to refresh if new activity occurs.
        private int taskId;
        private long time = Settings.getInstance().connection.autoOffTime();

        AutoOff() {

            refresh();
            Bukkit.getPluginManager().registerEvents(this, GatePlugin.getInstance());
        }

        private void refresh() {

            // taskId starts at 0, so the first refresh schedules without cancelling; each later
            // refresh moves the deadline to autoOffTime ticks after the latest travel.
            if (taskId > 0) {
                scheduler.cancelTask(taskId);
            }
            taskId = scheduler.scheduleSyncDelayedTask(GatePlugin.getInstance(), this, time);
        }

        void destroy() {

            scheduler.cancelTask(taskId);
            HandlerList.unregisterAll(this);
            // Clearing the outer field stops deactivate from destroying the same AutoOff twice.
            autoOff = null;
        }

        public void run() {

            try {
                deactivate(cs, false);
            } catch (PermissionException ex) {
                Logger.getLogger(Activator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        @EventHandler(priority = EventPriority.NORMAL)
        public void onTraveller(GateTravelEvent event) {

            // Only travel through this activator's own source gate, compared by identity, restarts
            // the timer.
            if (event.getSource() == source) {
                refresh();
            }
        }
    }
    //</editor-fold>

    public void deactivate(CommandSender cs, boolean checkPermissions) throws PermissionException {

        // Only the dialling side can end a connection: an INCOMING or RECEIVING gate only sends
        // the sender an error, and no exception is thrown.
        if (source.getStatus() != Gate.Status.OUTGOING && source.getStatus() != Gate.Status.DIALLING) {
            if (source.getStatus() == Gate.Status.INCOMING || source.getStatus() == Gate.Status.RECEIVING) {
                if (cs != null) {
                    Messenger.sendMessage(cs, Messenger.ERROR,
                            "Gate connection cannot be deactivated. Connection is incoming.");
                }
            } else if (cs != null) {
                Messenger.sendMessage(cs, Messenger.ERROR,
                        "Gate connection cannot be deactivated. There is no connection active.");
            }
        } else {
            // Timers, redstone and Gate.setEnabled pass checkPermissions false; only sign clicks
            // ask for the check.
            if (checkPermissions && cs != null && (cs instanceof Player)
                    && !Permissions.getPermissions().getUsePermissions().allowGateDeactivate((Player) cs)) {
                throw new PermissionException(
                        "You do not have permission to deactivate gates");
            }
            GateDeactivateEvent e = new GateDeactivateEvent(source, destination);
            Bukkit.getPluginManager().callEvent(e);

            // A gate still DIALLING has its logic stopped. The DHD is cleared here only for an
            // established connection, and only when the clear stage setting is
            // DAIL_STAGE_DISCONNECT.
            if (source.getStatus() == Gate.Status.DIALLING) {
                currentLogic.stop();
            } else if (Settings.getInstance().connection.dhdClearStage() == DAIL_STAGE_DISCONNECT) {
                clearDhd();
            }

            // Each setStatus fires GateStatusChangeEvent, which is how both gates' Display signs
            // get updated.
            source.setStatus(Gate.Status.INACTIVE);

            if (destination != null) {
                destination.setStatus(Gate.Status.INACTIVE);
            }

            if (destination != null) {
                destination = null;
            }

            if (autoOff != null) {
                autoOff.destroy();
            }

            if (cs != null) {
                Messenger.sendMessage(cs, Messenger.SUCCESS,
                        source.getSettings().getName() + " gate deactivated");
            }

            scheduler.cancelTask(deactivatorTaskId);
        }
    }

    public void clearDhd() {

        // DHD.clear empties the whole chest: both address rows and the torch, iris-key and
        // indefinite slots.
        source.getDhd().clear();
    }
}
