package dale2507.gates;

import dale2507.gates.data.GateLoader;
import dale2507.gates.data.Settings;
import dale2507.gates.exceptions.GateConnectionException;
import dale2507.gates.exceptions.GateDirectoryException;
import dale2507.gates.exceptions.PermissionException;
import dale2507.gates.gate.Address;
import dale2507.gates.gate.Gate;
import dale2507.gates.gate.comparator.GateAddressComparator;
import dale2507.gates.gate.comparator.GateNameComparator;
import dale2507.gates.gate.comparator.IGateComparator;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Keeps every gate of the server, in the order the gates were added.
 */
public final class GateDirectory {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private static final int PAGE_SIZE = 10;
    private static GateDirectory instance;
    private final List<Gate> gates = new ArrayList<Gate>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    private GateDirectory() {
    }

    public static GateDirectory getInstance() {

        if (instance == null) {
            instance = new GateDirectory();
        }
        return instance;
    }

    /**
     * Adds a gate to the directory and saves it.
     *
     * @throws GateDirectoryException If the gate's name, in any case, or its non-empty address is
     * taken
     */
    public void addGate(Gate g) throws GateDirectoryException {

        if (getGate(new GateNameComparator(), g.getSettings().getName()) != null) {
            throw new GateDirectoryException("A gate named " + g.getSettings().getName() + " already exists");
        }
        Address a = g.getSettings().getAddress();
        if (a != null && !a.isEmpty() && getGate(new GateAddressComparator(), a) != null) {
            throw new GateDirectoryException("A gate with that address already exists");
        }
        gates.add(g);
        GateLoader.getInstance().saveGate(g);
    }

    /**
     * @return The first gate that the comparator matches with the key, or null
     */
    public <T> Gate getGate(IGateComparator<T> comparator, T key) {

        for (Gate g : gates) {
            if (comparator.matches(g, key)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Gets one page of the gates that the sender may see: every gate for the console, the public
     * gates and the player's own for a player.
     *
     * @param page The page, from 0, of ten gates each
     * @return The gates of that page, empty past the end
     */
    public Gate[] getGates(CommandSender sender, int page) {

        List<Gate> visible = new ArrayList<Gate>();
        for (Gate g : gates) {
            if (!(sender instanceof Player) || g.getSettings().getVisibility() == 0
                    || g.getSettings().getOwner().equalsIgnoreCase(sender.getName())) {
                visible.add(g);
            }
        }
        int from = page * PAGE_SIZE;
        if (from < 0 || from >= visible.size()) {
            return new Gate[0];
        }
        return visible.subList(from, Math.min(from + PAGE_SIZE, visible.size())).toArray(new Gate[0]);
    }

    /**
     * Removes the gate, its listeners and its saved file.
     */
    public void deleteGate(Gate g) {

        gates.remove(g);
        g.removeListeners();
        GateLoader.getInstance().deleteGate(g);
    }

    /**
     * Dials the auto-dial address of every indefinite gate as the console would, while an
     * indefinite item is set.
     */
    public void dialIndefiniteGates() {

        if (Settings.getInstance().creation.indefiniteConnectionItem() == null) {
            return;
        }
        CommandSender console = Bukkit.getConsoleSender();
        for (Gate g : gates) {
            if (g.getSettings().isIndefinite()) {
                try {
                    g.getActivator().activate(console, g.getSettings().getAutoDialAddress());
                } catch (GateConnectionException | PermissionException ex) {
                    Messenger.sendMessage(console, Messenger.ERROR, g.getSettings().getName() + " gate: " + ex.getMessage());
                }
            }
        }
    }
    //</editor-fold>
}
