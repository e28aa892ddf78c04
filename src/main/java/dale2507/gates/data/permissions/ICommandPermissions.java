package dale2507.gates.data.permissions;

import org.bukkit.entity.Player;

/**
 * Who may use which /gate commands.
 */
public interface ICommandPermissions {

    boolean allowGateListPublic(Player p);

    boolean allowGateInfo(Player p);

    boolean allowGateActivate(Player p);

    boolean allowGateDeactivate(Player p);

    /**
     * Covers enabling as well.
     */
    boolean allowGateDisable(Player p);

    boolean allowSpawnGate(Player p);
}
