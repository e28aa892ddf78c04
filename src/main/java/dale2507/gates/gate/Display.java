package dale2507.gates.gate;

import dale2507.gates.GateDirectory;
import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.events.GateStatusChangeEvent;
import dale2507.gates.exceptions.GateConnectionException;
import dale2507.gates.exceptions.PermissionException;
import dale2507.gates.exceptions.VerificationException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Used to display the name and status of a {@link Gate Gate},
 * represented by the standard Minecraft sign.
 * <p/>
 * The sign display also allows players to activate a gate by right-clicking it,
 * and deactivate gates that are already active.
 *
 * @see Gate.Status
 */
public final class Display implements Listener {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private Gate gate;
    private Block block;
    private Sign signState;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    /**
     * Creates a new Display implementation from a block object containing a sign.
     *
     * @param block The sign block being used.
     *
     * @throws VerificationException If block does not contain a sign or sign is missing name line
     */
    public Display(Block block) throws VerificationException {

        this(block, false);
    }

    /**
     * Creates a new Display implementation from a block object containing a sign.
     *
     * @param block The sign block being used.
     * @param fix True, if the Display should be repaired.
     *
     * @throws VerificationException If block does not contain a sign and repair disabled
     */
    public Display(Block block, boolean fix) throws VerificationException {

        // Sign lines: 0 holds the "[Gate]" header, 1 the name, 2 the visibility and 3 the status.
        this.block = block;

        if (this.block.getState() instanceof Sign) {

            Sign sign = getSign();
            // getName strips spaces and colours first, so a line of only spaces or colour codes
            // also counts as no name.
            if (getName().length() == 0) { // No name

                if (!fix) {

                    throw new VerificationException(
                            "Display sign does not contain a name.");
                } else {
                    // The gate is not set yet, so this marks the header as an error and the status
                    // as BROKEN. setGate later rewrites it with real data.
                    refreshData();
                }
            } else if (getName().contains("\\") || getName().contains("/") || getName().contains(":")
                    || getName().contains("*") || getName().contains("?") || getName().contains("\"")
                    || getName().contains("<") || getName().contains(">") || getName().contains("|")) {
                // A rejected name is reported on the sign itself, including the list of disallowed
                // characters, before the exception is thrown.
                setError();
                sign.setLine(1, Messenger.ERROR + "Invalid Name");
                sign.setLine(2, "\\ / : * ? \" < > |");
                sign.update(true);
                throw new VerificationException(
                        "Display sign does not contain a valid name.");
            }
            sign.update();
        } else {
            if (!fix) {
                throw new VerificationException(
                        "Display block does not contain a sign.");
            } else {
                // The block is replaced before refreshData so that getSign, still unset, reads the
                // new sign state.
                this.block.setType(Material.SIGN_POST);
                refreshData();
            }
        }
    }

