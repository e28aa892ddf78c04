package dale2507.gates.gate;

import dale2507.gates.events.GateTravelEvent;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

/**
 * Iris that opens for a traveller to its gate who holds the gate's iris key, on foot or as a
 * vehicle's passenger.
 */
public class KeyIris extends IIris
{
    KeyIris(Gate gate, Block irisPower)
    {
        super(gate, irisPower);
    }
    
    @EventHandler(priority=EventPriority.NORMAL, ignoreCancelled=true)
    public void onKeyHolder(GateTravelEvent event)
    {
        if(!event.getDestination().equals(getGate()) || !isEngaged())
            return;
        
        Entity e = event.getEntity();
        if(e instanceof Vehicle)
            e = ((Vehicle)e).getPassenger();
        if((e instanceof Player) && (((Player)e).getItemInHand() != null)
                && ((Player)e).getItemInHand().getType().equals(getGate().getSettings().getIrisKey()))
            setEngaged(false);
    }
}
