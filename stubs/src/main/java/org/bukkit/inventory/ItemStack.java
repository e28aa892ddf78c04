// Stand-in for the Bukkit API's ItemStack: a material, an amount and a durability (the subid).
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final Material type;
    private final int amount;
    // the console gives no subid, so every stack has durability 0
    private final short durability = 0;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public short getDurability() {
        return durability;
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
