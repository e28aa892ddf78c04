package dale2507.gates.gate;

import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.data.Settings;
import dale2507.gates.events.GateStatusChangeEvent;
import dale2507.gates.events.GateTravelEvent;
import dale2507.gates.exceptions.TravelException;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.util.Vector;

/**
 * The gate ring. Returns the location where travelling entities should exit the gate.
 */
// TODO: make changeable gate blocks from this point on instead of using the settings
public abstract class IRing implements Listener
{
    // the Gate associated with this Ring
    private Gate gate;
    
    // material currently being used for the chevrons
    private Material chevron;
    
    // so  we can null check the iris
    private IIris iris;
    
    IRing() { }
    
    /**
     * The stream is not read here.
     */
    IRing(DataInputStream dis) throws Exception
    {
        // do nothing
    }
    
    /**
     * Chevrons are switched off and leftover liquid inside the ring is removed before the
     * listeners are registered.
     */
    public void init()
    {
        setAllChevrons(false);
        enableEventHorizon(false);
        Bukkit.getServer().getPluginManager().registerEvents(this, GatePlugin.getInstance());
    }
    /**
     * The gate is assigned first because the iris constructor reads its status and ring. An iris
     * exists only when the settings carry an iris key.
     */
    public void setGate(Gate gate)
    {
        this.gate = gate;
        
        Material key = getGate().getSettings().getIrisKey();
        if(key != null)
            iris = new KeyIris(this.gate, getIrisPowerBlock());
    }
    public Gate getGate()
    {
        return gate;
    }
    protected IIris getIris()
    {
        return iris;
    }
    abstract Block[] getRingBlocks();
    abstract Block[] getInnerBlocks();
    public abstract Location getExit();
    protected abstract void setChevron(int index, boolean on);
    abstract Block getIrisPowerBlock();
    private void setAllChevrons(boolean on)
    {
        // Chevron indices run from 0 to 8.
        for(int x=0; x<9; x++)
            setChevron(x, on);
    }
    public void setChevronMaterial(Material m)
    {
        this.chevron = m;
    }
    public Material getChevronMaterial()
    {
        return this.chevron;
    }
    /**
     * Counts solid inner blocks plus a solid exit block, and reports not clear when that count
     * reaches the number of inner blocks. With 12 inner blocks, 11 solid ones and a solid exit
     * give 12, which is not clear.
     */
    final boolean isClear()
    {
        int count = 0;
        for(Block b : getInnerBlocks())
            if(!b.isEmpty() && !b.isLiquid())
                count++;
        if(!getExit().getBlock().isEmpty() && !getExit().getBlock().isLiquid())
            count++;
        if(count >= getInnerBlocks().length)
            return false;
        return true;
    }
    /**
     * Water fills the inside only when switching on, when the ring is clear, and when no iris is
     * engaged. In every other case only existing liquid is removed, so the material of an engaged
     * iris stays in place.
     */
    private void enableEventHorizon(boolean on)
    {
        for(Block b : getInnerBlocks())
        {
            // fill the inside of the gate with water
            // however, if an iris is enabled, don't fill the gate blocks with water.
            if(on && isClear() && ((iris == null) || !iris.isEngaged()))
                b.setType(Material.STATIONARY_WATER);
            else if(b.isLiquid())
                // remove the water
                b.setType(Material.AIR);
        }
    }
    
    public abstract void save(DataOutputStream dos) throws Exception;
    
    @EventHandler(priority=EventPriority.NORMAL, ignoreCancelled=true)
    public void onEventHorizonFromTo(BlockFromToEvent event)
    {
        // if the gate is not in use, do not cancel
        if(!((getGate().getStatus() == Gate.Status.INCOMING) || (getGate().getStatus() == Gate.Status.OUTGOING)))
            return;
        
        // only check for water changes
        if(event.getBlock().getType().equals(Material.WATER) || event.getBlock().getType().equals(Material.STATIONARY_WATER))
            for(Block b : getInnerBlocks())
            {
                if(event.getBlock().equals(b))
                {
                    event.setCancelled(true);
                    break;
                }
            }
    }
    
    /**
     * Runs at LOW priority so the break is cancelled before later handlers that ignore cancelled
     * events. Only gate-material blocks belonging to this ring are protected.
     */
    @EventHandler(priority=EventPriority.LOW, ignoreCancelled=true)
    public void onRingBroken(BlockBreakEvent event)
    {
        // check whether we even broke a gate block
        if(event.getBlock().getType().equals(Settings.getInstance().creation.getGateMaterial()))
            for(Block b : getRingBlocks())
                if(event.getBlock().equals(b))
                {
                    event.setCancelled(true);
                    Messenger.sendMessage(event.getPlayer(), Messenger.ERROR, "You must destroy the sign before you can destroy a gate");
                    return;
                }
    }
    
    @EventHandler(priority=EventPriority.NORMAL)
    public void onGateStatusChange(GateStatusChangeEvent event)
    {
        // Compares by identity and also runs for cancelled events. Chevrons and the event horizon
        // are on exactly while the gate is INCOMING or OUTGOING.
        if(event.getGate() != gate)
            return;
        
        if((event.getNewStatus() == Gate.Status.INCOMING) || (event.getNewStatus() == Gate.Status.OUTGOING))
        {
            enableEventHorizon(true);
            setAllChevrons(true);
        }
        else
        {
            enableEventHorizon(false);
            setAllChevrons(false);
        }
    }
    
