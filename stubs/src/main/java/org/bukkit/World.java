// Stand-in of the Bukkit API: a flat world (bedrock below y = 1, stone from 1 to 63, air above),
// its entities, and what it has shown: explosions, particles and sounds.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vex;

public class World {

    private final String name;
    private final Map<Location, BlockData> changedBlocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Location> explosions = new ArrayList<>();
    private final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    private final Map<Sound, Integer> sounds = new EnumMap<>(Sound.class);
    private long time;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    /** The data of the block at this block location (whole coordinates). */
    public BlockData getBlockData(Location block) {
        return changedBlocks.getOrDefault(block, flatType(block.getY()).createBlockData());
    }

    public void setBlockData(Location block, BlockData data) {
        if (data.equals(flatType(block.getY()).createBlockData())) {
            changedBlocks.remove(block);
        } else {
            changedBlocks.put(block, data);
        }
    }

    private static Material flatType(double y) {
        return y < 1 ? Material.BEDROCK : y < 64 ? Material.STONE : Material.AIR;
    }

    /** The blocks that differ from the flat world, by material. */
    public Map<Location, Material> getChangedBlocks() {
        return changedBlocks.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getMaterial()));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).collect(Collectors.toList());
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return addEntity(type == EntityType.VEX ? new Vex(location) : new IronGolem(location));
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return addEntity(new FallingBlock(location, data));
    }

    /** The entities, players included, inside the box that reaches x, y and z out from the centre. */
    public Collection<Entity> getNearbyEntities(Location centre, double x, double y, double z) {
        return entities.stream().filter(e -> {
            Location at = e.getLocation();
            return Math.abs(at.getX() - centre.getX()) <= x && Math.abs(at.getY() - centre.getY()) <= y
                && Math.abs(at.getZ() - centre.getZ()) <= z;
        }).collect(Collectors.toList());
    }

    /** Breaks the blocks within power of the centre, bedrock kept, when breakBlocks is set. */
    public boolean createExplosion(Location centre, float power, boolean setFire, boolean breakBlocks) {
        explosions.add(centre.clone());
        int reach = (int) Math.ceil(power);
        for (int x = -reach; breakBlocks && x <= reach; x++) {
            for (int y = -reach; y <= reach; y++) {
                for (int z = -reach; z <= reach; z++) {
                    Location at = centre.clone().add(x, y, z);
                    if (at.distance(centre) <= power && at.getBlock().getType() != Material.BEDROCK) {
                        at.getBlock().setType(Material.AIR);
                    }
                }
            }
        }
        return true;
    }

    public List<Location> getExplosions() {
        return explosions;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location, count, 0, 0, 0, 0, null);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        spawnParticle(particle, location, count, 0, 0, 0, 0, data);
    }

    /** Counts the particles by type; a particle that takes data throws without data of its type. */
    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        if (particle.getDataType() != Void.class && !particle.getDataType().isInstance(data)) {
            throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + data);
        }
        particles.merge(particle, count, Integer::sum);
    }

    public Map<Particle, Integer> getParticles() {
        return particles;
    }

    /** Counts the sounds by type. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.merge(sound, 1, Integer::sum);
    }

    public Map<Sound, Integer> getSounds() {
        return sounds;
    }

    /** One tick: dead entities other than players leave, the others move. */
    public void tick() {
        entities.removeIf(e -> e.isDead() && !(e instanceof Player));
        entities.forEach(Entity::tick);
    }
}
