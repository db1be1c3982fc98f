package braneno.vsouls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

import de.tr7zw.nbtapi.NBTItem;
import standin.StandInServer;

/**
 * The stand-in server as the tests drive it: console lines in, what they printed out.
 */
class StandIn implements AutoCloseable {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    final File dataFolder;
    private final StandInServer server;
    private int read;

    /** hosts: the host plug-ins present; none given means NBTAPI and PlaceholderAPI. */
    StandIn(File root, String... hosts) {
        this.dataFolder = new File(root, "plugins/VSouls");
        this.server = new StandInServer(root, new PrintStream(buffer, true, StandardCharsets.UTF_8),
                hosts.length == 0 ? List.of("NBTAPI", "PlaceholderAPI") : List.of(hosts));
    }

    /** Starts with this config.yml in the data folder instead of the jar's. */
    static StandIn withConfig(File root, String configYaml, String... hosts) throws IOException {
        File folder = new File(root, "plugins/VSouls");
        folder.mkdirs();
        Files.writeString(new File(folder, "config.yml").toPath(), configYaml);
        return new StandIn(root, hosts);
    }

    /** Runs the console lines, each after the due scheduler tasks, and gives what was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.getScheduler().runDueTasks();
            server.execute(line);
        }
        return output();
    }

    /** What was printed since the last call. */
    String output() {
        String all = buffer.toString(StandardCharsets.UTF_8);
        String since = all.substring(read);
        read = all.length();
        return since;
    }

    /** Waits out the plugin's 3-second exp timers and runs them, as the server's main thread does. */
    String afterTimers() throws InterruptedException {
        Thread.sleep(3100);
        server.getScheduler().runDueTasks();
        return output();
    }

    /** An NBT tag of the item in that slot of a player's inventory. */
    static String tag(String player, int slot, String key) {
        ItemStack item = Bukkit.getPlayer(player).getInventory().getItem(slot);
        return new NBTItem(item).getString(key);
    }

    @Override
    public void close() {
        server.stop();
    }
}
