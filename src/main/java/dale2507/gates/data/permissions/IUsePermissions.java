package dale2507.gates.data.permissions;

import org.bukkit.entity.Player;

/**
 * Who may open and close gate connections.
 */
public interface IUsePermissions {

    boolean allowGateActivate(Player p);

    boolean allowGateDeactivate(Player p);
}
