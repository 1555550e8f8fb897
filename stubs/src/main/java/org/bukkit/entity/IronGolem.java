// Stand-in of the Bukkit API: an iron golem (100 health) that keeps its target.
package org.bukkit.entity;

import org.bukkit.Location;

public class IronGolem extends LivingEntity {

    private LivingEntity target;

    public IronGolem(Location location) {
        super(location, 100);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
