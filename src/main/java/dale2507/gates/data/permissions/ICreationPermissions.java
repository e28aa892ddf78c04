/*
 * Declares the checks for which kinds of gate a player may create: public, hidden, private, with
 * an iris, or indefinite.
 */
package dale2507.gates.data.permissions;

import org.bukkit.entity.Player;

/**
 * Who may create which gates.
 */
public interface ICreationPermissions {

    boolean allowGateCreatePublic(Player p);

    boolean allowGateCreateHidden(Player p);

    boolean allowGateCreatePrivate(Player p);

    boolean allowGateCreateWithIris(Player p);

    boolean allowGateCreateIndefinite(Player p);
}
