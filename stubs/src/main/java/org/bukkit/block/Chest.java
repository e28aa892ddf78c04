// Stand-in for the Bukkit API's Chest state; its inventory is the block's own, not a copy.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {

    Chest(Block block) {
        super(block);
    }

    public Inventory getBlockInventory() {
        return getBlock().getInventory();
    }
}
