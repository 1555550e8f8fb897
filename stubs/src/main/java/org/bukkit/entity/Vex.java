// Stand-in of the Bukkit API: a vex (14 health).
package org.bukkit.entity;

import org.bukkit.Location;

public class Vex extends LivingEntity {

    public Vex(Location location) {
        super(location, 14);
    }
}
