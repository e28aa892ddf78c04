/*
 * Sets the source gate to dialling and locks chevrons one per scheduled tick before the
 * destination is looked up, so a bad address or permission problem only shows up after the whole
 * dial sequence has played. run() starts a repeating synchronous task that runs the inner Dialler,
 * and the Dialler keeps its own chevron counter. Once dialChevron reports the last chevron, the
 * Dialler finds, checks and establishes the destination, then cancels its own task through the
 * shared diallerTaskId. stop() cancels that same task. Depending on the configured clear stage,
 * the DHD is cleared at the start, at the end or on failure.
 */
package dale2507.gates.gate.logic;

import static dale2507.gates.data.Settings.GateConnectionSettings.DAIL_STAGE_DIALLING_END;
import static dale2507.gates.data.Settings.GateConnectionSettings.DAIL_STAGE_DIALLING_START;
import static dale2507.gates.data.Settings.GateConnectionSettings.DAIL_STAGE_DISABLED;
import static dale2507.gates.data.Settings.GateConnectionSettings.DAIL_STAGE_DISCONNECT;

import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.data.Settings;
import dale2507.gates.exceptions.GateConnectionException;
import dale2507.gates.exceptions.PermissionException;
import dale2507.gates.gate.Activator;
import dale2507.gates.gate.Gate;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Starts dialing the remote <tt>Gate</tt> before finding and checking it,
 * possibly leading to a failed connection with the <tt>Gate</tt>.
 *
 */
public class FailAfterDial extends IActivatorLogic {
    private BukkitScheduler scheduler = Bukkit.getScheduler();
    /**
     * Assigned in run(), then read both by stop() and by the Dialler, which cancels its own task
     * with it.
     */
    private int diallerTaskId;
    
    /**
     * Creates a new <tt>FailAfterDial</tt> dialling behaviour to apply to an
     * <tt>Activator</tt>.
     * 
     * @param activator the <tt>Activator</tt> to apply the dialling behaviour
     * to
     * @param cs the user/thing responsible for activating the <tt>Gate</tt>
     */
    public FailAfterDial(Activator activator, CommandSender cs) {
        super(activator, cs);
    }
    
    /* (non-Javadoc)
     * @see dale2507.gates.gate.logic.IActivatorLogic#run()
     */
    @Override
    public void run() {
        int clearStage = Settings.getInstance().connection.dhdClearStage();
        // This clear happens before any chevron locks; the end-of-dial clear is done by the
        // Dialler.
        if (clearStage == DAIL_STAGE_DIALLING_START) getActivator().clearDhd();
        
        getActivator().setSourceStatus(Gate.Status.DIALLING);
        
        // The delay and the period are both chevronDelay, so with a value of 20 ticks the first
        // chevron locks after 20 ticks and each further one 20 ticks later.
        this.diallerTaskId = this.scheduler.scheduleSyncRepeatingTask(
                GatePlugin.getInstance(),
                new FailAfterDial.Dialler(),
                Settings.getInstance().connection.chevronDelay(),
                Settings.getInstance().connection.chevronDelay());
    }
    
    /* (non-Javadoc)
     * @see dale2507.gates.gate.logic.IActivatorLogic#stop()
     */
    @Override
    public void stop() {
        this.scheduler.cancelTask(this.diallerTaskId);
    }
    
    /**
     * Incrementally locks the chevrons of the <tt>Gate</tt> in synchronous
     * ticks.
     *
     */
    private class Dialler implements Runnable {
        /**
         * Holds dialChevron's last result; true means the final chevron has locked, so the next
         * tick connects instead of dialling.
         */
        private boolean lastDial = false;
        private int ticker = 0;
        
        @Override
        public void run() {
            int clearStage = Settings.getInstance().connection.dhdClearStage();
            
            try {
                // For example, if dialChevron returns true for ticker 6, ticks with indexes 0 to 6
                // dial and the following tick runs the connect branch.
                if (!this.lastDial) {
                    this.lastDial = getActivator().dialChevron(this.ticker);
                    this.ticker++;
                } else {
                    // The destination is looked up and validated only after every chevron has
                    // locked; either call may throw, which ends the dial in one of the catches
                    // below.
                    getActivator().findDestination();
                    getActivator().checkDestination();
    
                    getActivator().establish();
                    if (clearStage == DAIL_STAGE_DIALLING_END) getActivator().clearDhd();
    
                    // Without this cancel the task would repeat the connect branch every period.
                    scheduler.cancelTask(diallerTaskId);
                }
            } catch (GateConnectionException ex) {
                // The DHD is cleared on a connection failure only when clear-on-fail is enabled
                // and the clear stage is neither disabled nor disconnect; a PermissionException
                // never clears it.
                if (Settings.getInstance().connection.dhdClearOnFail() &&
                        clearStage != DAIL_STAGE_DISABLED && clearStage != DAIL_STAGE_DISCONNECT) {
                    getActivator().clearDhd();
                }
                sendMessage(Messenger.ERROR, ex.getMessage());
                getActivator().setSourceStatus(Gate.Status.INACTIVE);
                // Both failure paths reset the source to inactive and stop the repeating task so
                // no further chevrons are dialled.
                scheduler.cancelTask(diallerTaskId);
            } catch (PermissionException pe) {
                sendMessage(Messenger.ERROR, pe.getMessage());
                getActivator().setSourceStatus(Gate.Status.INACTIVE);
                scheduler.cancelTask(diallerTaskId);
            }
        }
    }
}
