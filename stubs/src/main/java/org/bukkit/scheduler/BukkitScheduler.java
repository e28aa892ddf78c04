// Stand-in for the Bukkit API's BukkitScheduler: tasks run by the server's ticks, ids from 1.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int nextId = 1;
    private long currentTick;

    /**
     * @param delay ticks until the task runs; less than 1 runs it on the next tick
     */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private int schedule(Plugin plugin, Runnable task, long delay, long period) {
        int id = nextId++;
        tasks.put(id, new Task(plugin, task, currentTick + Math.max(1, delay), period));
        return id;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(t -> t.plugin == plugin);
    }

    /**
     * Stand-in only: one server tick. Each task that is due runs once, in the order of its id; a
     * task cancelled by an earlier one in the same tick does not run. An exception in a task is
     * logged.
     */
    public void tick() {
        currentTick++;
        for (Map.Entry<Integer, Task> e : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
            Task t = e.getValue();
            if (tasks.get(e.getKey()) != t || t.next > currentTick) {
                continue;
            }
            if (t.period == 0) {
                tasks.remove(e.getKey());
            } else {
                t.next = currentTick + t.period;
            }
            try {
                t.task.run();
            } catch (RuntimeException ex) {
                Logger.getLogger(BukkitScheduler.class.getName()).log(Level.SEVERE, "Task " + e.getKey() + " failed", ex);
            }
        }
    }

    private static final class Task {

        private final Plugin plugin;
        private final Runnable task;
        private long next;
        /**
         * 0 for a task that runs once.
         */
        private final long period;

        Task(Plugin plugin, Runnable task, long next, long period) {
            this.plugin = plugin;
            this.task = task;
            this.next = next;
            this.period = period;
        }
    }
}
