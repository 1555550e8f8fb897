// Stand-in of the Minecraft server, not a game: it loads one plug-in by its plugin.yml, runs its
// scheduler tick by tick over two stand-in Worlds, "world" and "world_nether", and takes console lines
// (README.md lists them).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PrintStream out;
    private final CommandSender console;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final Map<String, Command> commands = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private long currentTick;

    public Server(PrintStream out) {
        this.out = out;
        this.console = out::println;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in jar named first, then takes console lines until input ends. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Reads plugin.yml from the loader, declares its commands, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, ?>) description.getOrDefault("commands", Map.of())).keySet()
            .forEach(name -> commands.put(name, new Command()));
        // Only onEnable runs here, whereas Bukkit calls onLoad on a plug-in before enabling it.
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        out.println("Enabled " + description.get("name") + " " + description.get("version"));
        return plugin;
    }

    /** One console line: join, tick, status, NAME /COMMAND ARGS, or COMMAND ARGS from the console. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words);
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                }
            }
            case "status" -> status();
            default -> {
                if (words.length > 1 && words[1].startsWith("/")) {
                    getOnlinePlayers().stream().filter(p -> p.getName().equals(words[0])).findFirst().ifPresentOrElse(
                        p -> dispatch(p, Arrays.copyOfRange(words, 1, words.length)),
                        () -> out.println("No player named " + words[0]));
                } else {
                    dispatch(console, words);
                }
            }
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "");
        Command command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else {
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void join(String[] words) {
        World world = worlds.stream().filter(w -> words.length > 5 && w.getName().equals(words[5])).findFirst().orElse(getWorld());
        Location at = words.length > 4
            ? new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
            : world.getSpawnLocation();
        world.addEntity(new Player(words[1], at, out));
        out.println(words[1] + " joined " + world.getName() + " at " + at);
    }

    /** One server tick: the tasks due run first, then the world moves its entities. */
    private void tick() {
        currentTick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            task.tick(currentTick);
        }
        tasks.removeIf(BukkitRunnable::isCancelled);
        worlds.forEach(World::tick);
    }

    private void status() {
        out.println("tick " + currentTick + ", tasks " + tasks.size());
        for (World world : worlds) {
            out.println(world.getName() + ": time " + world.getTime());
            for (Player p : world.getPlayers()) {
                out.println("  " + p.getName() + " at " + p.getLocation() + ", health " + p.getHealth()
                    + ", velocity " + p.getVelocity() + ", effects " + p.getActivePotionEffects());
            }
            out.println("  entities " + count(world.getEntities().stream().map(e -> e.getClass().getSimpleName())));
            out.println("  changed blocks " + count(world.getChangedBlocks().values().stream()));
            out.println("  explosions " + world.getExplosions().size());
            out.println("  particles " + world.getParticles());
            out.println("  sounds " + world.getSounds());
        }
    }

    private static <T> Map<T, Long> count(Stream<T> items) {
        return items.collect(Collectors.groupingBy(item -> item, TreeMap::new, Collectors.counting()));
    }

    /**
     * Bukkit's broadcastMessage returns how many received it and reaches only holders of the
     * broadcast permission; this stub returns nothing and sends to every online player and then
     * the console.
     */
    public void broadcastMessage(String message) {
        getOnlinePlayers().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    /** The first world, "world". */
    public World getWorld() {
        // Bukkit's Server looks a world up by name or UUID; this stub takes no argument and always
        // gives the first world.
        return worlds.get(0);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public List<Player> getOnlinePlayers() {
        return worlds.stream().flatMap(w -> w.getPlayers().stream()).collect(Collectors.toList());
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
