package dale2507.gates.gate.logic;

import dale2507.gates.Messenger;
import dale2507.gates.gate.Activator;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Dialling behaviour of an <tt>Activator</tt>, named by activator_logic in the config. The
 * <tt>Activator</tt> makes a new one for each activation through the public
 * (Activator, CommandSender) constructor.
 *
 */
public abstract class IActivatorLogic {
    private final Activator activator;
    private final CommandSender cs;
    
    /**
     * @param activator the <tt>Activator</tt> to apply the dialling behaviour
     * to
     * @param cs the user/thing responsible for activating the <tt>Gate</tt>,
     * or null
     */
    public IActivatorLogic(Activator activator, CommandSender cs) {
        this.activator = activator;
        this.cs = cs;
    }
    
    /**
     * @return the <tt>Activator</tt> this behaviour applies to
     */
    public Activator getActivator() {
        return this.activator;
    }
    
    /**
     * Sends a message to the user/thing that activated the <tt>Gate</tt>,
     * when there is one.
     */
    protected void sendMessage(ChatColor color, String message) {
        if (this.cs != null) {
            Messenger.sendMessage(this.cs, color, message);
        }
    }
    
    /**
     * Starts dialling the destination.
     */
    public abstract void run();
    
    /**
     * Stops dialling that has not yet connected.
     */
    public abstract void stop();
}
