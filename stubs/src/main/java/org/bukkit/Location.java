// Stand-in of the Bukkit API: a point in a world; equal by world and coordinates.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distance(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
        }
        return toVector().subtract(other.toVector()).length();
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /** The block whose cell holds this point. */
    public Block getBlock() {
        return new Block(new Location(world, Math.floor(x), Math.floor(y), Math.floor(z)));
    }

    @Override
    public boolean equals(Object other) {
        // Compares world and coordinates only; Bukkit's Location also compares yaw and pitch,
        // which this stub lacks.
        return other instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals() already treats as the same.
        return Objects.hash(world, x + 0.0, y + 0.0, z + 0.0);
    }

    @Override
    public String toString() {
        // Bukkit's Location prints world, coordinates, yaw and pitch; this stub prints only the
        // coordinates.
        return String.format("%.1f %.1f %.1f", x, y, z);
    }
}
