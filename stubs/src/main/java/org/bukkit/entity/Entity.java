// Stand-in of the Bukkit API: anything in a World that moves by its velocity each tick.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {

    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead;
    private boolean glowing;

    public Entity(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        velocity.checkFinite();
        this.velocity = velocity.clone();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    /** One server tick: the stand-in World calls it for every entity. */
    public void tick() {
        location.add(velocity.getX(), velocity.getY(), velocity.getZ());
    }
}
