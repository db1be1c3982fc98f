/*
 * Grants soul experience for breaking blocks. On each block break, every configured soul whose
 * action type mentions "breaking" is checked. The breaker's inventory is scanned for Active soul
 * items whose stored code matches that soul. The broken block is matched against the soul's exp
 * list, and each match schedules a grant 60 ticks later. A grant adds exp to the item's NBT, asks
 * SoulUpgrader to refresh the player's souls, then calls checker, which turns stored exp into
 * levels for as long as it covers the item's stored cost.
 */
package braneno.vsouls.ActionsSoul;

import de.tr7zw.nbtapi.NBTItem;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.Utilities.WGCheck;
import braneno.vsouls.vsouls;

public class BreakingAction implements Listener {

    /**
     * Plugin instance: the source of config and messages, and the owner passed to runTaskLater.
     */
    private final vsouls main;

    public BreakingAction(vsouls main) {
        this.main = main;

    }

    /**
     * Each field's name obscures its class name, so calls such as NBTSoul.getSoulExp resolve to
     * this instance, which the delayed lambdas also use.
     */
    NBTSoul NBTSoul = new NBTSoul();
    Utilities Utilities = new Utilities();
    /**
     * The server's scheduler runs every delayed grant on the server thread, so exp writes, upgrades
     * and level-up messages never race with it; the server cancels pending grants when the plugin
     * is disabled.
     */
    private final BukkitScheduler scheduler = Bukkit.getScheduler();

