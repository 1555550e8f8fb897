// Stand-in of the Bukkit API: the base of a plug-in, created and enabled by the stand-in Server.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;

public abstract class JavaPlugin {

    public void onEnable() {
    }

    /** A command that plugin.yml declares; null for any other name. */
    public Command getCommand(String name) {
        return Bukkit.getServer().getCommand(name);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return type.cast(Bukkit.getServer().getPlugin());
    }
}
