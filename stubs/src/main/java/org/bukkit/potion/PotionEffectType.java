// Stand-in of the Bukkit API: the potion effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, CONFUSION, POISON, SLOW, SPEED, WITHER
}
