/*
 * Keeps soul items in player inventories in step with their NBT data and the Config.Souls section
 * of the plugin config. A soul item is any stack with a Soul NBT key, and its Soul value is
 * matched, case ignored, against each configured entry's code to find its settings. upgrade
 * redraws one player's Active soul items: it rewrites Cost as level-cost times Level, then
 * rebuilds the name and lore from that entry's info and upgrade templates. upgradeOnline first
 * levels up every online player's soul items while Exp covers Cost, sending a message and calling
 * upgrade after each step, then redraws all their soul items whatever their status.
 */
package braneno.vsouls.SoulUpgrader;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.vsouls;

/**
 * Declares no event handler methods, so all work happens through direct calls to upgrade and
 * upgradeOnline.
 */
public class SoulUpgrader implements Listener {

    /**
     * Source of getConfigFile and getMessages, which each method asks for anew on every call
     * instead of caching the result.
     */
    private final vsouls main;

    public SoulUpgrader(vsouls main) {
        this.main = main;
    }

    /**
     * This field has the same name as its type, and Java resolves a plain NBTSoul.x(...) to a
     * variable before a type, so every NBT read and write in this class goes through this
     * instance.
     */
    NBTSoul NBTSoul = new NBTSoul();
    /**
     * Same naming as the field above, so the hex and progressBar calls go through this instance.
     */
    Utilities Utilities = new Utilities();

