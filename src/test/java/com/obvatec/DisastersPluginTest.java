/*
 * Drives the plug-in purely through console lines. Before each test a fresh Server is built whose
 * output goes to an in-memory log, and the plug-in is loaded into it. Each test then joins
 * players, issues commands and advances ticks with handle, and reads results back from the log,
 * the players and the worlds. The log only grows, so text checks use contains or a regex over
 * everything printed so far. Block checks rely on the flat world the World class keeps: bedrock
 * below y 1, stone up to 63 and air from 64, so any other material was put there by a disaster.
 */
package com.obvatec;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.BEDROCK;
import static org.bukkit.Material.STONE;
import static org.bukkit.potion.PotionEffectType.BLINDNESS;
import static org.bukkit.potion.PotionEffectType.CONFUSION;
import static org.bukkit.potion.PotionEffectType.POISON;
import static org.bukkit.potion.PotionEffectType.SLOW;
import static org.bukkit.potion.PotionEffectType.SPEED;
import static org.bukkit.potion.PotionEffectType.WITHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vex;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.Before;
import org.junit.Test;

/**
 * The disasters, the command and the random disaster, each run in the stand-in server of stubs/,
 * which loads the plug-in by its plugin.yml, while players join and type at its console.
 */
public class DisastersPluginTest {

    /**
     * Matches the separator println writes, so "tasks 1" + NL pins the whole count and cannot
     * match, say, "tasks 12".
     */
    private static final String NL = System.lineSeparator();

    /**
     * Collects everything the server prints, to the console and to players alike, as the [alice]
     * lines show; it is never cleared within a test.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Constructing a Server also makes it the one Bukkit's static methods forward to, so the
     * plug-in's Bukkit calls reach this instance; JUnit builds a new test object, and so a new
     * server, for each test.
     */
    private final Server server = new Server(new PrintStream(log, true, StandardCharsets.UTF_8));
    /**
     * The first world, where players join unless a sixth word names another one.
     */
    private final World world = server.getWorld();
    private JavaPlugin plugin;

    @Before
    public void enable() throws Exception {
        // Runs before each test on the fresh server: load reads plugin.yml from the test class
        // path, declares its commands and calls onEnable.
        plugin = server.load(getClass().getClassLoader());
    }

    /** Types the console lines and returns all that the console has shown so far. */
    private String type(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        // Calling type() with no lines just rereads the log, which the polling loops below rely
        // on.
        return log.toString(StandardCharsets.UTF_8);
    }

