// Stand-in for the game server: it loads the plugin from its plugin.yml and enables it, with the
// host plug-ins named at start, then reads console commands and player actions from standard input
// and hands each to the plugin as the command call or event it listens for. Lines and the tasks the
// plugin hands to the scheduler run on one main thread. What the console and the players are sent is
// printed, colour codes stripped. "stop" or the end of input disables the plugin and exits. README
// lists the console's lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final PrintStream out;
    private final PluginManager pluginManager;
    private final ConsoleCommandSender console;
    private final BukkitScheduler scheduler;
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Inventory chest = new Inventory(27);
    private final Map<Player, InventoryView> openViews = new HashMap<>();
    private WorldGuard worldGuard;
    private JavaPlugin plugin;
    private Item lastDropped;

    /** Starts a server whose data lives under root, with the named host plug-ins present. */
    public StandInServer(File root, PrintStream out, Collection<String> hosts) {
        this.out = out;
        this.pluginManager = new PluginManager(out);
        this.console = new ConsoleCommandSender(out);
        this.scheduler = new BukkitScheduler(out);
        Bukkit.setServer(this);
        PlaceholderAPI.unregisterAll();
        for (String host : hosts) {
            if (host.equalsIgnoreCase("WorldGuard")) {
                worldGuard = new WorldGuard();
                pluginManager.addPlugin(worldGuard);
            } else {
                pluginManager.addPlugin(new HostPlugin(host));
            }
        }
        if (worldGuard != null && pluginManager.isPluginEnabled("PlaceholderAPI")) {
            worldGuard.expansion().register();
        }
        out.println("Stand-in server with " + String.join(", ", hosts));
        try {
            PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
            plugin = JavaPlugin.load(description, new File(root, "plugins/" + description.getName()), this);
            pluginManager.addPlugin(plugin);
            plugin.setEnabled(true);
        } catch (Throwable e) {
            out.println("Error occurred while enabling the plugin: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> hosts = args.length == 0 ? List.of("NBTAPI", "PlaceholderAPI") : List.of(args);
        StandInServer server = new StandInServer(new File("server"), System.out, hosts);
        // A reader thread hands each line to this, the main thread, which runs the due tasks
        // between lines; an empty Optional marks the end of input.
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(Optional.of(line));
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(Optional.empty());
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // Due tasks are checked after each line and at most 50 ms apart, by wall-clock time,
            // where a real server counts its 20 ticks a second.
            Optional<String> line = lines.poll(50, TimeUnit.MILLISECONDS);
            server.getScheduler().runDueTasks();
            if (line != null && (line.isEmpty() || !server.execute(line.get()))) {
                break;
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Disables the plugin and, as a server does, cancels the tasks it left with the scheduler. */
    public void stop() {
        if (plugin != null) {
            plugin.setEnabled(false);
            scheduler.cancelTasks(plugin);
        }
    }

    /** Runs one console line; false once it is "stop". */
    public boolean execute(String line) {
        String[] words = line.strip().isEmpty() ? new String[] {""} : line.stripLeading().split("\\s+", 2);
        try {
            Player player = words.length == 2 ? exactPlayer(words[0]) : null;
            if (player != null) {
                act(player, words[1]);
            } else if (words[0].equalsIgnoreCase("stop")) {
                return false;
            } else if (words[0].equalsIgnoreCase("join") && words.length == 2) {
                String name = words[1].trim();
                if (exactPlayer(name) == null) {
                    players.add(new Player(name, out));
                }
                out.println(name + " joined the game");
            } else if (!words[0].isEmpty()) {
                dispatchCommand(console, line.trim());
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        return true;
    }

    private Player exactPlayer(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private void act(Player player, String action) {
        String[] w = action.trim().split("\\s+");
        PlayerInventory inventory = player.getInventory();
        switch (w[0]) {
            case "hold" -> inventory.setHeldItemSlot(Integer.parseInt(w[1]));
            case "use" -> pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, inventory.getItem(inventory.getHeldItemSlot())));
            case "break" -> pluginManager.callEvent(new BlockBreakEvent(block(w[1]), player));
            case "place" -> pluginManager.callEvent(new BlockPlaceEvent(block(w[1]), player));
            case "fish" -> {
                // The catch named in the line goes straight into the inventory unless cancelled; a
                // real server spawns it as an item entity pulled toward the player.
                ItemStack caught = new ItemStack(Material.valueOf(w[1].toUpperCase()));
                PlayerFishEvent event = new PlayerFishEvent(player, new Item(caught, out), PlayerFishEvent.State.CAUGHT_FISH);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    inventory.addItem(caught);
                }
            }
            case "kill" -> {
                LivingEntity dead = entity(w[1]);
                dead.setKiller(player);
                pluginManager.callEvent(new EntityDeathEvent(dead));
            }
            case "hit" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player, entity(w[1])));
            case "hurt" -> pluginManager.callEvent(new EntityDamageByEntityEvent(entity(w[1]), player));
            case "drop" -> drop(player, Integer.parseInt(w[1]));
            case "pickup" -> pickup(player);
            case "open" -> openViews.put(player, new InventoryView(chest, inventory));
            case "close" -> openViews.remove(player);
            case "click" -> {
                ClickType type = ClickType.valueOf(w[2].toUpperCase());
                click(player, Integer.parseInt(w[1]), type, type != ClickType.NUMBER_KEY ? -1 : w.length > 3 ? Integer.parseInt(w[3]) : 0);
            }
            case "inv" -> printInventory(player);
            case "tab" -> tab(player, action.replaceFirst("^tab\\s*", ""));
            default -> {
                if (action.startsWith("/")) {
                    player.performCommand(action.substring(1));
                } else {
                    out.println("Unknown action: " + action);
                }
            }
        }
    }

    private static Block block(String spec) {
        String[] parts = spec.split(":", 2);
        return new Block(Material.valueOf(parts[0].toUpperCase()), parts.length == 2 ? Byte.parseByte(parts[1]) : 0);
    }

    private LivingEntity entity(String name) {
        Player player = exactPlayer(name);
        return player != null ? player : new Mob(EntityType.valueOf(name.toUpperCase()), out);
    }

    private void drop(Player player, int slot) {
        ItemStack stack = player.getInventory().getItem(slot);
        if (stack == null) {
            out.println("[" + player.getName() + "] nothing to drop in slot " + slot);
            return;
        }
        player.getInventory().setItem(slot, null);
        Item drop = new Item(stack, out);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, drop);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            player.getInventory().setItem(slot, stack);
        } else {
            lastDropped = drop;
        }
    }

    private void pickup(Player player) {
        if (lastDropped == null) {
            out.println("[" + player.getName() + "] nothing to pick up");
            return;
        }
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, lastDropped);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.getInventory().addItem(lastDropped.getItemStack());
            lastDropped = null;
        }
    }

    /**
     * Raw slots are the open container's first, then the player's 36. A number-key click swaps the
     * slot with that hotbar slot (0-8, 0 when not given).
     */
    private void click(Player player, int rawSlot, ClickType type, int hotbarButton) {
        // Without an open chest the top is empty, so raw slot n is player slot n; a real player's
        // own view starts with crafting and armour slots and puts the hotbar at raw 36 to 44.
        InventoryView view = openViews.getOrDefault(player, new InventoryView(new Inventory(0), player.getInventory()));
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type, player.getItemOnCursor(), hotbarButton);
        pluginManager.callEvent(event);
        ItemStack slot = event.getCurrentItem();
        if (event.isCancelled()) {
            out.println("[" + player.getName() + "] click cancelled");
        } else if (type == ClickType.LEFT || type == ClickType.RIGHT) {
            event.getClickedInventory().setItem(event.getSlot(), player.getItemOnCursor());
            player.setItemOnCursor(slot);
        } else if (type == ClickType.NUMBER_KEY) {
            event.getClickedInventory().setItem(event.getSlot(), player.getInventory().getItem(hotbarButton));
            player.getInventory().setItem(hotbarButton, slot);
        }
    }

    /** The player's filled slots and cursor, then those of the chest the player has open. */
    private void printInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        boolean empty = true;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                out.println("[" + player.getName() + "] " + slot + ": " + describe(inventory.getItem(slot)));
                empty = false;
            }
        }
        if (player.getItemOnCursor() != null) {
            out.println("[" + player.getName() + "] cursor: " + describe(player.getItemOnCursor()));
        } else if (empty) {
            out.println("[" + player.getName() + "] inventory is empty");
        }
        for (int slot = 0; openViews.containsKey(player) && slot < chest.getSize(); slot++) {
            if (chest.getItem(slot) != null) {
                out.println("[" + player.getName() + "] chest " + slot + ": " + describe(chest.getItem(slot)));
            }
        }
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta.getDisplayName() != null) {
                text.append(" | name: ").append(meta.getDisplayName());
            }
            if (meta.getLore() != null) {
                text.append(" | lore: ").append(String.join(" / ", meta.getLore()));
            }
            if (!meta.getTags().isEmpty()) {
                text.append(" | nbt: ").append(meta.getTags());
            }
        }
        return ChatColor.stripColor(text.toString());
    }

    private void tab(Player player, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = plugin == null ? null : plugin.getCommand(parts[0].toLowerCase());
        List<String> completions = command == null ? null
                : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        out.println("[" + player.getName() + "] tab: " + (completions == null ? "" : String.join(", ", completions)));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.trim().replaceFirst("^/", "");
        String[] parts = line.split(" +");
        String label = parts[0].toLowerCase();
        // Commands are found only under their plugin.yml name, so an alias that a real server's
        // command map resolves is unknown here.
        PluginCommand command = plugin == null ? null : plugin.getCommand(label);
        if (command != null) {
            try {
                return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            } catch (RuntimeException e) {
                sender.sendMessage("An internal error occurred while attempting to perform this command");
                out.println("Error in /" + line + ": " + e);
                return false;
            }
        }
        // Beyond the plugin's own commands only these four lines are understood, each in one form;
        // a real server and its host plug-ins accept far more.
        String[] rest = line.split(" +", 4);
        if (label.equals("papi") && pluginManager.isPluginEnabled("PlaceholderAPI") && rest.length == 4 && rest[1].equals("parse")) {
            sender.sendMessage(PlaceholderAPI.setPlaceholders(getPlayer(rest[2]), rest[3]));
        } else if (label.equals("rg") && worldGuard != null && rest.length >= 3 && rest[1].equals("flag")) {
            sender.sendMessage(worldGuard.flag(rest[2], rest.length == 4 ? rest[3] : null));
        } else if (label.equals("tellraw") && rest.length >= 3 && getPlayer(rest[1]) != null) {
            String json = line.split(" +", 3)[2];
            getPlayer(rest[1]).sendMessage(BaseComponent.toLegacyText(ComponentSerializer.parse(json)));
        } else if (label.equals("op") && rest.length == 2 && exactPlayer(rest[1]) != null) {
            exactPlayer(rest[1]).setOp(true);
            sender.sendMessage("Made " + rest[1] + " a server operator");
        } else {
            sender.sendMessage("Unknown command: " + line);
            return false;
        }
        return true;
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: 1.21.10)";
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    /** The player of that name, ignoring case, else the first whose name starts with it. */
    @Override
    public Player getPlayer(String name) {
        Player exact = exactPlayer(name);
        // Among prefix matches this takes the first to join, where a real server takes the one
        // whose name is closest in length to the text.
        return exact != null ? exact : players.stream()
                .filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public int broadcastMessage(String message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }
}
