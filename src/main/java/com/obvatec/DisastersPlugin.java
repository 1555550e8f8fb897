/*
 * Runs timed world events on a Bukkit server. Each event is stored under a name, together with an
 * effect that schedules repeating tasks around a world position. onEnable sets the command
 * executor, fills the list, then starts a timer that sometimes fires a random event.
 * triggerDisaster finds an event by name, while triggerRandomDisaster picks one at random and
 * centres it on an online player. Each trigger creates new task objects with their own counters,
 * so several events, even of the same kind, can run side by side, sharing only the random
 * generator and the list.
 */
package com.obvatec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vex;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DisastersPlugin extends JavaPlugin {

    /**
     * Shared by the timer, by triggerRandomDisaster and by every running effect. They are all
     * scheduled with runTaskTimer, so they run one after another on the main server thread.
     */
    private Random random = new Random();
    /**
     * Filled once in onEnable. Its order decides which entry wins a name lookup and which entry
     * each random index maps to.
     */
    private List<Disaster> disasters = new ArrayList<>();

    /**
     * The executor is set first so the command works as soon as the plugin is enabled. getCommand
     * returns null if the plugin description declares no "disaster" command.
     */
    @Override
    public void onEnable() {
        // Register command
        getCommand("disaster").setExecutor(new DisasterCommand(this));
        
        // Initialize disasters
        initializeDisasters();
        
        // Start random disaster checker
        new BukkitRunnable() {
            @Override
            public void run() {
                // Rolled once every 6000 ticks, since the server runs 20 ticks per second. At this
                // chance the expected gap between automatic disasters is 6000 / 0.1 = 60000 ticks,
                // about 50 minutes. A roll that hits while nobody is online starts nothing.
                if (random.nextInt(100) < 10) { // 10% chance
                    triggerRandomDisaster();
                }
            }
        }.runTaskTimer(this, 6000L, 6000L); // Every 5 minutes
    }

    /**
     * Registers 14 disasters, each as a name and a lambda. Every lambda only schedules a
     * BukkitRunnable and returns at once. The runnable keeps its own counters and cancels itself
     * once its limit is passed. Inside the lambdas this still means the plugin, because lambdas do
     * not rebind it, so it can be passed to runTaskTimer.
     */
    private void initializeDisasters() {
        // Meteor Shower
        disasters.add(new Disaster("meteorshower", (world, loc) -> {
            // Meteor shower: every 10 ticks, three magma blocks drop from 50 blocks above a point
            // up to 20 blocks off the centre. duration counts 0 to 200, so the spawner runs 201
            // times over about 2000 ticks and launches 603 meteors.
            new BukkitRunnable() {
                int duration = 0;
                
                @Override
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        // nextInt(40) - 20 gives an offset of -20 to 19 blocks in x and in z.
                        Location meteorLoc = loc.clone().add(
                            random.nextInt(40) - 20,
                            50,
                            random.nextInt(40) - 20
                        );
                        FallingBlock meteor = world.spawnFallingBlock(meteorLoc, Material.MAGMA_BLOCK.createBlockData());
                        // The block leaves no item when it lands, damages entities it falls on,
                        // and starts at 2 blocks per tick straight down.
                        meteor.setDropItem(false);
                        meteor.setHurtEntities(true);
                        meteor.setVelocity(new Vector(0, -2, 0));
                        
                        // Each meteor gets its own tracker that ticks every tick. Inside an
                        // anonymous runnable this is the runnable itself, so the tracker is
                        // scheduled through getPlugin instead.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // isDead turns true once the falling block has landed or been
                                // removed. Until then the tracker only draws a flame trail.
                                if (meteor.isDead()) {
                                    Location impactLoc = meteor.getLocation();
                                    // The explosion has power 4, sets fire and breaks blocks, at
                                    // the spot where the block was last seen.
                                    world.createExplosion(impactLoc, 4F, true, true);
                                    world.spawnParticle(Particle.LAVA, impactLoc, 30, 1, 1, 1, 0.1);
                                    // isDead stays true after landing, so without this cancel the
                                    // tracker would explode again on every tick.
                                    this.cancel();
                                } else {
                                    world.spawnParticle(Particle.FLAME, meteor.getLocation(), 10, 0.2, 0.2, 0.2, 0.1);
                                }
                            }
                        }.runTaskTimer(getPlugin(DisastersPlugin.class), 0, 1);
                    }
                    duration++;
                    // The counter is checked after the meteors of this run are launched, which is
                    // why the final run at 200 still drops three.
                    if (duration > 200) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 10);
        }));

        // Plague
        disasters.add(new Disaster("plague", (world, loc) -> {
            // Plague: runs once a second for 601 runs, about ten minutes. On the first run nobody
            // is infected, so the loop does nothing and patient zero is picked afterwards. Later
            // runs let every infected player spread the plague to others nearby.
            new BukkitRunnable() {
                // Belongs to this one outbreak. Nobody is ever taken out of it, so infection lasts
                // until the task ends.
                List<Player> infected = new ArrayList<>();
                int duration = 0;
                
                @Override
                public void run() {
                    for (Player player : world.getPlayers()) {
                        if (infected.contains(player)) {
                            world.spawnParticle(Particle.SNEEZE, player.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5, 0);
                            player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 0));
                            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 60, 1));
                            
                            // Spread plague
                            for (Player nearby : world.getPlayers()) {
                                // Each infected player gives every uninfected player within 5
                                // blocks a separate 20% roll, so someone standing near two
                                // infected players gets two rolls in one run. A player infected
                                // during this pass can already spread the plague if they come
                                // later in the outer list.
                                if (!infected.contains(nearby) && nearby.getLocation().distance(player.getLocation()) < 5) {
                                    if (random.nextInt(100) < 20) { // 20% chance to spread
                                        infected.add(nearby);
                                        nearby.sendMessage("§5You have been infected by the plague!");
                                    }
                                }
                            }
                        }
                    }
                    
                    // Start plague if no one is infected
                    if (infected.isEmpty() && !world.getPlayers().isEmpty()) {
                        // Reached only while the list is empty and the world has players. Since
                        // nobody leaves the list, this picks exactly once per outbreak, or waits
                        // until a player enters the world.
                        Player patient0 = (Player) world.getPlayers().toArray()[random.nextInt(world.getPlayers().size())];
                        infected.add(patient0);
                        patient0.sendMessage("§5You are patient zero of the plague!");
                    }
                    
                    duration++;
                    // Cancelling only when the counter passes 600 gives runs at 0 through 600,
                    // which is 601 in all.
                    if (duration > 600) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 20);
        }));

        // Sand Storm
        disasters.add(new Disaster("sandstorm", (world, loc) -> {
            // Sand storm: runs every 2 ticks for 401 runs, about 40 seconds. Players within 30
            // blocks of the centre get swirling dust, Blindness, Slowness II and a push; players
            // farther away are untouched.
            new BukkitRunnable() {
                int duration = 0;
                double angle = 0;
                
                @Override
                public void run() {
                    // The angle grows by 0.1 radian per run, so the wind turns a full circle in
                    // about 63 runs, roughly 6 seconds.
                    angle += 0.1;
                    for (Player player : world.getPlayers()) {
                        if (player.getLocation().distance(loc) < 30) {
                            // Five dust puffs sit on a 5-block circle around the player at angle,
                            // angle+1 and so on up to angle+4 radians, each 0 to 3 blocks up.
                            for (int i = 0; i < 5; i++) {
                                Location particleLoc = player.getLocation().add(
                                    Math.cos(angle + i) * 5,
                                    random.nextDouble() * 3,
                                    Math.sin(angle + i) * 5
                                );
                                world.spawnParticle(Particle.FALLING_DUST, particleLoc, 5, Material.SAND.createBlockData());
                            }
                            // Both effects last 40 ticks and are renewed every 2 ticks, so they
                            // end about 2 seconds after the player leaves the storm or it stops.
                            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0));
                            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 40, 1));
                            
                            // A horizontal push of 0.5 in the current wind direction is added each
                            // run. Because the angle keeps turning, players drift along a slowly
                            // rotating direction instead of in a straight line.
                            Vector wind = new Vector(Math.cos(angle), 0, Math.sin(angle)).multiply(0.5);
                            player.setVelocity(player.getVelocity().add(wind));
                        }
                    }
                    
                    // Played at the centre on every run, whether or not anyone is near.
                    world.playSound(loc, Sound.WEATHER_RAIN, 1F, 0.5F);
                    duration++;
                    if (duration > 400) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 2);
        }));

        // Black Hole
        disasters.add(new Disaster("blackhole", (world, loc) -> {
            // Black hole: runs every 2 ticks for 301 runs, about 30 seconds. Each run draws a
            // growing ring, tears nearby blocks loose toward the centre and pulls entities in.
            new BukkitRunnable() {
                int duration = 0;
                double size = 1;
                
                @Override
                public void run() {
                    // The ring radius grows by 0.1 per run from 1 up to the cap of 10, which it
                    // reaches after 90 runs.
                    size = Math.min(size + 0.1, 10);
                    
                    // Spawn particles
                    for (double i = 0; i < Math.PI * 2; i += Math.PI / 16) {
                        double x = Math.cos(i) * size;
                        double z = Math.sin(i) * size;
                        Location particleLoc = loc.clone().add(x, 0, z);
                        world.spawnParticle(Particle.DRAGON_BREATH, particleLoc, 5, 0.2, 0.2, 0.2, 0);
                    }
                    
                    // Suck in blocks
                    for (int x = -5; x <= 5; x++) {
                        for (int y = -5; y <= 5; y++) {
                            for (int z = -5; z <= 5; z++) {
                                Location blockLoc = loc.clone().add(x, y, z);
                                Block block = blockLoc.getBlock();
                                
                                if (!block.getType().equals(Material.AIR) && !block.getType().equals(Material.BEDROCK)) {
                                    if (random.nextInt(100) < 10) { // 10% chance to suck block
                                        // The falling block copies the block data before the
                                        // original is set to air, so it keeps the look of the
                                        // block it replaced.
                                        FallingBlock fallingBlock = world.spawnFallingBlock(blockLoc, block.getBlockData());
                                        block.setType(Material.AIR);
                                        // The vector points from the block to the centre. For the
                                        // centre block itself it is zero, and that block is just
                                        // left to fall.
                                        Vector pull = loc.toVector().subtract(blockLoc.toVector());
                                        // A zero vector cannot be normalized
                                        if (pull.length() > 0) {
                                            fallingBlock.setVelocity(pull.normalize().multiply(0.5));
                                        }
                                        
                                        // Each lifted block gets a tracker that removes it with
                                        // smoke once it is within 1 block of the centre. The
                                        // tracker stops as soon as the block is gone for any
                                        // reason, landing included.
                                        new BukkitRunnable() {
                                            @Override
                                            public void run() {
                                                if (!fallingBlock.isDead() && fallingBlock.getLocation().distance(loc) < 1) {
                                                    fallingBlock.remove();
                                                    world.spawnParticle(Particle.SMOKE_LARGE, fallingBlock.getLocation(), 5, 0.2, 0.2, 0.2, 0);
                                                }
                                                if (fallingBlock.isDead()) {
                                                    this.cancel();
                                                }
                                            }
                                        }.runTaskTimer(getPlugin(DisastersPlugin.class), 0, 1);
                                    }
                                }
                            }
                        }
                    }
                    
                    // Pull in entities
                    for (Entity entity : world.getNearbyEntities(loc, 20, 20, 20)) {
                        // Falling blocks are skipped here and left to their trackers. All other
                        // entities in the ±20 box around the centre are pulled.
                        if (!(entity instanceof FallingBlock)) {
                            Vector pull = loc.toVector().subtract(entity.getLocation().toVector());
                            double distance = pull.length();
                            // Strength falls in a straight line from 2 at the centre to 0 at 20
                            // blocks. At 5 blocks it is (20 - 5) / 10 = 1.5, and the box corners,
                            // up to about 34.6 blocks away, are clamped to 0.
                            double strength = Math.max(0, (20 - distance) / 10);
                            // A zero vector cannot be normalized
                            if (distance > 0) {
                                entity.setVelocity(entity.getVelocity().add(pull.normalize().multiply(strength)));
                            }
                            
                            // Within 2 blocks, living entities take 4 damage every run, once every
                            // 2 ticks. Anything else, such as a dropped item, is removed.
                            if (distance < 2) {
                                if (entity instanceof LivingEntity) {
                                    ((LivingEntity) entity).damage(4);
                                } else {
                                    entity.remove();
                                }
                            }
                        }
                    }
                    
                    duration++;
                    if (duration > 300) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 2);
        }));

        // Earthquake
        disasters.add(new Disaster("earthquake", (world, loc) -> {
            // Earthquake: runs every tick for 201 ticks, about 10 seconds. Every tenth tick it
            // opens a crack. On every tick it shakes players within 30 blocks and redraws dust
            // over all cracks so far.
            new BukkitRunnable() {
                int duration = 0;
                List<Location> cracks = new ArrayList<>();
                
                @Override
                public void run() {
                    // True at 0, 10 and so on up to 200, which gives 21 cracks. Each is one block
                    // below the centre's y and -10 to 9 blocks off in x and z.
                    if (duration % 10 == 0) {
                        // Create new cracks
                        Location crackLoc = loc.clone().add(
                            random.nextInt(20) - 10,
                            -1,
                            random.nextInt(20) - 10
                        );
                        // The crack is recorded even when no solid block was there, so its dust
                        // still shows over empty ground.
                        cracks.add(crackLoc);
                        
                        // Turn solid blocks into cracked stone bricks
                        for (int x = -1; x <= 1; x++) {
                            for (int z = -1; z <= 1; z++) {
                                Location blockLoc = crackLoc.clone().add(x, 0, z);
                                Block block = blockLoc.getBlock();
                                // Only solid blocks in the 3×3 square change. Air and liquids are
                                // not solid and stay as they are.
                                if (block.getType().isSolid()) {
                                    block.setType(Material.CRACKED_STONE_BRICKS);
                                }
                            }
                        }
                    }
                    
                    // Shake players
                    for (Player player : world.getPlayers()) {
                        if (player.getLocation().distance(loc) < 30) {
                            // After scaling by 0.3, each horizontal component lies between -0.15
                            // and 0.15. Nausea lasts 60 ticks and is renewed every tick while the
                            // player is in range.
                            Vector shake = new Vector(
                                random.nextDouble() - 0.5,
                                0,
                                random.nextDouble() - 0.5
                            ).multiply(0.3);
                            player.setVelocity(player.getVelocity().add(shake));
                            player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 60, 0));
                        }
                    }
                    
                    // Particles
                    for (Location crack : cracks) {
                        world.spawnParticle(Particle.BLOCK_CRACK, crack.clone().add(0, 1, 0), 10, 0.5, 0, 0.5, 0, Material.STONE.createBlockData());
                    }
                    
                    // The sound plays every 20 ticks, 11 times in all.
                    if (duration % 20 == 0) {
                        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1F, 0.5F);
                    }
                    
                    duration++;
                    if (duration > 200) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));

        // Acid Rain
        disasters.add(new Disaster("acidrain", (world, loc) -> {
            // Acid rain: runs once a second for 601 runs, about ten minutes. It checks every
            // player in the world, not only those near the centre, and hurts those with no solid
            // block above them.
            new BukkitRunnable() {
                int duration = 0;
                
                @Override
                public void run() {
                    for (Player player : world.getPlayers()) {
                        Location playerLoc = player.getLocation();
                        
                        // Check if player is under shelter
                        boolean blocked = false;
                        // Scans down from y 1000 to just above the player's feet and stops at the
                        // first solid block, which counts as shelter. An unsheltered player at y
                        // 64 costs 936 block lookups per run.
                        for (int y = 1000; y > playerLoc.getY(); y--) {
                            Location checkLoc = playerLoc.clone();
                            checkLoc.setY(y);
                            if (checkLoc.getBlock().getType().isSolid()) {
                                blocked = true;
                                break;
                            }
                        }
                        
                        if (!blocked) {
                            player.damage(1);
                            player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 60, 0));
                            
                            // Acid rain particles
                            for (int y = 1000; y > playerLoc.getY(); y -= 10) {
                                Location particleLoc = playerLoc.clone();
                                particleLoc.setY(y);
                                world.spawnParticle(Particle.WATER_DROP, particleLoc, 3, 0.5, 0, 0.5, 0);
                            }
                            
                            // add changes playerLoc in place. This is its last use in the loop
                            // body.
                            world.spawnParticle(Particle.DRIP_WATER, playerLoc.add(0, 2, 0), 30, 1.5, 0, 1.5, 0);
                        }
                    }
                    
                    duration++;
                    if (duration > 600) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 20);
        }));

        // Sinkhole
        disasters.add(new Disaster("sinkhole", (world, loc) -> {
            // Sinkhole: every 10 ticks the hole widens by one block of radius, from 1 to 10, so it
            // finishes after 10 runs, 100 ticks.
            new BukkitRunnable() {
                int radius = 1;
                
                @Override
                public void run() {
                    for (int x = -radius; x <= radius; x++) {
                        for (int z = -radius; z <= radius; z++) {
                            // Keeps only columns inside a circle. For radius 2 that is the 13
                            // columns with x² + z² ≤ 4.
                            if (x*x + z*z <= radius*radius) {
                                Location blockLoc = loc.clone().add(x, 0, z);
                                // Clears the centre's level and the 9 levels below it, 10 blocks
                                // per column, and leaves bedrock alone. Inner columns are cleared
                                // again on every run, which changes nothing once they are already
                                // air.
                                for (int y = 0; y > -10; y--) {
                                    Block block = blockLoc.clone().add(0, y, 0).getBlock();
                                    if (!block.getType().equals(Material.BEDROCK)) {
                                        block.setType(Material.AIR);
                                    }
                                }
                            }
                        }
                    }
                    
                    radius++;
                    if (radius > 10) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 10);
        }));

        // Soul Tornado
        disasters.add(new Disaster("soultornado", (world, loc) -> {
            // Soul tornado: t rises by 0.5 each tick, and a 10% roll each tick spawns a glowing
            // vex at the centre. The task ends when t passes 40, after 81 runs, and then removes
            // every vex it spawned.
            new BukkitRunnable() {
                double t = 0;
                List<Entity> souls = new ArrayList<>();
                
                @Override
                public void run() {
                    t += 0.5;
                    
                    // Spawn soul entities
                    if (random.nextInt(10) == 0) {
                        Vex soul = (Vex) world.spawnEntity(loc, EntityType.VEX);
                        soul.setGlowing(true);
                        souls.add(soul);
                    }
                    
                    // Spiral souls
                    for (Entity soul : souls) {
                        // The position depends only on t, so all vexes are sent to the same spot
                        // each tick. That spot circles at radius 3 with angle 0.5t while climbing
                        // t/2 blocks, reaching about 20 blocks at the end.
                        double angle = t * 0.5;
                        double x = 3 * Math.cos(angle);
                        double z = 3 * Math.sin(angle);
                        Location newLoc = loc.clone().add(x, t/2, z);
                        soul.teleport(newLoc);
                    }
                    
                    if (t > 40) {
                        // Removal runs before cancel, so no vex spawned by this task outlives it.
                        souls.forEach(Entity::remove);
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));

        // Dimensional Rift
        disasters.add(new Disaster("dimensionalrift", (world, loc) -> {
            // Dimensional rift: runs every tick for 201 ticks, about 10 seconds. It draws a ring
            // of portal particles of radius 3 at random heights up to 3 blocks and may throw
            // nearby players away.
            new BukkitRunnable() {
                int duration = 0;
                
                @Override
                public void run() {
                    // Create portal particles
                    for (double theta = 0; theta < Math.PI * 2; theta += Math.PI / 8) {
                        double x = 3 * Math.cos(theta);
                        double z = 3 * Math.sin(theta);
                        Location portalLoc = loc.clone().add(x, random.nextDouble() * 3, z);
                        world.spawnParticle(Particle.PORTAL, portalLoc, 5);
                    }
                    
                    // Random teleportation
                    for (Player player : world.getPlayers()) {
                        // Each player within 5 blocks has a 5% roll every tick. Someone who stays
                        // in range the whole time is left alone with a chance of only 0.95^201,
                        // about 0.00003. The target is -20 to 19 blocks off in x and z and 0 to 9
                        // blocks up.
                        if (player.getLocation().distance(loc) < 5 && random.nextInt(100) < 5) {
                            Location randomLoc = loc.clone().add(
                                random.nextInt(40) - 20,
                                random.nextInt(10),
                                random.nextInt(40) - 20
                            );
                            player.teleport(randomLoc);
                            // Nausea II for 100 ticks, applied again after every throw.
                            player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 100, 1));
                        }
                    }
                    
                    duration++;
                    if (duration > 200) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));

        // Robot Uprising
        disasters.add(new Disaster("robotuprising", (world, loc) -> {
            // Robot uprising: spawns one glowing iron golem per tick at the centre until 30 exist.
            // It then keeps running until none of them is valid. There is no time limit, and the
            // task never removes the golems.
            new BukkitRunnable() {
                int spawnedRobots = 0;
                List<Entity> robots = new ArrayList<>();
                
                @Override
                public void run() {
                    if (spawnedRobots < 30) {
                        IronGolem robot = (IronGolem) world.spawnEntity(loc, EntityType.IRON_GOLEM);
                        robot.setGlowing(true);
                        robots.add(robot);
                        spawnedRobots++;
                        
                        // Make robots angry at players
                        for (Player player : world.getPlayers()) {
                            // Each player gets a coin flip in turn, and each win replaces the
                            // previous target. The golem therefore ends up aimed at the last
                            // player whose flip won, or at nobody if every flip lost.
                            if (random.nextBoolean()) {
                                robot.setTarget(player);
                            }
                        }
                    }
                    
                    // Make robot particles
                    for (Entity robot : robots) {
                        // Dead or unloaded golems stay in the list but are skipped.
                        if (robot.isValid()) {
                            world.spawnParticle(Particle.REDSTONE, robot.getLocation().add(0, 1, 0), 5, new Particle.DustOptions(Color.RED, 1F));
                            world.playSound(robot.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.5F, 2F);
                        }
                    }
                    
                    // Ends only once all 30 have been spawned and none of them is valid.
                    if (spawnedRobots >= 30 && robots.stream().noneMatch(Entity::isValid)) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));

        // Reality Glitch
        disasters.add(new Disaster("realityglitch", (world, loc) -> {
            // Reality glitch: every 2 ticks, ten random spots in a 20×10×20 box from the centre
            // upward are turned into one of four materials.
            new BukkitRunnable() {
                int duration = 0;
                HashMap<Location, BlockState> originalBlocks = new HashMap<>();
                
                @Override
                public void run() {
                    // Replace blocks in area
                    for (int i = 0; i < 10; i++) {
                        Location blockLoc = loc.clone().add(
                            random.nextInt(20) - 10,
                            random.nextInt(10),
                            random.nextInt(20) - 10
                        );
                        Block block = blockLoc.getBlock();
                        // Only the first state seen at a location is stored, so a block changed
                        // twice is still restored to how it was before the disaster. Keys work
                        // because every offset is added to the same start point.
                        if (!originalBlocks.containsKey(blockLoc)) {
                            originalBlocks.put(blockLoc, block.getState());
                        }
                        
                        // Random material
                        Material[] materials = {Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK, Material.GLASS, Material.GLOWSTONE};
                        // Also applies to blocks already changed on an earlier run, so a spot can
                        // flicker between materials while its first state stays stored.
                        block.setType(materials[random.nextInt(materials.length)]);
                    }
                    
                    // 50 particles spread up to 5 blocks around the centre on every run.
                    world.spawnParticle(Particle.END_ROD, loc, 50, 5, 5, 5, 0.1);
                    
                    duration++;
                    // 201 runs every 2 ticks, about 20 seconds, then every stored location gets
                    // its recorded state back: material, data and contents.
                    if (duration > 200) {
                        // Restore blocks
                        originalBlocks.forEach((l, s) -> s.update(true));
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 2);
        }));

        // Gravity Well
        disasters.add(new Disaster("gravitywell", (world, loc) -> {
            // Gravity well: runs every tick for 201 ticks, about 10 seconds. It draws a funnel and
            // pulls living entities in the ±10 box toward the centre.
            new BukkitRunnable() {
                int duration = 0;
                
                @Override
                public void run() {
                    // Create gravity well visual
                    for (double y = 0; y < 10; y += 0.5) {
                        // The ring radius shrinks from 5 at the base to 0.25 at y 9.5, giving 20
                        // layers of particle rings.
                        double radius = 5 - (y / 2);
                        for (double theta = 0; theta < Math.PI * 2; theta += Math.PI / 8) {
                            double x = radius * Math.cos(theta);
                            double z = radius * Math.sin(theta);
                            Location particleLoc = loc.clone().add(x, y, z);
                            world.spawnParticle(Particle.REVERSE_PORTAL, particleLoc, 1);
                        }
                    }
                    
                    // Pull entities
                    for (Entity entity : world.getNearbyEntities(loc, 10, 10, 10)) {
                        // Only living entities are affected; items and other entities are left
                        // alone.
                        if (entity instanceof LivingEntity) {
                            Vector pull = loc.toVector().subtract(entity.getLocation().toVector());
                            double distance = pull.length();
                            // Entities within 1 block of the centre take 2 damage per tick instead
                            // of being pulled.
                            if (distance > 1) {
                                // normalize and multiply change pull in place, so the vector added
                                // next is the scaled one. Scaling the unit vector by 1 / distance
                                // makes the pull stronger near the centre: 0.25 per tick at 4
                                // blocks, 0.5 at 2 blocks.
                                pull.normalize().multiply(1 / distance);
                                entity.setVelocity(entity.getVelocity().add(pull));
                            } else {
                                ((LivingEntity) entity).damage(2);
                            }
                        }
                    }
                    
                    duration++;
                    if (duration > 200) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));

        // Crystal Spread
        disasters.add(new Disaster("crystalspread", (world, loc) -> {
            // Crystal spread: runs for 401 ticks. Every 5 ticks it tries three random spots, -5 to
            // 4 in x and z and 0 to 4 up. Solid blocks there become amethyst and are recorded.
            // That makes 81 rounds and at most 243 crystals, which are not turned back at the end.
            new BukkitRunnable() {
                int duration = 0;
                List<Location> crystalBlocks = new ArrayList<>();
                
                @Override
                public void run() {
                    if (duration % 5 == 0) {
                        // Spawn new crystals
                        for (int i = 0; i < 3; i++) {
                            Location crystalLoc = loc.clone().add(
                                random.nextInt(10) - 5,
                                random.nextInt(5),
                                random.nextInt(10) - 5
                            );
                            Block block = crystalLoc.getBlock();
                            // Skipping amethyst keeps a spot from being recorded twice. It also
                            // means amethyst that was there before the disaster gets no particles.
                            if (block.getType().isSolid() && !block.getType().equals(Material.AMETHYST_BLOCK)) {
                                block.setType(Material.AMETHYST_BLOCK);
                                crystalBlocks.add(crystalLoc);
                            }
                        }
                    }
                    
                    // Crystal particles
                    for (Location crystal : crystalBlocks) {
                        // Each recorded crystal gets particles every tick and a 5% roll for a
                        // chime.
                        world.spawnParticle(Particle.SPELL_WITCH, crystal, 5, 0.5, 0.5, 0.5, 0);
                        if (random.nextInt(100) < 5) {
                            world.playSound(crystal, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1F, 1F);
                        }
                    }
                    
                    duration++;
                    if (duration > 400) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));

        // Time Warp
        disasters.add(new Disaster("timewarp", (world, loc) -> {
            // Time warp: runs every tick for 301 ticks, about 15 seconds. It moves the whole
            // world's clock forward 500 ticks each time, 150500 in all, a little over six
            // 24000-tick days.
            new BukkitRunnable() {
                int duration = 0;
                
                @Override
                public void run() {
                    // Alter time flow
                    world.setTime(world.getTime() + 500);
                    
                    for (Player player : world.getPlayers()) {
                        if (player.getLocation().distance(loc) < 20) {
                            // Players within 20 blocks get either Speed III or Slowness III for 60
                            // ticks, with a new coin flip every tick.
                            if (random.nextBoolean()) {
                                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 2));
                            } else {
                                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 60, 2));
                            }
                            
                            // Time particles
                            world.spawnParticle(Particle.PORTAL, player.getLocation(), 20, 1, 1, 1, 0.5);
                        }
                    }
                    
                    duration++;
                    if (duration > 300) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1);
        }));
    }

    /**
     * Finds the first entry whose name matches, ignoring case, and runs it in the location's own
     * world. An unknown name does nothing and reports nothing.
     */
    public void triggerDisaster(String name, Location location) {
        disasters.stream()
            .filter(d -> d.getName().equalsIgnoreCase(name))
            .findFirst()
            .ifPresent(d -> d.trigger(location.getWorld(), location));
    }

    /**
     * Does nothing when no player is online. Otherwise it starts a randomly chosen entry at a
     * player's position and announces its name to the whole server.
     */
    public void triggerRandomDisaster() {
        // The world and location of whichever online player findAny returns.
        Player randomPlayer = Bukkit.getOnlinePlayers().stream().findAny().orElse(null);
        
        if (randomPlayer != null) {
            // nextInt(size) gives 0 to size - 1, so each of the 14 entries has a 1 in 14 chance.
            Disaster disaster = disasters.get(random.nextInt(disasters.size()));
            disaster.trigger(randomPlayer.getWorld(), randomPlayer.getLocation());
            Bukkit.broadcastMessage("§4A " + disaster.getName() + " has begun!");
        }
    }

    /**
     * Pairs a lookup name with the effect that starts it. trigger just passes the world and
     * position on to the effect.
     */
    private class Disaster {
        private String name;
        private DisasterEffect effect;
        
        public Disaster(String name, DisasterEffect effect) {
            this.name = name;
            this.effect = effect;
        }
        
        public String getName() {
            return name;
        }
        
        public void trigger(World world, Location location) {
            effect.apply(world, location);
        }
    }
    
    /**
     * A functional interface, so each registration can pass a lambda. The lambdas given here
     * schedule their work and return at once.
     */
    @FunctionalInterface
    private interface DisasterEffect {
        void apply(World world, Location location);
    }
}
