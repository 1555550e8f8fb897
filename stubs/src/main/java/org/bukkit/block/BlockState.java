// Stand-in of the Bukkit API: a copy of a block as it was when taken, which update puts back.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public class BlockState {

    private final Block block;
    private final BlockData data;

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    /** Puts the copy back over whatever the block has become; force is taken as set. */
    public boolean update(boolean force) {
        block.setBlockData(data);
        return true;
    }
}