    /**
     * Incoming gates pass this check, but transport rejects them as travelling backwards. Both
     * from and to are set to the exit so that the move ends at the destination.
     */
    @EventHandler(priority=EventPriority.LOW, ignoreCancelled=true)
    public void onPlayerEnter(PlayerMoveEvent event)
    {
        //TODO: make health checking into an API function for gates?
        
        if((getGate().getStatus() != Gate.Status.OUTGOING) && (getGate().getStatus() != Gate.Status.INCOMING))
            return;
        
        // if he's dead, he can't use the gate
        if(event.getPlayer().getHealth() <= 0)
            return;
        
        
        Block to = event.getTo().getBlock();
        
        for(Block b : getInnerBlocks())
            // check whether he hits an inner block
            if(b.equals(to))
                // detect the direction of travel
                try
                {
                    Location l = transport(event.getPlayer());
                    event.setFrom(l);
                    event.setTo(l);
                } // we validate on the directon of travel. Tell the playet he went the wrong way
                catch(TravelException ex)
                {
                    // kill the player if required by server setting
                    if(Settings.getInstance().connection.killOnWrongWay())
                        event.getPlayer().setHealth(0);
                    // inform the player he went the wrong way
                    Messenger.sendMessage(event.getPlayer(), Messenger.ERROR, ex.getMessage());
                }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onVehicleEnter(VehicleMoveEvent event)
    {
        // Vehicles are ignored when they are disabled in the settings. On a failed trip the
        // vehicle is removed, and only a player passenger is told or killed.
        if(!Settings.getInstance().connection.allowVehicles())
            return;

        if((getGate().getStatus() != Gate.Status.OUTGOING) && (getGate().getStatus() != Gate.Status.INCOMING))
            return;

        Block to = event.getTo().getBlock();

        for(Block b : getInnerBlocks())
            // check whether he hits an inner block
            if(b.equals(to))
            {
                // get the player inside the vehicle for when we need to inform him something went wrong
                Player p = null;
                if((event.getVehicle().getPassenger() != null) && (event.getVehicle().getPassenger() instanceof Player))
                    p = (Player)event.getVehicle().getPassenger();
                // detect the direction of travel
                try
                {
                    transport(event.getVehicle());
                } catch(TravelException ex)
                {
                    event.getVehicle().remove();
                    // inform the player that he went the wrong way
                    if(p != null)
                    {
                        // kill the player if required by server setting
                        if(Settings.getInstance().connection.killOnWrongWay())
                            p.setHealth(0);
                        // inform the player he went the wrong way
                        Messenger.sendMessage(p, Messenger.ERROR, ex.getMessage());
                    }
                }
                
            }
    }

    /**
     * The travel event is fired before the destination is checked, so a destination iris can open
     * for a permitted traveller before isClear looks at its inner blocks.
     */
    private Location transport(Entity entity) throws TravelException
    {
        // don't let incoming gates transport
        if(getGate().getStatus() == Gate.Status.OUTGOING)
        {
            GateTravelEvent e = new GateTravelEvent(gate, getGate().getActivator().getDestination(), entity);
            Bukkit.getServer().getPluginManager().callEvent(e);
            IRing destRing = getGate().getActivator().getDestination().getRing();
            if (destRing.isClear())
            {
                Location exit = destRing.getExit();
                preserveVelocity(entity, getExit(), exit);
                entity.teleport(exit);
                return exit;
            }
            else
                throw new TravelException("Could not rematerialise you at the destination");
        }
        else
            throw new TravelException("You cannot enter a gate conenction backwards");
    }
    
    /**
     * Takes the speed along the axis the start ring faces: Y when pitched, X for yaws other than 0
     * and 180, otherwise Z. The speed is then sent out along the exit's facing. For example, start
     * yaw 0 with velocity (0.1, 0, -0.4) and exit yaw 90 give (-0.4, 0, 0). An exit yaw outside 0,
     * 90, 180 and 270 after truncation leaves a zero vector.
     */
    private void preserveVelocity(Entity entity, Location start, Location end)
    {
        // get initial velocity
        Vector v = entity.getVelocity();
        double velocity;
        if(start.getPitch() != 0)
            velocity = Math.abs(v.getY());
        else if((start.getYaw() != 0) && (start.getYaw() != 180))
            velocity = Math.abs(v.getX());
        else
            velocity = Math.abs(v.getZ());
        
        // create a new vector and set end velocity
        v = new Vector();
        if(end.getPitch() == 90)
            v.setY(0-velocity);
        else if(end.getPitch() == -90)
            v.setY(velocity);
        else
            switch((int)end.getYaw())
            {
                case 0:
                    v.setZ(velocity);
                    break;
                case 90:
                    v.setX(0-velocity);
                    break;
                case 180:
                    v.setZ(0-velocity);
                    break;
                case 270 :
                    v.setX(velocity);
                    break;
            }
        // finally set the new vector
        entity.setVelocity(v);
    }
    
    void removeListeners()
    {
        // Only this ring's handlers are removed; the iris is registered as a separate listener.
        HandlerList.unregisterAll(this);
    }
}
