// Stand-in of the Bukkit API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_AMETHYST_BLOCK_CHIME, BLOCK_ANVIL_LAND, ENTITY_GENERIC_EXPLODE, WEATHER_RAIN
}
