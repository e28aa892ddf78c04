/*
 * Keeps a gate's inner blocks in step with an iris: engaging fills them with the configured iris
 * material, while disengaging leaves water during an open connection and air otherwise, and each
 * change fires an IrisStateChangeEvent. The constructor registers the instance as a Bukkit
 * listener, so its handlers react to gate status changes, redstone changes next to the power
 * block, breaks of inner blocks while engaged, and travel toward this gate.
 */
package dale2507.gates.gate;

import dale2507.gates.BlockHelper;
import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.data.Settings;
import dale2507.gates.data.permissions.Permissions;
import dale2507.gates.events.GateStatusChangeEvent;
import dale2507.gates.events.GateTravelEvent;
import dale2507.gates.events.IrisStateChangeEvent;
import dale2507.gates.exceptions.PermissionException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockRedstoneEvent;

public abstract class IIris implements Listener
{
    // gate associated with this iris
    private Gate gate;
    
    // block that is powering the iris
    private Block irisPower;
    
    /**
     * True only when the last material applied equals the configured iris material.
     */
    private boolean engaged;

    IIris(Gate gate, Block irisPower)
    {
        this.gate = gate;
        this.irisPower = irisPower;
        // Must follow the field assignments, because setEngaged reads the gate's status and ring;
        // it also fires a state event during construction.
        setEngaged(false);
        Bukkit.getPluginManager().registerEvents(this, GatePlugin.getInstance());
    }
    
    protected Gate getGate()
    {
        return gate;
    }

    private boolean hasPower()
    {
        // Either direct or indirect redstone power counts.
        if(irisPower.isBlockPowered() || irisPower.isBlockIndirectlyPowered())
            return true;
        return false;
    }
    
    public boolean isEngaged()
    {
        return engaged;
    }
    
    /**
     * Opening the iris on an open connection puts the water back; otherwise the inside becomes
     * air.
     */
    protected final void setEngaged(boolean on)
    {
        Material m = Material.AIR;
        if(on)
            m = Settings.getInstance().connection.irisMaterial();
        else if((getGate().getStatus() == Gate.Status.INCOMING) || (getGate().getStatus() == Gate.Status.OUTGOING))
            m = Material.STATIONARY_WATER;
        
        setEngaged(m);
    }
    
    /**
     * Engaged state comes from material equality alone, so passing water or air disengages.
     */
    protected final void setEngaged(Material m)
    {
        // the iris is engaged only when the iris material is used
        if(m.equals(Settings.getInstance().connection.irisMaterial()))
            this.engaged = true;
        else
            this.engaged = false;
        
        for(Block b : gate.getRing().getInnerBlocks())
            b.setType(m);
        
        // notify listeners of the iris state
        IrisStateChangeEvent e = new IrisStateChangeEvent(getGate(), this, this.engaged);
        Bukkit.getServer().getPluginManager().callEvent(e);
    }
    
    private void setIrisFromStatus(Gate.Status status)
    {
        // Other statuses, such as OUTGOING or CLOSED, and INCOMING without power, leave the blocks
        // untouched.
        if((status == Gate.Status.INCOMING) && hasPower())
            setEngaged(true);
        else if((status == Gate.Status.INACTIVE) || (status == Gate.Status.BROKEN))
            setEngaged(Material.AIR);
    }
    
    // TODO: perhaps to a gate status changed function in Gate instead of listening to the event?
    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
    public void onGateStatusChange(GateStatusChangeEvent event)
    {
        if(event.getGate().equals(gate))
            setIrisFromStatus(event.getNewStatus());
        
    }
    
    @EventHandler(priority=EventPriority.NORMAL, ignoreCancelled=true)
    public void onIrisPowerChanged(BlockRedstoneEvent event)
    {
        // A current above zero on an incoming gate engages; any other change disengages. For
        // example, a current of 0 on an INCOMING gate refills the inside with water.
        if(BlockHelper.isNeighbour(event.getBlock(), irisPower))
            if((event.getNewCurrent() > 0) && (gate.getStatus() == Gate.Status.INCOMING))
                setEngaged(true);
            else
                setEngaged(false);
    }
    
    @EventHandler(priority=EventPriority.NORMAL, ignoreCancelled = true)
    public void onIrisBroken(BlockBreakEvent event)
    {
        if(!isEngaged())
            return;
        
        // The loop does not break, so every inner block equal to the broken block cancels the
        // event again.
        for(Block b : gate.getRing().getInnerBlocks())
            if(b.equals(event.getBlock()))
            {
                event.setCancelled(true);
                if(event.getPlayer() != null)
                    Messenger.sendMessage(event.getPlayer(), Messenger.ERROR, "You cannot destroy an iris");
            }
    }
    
    @EventHandler(priority=EventPriority.NORMAL, ignoreCancelled=true)
    public void onTraveller(GateTravelEvent event)
    {
        // A player riding a vehicle is treated as the traveller. IRing.transport fires this event
        // before checking the destination's isClear, so opening the iris here for a player with
        // bypass permission frees the inner blocks for arrival.
        if(event.getDestination().equals(getGate()))
            if(isEngaged())
            {
                Player p = null;
                if(event.getEntity() instanceof Player)
                    p = (Player)event.getEntity();
                if(event.getEntity() instanceof Vehicle)
                {
                    Vehicle v = (Vehicle)event.getEntity();
                    if(v.getPassenger() != null)
                        if(v.getPassenger() instanceof Player)
                            p = (Player)v.getPassenger();
                }
                
                
                try
                {
                    if((p != null) && Permissions.getPermissions().getBypassPermissions().bypassIris(p))
                        setEngaged(false);
                } catch (PermissionException ex)
                {
                    // If the permission lookup fails, the error is logged and the iris stays
                    // engaged.
                    Logger.getLogger(IIris.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
    }
    
}
