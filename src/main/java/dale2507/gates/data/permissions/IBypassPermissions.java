package dale2507.gates.data.permissions;

import org.bukkit.entity.Player;

/**
 * Who may pass a gate's privacy and its iris.
 */
public interface IBypassPermissions {

    boolean bypassPrivate(Player p);

    boolean bypassIris(Player p);
}
