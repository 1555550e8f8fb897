// Stand-in of the Bukkit API: the particles the plug-in spawns, each with the type of data it takes.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Particle {
    BLOCK_CRACK(BlockData.class), DRAGON_BREATH, DRIP_WATER, END_ROD, FALLING_DUST(BlockData.class), FLAME,
    LAVA, PORTAL, REDSTONE(DustOptions.class), REVERSE_PORTAL, SMOKE_LARGE, SNEEZE, SPELL_WITCH, WATER_DROP;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    /** Void.class for a particle that takes no data. */
    public Class<?> getDataType() {
        return dataType;
    }

    /** The colour and size of a REDSTONE dust particle. */
    public static class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
