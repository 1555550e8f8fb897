/*
 * Handles the disaster command for players. With no argument it shows usage, with "random" it
 * starts a random disaster, and with any other word it starts the disaster of that name at the
 * sender's position.
 */
package com.obvatec;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DisasterCommand implements CommandExecutor {

    private DisastersPlugin plugin;

    public DisasterCommand(DisastersPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can trigger disasters!");
            return true;
        }

        Player player = (Player) sender;
        Location loc = player.getLocation();

        if (args.length == 0) {
            sender.sendMessage("Usage: /disaster <name> or /disaster random");
            return true;
        }

        if (args[0].equalsIgnoreCase("random")) {
            plugin.triggerRandomDisaster();
            sender.sendMessage("A random disaster has begun!");
        } else {
            // The confirmation is sent whether or not a disaster has that name, because
            // triggerDisaster returns nothing to check.
            plugin.triggerDisaster(args[0], loc);
            sender.sendMessage("Triggered disaster: " + args[0]);
        }
        return true;
    }
}
