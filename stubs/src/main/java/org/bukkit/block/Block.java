// Stand-in of the Bukkit API: one block cell of a World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * A class here, unlike the Bukkit Block interface; calls go through the world.
 */
public class Block {

    private final Location location;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    public BlockData getBlockData() {
        return location.getWorld().getBlockData(location);
    }

    public void setBlockData(BlockData data) {
        location.getWorld().setBlockData(location, data);
    }

    public BlockState getState() {
        return new BlockState(this, getBlockData());
    }
}
