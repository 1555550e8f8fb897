// Stand-in of the Bukkit API: a player who joined at the stand-in server's console; 20 health.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PrintStream out;

    public Player(String name, Location location, PrintStream out) {
        super(location, 20);
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }
}
