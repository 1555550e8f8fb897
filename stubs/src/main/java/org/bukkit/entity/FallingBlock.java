// Stand-in of the Bukkit API: a block that falls under gravity and, on reaching a solid block,
// lands on top of it: its block is placed there and it dies.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.Vector;

public class FallingBlock extends Entity {

    private static final Vector GRAVITY = new Vector(0, -0.04, 0);

    private final BlockData blockData;
    private boolean dropItem = true;
    private boolean hurtEntities;

    public FallingBlock(Location location, BlockData blockData) {
        super(location);
        this.blockData = blockData;
    }

    public BlockData getBlockData() {
        return blockData;
    }

    public void setDropItem(boolean dropItem) {
        this.dropItem = dropItem;
    }

    public void setHurtEntities(boolean hurtEntities) {
        this.hurtEntities = hurtEntities;
    }

    @Override
    public void tick() {
        super.tick();
        setVelocity(getVelocity().add(GRAVITY));
        if (location.getBlock().getType().isSolid()) {
            location.setY(Math.floor(location.getY()) + 1);
            location.getBlock().setType(blockData.getMaterial());
            remove();
        }
    }
}
