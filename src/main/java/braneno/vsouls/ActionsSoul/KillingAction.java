/*
 * Turns a player's kill into experience for soul items in that player's inventory, and then turns
 * that experience into levels. For each soul whose actions.type contains "killing", inventory
 * items with a matching Soul code and Active status are checked against the soul's KILLING
 * entries. Each entry that names the dead entity's type, or ALL, schedules a grant 60 ticks later
 * that adds exp, calls SoulUpgrader.upgrade and then checker. checker spends Exp on levels at
 * upgrade.level-cost per level, up to 100.
 */
package braneno.vsouls.ActionsSoul;

import de.tr7zw.nbtapi.NBTItem;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.vsouls;

/**
 * Listener for EntityDeathEvent. It holds only the shared helpers below.
 */
public class KillingAction implements Listener {
    private final vsouls main;
    public KillingAction(vsouls main) {
        this.main = main;
    }

    /**
     * The field name shadows its type, so NBTSoul calls below use this instance. Utilities is
     * shadowed in the same way.
     */
    NBTSoul NBTSoul = new NBTSoul();
    Utilities Utilities = new Utilities();
    /**
     * Delayed grants run on the server thread through its scheduler, one at a time, in scheduling
     * order; the server cancels pending ones when the plugin is disabled.
     */
    private final BukkitScheduler scheduler = Bukkit.getScheduler();

    @EventHandler
    public void action(EntityDeathEvent event) {
        // getKiller is null unless a player is credited with the kill, and then nothing is
        // granted.
        Player killer = event.getEntity().getKiller();
        LivingEntity dead = event.getEntity();
        if (killer != null) {
            FileConfiguration config = main.getConfigFile();
            FileConfiguration messages = main.getMessages();
            SoulUpgrader soulUpgrader = new SoulUpgrader(main);

            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                if (config.contains("Config.Souls." + soul + ".actions.type")) {
                    String types = config.getString("Config.Souls." + soul + ".actions.type");
                    if (types != null && types.toLowerCase().contains("killing")) {
                        // Only the killer's inventory is searched. Empty slots come back as null
                        // and are skipped.
                        ItemStack[] items = killer.getInventory().getContents();
                        for (int i = 0; i < items.length; i++) {
                            ItemStack item = items[i];
                            if (item != null) {
                                NBTItem nbt = new NBTItem(item);
                                String key = NBTSoul.getSoulKey(item, "Soul");
                                if (key != null) {
                                    if (nbt.hasKey("Soul")) {
                                        // Read at kill time. It decides whether any grant is
                                        // scheduled.
                                        int level = NBTSoul.getSoulLevel(item, "Level");
                                        String code = config.getString("Config.Souls." + soul + ".code");
                                        if (key.equals(code)) {
                                            String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equals("Active")) {
                                                // Entries take the form TYPE;exp, with no data part.
                                                // Example: "ZOMBIE;5" grants 5 per zombie.
                                                // "ZOMBIE:1;5" never matches, because "ZOMBIE:1" is
                                                // compared whole against the type name.
                                                List<String> entities = config.getStringList("Config.Souls." + soul + ".actions.list-exp" + ".KILLING");
                                                double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade" + ".level-cost");
                                                for (String entity : entities) {
                                                    // An entry with no ';' or with non-numeric exp
                                                    // throws out of the handler, and no later entry is
                                                    // checked for this death.
                                                    String[] entitySeparate = entity.split(";", 2);
                                                    String getEntity = entitySeparate[0];
                                                    double getExp = Double.parseDouble(entitySeparate[1]);
                                                    if (getEntity.equalsIgnoreCase("ALL")) {
                                                        if (level != 100) {
                                                            scheduler.runTaskLater(main, () -> {
                                                                double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                NBTSoul.setSoulExp(item, "Exp", (exp + getExp));
                                                                soulUpgrader.upgrade(killer);
                                                                checker(messages, killer, item, levelCost, key);
                                                            }, 60L);
                                                        }
                                                    } else {
                                                        // The dead entity's type name is compared
                                                        // case-insensitively.
                                                        if (getEntity.equalsIgnoreCase(String.valueOf(dead.getType()))) {
                                                            if (level != 100) {
                                                                scheduler.runTaskLater(main, () -> {
                                                                    double exp = NBTSoul.getSoulExp(item, "Exp");
                                                                    NBTSoul.setSoulExp(item, "Exp", (exp + getExp));
                                                                    soulUpgrader.upgrade(killer);
                                                                    checker(messages, killer, item, levelCost, key);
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

    /**
     * Promotes the item while Exp covers Cost, carrying the surplus over. Example: levelCost 10,
     * Level 1, Cost 10, Exp 25 becomes Level 2, Exp 15, Cost 20.
     */
    public void checker(FileConfiguration messages, Player player, ItemStack item, double levelCost, String key) {
        // Cost is the Exp needed to leave the current level. All three values come from the item's
        // tags.
        double obtainedExp = NBTSoul.getSoulExp(item, "Exp");
        double obtainedCost = NBTSoul.getSoulCost(item, "Cost");
        int obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
        SoulUpgrader soulUpgrader = new SoulUpgrader(main);
        // Promotion stops at 99, so Level never exceeds 100.
        while(obtainedExp >= obtainedCost && obtainedLevel <= 99) {
            obtainedLevel += 1;
            // New level times levelCost. With levelCost 10, reaching level 3 sets Cost to 30.
            double newCost = obtainedLevel * levelCost;
            // Subtracts the cost just paid. Example: Exp 25 minus Cost 10 leaves 15.
            double newExp = NBTSoul.getSoulExp(item, "Exp") - obtainedCost;
            NBTSoul.setSoulLevel(item, "Level", obtainedLevel);
            NBTSoul.setSoulCost(item, "Cost", newCost);
            NBTSoul.setSoulExp(item, "Exp", newExp);
            String levelup = messages.getString("Messages.soul-levelup");
            player.sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(obtainedLevel))));
            // Reading back the stored tags lets the next pass test the stored surplus against the
            // stored new cost.
            obtainedExp = NBTSoul.getSoulExp(item, "Exp");
            obtainedCost = NBTSoul.getSoulCost(item, "Cost");
            obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
            soulUpgrader.upgrade(player);
        }
        // At Level 100, upgrade runs once more, even when the loop did not run.
        if (obtainedLevel == 100) {
            soulUpgrader.upgrade(player);
        }
    }
}
