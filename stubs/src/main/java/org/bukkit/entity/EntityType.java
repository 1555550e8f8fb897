// Stand-in of the Bukkit API: the kinds of entity the plug-in spawns.
package org.bukkit.entity;

public enum EntityType {
    IRON_GOLEM, VEX
}
