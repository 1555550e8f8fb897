// Stand-in of the Bukkit API: the block materials the plug-in names; all but air are solid.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, BEDROCK, SAND, MAGMA_BLOCK, CRACKED_STONE_BRICKS,
    DIAMOND_BLOCK, EMERALD_BLOCK, GLASS, GLOWSTONE, AMETHYST_BLOCK;

    public boolean isSolid() {
        return this != AIR;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
