// Stand-in of the Bukkit API: one block cell of a World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Block {

    private final Location location;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return location.getWorld().getBlockType(location);
    }

    public void setType(Material type) {
        location.getWorld().setBlockType(location, type);
    }

    public BlockData getBlockData() {
        return getType().createBlockData();
    }
}
