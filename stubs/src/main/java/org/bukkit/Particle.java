// Stand-in of the Bukkit API: the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    BLOCK_CRACK, DRAGON_BREATH, DRIP_WATER, END_ROD, FALLING_DUST, FLAME, LAVA, PORTAL,
    REDSTONE, REVERSE_PORTAL, SMOKE_LARGE, SNEEZE, SPELL_WITCH, WATER_DROP
}