    @EventHandler
    public void action(BlockBreakEvent event) {
        FileConfiguration config = this.main.getConfigFile();
        FileConfiguration messages = this.main.getMessages();
        SoulUpgrader Upgrader = new SoulUpgrader(this.main);
        WGCheck check = new WGCheck(this.main);
        // Detección de la sección de almas en la configuración //
        for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
            if (config.contains("Config.Souls." + soul + ".actions.type")) {
                String types = config.getString("Config.Souls." + soul + ".actions.type");
                // Detección de la acción requerida //
                if (types != null && types.toLowerCase().contains("breaking")) {
                    // Detección de WorldGuard //
                    if (check.isBlockBreakAllow(event.getPlayer())) {
                        // Obtención de los ítems del inventario del jugador //
                        ItemStack[] items = event.getPlayer().getInventory().getContents();
                        // Every slot of the contents array is visited, so a player holding two
                        // matching Active items gets a grant scheduled for each.
                        for (int i = 0; i < items.length; i++) {
                            ItemStack item = items[i];
                            // Detección si es un ítem o está vacío //
                            if (item != null) {
                                NBTItem nbt = new NBTItem(item);
                                // The item needs both a readable soul key and the "Soul" NBT tag
                                // before its level, code and status are read.
                                String key = NBTSoul.getSoulKey(item, "Soul");
                                if (key != null) {
                                    // Detección de la NBT //
                                    if (nbt.hasKey("Soul")) {
                                        // Level is read at break time, so the level != 100 tests
                                        // below use this value, not the level at the moment the
                                        // grant runs.
                                        int level = NBTSoul.getSoulLevel(item, "Level");
                                        String soulKey = config.getString("Config.Souls." + soul + ".code");
                                        // Funciones de correcto item //
                                        if (key.equals(soulKey)) {
                                            String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equals("Active")) {
                                                // Entries take the form TYPE;exp or TYPE:data;exp.
                                                // For example, "STONE:1;2.5" means type STONE, data
                                                // 1, exp 2.5, and "ALL;1" gives 1 exp for any block.
                                                // Every matching entry schedules its own grant, so
                                                // overlapping entries stack.
                                                List<String> blocks = config.getStringList("Config.Souls." + soul + ".actions.list-exp.BREAKING");
                                                // levelCost is the per-level factor that checker
                                                // multiplies by the new level to get the next cost.
                                                double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                for (String block : blocks) {
                                                    // Obtención de datos del bloque al ser roto //
                                                    String getType = String.valueOf(event.getBlock().getType());
                                                    short getData = event.getBlock().getData();
                                                    // Obtención de datos del path //
                                                    String[] blockSeparate = block.split(";", 2);
                                                    String getPathBlock = blockSeparate[0];
                                                    String[] pathBlockSeparate = getPathBlock.split(":", 2);
                                                    String getPathType = pathBlockSeparate[0];
                                                    double getPathExp = Double.parseDouble(blockSeparate[1]);
                                                    // Funciones según el path incluya o no la data del bloque //
                                                    if (pathBlockSeparate.length == 2) {
                                                        short getPathData = Short.parseShort(pathBlockSeparate[1]);
                                                        if (getPathType.equalsIgnoreCase("ALL")) {
                                                            // Souls already at level 100 get no grant.
                                                            if (level != 100) {
                                                                // The task runs 60 ticks later (three seconds at 20
                                                                // ticks per second). Exp is re-read when it runs, so
                                                                // grants from rapid breaks add up instead of
                                                                // overwriting one another.
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp"); NBTSoul.setSoulExp(item, "Exp", exp + getPathExp);
                                                                    Upgrader.upgrade(event.getPlayer()); checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        } else if (getType.equalsIgnoreCase(getPathType) && getData == getPathData) {
                                                            if (level != 100) {
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp"); NBTSoul.setSoulExp(item, "Exp", exp + getPathExp);
                                                                    Upgrader.upgrade(event.getPlayer()); checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        }
                                                    } else if (pathBlockSeparate.length == 1) {
                                                        if (getPathType.equalsIgnoreCase("ALL")) {
                                                            if (level != 100) {
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                    NBTSoul.setSoulExp(item, "Exp", exp + getPathExp);
                                                                    Upgrader.upgrade(event.getPlayer());
                                                                    checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        } else if (getType.equalsIgnoreCase(getPathType)) {
                                                            if (level != 100) {
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                    NBTSoul.setSoulExp(item, "Exp", exp + getPathExp);
                                                                    Upgrader.upgrade(event.getPlayer());
                                                                    checker(messages, event.getPlayer(), item, levelCost, key);
                                                                }, 60L);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Método para verificar si la experiencia puede pasar a otro nivel //
    public void checker(FileConfiguration messages, Player player, ItemStack item, double levelCost, String key) {
        // checker must run after the new exp is written. It compares stored exp with the stored
        // cost and gains levels for as long as exp covers the cost, up to level 100.
        double obtainedExp = NBTSoul.getSoulExp(item, "Exp");
        double obtainedCost = NBTSoul.getSoulCost(item, "Cost");
        int obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
        SoulUpgrader Upgrader = new SoulUpgrader(main);
        // While para comprobar si la experiencia obtenida es mayor o igual que el costo del nivel //
        while(obtainedExp >= obtainedCost && obtainedLevel <= 99) {
            // Otorgación de datos //
            int newLevel = obtainedLevel + 1;
            // The next cost grows linearly with level. For example, with levelCost 100, exp 250,
            // cost 100 and level 1, the soul reaches level 2 with cost 200 and exp 150, and the
            // loop stops because 150 < 200.
            double newCost = newLevel * levelCost;
            // The spent cost is removed and the remainder carries over into the new level.
            double newExp = NBTSoul.getSoulExp(item, "Exp") - obtainedCost;
            // Establecimiento de datos en la nbt //
            NBTSoul.setSoulLevel(item, "Level", newLevel);
            NBTSoul.setSoulCost(item, "Cost", newCost);
            NBTSoul.setSoulExp(item, "Exp", newExp);
            // The %soul% and %level% placeholders are filled with the item's code and new level,
            // so one message is sent per level gained.
            String levelup = messages.getString("Messages.soul-levelup");
            // Envio de mensaje después de cada subida de nivel que haya realizado //
            player.sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(newLevel))));
            // Reset de variables con el propósito de que empieze de nuevo el while y/o pase al if de nivel máximo //
            obtainedExp = NBTSoul.getSoulExp(item, "Exp");
            obtainedCost = NBTSoul.getSoulCost(item, "Cost");
            obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
            // upgrade runs once per level gained, inside the loop.
            Upgrader.upgrade(player);
        }
        // Comparación del nivel obtenido en últimas con 100 para su correcta actualización al ultimo nivel //
        if(obtainedLevel == 100) {Upgrader.upgrade(player);}
    }
}
