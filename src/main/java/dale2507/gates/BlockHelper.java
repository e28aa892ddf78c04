package dale2507.gates;

import org.bukkit.block.Block;

/**
 * Block geometry helpers.
 */
public final class BlockHelper {

    private BlockHelper() {
    }

    /**
     * @return True when the two blocks touch face to face
     */
    public static boolean isNeighbour(Block a, Block b) {

        return a.getWorld() == b.getWorld() && Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY())
                + Math.abs(a.getZ() - b.getZ()) == 1;
    }
}