    private Player player(String name) {
        // Looks only in the first world and throws NoSuchElementException when no such player is
        // there.
        return world.getPlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    private static Set<PotionEffectType> effects(Player player) {
        // Only effect types are compared; amplifiers and durations are dropped.
        return player.getActivePotionEffects().stream().map(PotionEffect::getType).collect(Collectors.toSet());
    }

    private <T> List<T> entities(Class<T> type) {
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private Material block(int x, int y, int z) {
        // Floors the coordinates, so this reads the block that holds that point.
        return new Location(world, x, y, z).getBlock().getType();
    }

    @Test
    public void enablingRegistersTheCommandLoadsFourteenDisastersAndSchedulesTheChecker() throws Exception {
        assertTrue(plugin.getCommand("disaster").getExecutor() instanceof DisasterCommand);
        // The private list is read by reflection, so renaming the field breaks this test.
        Field disasters = DisastersPlugin.class.getDeclaredField("disasters");
        disasters.setAccessible(true);
        assertEquals(14, ((List<?>) disasters.get(plugin)).size());
        // One scheduled task right after enabling, the periodic checker.
        assertTrue(type("status").contains("tasks 1" + NL));
    }

    @Test
    public void commandWithoutANameAnswersTheUsage() {
        // A join with only a name puts alice at spawn in the first world; her messages appear in
        // the log prefixed [alice].
        assertTrue(type("join alice", "alice /disaster").contains("[alice] Usage: /disaster <name> or /disaster random"));
    }

    @Test
    public void consoleCannotTriggerADisaster() {
        // A line without a leading slash after a name goes to the console sender.
        String out = type("disaster plague", "status");
        // startsWith pins the order: the enable line comes first and the refusal immediately after
        // it.
        assertTrue(out.startsWith("Enabled Disasters 1.0" + NL + "Only players can trigger disasters!"));
        // The refused command left the task count at one.
        assertTrue(out.contains("tasks 1" + NL));
    }

    @Test
    public void namedDisasterStartsAtThePlayerInAnyCaseAndAnUnknownNameStartsNothing() {
        // Mixed case still matches the disaster; one tick lets its first step run.
        String out = type("join alice 100 64 100", "alice /disaster SinkHole", "tick 1");
        assertTrue(out.contains("[alice] Triggered disaster: SinkHole"));
        // Alice stands at 100 64 100, so y 63 is the block under her feet; the block under spawn
        // stays stone, so the hole follows the player and not spawn.
        assertEquals(AIR, block(100, 63, 100));
        assertEquals(STONE, block(0, 63, 0));

        // An unknown name is still echoed as triggered, yet after 100 ticks only the checker task
        // remains.
        out = type("alice /disaster nothing", "tick 100", "status");
        assertTrue(out.contains("[alice] Triggered disaster: nothing"));
        assertTrue(out.contains("tasks 1" + NL));
    }

    @Test
    public void randomDisasterStartsAtAnOnlinePlayerAndIsBroadcast() {
        // The sixth word places alice in world_nether.
        String out = type("join alice 0 64 0 world_nether", "alice /disaster random", "status");
        // Any one-word disaster name, then any line break; the message reaches alice and the
        // console, hence two begun lines in a row.
        String begun = "§4A \\w+ has begun!\\R";
        // Two tasks means the random disaster added one beside the checker.
        assertTrue(out.matches("(?s).*\\[alice] " + begun + begun + "\\[alice] A random disaster has begun!.*tasks 2\\R.*"));
        // They strike the world that the player is in, here the nether, and leave the first world alone.
        for (int i = 0; i < 19; i++) {
            type("alice /disaster random");
        }
        // After twenty random disasters and 40 ticks, nothing the first world records has changed.
        type("tick 40");
        assertTrue(world.getParticles().isEmpty() && world.getSounds().isEmpty() && world.getEntities().isEmpty()
            && world.getChangedBlocks().isEmpty() && world.getTime() == 0);
    }

    @Test
    public void checkerStartsARandomDisasterEvery6000TicksOnlyWhileSomeoneIsOnline() {
        // 300 steps of 6000 ticks, 1,800,000 ticks in all, with nobody online must start nothing.
        for (int i = 0; i < 300; i++) {
            type("tick 6000");
        }
        // status is typed only to read the log back.
        assertFalse(type("status").contains("has begun"));
        type("join alice");
        // Stops as soon as a broadcast appears; the cap of 300 steps keeps the loop finite if none
        // ever does.
        for (int i = 0; i < 300 && !type().contains("has begun"); i++) {
            type("tick 6000");
        }
        // broadcastMessage sends to alice first and then to the console, giving these two lines in
        // that order.
        assertTrue(type().matches("(?s).*\\[alice] §4A \\w+ has begun!\\R§4A \\w+ has begun!.*"));
    }

    @Test
    public void meteorShowerDropsThreeMagmaBlocksEveryTenTicksThatExplodeWhereTheyLand() {
        // One tick lets the first wave spawn.
        type("join alice", "alice /disaster meteorshower", "tick 1");
        List<FallingBlock> meteors = entities(FallingBlock.class);
        assertEquals(3, meteors.size());
        for (FallingBlock meteor : meteors) {
            assertEquals(Material.MAGMA_BLOCK, meteor.getBlockData().getMaterial());
            // Each meteor starts at y 112, 48 above alice at 64.
            assertEquals(112, meteor.getLocation().getY(), 1e-9);
        }
        type("tick 10");
        // Ten ticks later a second wave of three has been added, six in all.
        assertEquals(6, entities(FallingBlock.class).size());
        type("tick 19");
        // By tick 30 exactly three explosions, so the first wave has landed and the second has
        // not.
        assertEquals(3, world.getExplosions().size());
        for (Location impact : world.getExplosions()) {
            assertEquals(64, impact.getY(), 0);
            // Each impact is on the surface at y 64; four below, y 60, would be stone in the flat
            // world, so air there means the blast broke it.
            assertEquals(AIR, impact.clone().add(0, -4, 0).getBlock().getType());
        }
        assertTrue(world.getParticles().get(Particle.LAVA) > 0);
    }

    @Test
    public void plagueStartsWithAPatientZeroAndSpreadsToPlayersNearby() {
        // 4000 ticks gives the plague time to reach bob, who joins at spawn beside alice.
        String out = type("join alice", "join bob", "alice /disaster plague", "tick 4000");
        assertTrue(out.contains("§5You are patient zero of the plague!"));
        assertTrue(out.contains("§5You have been infected by the plague!"));
        for (Player player : world.getPlayers()) {
            // Both players carry at least wither and slowness; containsAll allows further effects.
            assertTrue(effects(player).containsAll(Set.of(WITHER, SLOW)));
        }
    }

    @Test
    public void sandstormBlindsSlowsAndPushesPlayersWithinThirtyByATurningWind() {
        // Bob at x 100 is beyond the 30-block reach.
        type("join alice", "join bob 100 64 0", "alice /disaster sandstorm", "tick 1");
        Player alice = player("alice");
        assertEquals(Set.of(BLINDNESS, SLOW), effects(alice));
        // The wind direction, taken as the angle of alice's velocity in the x-z plane.
        double firstAngle = Math.atan2(alice.getVelocity().getZ(), alice.getVelocity().getX());
        type("tick 10");
        // Ten ticks later the angle has grown by more than 0.1 radian, so the wind turns.
        assertTrue(Math.atan2(alice.getVelocity().getZ(), alice.getVelocity().getX()) > firstAngle + 0.1);
        assertTrue(effects(player("bob")).isEmpty());
        // Bob's position is unchanged, so he was not pushed.
        assertEquals(new Location(world, 100, 64, 0), player("bob").getLocation());
    }

    @Test
    public void blackholeTearsOutBlocksPullsEntitiesAndDamagesOnlyNearTheCentre() {
        // Alice stands in water, a block at the very centre.
        new Location(world, 0, 64, 0).getBlock().setType(Material.WATER);
        // Bob stands 10 east of the centre at spawn.
        type("join alice", "join bob 10 64 0", "alice /disaster blackhole", "tick 1");
        // Alice, right at the centre, drops from 20 health to 16.
        assertEquals(16, player("alice").getHealth(), 0);
        assertEquals(20, player("bob").getHealth(), 0);
        // A negative x velocity points bob back towards the centre at x 0.
        assertTrue(player("bob").getVelocity().getX() < 0);
        assertFalse(entities(FallingBlock.class).isEmpty());
        // Air among the changed blocks means stone below y 64 was torn out.
        assertTrue(world.getChangedBlocks().containsValue(AIR));
        type("tick 600");
        assertTrue(world.getParticles().getOrDefault(Particle.SMOKE_LARGE, 0) > 0);
        // After 600 more ticks the water at spawn is gone; setting air there drops the entry,
        // since air is the flat default at y 64.
        assertFalse(world.getChangedBlocks().containsValue(Material.WATER));
    }

    @Test
    public void earthquakeCracksSolidBlocksOneBelowAndShakesPlayersWithinThirty() {
        type("join alice", "join bob 100 64 0", "alice /disaster earthquake", "tick 1");
        Map<Location, Material> cracks = world.getChangedBlocks();
        // Nine cracked blocks in all.
        assertEquals(9, cracks.size());
        cracks.forEach((at, type) -> {
            assertEquals(Material.CRACKED_STONE_BRICKS, type);
            // Every crack is at y 63, the stone layer right under the players' feet.
            assertEquals(63, at.getY(), 0);
        });
        assertEquals(Set.of(CONFUSION), effects(player("alice")));
        // A non-zero velocity is the shake.
        assertNotEquals(0, player("alice").getVelocity().length(), 0);
        assertTrue(effects(player("bob")).isEmpty());
    }

    @Test
    public void acidRainHurtsPlayersInTheOpenAndNotThoseUnderASolidBlock() {
        // Bob at y 50 has stone from 51 to 63 above him.
        type("join alice", "join bob 10 50 10", "alice /disaster acidrain", "tick 21");
        // Alice in the open drops from 20 to 18.
        assertEquals(18, player("alice").getHealth(), 0);
        assertEquals(Set.of(POISON), effects(player("alice")));
        assertEquals(20, player("bob").getHealth(), 0);
        assertTrue(effects(player("bob")).isEmpty());
    }

    @Test
    public void sinkholeClearsAGrowingDiskTenDeepAndKeepsBedrock() {
        // Bob stands at y 3, just above bedrock, so his sinkhole reaches the floor.
        type("join alice", "join bob 50 3 50", "alice /disaster sinkhole", "bob /disaster sinkhole", "tick 1");
        assertEquals(AIR, block(1, 63, 0));
        // After one tick the hole reaches 1 on x but not 2.
        assertEquals(STONE, block(2, 63, 0));
        type("tick 100");
        assertEquals(AIR, block(10, 55, 0));
        // At tick 101 the layers from 63 down to 55 are air and 54 is still stone.
        assertEquals(STONE, block(10, 54, 0));
        // The radius stops at 10: x 11 stays stone.
        assertEquals(STONE, block(11, 63, 0));
        assertEquals(AIR, block(7, 63, 7));
        // (7, 7) is 9.9 from the centre and inside; (8, 7) is 10.6 and outside, so the hole is a
        // disk, not a square.
        assertEquals(STONE, block(8, 63, 7));
        assertEquals(AIR, block(50, 1, 50));
        assertEquals(BEDROCK, block(50, 0, 50));
        // Bob's hole clears y 1, but bedrock at y 0 and below is kept even at x 60, ten out from
        // him.
        assertEquals(BEDROCK, block(60, -6, 50));
    }

    @Test
    public void soulTornadoSpiralsGlowingVexesUpAndRemovesThemAfter81Ticks() {
        type("join alice");
        for (int i = 0; i < 10; i++) {
            // Ten tornadoes at spawn, so several vexes are there to check.
            type("alice /disaster soultornado");
        }
        type("tick 40");
        List<Vex> souls = entities(Vex.class);
        assertFalse(souls.isEmpty());
        for (Vex soul : souls) {
            assertTrue(soul.isGlowing());
            Location at = soul.getLocation();
            // After 40 ticks every vex is at y 74, ten above spawn.
            assertEquals(74, at.getY(), 1e-9);
            at.setY(64);
            // Flattened to y 64, each lies 3 from spawn, on a circle of radius 3.
            assertEquals(3, at.distance(world.getSpawnLocation()), 1e-9);
        }
        type("tick 40");
        // Still present after 80 ticks.
        assertFalse(entities(Vex.class).isEmpty());
        type("tick 1");
        // Gone after 81.
        assertTrue(entities(Vex.class).isEmpty());
    }

    @Test
    public void dimensionalRiftTeleportsPlayersWithinFiveAndConfusesThem() {
        type("join alice", "join bob 50 64 0");
        for (int i = 0; i < 5; i++) {
            // Five rifts at alice's spot.
            type("alice /disaster dimensionalrift");
        }
        Player alice = player("alice");
        // Ticks until alice leaves spawn, giving up after 200.
        for (int i = 0; i < 200 && alice.getLocation().equals(world.getSpawnLocation()); i++) {
            type("tick 1");
        }
        Location at = alice.getLocation();
        assertNotEquals(world.getSpawnLocation(), at);
        // She lands within 20 on x and z and from 64 up to but not including 74 in height.
        assertTrue(Math.abs(at.getX()) <= 20 && Math.abs(at.getZ()) <= 20 && at.getY() >= 64 && at.getY() < 74);
        assertEquals(Set.of(CONFUSION), effects(alice));
        // Bob at x 50 is beyond the five-block reach and stays put.
        assertEquals(new Location(world, 50, 64, 0), player("bob").getLocation());
    }

    @Test
    public void robotUprisingSpawnsThirtyGlowingGolemsAndEndsOnceAllAreDead() {
        type("join alice", "alice /disaster robotuprising", "tick 1");
        // One golem after one tick.
        assertEquals(1, entities(IronGolem.class).size());
        type("tick 29");
        List<IronGolem> robots = entities(IronGolem.class);
        // Thirty after thirty ticks.
        assertEquals(30, robots.size());
        assertTrue(robots.stream().allMatch(IronGolem::isGlowing));
        // At least one golem targets alice.
        assertTrue(robots.stream().anyMatch(robot -> robot.getTarget() == player("alice")));
        // A gravity well at the same point kills them within 50 ticks.
        String out = type("alice /disaster gravitywell", "tick 100", "status");
        // No golem is left.
        assertTrue(entities(IronGolem.class).isEmpty());
        // Two tasks remain: the checker and one other.
        assertTrue(out.contains("tasks 2" + NL));
    }

    @Test
    public void realityGlitchChangesBlocksAndGivesEachItsFirstBlockBack() {
        // The glitch reaches -10 to 9 on x and z and 0 to 9 up from alice: here all east-facing furnaces.
        BlockData furnace = Material.FURNACE.createBlockData("[facing=east]");
        // The area is 20 by 10 by 20, 4000 blocks, all set to the same east-facing furnace.
        List<Block> area = new ArrayList<>();
        for (int x = -10; x < 10; x++) {
            for (int y = 64; y < 74; y++) {
                for (int z = -10; z < 10; z++) {
                    area.add(new Location(world, x, y, z).getBlock());
                }
            }
        }
        area.forEach(block -> block.setBlockData(furnace));
        type("join alice", "alice /disaster realityglitch", "tick 1");
        // Collects the materials that are no longer furnace.
        Set<Material> glitched = area.stream().map(Block::getType).filter(t -> t != Material.FURNACE).collect(Collectors.toSet());
        assertFalse(glitched.isEmpty());
        assertTrue(Set.of(Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK, Material.GLASS, Material.GLOWSTONE).containsAll(glitched));
        type("tick 400");
        // After 400 more ticks every block equals the furnace data, facing included, so each got
        // its full data back and not only its material.
        assertTrue(area.stream().allMatch(block -> block.getBlockData().equals(furnace)));
    }

    @Test
    public void gravityWellPullsLivingEntitiesAndDamagesOnlyWithinOneBlock() {
        // Bob stands 5 east of alice.
        type("join alice", "join bob 5 64 0", "alice /disaster gravitywell", "tick 1");
        // Alice at the centre drops from 20 to 18.
        assertEquals(18, player("alice").getHealth(), 0);
        assertEquals(20, player("bob").getHealth(), 0);
        // Bob's x velocity is exactly -0.2, towards the centre.
        assertEquals(-0.2, player("bob").getVelocity().getX(), 1e-9);
    }

    @Test
    public void crystalSpreadTurnsOnlySolidBlocksIntoAmethyst() {
        // Alice stands at y 62, inside the stone, so solid blocks surround her.
        type("join alice 0 62 0", "alice /disaster crystalspread", "tick 401");
        assertFalse(world.getChangedBlocks().isEmpty());
        world.getChangedBlocks().forEach((at, type) -> {
            assertEquals(Material.AMETHYST_BLOCK, type);
            // Every change lies below 64, where the flat world is stone, so no air was turned.
            assertTrue(at.getY() < 64);
        });
    }

    @Test
    public void timeWarpJumpsTimeAndGivesPlayersWithinTwentySpeedOrSlownessIII() {
        type("join alice", "join bob 50 64 0", "alice /disaster timewarp", "tick 1");
        // One tick moves time by 500.
        assertEquals(500, world.getTime());
        PotionEffect warp = player("alice").getActivePotionEffects().iterator().next();
        assertTrue(Set.of(SPEED, SLOW).contains(warp.getType()));
        // Amplifier 2 is level III, as levels count from 0.
        assertEquals(2, warp.getAmplifier());
        assertTrue(effects(player("bob")).isEmpty());
        type("tick 400");
        // 150500 is 301 jumps of 500 over 401 ticks, so the jumps stop before the last ticks.
        assertEquals(301 * 500, world.getTime());
    }
}
