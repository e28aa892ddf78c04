// Stand-in for the Bukkit API's BlockState: a copy of a block's state that update() writes back.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {

    private final Block block;
    private final Material type;

    BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    public boolean update() {
        return update(false);
    }

    /**
     * Writes the state back. If the block has changed type since, nothing is written unless force
     * is true, which first turns the block back into this state's type.
     */
    public boolean update(boolean force) {
        if (block.getType() != type) {
            if (!force) {
                return false;
            }
            block.setType(type);
        }
        apply();
        return true;
    }

    /**
     * Writes what the state holds on top of the block's type.
     */
    void apply() {
    }
}
