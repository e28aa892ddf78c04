// Stand-in for the Bukkit API's Material with the old numeric ids: the constants that the plug-in
// and its config.yml use, and a few ordinary blocks and items to build addresses from.
package org.bukkit;

public enum Material {

    AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), WATER(8), STATIONARY_WATER(9),
    SAND(12), GRAVEL(13), LOG(17), GLASS(20), DEAD_BUSH(32), WOOL(35), GOLD_BLOCK(41),
    IRON_BLOCK(42), OBSIDIAN(49), TORCH(50), CHEST(54), DIAMOND_BLOCK(57), SIGN_POST(63),
    REDSTONE_TORCH_ON(76), SNOW(78), VINE(106), NETHER_WARTS(115),
    APPLE(260), BOW(261), ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266),
    STICK(280), FEATHER(288), WHEAT(296), SIGN(323), REDSTONE(331), BONE(352);

    private final int id;

    private Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the material with that id, or null if there is none
     */
    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
