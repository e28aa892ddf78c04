// Stand-in for the Bukkit API's Block: one position of the world with its type, and the sign
// lines, chest inventory and redstone current that the type may carry.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private String[] lines = new String[] {"", "", "", ""};
    private Inventory inventory;
    private int current;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    /**
     * A new type drops the old sign lines and chest contents; a chest starts with 27 empty slots.
     */
    public void setType(Material type) {
        if (type != this.type) {
            this.type = type;
            lines = new String[] {"", "", "", ""};
            inventory = type == Material.CHEST ? new Inventory(27) : null;
        }
    }

    /**
     * @return a Sign for a sign post, a Chest for a chest, else a plain state
     */
    public BlockState getState() {
        if (type == Material.SIGN_POST) {
            return new Sign(this);
        } else if (type == Material.CHEST) {
            return new Chest(this);
        }
        return new BlockState(this);
    }

    public boolean isEmpty() {
        return type == Material.AIR;
    }

    public boolean isLiquid() {
        return type == Material.WATER || type == Material.STATIONARY_WATER;
    }

    public boolean isBlockPowered() {
        return current > 0;
    }

    /**
     * @return true when a block that touches this one face to face carries a current
     */
    public boolean isBlockIndirectlyPowered() {
        return getRelative(1, 0, 0).isBlockPowered() || getRelative(-1, 0, 0).isBlockPowered()
                || getRelative(0, 1, 0).isBlockPowered() || getRelative(0, -1, 0).isBlockPowered()
                || getRelative(0, 0, 1).isBlockPowered() || getRelative(0, 0, -1).isBlockPowered();
    }

    /**
     * Stand-in only: the redstone current that the server's console gives this block.
     */
    public int getCurrent() {
        return current;
    }

    /**
     * Stand-in only: sets the redstone current, as the server's console does.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    String[] getLines() {
        return lines.clone();
    }

    void setLines(String[] lines) {
        this.lines = lines.clone();
    }

    Inventory getInventory() {
        return inventory;
    }
}