    @SuppressWarnings("all")
    public void upgrade(Player player) {
        FileConfiguration config = main.getConfigFile();

        // Indexes of contents match inventory slots, which is why m is later passed to getItem(m)
        // to fetch and rewrite the same slot.
        ItemStack[] contents = player.getPlayer().getInventory().getContents();
        for (int m = 0; m < contents.length; m++) {
        ItemStack itemPick = contents[m];

        if (itemPick != null) {

        NBTItem nbti = new NBTItem(itemPick);

        // Stacks without a Soul NBT key are skipped, so only soul items are touched.
        if (nbti.hasKey("Soul")) {

            String status = NBTSoul.getSoulStatus(itemPick, "Status");

        // Only souls whose Status reads Active, in any case, are redrawn here; the redraw pass in
        // upgradeOnline has no such check.
        if (status.equalsIgnoreCase("Active")) {

            String type = NBTSoul.getSoulKey(itemPick, "Soul");

            // Top-level entry names under Config.Souls. The loop does not stop at the first match,
            // so if two entries share a code, the item is rendered once per match and the last
            // one's meta is kept.
            List<String> souls = new ArrayList<>(config.getConfigurationSection("Config.Souls").getKeys(false));

            for (String soul : souls) {
                String code = config.getString("Config.Souls." + soul + ".code");

                if (type.equalsIgnoreCase(code)) {
                    int level = NBTSoul.getSoulLevel(itemPick, "Level");
                    double getCostPath = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");

                    // Cost is always derived and never carried over: a level-cost of 25 at Level 6
                    // gives 150.0, and Level 0 gives 0.0 whatever the level-cost.
                    double newCost = getCostPath * level;
                    NBTSoul.setSoulCost(itemPick, "Cost", newCost);

                    // Only a level of exactly 100 selects the maxed templates; upgradeOnline stops
                    // leveling at 100.
                    if (level != 100) {
                        double exp = NBTSoul.getSoulExp(itemPick, "Exp");
                        // These values fill %exp%, %cost% and the progress bar; String.valueOf on
                        // a double yields text such as 150.0.
                        double cost = NBTSoul.getSoulCost(itemPick, "Cost");

                        List<String> pathLore = config.getStringList("Config.Souls." + soul + ".info.lore");
                        String pathName = config.getString("Config.Souls." + soul + ".info.name");
                        List<String> loreToSet = new ArrayList<>();

                        List<String> progress = config.getStringList("Config.Souls." + soul + ".upgrade.progress");

                        // The meta comes from the item now in slot m, not from itemPick, and
                        // requireNonNull throws if that slot is empty.
                        ItemMeta instantLevel = Objects.requireNonNull(player.getInventory().getItem(m)).getItemMeta();
                        // Placeholders are tested on the raw config line but replaced in its
                        // Utilities.hex result. A line with %level% gets only the level filled in,
                        // even if it also holds %progress%. A %progress% line expands into one
                        // line per upgrade.progress entry; with exp 150.0 and cost 200.0, an entry
                        // "%exp%/%cost%" becomes "150.0/200.0". Other lines are copied after hex.
                        for (int s = 0; s < pathLore.size(); s++) {
                            String loreWC = Utilities.hex(pathLore.get(s));
                            if (pathLore.get(s).contains("%level%")) {
                                loreToSet.add(loreWC.replace("%level%", String.valueOf(level)));
                            } else if (pathLore.get(s).contains("%progress%")) {
                                // A missing or empty upgrade.progress makes getStringList return
                                // an empty list, so the %progress% line drops out of the lore.
                                for (String ent : progress) {
                                    String left = ent.replace("%exp%", String.valueOf(exp))
                                            .replace("%cost%", String.valueOf(cost));
                                    loreToSet.add(loreWC.replace("%progress%", Utilities.hex(left))
                                            .replace("%progress_bar%", Utilities.progressBar(exp, cost)));
                                }
                            } else {
                                loreToSet.add(loreWC);
                            }
                        }

                        instantLevel.setLore(loreToSet);
                        // With assertions disabled this does nothing, and a missing info.name
                        // makes the replace call below throw NullPointerException.
                        assert pathName != null;
                        instantLevel.setDisplayName(Utilities.hex(pathName.replace("%level%", String.valueOf(level))));
                        // Every redrawn soul is set unbreakable, and the flag hides that line from
                        // the item tooltip.
                        instantLevel.setUnbreakable(true);
                        instantLevel.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                        // Bukkit's getItemMeta hands out a copy, so the new name and lore reach
                        // the stack only through this setItemMeta call.
                        Objects.requireNonNull(player.getInventory().getItem(m)).setItemMeta(instantLevel);
                    } else {
                        // This branch renders like the one above, except that %progress% lines
                        // expand from upgrade.progress-maxed, giving a level-100 soul its own
                        // text.
                        List<String> pathLore = config.getStringList("Config.Souls." + soul + ".info.lore");
                        List<String> loreToSet = new ArrayList<>();
                        String pathName = config.getString("Config.Souls." + soul + ".info.name");
                        List<String> progressMax = config.getStringList("Config.Souls." + soul + ".upgrade.progress-maxed");

                        double exp = NBTSoul.getSoulExp(itemPick, "Exp");
                        double cost = NBTSoul.getSoulCost(itemPick, "Cost");

                        ItemMeta instantLevel = Objects.requireNonNull(player.getInventory().getItem(m)).getItemMeta();
                        for (int s = 0; s < pathLore.size(); s++) {
                            String loreWC = Utilities.hex(pathLore.get(s));
                            if (pathLore.get(s).contains("%level%")) {
                                loreToSet.add(loreWC.replace("%level%", String.valueOf(level)));
                            } else if (pathLore.get(s).contains("%progress%")) {
                                for (String ent : progressMax) {
                                    String left = ent.replace("%exp%", String.valueOf(exp))
                                            .replace("%cost%", String.valueOf(cost));
                                    loreToSet.add(loreWC.replace("%progress%", Utilities.hex(left))
                                            .replace("%progress_bar%", Utilities.progressBar(exp, cost)));
                                }
                            } else {
                                loreToSet.add(loreWC);
                            }
                        }
                        instantLevel.setLore(loreToSet);
                        assert pathName != null;
                        instantLevel.setDisplayName(Utilities.hex(pathName.replace("%level%", String.valueOf(level))));
                        instantLevel.setUnbreakable(true);
                        instantLevel.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                        Objects.requireNonNull(player.getInventory().getItem(m)).setItemMeta(instantLevel);
                    }
                    }
                }
                }

            }
            }
        }
    }

