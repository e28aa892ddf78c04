package dale2507.gates.gate;

import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.data.Settings;
import dale2507.gates.exceptions.VerificationException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Device used to dial the address of another gate.
 * <p/>
 * The DHD datastructure is identical to a standard chest.
 * <p/>
 * Items in the front row of the dialling device represent the current address,
 * and are read on activation.
 * <p/>
 * Items in the second row represent the fail-safe address.
 * <p>
 * An item in the last slot represents special features.
 */
public class DHD implements Listener {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private static final int TORCH_TYPE_POSITION = 18;
    /**
     * Chest slot layout: 0-8 are the current address, 9-17 the auto dial address, 18 the torch
     * type, 19 the iris key and 26 the indefinite item.
     */
    private static final int IRIS_KEY_POSITION = 19;
    private static final int INDEFINATE_ITEM_POSITION = 26;
    private Gate gate;
    private Block block;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    /**
     * Creates a new DHD implementation from a block object containing a chest.
     *
     * @param block The chest block being used.
     *
     * @throws VerificationException If block does not contain a chest.
     */
    public DHD(Block block) throws VerificationException {

        this(block, false);
    }

    /**
     * Creates a new DHD implementation from a block object containing a chest.
     *
     * @param block The chest block being used.
     * @param fix True, if the chest should be repaired.
     *
     * @throws VerificationException
     * If block does not contain a chest and repair disabled
     */
    public DHD(Block block, boolean fix) throws VerificationException {

        this.block = block;
        // With fix set, a non-chest block is replaced by an empty chest, so every read below then
        // finds no items.
        if (!(this.block.getState() instanceof Chest)) {
            if (!fix) {
                throw new VerificationException(
                        "DHD block does not contain a chest.");
            } else {
                this.block.setType(Material.CHEST);
            }
        }
    }

    /**
     * Retrieves the data for the chest at this location.
     *
     * @return The chest state for this gate.
     */
    private Chest getChest() {

        // Reads the block state on every call instead of caching it, so later changes to the chest
        // contents are always seen.
        return (Chest) getBlock().getState();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Package Methods">
    void setGate(Gate gate) {

        // Registers this DHD's block break listener. removeListeners must be called when the gate
        // goes away, or the handler stays registered.
        this.gate = gate;

        Bukkit.getServer().getPluginManager().registerEvents(this, GatePlugin.getInstance());

    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    /**
     * The gate data for this DHD.
     *
     * @return The {@link Gate Gate}
     * associated with this DHD, or null if the gate is broken.
     */
    public Gate getGate() {

        return this.gate;
    }

    /**
     * @return The block leading to the data structure for this DHD.
     */
    public Block getBlock() {

        return block;
    }
    /**
     * Retrieves the active address from the dialling device.
     *
     * @return The address from the dialling device, if at least one item is set
     * in the first nine chest positions. Otherwise null.
     */
    public Address getAddress() {

        Address a = new Address();

        // Each occupied slot keeps its own column as its address position, so gaps between items
        // are preserved.
        for (int x = 0; x < 9; x++) {
            ItemStack is = getChest().getBlockInventory().getItem(x);
            if (is != null) {
                a.setAddress(x, new AddressItem(is));
            }
        }

        // An empty row yields null rather than an empty Address. Callers such as
        // Activator.activate check for both.
        if (a.isEmpty()) {
            return null;
        } else {
            return a;
        }
    }

    /**
     * Retrieves the fail-safe address from the dialling device.
     * The read process is the same as for {@link #getAddress() getAddress}.
     *
     * @return The address from the dialling device, if at least one item is set
     * in the second row of nine chest positions. Otherwise null.
     */
    Address getAutoDialAddress() {

        Address a = new Address();

        for (int x = 0; x < 9; x++) {
            // The second chest row starts at slot 9. 9 is added so it maps onto address positions
            // 0-8.
            if (getChest().getBlockInventory().getItem(x + 9) != null) {
                a.setAddress(x, new AddressItem(getChest().getBlockInventory().getItem(x + 9)));
            }
        }

        if (a.isEmpty()) {
            return null;
        } else {
            return a;
        }
    }

    /**
     * Retrieves the item set for the torch type.
     *
     * @return
     * Material.TORCH or Material.REDSTONE_TORCH_ON, or null if not set
     */
    Material getTorchType() {

        ItemStack is = getChest().getBlockInventory().getItem(TORCH_TYPE_POSITION);

        // Any item other than a plain or redstone torch counts as unset.
        if (is == null) {
            return null;
        } else if (is.getType().equals(Material.TORCH)
                || is.getType().equals(Material.REDSTONE_TORCH_ON)) {
            return is.getType();
        } else {
            return null;
        }
    }

    /**
     * Retrieves the type of the currently set iris key.
     *
     * @return The iris key type, or null.
     */
    Material getIrisKey() {

        if (getChest().getBlockInventory().getItem(IRIS_KEY_POSITION) == null) {
            return null;
        } else {
            return getChest().getBlockInventory().getItem(IRIS_KEY_POSITION).getType();
        }
    }

    boolean isIndefinite() {

        ItemStack is = getChest().getBlockInventory().getItem(INDEFINATE_ITEM_POSITION);
        // If no indefinite item is configured, the material comparison is with null and always
        // false.
        if ((is != null) && is.getType().equals(
                Settings.getInstance().creation.indefiniteConnectionItem())) {

            return true;
        } else {
            return false;
        }
    }

    void clear() {

        // Clears the whole chest, including the auto dial row, torch, iris key and indefinite
        // slots, not only the current address.
        getChest().getBlockInventory().clear();
    }

    /**
     * Cancels breaking of the DHD chest, as the gate display must be destroyed first.
     *
     * @param event
     * Block Break event
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDisplayDestroyed(BlockBreakEvent event) {

        // Every DHD receives every break event, so only the block belonging to this DHD is
        // protected.
        if (event.getBlock().equals(getBlock())) {
            event.setCancelled(true);
            if (event.getPlayer() != null) {
                Messenger.sendMessage(event.getPlayer(),
                        Messenger.ERROR,
                        "The gate display must be destroyed first");
            }
        }
    }

    void removeListeners() {

        HandlerList.unregisterAll(this);
    }

    @Override
    public int hashCode() {

        int hash = 7;
        // Identity is defined by the chest block alone, which matches equals.
        hash = 59 * hash + (this.block != null ? this.block.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DHD other = (DHD) obj;
        if (this.block != other.block && (this.block == null || !this.block.equals(other.block))) {
            return false;
        }
        return true;
    }
    //</editor-fold>
}