    private Sign getSign() {

        // Caches the first Sign state found. It stays null while the block is not a sign, and
        // later calls then try again.
        if (signState == null) {
            BlockState sign = block.getState();
            if (sign != null && sign instanceof Sign) {
                signState = (Sign) sign;
            }
        }

        return signState;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Package Methods">
    void setGate(Gate gate) {

        this.gate = gate;
        // Runs before the listeners are registered, so the sign shows the gate's current status
        // first.
        refreshData();

        Bukkit.getServer().getPluginManager().registerEvents(this, GatePlugin.getInstance());

    }

    /**
     * The gate data for this display.
     *
     * @return
     * The {@link Gate Gate} associated with this <br />
     * display gate, or null if the gate is broken.
     */
    public Gate getGate() {

        return this.gate;
    }

    /**
     * Used to indicate errors on the display sign.
     * Sets the first line of the sign to the error colour.
     */
    void setError() {

        setLineColor(0, Messenger.ERROR);
    }

    /**
     * @return Returns the block leading to the data structure for this display.
     */
    public Block getBlock() {

        return block;
    }
    /**
     * Gets the name of the gateway from the display.
     *
     * @return The gateway name, stripped of all spaces and colours.
     */
    String getName() {

        // All spaces are removed, not only leading and trailing ones, so "My Gate" reads as
        // "MyGate".
        return ChatColor.stripColor(getSign().getLine(1).replace(" ", "")).trim();
    }

    /**
     * Gets the visibiltiy of the gateway.
     *
     * @return
     * The visibility of the gate, as the following: <br/> 0: Public <br/> 1:
     * Hidden <br/> 2: Private
     */
    int getVisibility() {

        String vis = ChatColor.stripColor(getSign().getLine(2)).trim();
        if (vis.equalsIgnoreCase("hidden")) {
            return 1;
        } else if (vis.equalsIgnoreCase("private")) {
            return 2;
        } else {
            // Any other non-empty text is coloured red on the sign and treated as public (0). A
            // blank line is public with no marking.
            if (!vis.equals("")) {
                setLineColor(2, ChatColor.RED);
            }
            return 0;
        }
    }

    /**
     * Gets the status from the display.
     * <p>
     *
     * @return The string representation of the status, stripped of all colors.
     */
    String getStatus() {

        Sign sign = getSign();

        try {
            return ChatColor.stripColor(sign.getLine(3)).trim();
        } catch (NullPointerException ex) {
            Logger.getLogger(Display.class.getName()).log(Level.WARNING,
                    "Unable to set the gate status on the display for '"
                    + getGate().getSettings().getName() + "'", ex);
            return null;
        }
    }

    /**
     * Sets the status of the gate on the display.
     * <p>
     * RECEIVING, INCOMING, DISABLED and BROKEN are shown in the error colour,
     * OUTGOING in the success colour and all other statuses in the info colour.
     * <p>
     *
     * @param status The new status to be set.
     */
    private void setStatus(Gate.Status status) {

        Sign sign = getSign();

        if (sign != null) {
            if (status == Gate.Status.RECEIVING
                    || status == Gate.Status.INCOMING
                    || status == Gate.Status.DISABLED
                    || status == Gate.Status.BROKEN) {
                sign.setLine(3, Messenger.ERROR + status.toString());
            } else if (status == Gate.Status.OUTGOING) {
                sign.setLine(3, Messenger.SUCCESS + status.toString());
            } else {
                sign.setLine(3, Messenger.INFO + status.toString());
            }
            sign.update(true);
        }

    }

    /**
     * Gets the gate's data the displays it.
     * <p>
     * Data retrieved includes the display data of the gate.
     *
     */
    public void refreshData() {

        // With no gate, only the header and status are written. The name line is left as it is.
        if (getGate() == null) {

            Sign sign = getSign();
            if (sign != null) {
                sign.setLine(0, Messenger.ERROR + "[Gate]");
                sign.update(true);
            }
            setStatus(Gate.Status.BROKEN);

        } else {
            Sign sign = getSign();
            if (sign != null) {
                sign.setLine(0, Messenger.SUCCESS + "[Gate]");
                sign.setLine(1, Messenger.INFO + gate.getSettings().getName());
                sign.update(true);
            }
            setStatus(getGate().getStatus());
        }
    }

    /**
     * Sets the color of a given line on the display.
     * <p>
     *
     * @param line The line to change color.
     * @param color The new color for the line.
     */
    private void setLineColor(int line, ChatColor color) {

        Sign sign = getSign();
        // Colour codes already on the line are stripped first, so repeated calls don't stack
        // colours.
        sign.setLine(line, color + ChatColor.stripColor(getSign().getLine(line)));
        sign.update();
    }

    /**
     * On a status change of a gate
     *
     * @param event The event to handle.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onGateStatusChange(GateStatusChangeEvent event) {

        // Every display receives every status change. Gate does not override equals, so this
        // compares identity. The new status comes from the event because the gate still holds the
        // old one.
        if (event.getGate().equals(getGate())) {
            setStatus(event.getNewStatus());
        }
    }

    /**
     * On a sign being right-clicked, activate the gate if it is inactive,
     * otherwise deactivate it.
     *
     * @param event The event to handle.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onSignHit(PlayerInteractEvent event) {

        // A click counts only for a right click on this exact sign, and only once a gate is
        // attached.
        if (event.getClickedBlock() != null && event.getClickedBlock().equals(getBlock())
                && event.getAction() == Action.RIGHT_CLICK_BLOCK
                && getGate() != null) {
            try {
                if (getGate().getStatus() == Gate.Status.INACTIVE) {
                    try {
                        getGate().getActivator().activate(event.getPlayer());
                    } catch (GateConnectionException ex) {
                        Messenger.sendMessage(event.getPlayer(),
                                Messenger.ERROR, ex.getMessage());
                    }
                } else if (getGate().getStatus() == Gate.Status.DISABLED) {
                    Messenger.sendMessage(event.getPlayer(),
                            Messenger.ERROR, "Source gate is disabled");
                } else if (getGate().getStatus() == Gate.Status.BROKEN) {
                    Messenger.sendMessage(event.getPlayer(),
                            Messenger.ERROR, "Source gate is broken");
                } else {
                    // Any other status, including INCOMING, goes to deactivate. deactivate reports
                    // to the player when the connection cannot be ended from this side.
                    getGate().getActivator().deactivate(event.getPlayer(), true);
                }
                // Reached only when no PermissionException escapes, so a denied player's click is
                // not cancelled.
                event.setCancelled(true);
            } catch (PermissionException ex) {
                Messenger.sendMessage(event.getPlayer(), Messenger.ERROR, ex.getMessage());
            }
        }
    }

    /**
     * Deletes the parent {@link Gate Gate} when its display is destroyed.
     *
     * @param event The event to handle.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDisplayDestroyed(BlockBreakEvent event) {

        if (event.getBlock().equals(getBlock())) {
            // The message below reads the name from the gate after it has been removed from the
            // directory.
            GateDirectory.getInstance().deleteGate(getGate());
            if (event.getPlayer() != null) {
                Messenger.sendMessage(event.getPlayer(),
                        Messenger.SUCCESS, getGate().getSettings().getName() + " gate destroyed");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDisplayPowered(BlockRedstoneEvent event) {

        // Each current rising from 0 toggles the gate: it activates when INACTIVE and otherwise
        // attempts deactivation. Both calls use a null sender, so player permission checks are
        // skipped.
        if (event.getBlock().equals(getBlock()) && event.getOldCurrent() == 0 && event.getNewCurrent() > 0) {
            try {
                if (getGate() != null && getGate().getStatus() == Gate.Status.INACTIVE) {
                    try {
                        getGate().getActivator().activate(null);
                    } catch (GateConnectionException ex) {
                        Logger.getLogger(Display.class
                                .getName()).log(Level.WARNING, ex.getMessage());
                    }
                } else {
                    getGate().getActivator().deactivate(null, false);
                }
            } catch (PermissionException ex) {
                Logger.getLogger(Display.class.getName()).log(Level.SEVERE, "", ex);
            }
        }
    }
    //</editor-fold>

    void removeListeners() {

        HandlerList.unregisterAll(this);
    }
}
