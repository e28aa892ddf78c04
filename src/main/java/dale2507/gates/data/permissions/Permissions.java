/*
 * Answers the plug-in's permission questions through four fixed objects, one for each group, each
 * of whose methods tests a single permission node of the player with hasPermission. getPermissions
 * makes the one instance on first call and hands it back every later time, so callers always get
 * the same four group objects. No other state is kept, so each answer reflects the player's nodes
 * at the moment of the call.
 */
package dale2507.gates.data.permissions;

import dale2507.gates.exceptions.PermissionException;

import org.bukkit.entity.Player;

/**
 * The plug-in's permission groups, answered from the player's permission nodes.
 */
public final class Permissions {

    /**
     * Set on the first call to getPermissions and reused afterwards.
     */
    private static Permissions permissions;

    /**
     * @throws PermissionException Where a permission source cannot answer; the player's own
     * permission nodes always can
     */
    public static Permissions getPermissions() throws PermissionException {

        if (permissions == null) {
            permissions = new Permissions();
        }
        return permissions;
    }

    private Permissions() {
    }

    public ICreationPermissions getCreationPermissions() {

        return creation;
    }

    public IUsePermissions getUsePermissions() {

        return use;
    }

    public IBypassPermissions getBypassPermissions() {

        return bypass;
    }

    public ICommandPermissions getCommandPermissions() {

        return command;
    }

    /**
     * Each creation check maps to its own node under gates.create, so a player can hold any mix,
     * for example public but not private.
     */
    private final ICreationPermissions creation = new ICreationPermissions() {

        public boolean allowGateCreatePublic(Player p) {
            return p.hasPermission("gates.create.public");
        }

        public boolean allowGateCreateHidden(Player p) {
            return p.hasPermission("gates.create.hidden");
        }

        public boolean allowGateCreatePrivate(Player p) {
            return p.hasPermission("gates.create.private");
        }

        public boolean allowGateCreateWithIris(Player p) {
            return p.hasPermission("gates.create.iris");
        }

        public boolean allowGateCreateIndefinite(Player p) {
            return p.hasPermission("gates.create.indefinite");
        }
    };

    /**
     * The use checks test gates.use nodes, while the command group's checks of the same names test
     * gates.command nodes, so one action can be allowed in one group and refused in the other.
     */
    private final IUsePermissions use = new IUsePermissions() {

        public boolean allowGateActivate(Player p) {
            return p.hasPermission("gates.use.activate");
        }

        public boolean allowGateDeactivate(Player p) {
            return p.hasPermission("gates.use.deactivate");
        }
    };

    private final IBypassPermissions bypass = new IBypassPermissions() {

        public boolean bypassPrivate(Player p) {
            return p.hasPermission("gates.bypass.private");
        }

        public boolean bypassIris(Player p) {
            return p.hasPermission("gates.bypass.iris");
        }
    };

    private final ICommandPermissions command = new ICommandPermissions() {

        public boolean allowGateListPublic(Player p) {
            return p.hasPermission("gates.command.list");
        }

        public boolean allowGateInfo(Player p) {
            return p.hasPermission("gates.command.info");
        }

        public boolean allowGateActivate(Player p) {
            return p.hasPermission("gates.command.activate");
        }

        public boolean allowGateDeactivate(Player p) {
            return p.hasPermission("gates.command.deactivate");
        }

        // Enabling has no node of its own, so gates.command.disable decides both.
        public boolean allowGateDisable(Player p) {
            return p.hasPermission("gates.command.disable");
        }

        public boolean allowSpawnGate(Player p) {
            return p.hasPermission("gates.command.spawn");
        }
    };
}
