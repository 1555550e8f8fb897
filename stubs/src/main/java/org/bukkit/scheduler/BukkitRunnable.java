// Stand-in of the Bukkit API: a task the stand-in Server runs on its ticks until it is cancelled.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private long nextTick;
    private long period;
    private boolean cancelled;

    /** First runs delay ticks on, never on the tick that is running, then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        nextTick = Bukkit.getServer().getCurrentTick() + Math.max(1, delay);
        Bukkit.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task if it is due on this tick. */
    public void tick(long tick) {
        if (!cancelled && tick == nextTick) {
            nextTick += period;
            run();
        }
    }
}