    /**
     * Each online player gets two passes over the inventory: a level-up pass over every soul item,
     * then a redraw pass that repeats upgrade's rendering without the Active check.
     */
    @SuppressWarnings("all")
    public void upgradeOnline() {
        FileConfiguration config = main.getConfigFile();
        FileConfiguration messages = main.getMessages();
        // upgrade is called through this separate instance, which is built from the same main and
        // so reads the same config.
        SoulUpgrader upgrader = new SoulUpgrader(main);

        for (Player player : Bukkit.getOnlinePlayers()) {
            // The array is taken once per player; both passes below read these stacks and use
            // their indexes as slots.
            ItemStack[] contents = player.getPlayer().getInventory().getContents();

            for (int g = 0; g < contents.length; g++) {

                ItemStack item = contents[g];
            if (item != null) {

                NBTItem nbti = new NBTItem(item);

                if (nbti.hasKey("Soul")) {

                    // The key also fills %soul% in the level-up message.
                    String key = NBTSoul.getSoulKey(item, "Soul");

                    double obtainedExp = NBTSoul.getSoulExp(item, "Exp");
                    double obtainedCost = NBTSoul.getSoulCost(item, "Cost");

                    int level = NBTSoul.getSoulLevel(item, "Level");

                    // The level-up loop below runs only for the configured entry whose code is
                    // the item's key (case ignored), so levelCost is that soul's own.
                    List<String> souls = new ArrayList<>(config.getConfigurationSection("Config.Souls").getKeys(false));

                    for (String soul : souls) {
                        double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                        // levelCost is read for every entry but is used only once the code
                        // matches.
                        if (!key.equalsIgnoreCase(config.getString("Config.Souls." + soul + ".code"))) {
                            continue;
                        }

                        // Level the soul up while its exp covers the cost, up to level 100
                        while (obtainedExp >= obtainedCost && level <= 99) {
                            int levelPlusOne = level + 1;
                            // The new level's cost, as upgrade() stores it: at level 3 with a
                            // level-cost of 50, this gives 4 × 50 = 200.
                            double newCost = levelPlusOne * levelCost;
                            // The carried-over Exp is the item's current Exp minus the old level's
                            // cost. Example: level 3 with level-cost 50 has Cost 150; with Exp 400
                            // the soul goes to level 4 (Exp 250, Cost 200), then level 5 (Exp 50,
                            // Cost 250), and stops since 50 < 250, sending two messages. With Cost
                            // 0, as at level 0, any non-negative Exp passes the check.
                            double left = NBTSoul.getSoulExp(item, "Exp") - obtainedCost;


                            // Level, Cost and Exp are all written before the message is sent and
                            // before upgrade runs.
                            NBTSoul.setSoulLevel(item, "Level", levelPlusOne);
                            NBTSoul.setSoulCost(item, "Cost", newCost);
                            NBTSoul.setSoulExp(item, "Exp", left);

                            // If Messages.soul-levelup is missing, levelup is null and the replace
                            // call throws.
                            String levelup = messages.getString("Messages.soul-levelup");
                            player.getPlayer().sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(levelPlusOne))));
                            // This rescans the whole inventory. For an Active matching soul it
                            // rewrites Cost as level-cost × the new level, the same as newCost.
                            upgrader.upgrade(player.getPlayer());

                            // Reading these back from the item is what ends the loop, once the
                            // remaining Exp falls below the new Cost or the level reaches 100.
                            obtainedExp = NBTSoul.getSoulExp(item, "Exp");
                            obtainedCost = NBTSoul.getSoulCost(item, "Cost");

                            level = NBTSoul.getSoulLevel(item, "Level");
                            }
                        }
                    }
                }
            }

            // The redraw pass covers every soul item whatever its Status, including any the
            // level-up pass did not change.
            for (int m = 0; m < contents.length; m++) {
                ItemStack itemPick = contents[m];

                if (itemPick != null) {

                    NBTItem nbti = new NBTItem(itemPick);

                    if (nbti.hasKey("Soul")) {

                        String type = NBTSoul.getSoulKey(itemPick, "Soul");

                        List<String> souls = new ArrayList<>(config.getConfigurationSection("Config.Souls").getKeys(false));

                        for (String soul : souls) {
                            String code = config.getString("Config.Souls." + soul + ".code");

                            // As in upgrade, every entry with a matching code renders the item,
                            // and the last match's meta is kept.
                            if (type.equalsIgnoreCase(code)) {
                                int level = NBTSoul.getSoulLevel(itemPick, "Level");
                                double getCostPath = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");

                                // Cost is reset to level-cost times Level here as well, which
                                // matches the value the level-up pass wrote for the new level.
                                double newCost = getCostPath * level;
                                NBTSoul.setSoulCost(itemPick, "Cost", newCost);

                                // Only exactly 100 picks the maxed templates below.
                                if (level != 100) {
                                    double exp = NBTSoul.getSoulExp(itemPick, "Exp");
                                    double cost = NBTSoul.getSoulCost(itemPick, "Cost");

                                    List<String> pathLore = config.getStringList("Config.Souls." + soul + ".info.lore");
                                    String pathName = config.getString("Config.Souls." + soul + ".info.name");
                                    List<String> loreToSet = new ArrayList<>();
                                    List<String> progress = config.getStringList("Config.Souls." + soul + ".upgrade.progress");

                                    ItemMeta instantLevel = Objects.requireNonNull(player.getInventory().getItem(m)).getItemMeta();
                                    // A %level% line takes only the level, a %progress% line
                                    // expands once per upgrade.progress entry, and other lines are
                                    // copied after hex.
                                    for (int s = 0; s < pathLore.size(); s++) {
                                        String loreWC = Utilities.hex(pathLore.get(s));
                                        if (pathLore.get(s).contains("%level%")) {
                                            loreToSet.add(loreWC.replace("%level%", String.valueOf(level)));
                                        } else if (pathLore.get(s).contains("%progress%")) {
                                            for (String ent : progress) {
                                                String left = ent.replace("%exp%", String.valueOf(exp))
                                                        .replace("%cost%", String.valueOf(cost));
                                                loreToSet.add(loreWC.replace("%progress%", Utilities.hex(left))
                                                        .replace("%progress_bar%", Utilities.progressBar(exp, cost)));
                                            }
                                        } else {
                                            loreToSet.add(loreWC);
                                        }
                                            }

                                    instantLevel.setLore(loreToSet);
                                    assert pathName != null;
                                    instantLevel.setDisplayName(Utilities.hex(pathName.replace("%level%", String.valueOf(level))));
                                    instantLevel.setUnbreakable(true);
                                    instantLevel.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                                    // The meta is written back to slot m of the live inventory,
                                    // and requireNonNull throws if that slot is now empty.
                                    Objects.requireNonNull(player.getInventory().getItem(m)).setItemMeta(instantLevel);
                                } else {
                                    // This branch matches the one above but expands %progress%
                                    // from upgrade.progress-maxed.
                                    List<String> pathLore = config.getStringList("Config.Souls." + soul + ".info.lore");
                                    List<String> loreToSet = new ArrayList<>();
                                    String pathName = config.getString("Config.Souls." + soul + ".info.name");
                                    List<String> progressMax = config.getStringList("Config.Souls." + soul + ".upgrade.progress-maxed");

                                    double exp = NBTSoul.getSoulExp(itemPick, "Exp");
                                    double cost = NBTSoul.getSoulCost(itemPick, "Cost");

                                    ItemMeta instantLevel = Objects.requireNonNull(player.getInventory().getItem(m)).getItemMeta();
                                    for (int s = 0; s < pathLore.size(); s++) {
                                        String loreWC = Utilities.hex(pathLore.get(s));
                                        if (pathLore.get(s).contains("%level%")) {
                                            loreToSet.add(loreWC.replace("%level%", String.valueOf(level)));
                                        } else if (pathLore.get(s).contains("%progress%")) {
                                            for (String ent : progressMax) {
                                                String left = ent.replace("%exp%", String.valueOf(exp))
                                                        .replace("%cost%", String.valueOf(cost));
                                                loreToSet.add(loreWC.replace("%progress%", Utilities.hex(left))
                                                        .replace("%progress_bar%", Utilities.progressBar(exp, cost)));
                                            }
                                        } else {
                                            loreToSet.add(loreWC);
                                        }
                                    }
                                    instantLevel.setLore(loreToSet);
                                    assert pathName != null;
                                    instantLevel.setDisplayName(Utilities.hex(pathName.replace("%level%", String.valueOf(level))));
                                    instantLevel.setUnbreakable(true);
                                    instantLevel.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                                    // The meta is written back here too; without this call the
                                    // maxed name and lore never reach the stack.
                                    Objects.requireNonNull(player.getInventory().getItem(m)).setItemMeta(instantLevel);
                                }
                            }
                        }
                    }
                }
            }
    }
    }
}
