/*
 * Finds and checks the destination gate first, so an unknown or disallowed address fails at once
 * with an error message and no chevrons dialled. Only after both checks pass does run() mark the
 * source dialling and the destination receiving. It then starts a repeating synchronous task
 * running the inner Dialler, which locks one chevron per tick. When the last chevron locks, the
 * Dialler establishes the connection and cancels itself through the shared diallerTaskId. stop()
 * cancels that same task.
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
 * Starts dialing by finding and checking the remote <tt>Gate</tt>, failing
 * before the full dialling sequence is executed.
 *
 */
public class FailBeforeDial extends IActivatorLogic {
    private BukkitScheduler scheduler = Bukkit.getScheduler();
    /**
     * Assigned in run() only when the checks pass; read by stop() and by the Dialler to cancel the
     * repeating task.
     */
    private int diallerTaskId;
    
    /**
     * Creates a new <tt>FailBeforeDial</tt> dialling behaviour to apply to an
     * <tt>Activator</tt>.
     * 
     * @param activator the <tt>Activator</tt> to apply the dialling behaviour
     * to
     * @param cs the user/thing responsible for activating the <tt>Gate</tt>
     */
    public FailBeforeDial(Activator activator, CommandSender cs) {
        super(activator, cs);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        int clearStage = Settings.getInstance().connection.dhdClearStage();
        
        try {
            // If either call throws, the rest of the block is skipped: no status changes and no
            // task is scheduled.
            getActivator().findDestination();
            getActivator().checkDestination();
            
            // The start-stage clear happens only once the destination has passed both checks.
            if (clearStage == DAIL_STAGE_DIALLING_START) getActivator().clearDhd();
            
            getActivator().setSourceStatus(Gate.Status.DIALLING);
            getActivator().setDestinationStatus(Gate.Status.RECEIVING);
            
            this.diallerTaskId = this.scheduler.scheduleSyncRepeatingTask(
                    GatePlugin.getInstance(),
                    new FailBeforeDial.Dialler(),
                    Settings.getInstance().connection.chevronDelay(),
                    Settings.getInstance().connection.chevronDelay());
        } catch (GateConnectionException ex) {
            sendMessage(Messenger.ERROR, ex.getMessage());
            // The DHD is cleared only when clear-on-fail is enabled and the clear stage is neither
            // disabled nor disconnect; the permission branch below never clears it.
            if (Settings.getInstance().connection.dhdClearOnFail() &&
                    clearStage != DAIL_STAGE_DISABLED && clearStage != DAIL_STAGE_DISCONNECT) {
                getActivator().clearDhd();
            }
        } catch (PermissionException ex) {
            sendMessage(Messenger.ERROR, ex.getMessage());
        }
    }
    
    /** {@inheritDoc} */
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
        private boolean lastDial = false;
        private int ticker = 0;
        
        @Override
        public void run() {
            // ticker passes the chevron index starting at 0; lastDial becomes true once
            // dialChevron reports the final chevron.
            if (!this.lastDial) {
                this.lastDial = getActivator().dialChevron(this.ticker);
                this.ticker++;
            } else {
                // The destination was already checked in run(), so this tick connects directly;
                // the clear stage is read again here rather than reused from run().
                getActivator().establish();
                if (Settings.getInstance().connection.dhdClearStage() == DAIL_STAGE_DIALLING_END) {
                    getActivator().clearDhd();
                }
                
                // Stops the repeating task so the connect branch runs only once.
                scheduler.cancelTask(diallerTaskId);
            }
        }
    }
}
