// Stand-in for the game server API's BukkitScheduler: tasks a plugin hands to the server, run on the
// server's main thread once their delay (in ticks, 20 a second) has passed.
package org.bukkit.scheduler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable task, long due) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private final PrintStream out;

    public BukkitScheduler(PrintStream out) {
        this.out = out;
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, System.nanoTime() + delay * 50_000_000L));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin() == plugin);
    }

    /** Runs the tasks whose time has come, in the order they were handed in; a failure is printed. */
    public void runDueTasks() {
        long now = System.nanoTime();
        List<Task> due = new ArrayList<>(tasks.stream().filter(t -> t.due() - now <= 0).toList());
        tasks.removeAll(due);
        for (Task t : due) {
            try {
                t.task().run();
            } catch (RuntimeException e) {
                out.println("Plugin " + t.plugin().getName() + " generated an exception while executing task: " + e);
            }
        }
    }
}
