// Stand-in of the Bukkit API: the block materials the plug-in and its tests name; all but air and
// water are solid.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, WATER, STONE, BEDROCK, SAND, FURNACE, MAGMA_BLOCK, CRACKED_STONE_BRICKS,
    DIAMOND_BLOCK, EMERALD_BLOCK, GLASS, GLOWSTONE, AMETHYST_BLOCK;

    public boolean isSolid() {
        return this != AIR && this != WATER;
    }

    public BlockData createBlockData() {
        return createBlockData("");
    }

    /** The data keeps its states, such as "[facing=east]", as written. */
    public BlockData createBlockData(String data) {
        return new BlockData(this, data);
    }
}
