// Stand-in for the Minecraft server and its Bukkit API: delayed and repeating tasks, run as the host ticks; task ids count from 1.
// An async task is started on a thread of its own when it is due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        private final Runnable runnable;
        private final long period;
        private long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private final Map<Integer, Thread> workers = new HashMap<Integer, Thread>();
    private int lastId;
    private long currentTick;

    /**
     * The plugin argument is ignored, so disabling a plug-in does not cancel its tasks here, as it
     * does in Bukkit.
     */
    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        int taskId = lastId + 1;
        return schedule(() -> {
            Thread worker = new Thread(task, "Scheduler Thread - " + taskId);
            worker.setDaemon(true);
            workers.put(taskId, worker);
            worker.start();
        }, delay, 0);
    }

    public boolean isCurrentlyRunning(int taskId) {
        Thread worker = workers.get(taskId);
        return worker != null && worker.isAlive();
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    // one server tick: runs each task that is due
    public void tick() {
        // Time only moves when the host calls tick, whereas the Bukkit server ticks on its own.
        currentTick++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
            Task task = entry.getValue();
            if (task.next <= currentTick && tasks.containsKey(entry.getKey())) {
                if (task.period == 0) {
                    tasks.remove(entry.getKey());
                } else {
                    task.next += task.period;
                }
                task.runnable.run();
            }
        }
    }

    private int schedule(Runnable runnable, long delay, long period) {
        tasks.put(++lastId, new Task(runnable, currentTick + Math.max(1, delay), period));
        return lastId;
    }
}
