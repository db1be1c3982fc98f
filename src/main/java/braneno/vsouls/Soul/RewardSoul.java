/*
 * Turns player activity into configured soul rewards. The triggers are block breaking and placing,
 * fishing catches, kills, deaths, and hits given or taken, and each one scans the acting player's
 * inventory. For every soul under Config.Souls, each item whose NBT soul key equals that soul's
 * code and whose status is Active calls action, passing an event kind string and the block, item
 * or entity involved. action tests each named reward's requirement list against the soul level,
 * PlaceholderAPI values and that target, and sends the rewards whose requirements all hold to
 * rewards. rewards rolls each reward line's chance, picks among alternatives, fills placeholders
 * and runs commands, messages, titles, sounds, tellraw JSON or potion effects.
 */
package braneno.vsouls.Soul;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import braneno.vsouls.Utilities.EvalLevels;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.Utilities.WGCheck;
import braneno.vsouls.vsouls;

/**
 * Every handler below has the same scan shape. They differ only in the WGCheck gate, whose
 * inventory is scanned, the event kind string and the target object handed to action.
 */
public class RewardSoul implements Listener {

    /**
     * Source of the configuration, read again on every call, and of the plugin manager used to
     * test whether PlaceholderAPI is enabled.
     */
    private final vsouls main;
    public RewardSoul(vsouls main) {
        this.main = main;
    }
    /**
     * Helper instances shared by all handlers. The NBTSoul and Utilities fields are named like
     * their classes, so calls such as Utilities.random in rewards go through these instances.
     */
    EvalLevels Eval = new EvalLevels();
    Utilities Utilities = new Utilities();
    NBTSoul NBTSoul = new NBTSoul();

    /**
     * Runs on every block break, including breaks cancelled by earlier listeners, since
     * ignoreCancelled is left false.
     */
    @EventHandler
    public void breakingReward(org.bukkit.event.block.BlockBreakEvent event) {
        // Read at the start of each event, so the handler uses whatever configuration the plugin
        // returns at that moment.
        FileConfiguration config = this.main.getConfigFile();

        WGCheck WorldGuard = new WGCheck(main);

        // When the gate refuses, the event passes with no rewards and the inventory is never read.
        if (WorldGuard.isBlockBreakAllow(event.getPlayer())) {

            Block block = event.getBlock();

            // The outer loop runs over soul names and the inner one over inventory slots, so the
            // inventory is read once per configured soul. An item fires only for a soul whose code
            // equals its key, and two active items of the same soul in one inventory call action
            // twice.
            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                ItemStack[] items = event.getPlayer().getInventory().getContents();
                // Loop through each item in the inventory
                for (int i = 0; i < items.length; i++) {
                    ItemStack item = items[i];
                    // getContents gives null for empty slots, and they are skipped before any NBT
                    // read.
                    if (item != null){
                        NBTItem nbt = new NBTItem(item);
                        // The helper's key and a raw hasKey check on the same Soul tag must both
                        // pass before the level is read.
                        String key = NBTSoul.getSoulKey(item, "Soul");

                        if (key != null && nbt.hasKey("Soul")) {
                            int level = NBTSoul.getSoulLevel(item, "Level");
                            // Looked up per item. A soul with no code gives null here, and
                            // key.equals(null) is false, so that soul never matches any item.
                            String code = config.getString("Config.Souls." + soul + ".code");
                            if (key.equals(code)) {

                                // Only a Status tag reading exactly Active, case-sensitive, fires
                                // the item; any other value leaves it idle.
                                String status = NBTSoul.getSoulStatus(item, "Status");
                                assert status != null;
                                if (status.equals("Active")){
                                    // The broken block is the target, and action reads its
                                    // material and data value for BREAKING requirements.
                                    action(event.getPlayer(), "BREAKING", soul, level,  block);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void buildingReward(org.bukkit.event.block.BlockPlaceEvent event) {
        FileConfiguration config = this.main.getConfigFile();

        WGCheck WorldGuard = new WGCheck(main);

        // Only the placement gate is consulted here; the break check plays no part.
        if (WorldGuard.isBlockPlaceAllow(event.getPlayer())) {

            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                ItemStack[] items = event.getPlayer().getInventory().getContents();

                // Loop through each item in the inventory
                for (int i = 0; i < items.length; i++) {
                    ItemStack item = items[i];
                    if (item != null){
                        NBTItem nbt = new NBTItem(item);
                        String key = NBTSoul.getSoulKey(item, "Soul");

                        if (key != null && nbt.hasKey("Soul")) {
                            int level = NBTSoul.getSoulLevel(item, "Level");
                            // On a place event getBlock is the block just placed, so BUILDING
                            // rules match the new block's material and data.
                            Block block = event.getBlock();
                            String code = config.getString("Config.Souls." + soul + ".code");
                            if (key.equals(code)) {

                                String status = NBTSoul.getSoulStatus(item, "Status");
                                assert status != null;
                                if (status.equals("Active")){
                                    action(event.getPlayer(), "BUILDING", soul, level,  block);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void fishingReward(org.bukkit.event.player.PlayerFishEvent event) {
        if (event.getState() == org.bukkit.event.player.PlayerFishEvent.State.CAUGHT_FISH || event.getState() == org.bukkit.event.player.PlayerFishEvent.State.CAUGHT_ENTITY) {
            FileConfiguration config = this.main.getConfigFile();

            // When the catch is not a dropped Item entity, as with a hooked mob under
            // CAUGHT_ENTITY, caughtItem stays null. action then has no type and compares against
            // the text "null", so only an ALL entry in a FISHING list matches.
            Entity caught = event.getCaught();
            ItemStack caughtItem = null;
            if (caught instanceof Item) {
                caughtItem = ((Item)caught).getItemStack();
            }

            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                ItemStack[] items = event.getPlayer().getInventory().getContents();
                // Loop through each item in the inventory
                for (int i = 0; i < items.length; i++) {
                    ItemStack item = items[i];
                    if (item != null){
                        // A new NBTItem wraps each non-empty slot so the raw Soul key can be
                        // checked alongside the helper result.
                        NBTItem nbt = new NBTItem(item);
                        String key = NBTSoul.getSoulKey(item, "Soul");

                        if (key != null && nbt.hasKey("Soul")) {
                            int level = NBTSoul.getSoulLevel(item, "Level");
                            String code = config.getString("Config.Souls." + soul + ".code");
                            if (key.equals(code)) {

                                String status = NBTSoul.getSoulStatus(item, "Status");
                                assert status != null;
                                if (status.equals("Active")){
                                    // The caught ItemStack is passed, so FISHING rules compare its
                                    // material and its durability value.
                                    action(event.getPlayer(), "FISHING", soul, level,  caughtItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void killerReward(org.bukkit.event.entity.EntityDeathEvent event) {
        FileConfiguration config = this.main.getConfigFile();

        // getKiller returns a Player or null, so a death with no player credited skips the whole
        // scan.
        Player killer = event.getEntity().getKiller();
        LivingEntity dead = event.getEntity();

        if (killer != null) {
            // The killer's inventory is scanned, not the victim's.
            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                ItemStack[] items = killer.getInventory().getContents();

                for (int i = 0; i < items.length; i++) {
                    ItemStack item = items[i];
                    if (item != null){
                        NBTItem nbt = new NBTItem(item);
                        String key = NBTSoul.getSoulKey(item, "Soul");

                        if (key != null && nbt.hasKey("Soul")) {
                            int level = NBTSoul.getSoulLevel(item, "Level");
                            String code = config.getString("Config.Souls." + soul + ".code");
                            if (key.equals(code)) {

                                String status = NBTSoul.getSoulStatus(item, "Status");
                                assert status != null;
                                if (status.equals("Active")) {
                                    // The kind carries a sub-kind after '=', which a
                                    // COMBATING=KILLS requirement can demand. The dead entity is
                                    // both the type target and the opponent that action passes on
                                    // to rewards.
                                    action(killer, "COMBATING=KILLS", soul, level,  dead);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void deadReward(org.bukkit.event.entity.EntityDeathEvent event) {
        FileConfiguration config = this.main.getConfigFile();

        // killer may be null, for example after a fall. It is still passed on, so action finds no
        // entity type and rewards gets no opponent, and only ALL in a COMBATING list can match.
        Player killer = event.getEntity().getKiller();
        LivingEntity entity = event.getEntity();


        if (entity instanceof Player) {
            Player dead = (Player) entity;
            // The dead player's inventory is read as it stands when the event reaches this
            // handler.
            for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                ItemStack[] items = dead.getInventory().getContents();


                for (int i = 0; i < items.length; i++) {
                    ItemStack item = items[i];
                    if (item != null){
                        NBTItem nbt = new NBTItem(item);
                        String key = NBTSoul.getSoulKey(item, "Soul");

                        if (key != null && nbt.hasKey("Soul")) {
                            int level = NBTSoul.getSoulLevel(item, "Level");
                            String code = config.getString("Config.Souls." + soul + ".code");
                            if (key.equals(code)) {

                                String status = NBTSoul.getSoulStatus(item, "Status");
                                assert status != null;
                                if (status.equals("Active")) {
                                    // The victim is the soul holder and the killer, if any, is the
                                    // opponent, so %opponent% actions reach the killer.
                                    action(dead, "COMBATING=DIE", soul, level,  killer);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void attackReward(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        FileConfiguration config = this.main.getConfigFile();

        WGCheck WorldGuard = new WGCheck(main);

        Entity attackerEntity = event.getDamager();
        Entity attackedEntity = event.getEntity();

        if (attackerEntity instanceof Player && attackedEntity instanceof LivingEntity) {
            LivingEntity attacked = (LivingEntity) attackedEntity;
            Player attacker = (Player) attackerEntity;

            // The gate takes the attacker first, then the victim, so both casts must be made
            // before this call.
            if (WorldGuard.isAttackAllow(attacker, attacked)){

                for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                    ItemStack[] items = attacker.getInventory().getContents();
                    // Loop through each item in the inventory

                    for (int i = 0; i < items.length; i++) {
                        ItemStack item = items[i];
                        if (item != null){
                            NBTItem nbt = new NBTItem(item);
                            String key = NBTSoul.getSoulKey(item, "Soul");

                            if (key != null && nbt.hasKey("Soul")) {
                                int level = NBTSoul.getSoulLevel(item, "Level");
                                String code = config.getString("Config.Souls." + soul + ".code");
                                if (key.equals(code)) {

                                    String status = NBTSoul.getSoulStatus(item, "Status");
                                    assert status != null;
                                    if (status.equals("Active")){
                                        // The hit entity is the opponent, so an effect aimed at
                                        // %opponent% lands on it, mob or player.
                                        action(attacker, "COMBATING=ATTACK", soul, level,  attacked);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void attackedReward(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        FileConfiguration config = this.main.getConfigFile();

        WGCheck WorldGuard = new WGCheck(main);
        Entity attackerEntity = event.getDamager();
        Entity attackedEntity = event.getEntity();

        if (attackedEntity instanceof Player && attackerEntity instanceof LivingEntity) {

            LivingEntity attacker = (LivingEntity) attackerEntity;
            Player attacked = (Player) attackedEntity;

            // Argument order here is victim first, then attacker, the reverse of isAttackAllow.
            if (WorldGuard.isAttackedAllow(attacked, attacker)){

                for (String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                    ItemStack[] items = attacked.getInventory().getContents();

                    // Loop through each item in the inventory
                    for (int i = 0; i < items.length; i++) {
                        ItemStack item = items[i];
                        if (item != null){
                            NBTItem nbt = new NBTItem(item);
                            String key = NBTSoul.getSoulKey(item, "Soul");

                            if (key != null && nbt.hasKey("Soul")) {
                                int level = NBTSoul.getSoulLevel(item, "Level");
                                String code = config.getString("Config.Souls." + soul + ".code");
                                if (key.equals(code)) {

                                    String status = NBTSoul.getSoulStatus(item, "Status");
                                    assert status != null;
                                    if (status.equals("Active")){
                                        // The attacker becomes the target, so a COMBATING=ATTACKED
                                        // list is matched against the attacker's entity type.
                                        action(attacked, "COMBATING=ATTACKED", soul, level,  attacker);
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
     * Works out the target's type, then counts satisfied requirements for each reward under
     * actions.rewards. A reward with no requirements, or one where every requirement adds an entry
     * to conditions, goes on to rewards. A requirement with an unknown tag adds nothing, so it
     * blocks its reward.
     */
    public void action(Player player, String type, String soul, int level , Object toWhatAction){
        FileConfiguration config = this.main.getConfigFile();

        // All four stay null unless the target's class matches one of the branches below.
        Object getData = null;
        Object getType = null;
        EntityType getopponent = null;
        LivingEntity getopponentEntity = null;

        // Block and ItemStack targets set getType to the material and getData to the block data
        // value or item durability. Entity targets set getopponent and the entity handed to
        // rewards. A null target leaves all four null, and String.valueOf turns them into "null"
        // in comparisons.
        if (toWhatAction instanceof Block) {
            getType = ((Block) toWhatAction).getType();
            getData = ((Block) toWhatAction).getData();
        }else if (toWhatAction instanceof Entity){
            // The shown callers pass a LivingEntity or null for an entity target, so the cast
            // holds for them.
            getopponent= ((LivingEntity) toWhatAction).getType();
            getopponentEntity = (LivingEntity) toWhatAction;
        }else if (toWhatAction instanceof ItemStack){
            getType = ((ItemStack) toWhatAction).getType();
            // This number is what the data part of a FISHING entry is compared to.
            getData = ((ItemStack) toWhatAction).getDurability();
        }

        // Souls without a rewards section do nothing. Each child key of that section is one named
        // reward, checked independently.
        if (config.contains("Config.Souls." + soul + ".actions.rewards")) {
            for (String rewardNames : config.getConfigurationSection("Config.Souls." + soul + ".actions.rewards").getKeys(false)) {
                // Created fresh per reward, so matches from one reward's requirements never count
                // toward another.
                List<String> conditions = new ArrayList<>();
                // An empty or missing requirements list goes to the else branch, and the reward
                // proceeds unconditionally.
                if (!config.getStringList("Config.Souls." + soul + ".actions.rewards." + rewardNames + ".requirements").isEmpty()){
                    List<String> requirements = config.getStringList("Config.Souls." + soul + ".actions.rewards." + rewardNames + ".requirements");

                    for (String requirement : requirements) {
                        // Each requirement is a tag, a space, then its body, for example "[level]
                        // %level% >= 3". The split limit of 2 keeps later spaces inside the body,
                        // and every requirement must contain a space after its tag.
                        String[] requirementSeparate = requirement.split(" ", 2);

                        String requirementType = requirementSeparate[0];
                        String requirementAction = requirementSeparate[1];

                        if (requirementType.equalsIgnoreCase("[level]")) {
                            // %level% becomes the soul level before evaluation. At level 4 the
                            // example body becomes "4 >= 3" and goes to Eval.eval.
                            String eval = requirementAction.replace("%level%", String.valueOf(level));
                            if(Eval.eval(eval)) {
                                conditions.add("true");
                            }
                        } else if (requirementType.equalsIgnoreCase("[papi]")) {
                            // %level% is substituted first, then colour codes are stripped, then
                            // PlaceholderAPI fills the player's placeholders. The resulting string
                            // goes to Eval.evaluateString.
                            String evals = PlaceholderAPI.setPlaceholders(player, ChatColor.stripColor(requirementAction.replace("%level%", String.valueOf(level))));

                            if (Eval.evaluateString(evals)){
                                conditions.add("true");
                            }
                        } else if (requirementType.equalsIgnoreCase("[type]")) {
                            // All spaces are removed, then "||" separates alternatives, and any
                            // one matching alternative satisfies the requirement. For example,
                            // "BREAKING;STONE, DIAMOND_ORE || COMBATING=KILLS;ZOMBIE" yields
                            // "BREAKING;STONE,DIAMOND_ORE" and "COMBATING=KILLS;ZOMBIE".
                            String[] types = requirementAction.replace(" ", "").split("\\|\\|");
                            // Set once a match is recorded, so the loop over alternatives stops
                            // and the requirement adds exactly one entry.
                            boolean breakFor = false;
                            for (String pathTypeWB : types) {
                                // An alternative is a kind, an optional =sub-kind, then ';' and a
                                // comma list. The list after ';' is read only once the kind
                                // matches the current event.
                                String[] pathTypeSplit = pathTypeWB.split(";", 2);
                                String[] pathTypeSeparate = pathTypeSplit[0].split("=", 2);
                                String pathType = pathTypeSeparate[0];

                                if (pathType.equalsIgnoreCase("BREAKING")) {
                                    // BREAKING alternatives apply only to breaking events; on any
                                    // other event this alternative adds nothing.
                                    if (pathType.equalsIgnoreCase(type)) {

                                        String[] blocksSeparate = pathTypeSplit[1].replace(" ", "").split(",");

                                        for (String block : blocksSeparate) {
                                            // An entry is MATERIAL or MATERIAL:data. "STONE:1"
                                            // matches only a block named STONE whose data value
                                            // prints as 1, while a plain "STONE" matches any data
                                            // value.
                                            String[] blockSeparate = block.split(":", 2);
                                            String blockType =  blockSeparate[0];
                                            if (blockSeparate.length == 2) {
                                                String blockData = blockSeparate[1];
                                                // block still holds its ':' part here, so ALL is
                                                // accepted only in the one-part form below.
                                                if (block.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                                // The material name is compared ignoring case, and
                                                // the data part is compared with the block's data
                                                // value as text.
                                                if (blockType.equalsIgnoreCase(String.valueOf(getType)) && blockData.equalsIgnoreCase(String.valueOf(getData))) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                            } else if (blockSeparate.length == 1) {
                                                // A bare ALL matches any block for this kind of
                                                // event.
                                                if (block.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                                if (blockType.equalsIgnoreCase(String.valueOf(getType))) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else if (pathType.equalsIgnoreCase("BUILDING")) {
                                    // Mirrors the BREAKING branch for placement, comparing the
                                    // placed block's material and data value the same way.
                                    if (pathType.equalsIgnoreCase(type)) {

                                        String[] blocksSeparate = pathTypeSplit[1].replace(" ", "").split(",");

                                        for (String block : blocksSeparate) {
                                            String[] blockSeparate = block.split(":", 2);
                                            String blockType =  blockSeparate[0];
                                            if (blockSeparate.length == 2) {
                                                String blockData = blockSeparate[1];
                                                if (block.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                                if (blockType.equalsIgnoreCase(String.valueOf(getType)) && blockData.equalsIgnoreCase(String.valueOf(getData))) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                            } else if (blockSeparate.length == 1) {
                                                if (block.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                                if (blockType.equalsIgnoreCase(String.valueOf(getType))) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else if (pathType.equalsIgnoreCase("FISHING")) {

                                    if (pathType.equalsIgnoreCase(type)) {

                                        String[] itemsSeparate = pathTypeSplit[1].replace(" ", "").split(",");

                                        // For example, "FISHING;COD,SALMON" gives the entries COD
                                        // and SALMON.
                                        for (String item : itemsSeparate) {
                                            String[] itemSeparate = item.split(":", 2);
                                            String itemType =  itemSeparate[0].replace(" ", "");

                                            // For names containing any of these substrings, the
                                            // data part is ignored and only the material is
                                            // compared. Other entries with a data part must also
                                            // match the item's durability. Matching is by
                                            // substring, so FISHING_ROD counts through ROD, and
                                            // PICKAXE through AXE.
                                            boolean itemVerification = (
                                                    itemType.contains("SWORD") ||
                                                            itemType.contains("AXE") ||
                                                            itemType.contains("PICKAXE") ||
                                                            itemType.contains("SHOVEL") ||
                                                            itemType.contains("HOE") ||
                                                            itemType.contains("HELMET") ||
                                                            itemType.contains("CHESTPLATE") ||
                                                            itemType.contains("LEGGINGS") ||
                                                            itemType.contains("BOOTS") ||
                                                            itemType.contains("BOW") ||
                                                            itemType.contains("SHEARS") ||
                                                            itemType.contains("ROD") ||
                                                            itemType.contains("CARROT_ON_A_STICK") ||
                                                            itemType.contains("FLINT_AND_STEEL") ||
                                                            itemType.contains("ELYTRA") ||
                                                            itemType.contains("TRIDENT") ||
                                                            itemType.contains("CROSSBOW") ||
                                                            itemType.contains("WARPED_FUNGUS_ON_A_STICK") ||
                                                            itemType.contains("SHIELD")
                                            );

                                            if (itemSeparate.length == 2) {
                                                String itemData = itemSeparate[1];
                                                if (itemType.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                                if (itemVerification){
                                                    // With a data part, listed items compare the
                                                    // material name case-sensitively and never read the
                                                    // data.
                                                    if (itemType.equals(String.valueOf(getType))) {
                                                        conditions.add("true");
                                                        breakFor = true;
                                                        break;
                                                    }
                                                }else {
                                                    // Other entries need an exact, case-sensitive match
                                                    // of both material and durability. For example,
                                                    // "COD:0" matches a caught COD whose durability
                                                    // prints as 0.
                                                    boolean materialItem = itemType.equals(String.valueOf(getType)) && String.valueOf(itemData).equals(String.valueOf(getData));
                                                    if (materialItem) {
                                                        conditions.add("true");
                                                        breakFor = true;
                                                        break;
                                                    }
                                                }
                                            } else if (itemSeparate.length == 1) {
                                                // ALL without a data part matches any catch,
                                                // including a hooked entity that gave no item.
                                                if (itemType.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                                if (itemVerification){
                                                    // Without a data part, listed items compare ignoring
                                                    // case, while other items below compare
                                                    // case-sensitively.
                                                    if (itemType.equalsIgnoreCase(String.valueOf(getType))) {
                                                        conditions.add("true");
                                                        breakFor = true;
                                                        break;
                                                    }
                                                } else {
                                                    boolean materialItem = itemType.equals(String.valueOf(getType));
                                                    if (materialItem) {
                                                        conditions.add("true");
                                                        breakFor = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (pathType.equalsIgnoreCase("COMBATING")) {
                                    // The event kind is split on its first '=', so
                                    // "COMBATING=KILLS" becomes COMBATING and KILLS. Non-combat
                                    // kinds such as BREAKING have no second part.
                                    String[] eventSeparate = type.split("=", 2);
                                    String typeAction = eventSeparate[0];
                                    if (pathType.equalsIgnoreCase(typeAction)) {

                                        // Entries are entity type names such as ZOMBIE or PLAYER,
                                        // or ALL.
                                        String[] entitiesSeparate = pathTypeSplit[1].replace(" ", "").split(",");

                                        // With a sub-kind, the alternative fires only on that
                                        // combat event. COMBATING=DIE;ALL matches deadReward
                                        // calls, but not kills or hits.
                                        if (pathTypeSeparate.length == 2) {
                                            String toWhatType = pathTypeSeparate[1];
                                            if (toWhatType != null) {
                                                if (eventSeparate.length == 2) {
                                                    String typeEvent = eventSeparate[1];
                                                    if (toWhatType.equalsIgnoreCase(typeEvent)) {

                                                        for (String entity : entitiesSeparate) {
                                                            if (entity.equalsIgnoreCase("ALL")) {
                                                                conditions.add("true");
                                                                breakFor = true;
                                                                break;
                                                            } else if (entity.equalsIgnoreCase(String.valueOf(getopponent))) {
                                                                conditions.add("true");
                                                                breakFor = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (pathTypeSeparate.length == 1) {

                                            for (String entity : entitiesSeparate) {
                                                if (entity.equalsIgnoreCase("ALL")) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                } else if (entity.equalsIgnoreCase(String.valueOf(getopponent))) {
                                                    conditions.add("true");
                                                    breakFor = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Stops at the first satisfied alternative, so a requirement with
                                // several matching alternatives still counts once.
                                if (breakFor){
                                    break;
                                }
                            }
                        }
                    }

                    // Equal sizes mean every requirement matched, because each adds at most one
                    // entry. With two requirements where only the level test passes, the count is
                    // 1 against 2 and the reward is skipped.
                    if(conditions.size() == requirements.size()){
                        rewards(player, soul, level, rewardNames, getopponentEntity);
                    }
                }else {
                    // With no requirements, the reward goes straight to its chance roll.
                    rewards(player, soul, level, rewardNames, getopponentEntity);
                }


            }
        }
    }

    /**
     * Each list-rewards line is rolled independently. A line reads "[chance-type:number] action &&
     * action", and each action may offer "||" alternatives. A line that passes its roll picks one
     * alternative per action, fills random markers, then runs each action in written order.
     */
    public void rewards(Player player, String soul, int level, String rewardName, LivingEntity opponent){
        FileConfiguration config = this.main.getConfigFile();

        // A reward with no list-rewards lines does nothing, even after its requirements pass.
        if (!config.getStringList("Config.Souls." + soul + ".actions.rewards." + rewardName + ".list-rewards").isEmpty()) {

            for (String rewardsGet : config.getStringList("Config.Souls." + soul + ".actions.rewards." + rewardName + ".list-rewards")) {
                // The first space ends the chance tag. "[per_level:0.5] message:&aBonus! &&
                // sound:ENTITY_PLAYER_LEVELUP;;1;;1" gives the tag per_level:0.5 and two actions
                // split on "&&".
                String[] rewardSeparate = rewardsGet.split(" ", 2);
                // Square brackets are stripped anywhere in the tag, so "[all_level:25]" becomes
                // "all_level:25".
                String percentageReward = rewardSeparate[0].replace("[", "").replace("]", "");
                String[] rewardActions = rewardSeparate[1].split("&&");


                // "all_level:25" gives the type all_level and the number 25, a flat 25 percent at
                // any level. The tag must contain ':' followed by a number.
                String[] percentageSeparate = percentageReward.split(":", 2);
                String percentageType = percentageSeparate[0];
                // An unrecognised chance type leaves this at 0, so chance becomes 10000, which no
                // roll exceeds, and the line never fires.
                double percentage = 0;

                if (percentageType.equalsIgnoreCase("all_level")){
                    percentage = Double.parseDouble(percentageSeparate[1]);
                }else if (percentageType.equalsIgnoreCase("per_level")){
                    // per_level scales with soul level: 0.5 at level 4 gives 2 percent.
                    percentage = (Double.parseDouble(percentageSeparate[1]) * level);
                }

                // The percent becomes a count out of 10000. With 25 percent, chanceFormat is 2500
                // and chance is 7500, so the 2500 rolls from 7501 to 10000 fire. At 100 percent or
                // more, chance is 0 or less and every roll fires.
                double chanceFormat = percentage * 100;
                double lowest = 1;
                double highest = 10000;
                // Math.random is below 1, so the value lies in [1, 10001) and floor gives a whole
                // number from 1 to 10000.
                double random = Math.floor(Math.random() * (highest - lowest + 1) + lowest);
                double chance = 10000 - chanceFormat;

                if (random > chance){
                    List<String> selectedRewards = new ArrayList<>();
                    for (String rewardOptions : rewardActions) {
                        // One alternative is chosen uniformly from each "||" split. "message:A ||
                        // message:B" picks either with equal odds, and an action without "||" is
                        // its only option.
                        String[] separatedRandomReward = rewardOptions.split("\\|\\|");
                        Random randomReward = new Random();
                        // The bound is the alternative count, so the index always falls inside the
                        // array.
                        int randomIndex = randomReward.nextInt(separatedRandomReward.length);
                        String reward = separatedRandomReward[randomIndex];
                        selectedRewards.add(reward);
                    }

                    List<String> getRewards = new ArrayList<>();

                    for (String selectedReward : selectedRewards) {
                        // Only the first branch whose marker appears runs, in this order, and
                        // replaceFirst swaps only the first match, so a second marker stays as
                        // written. The helper receives the whole line and its result replaces a
                        // marker of the form %random_5-10%.
                        if (selectedReward.contains("%random_")) {
                            Pattern pattern = Pattern.compile("%random_\\d+-\\d+%");
                            Matcher matcher = pattern.matcher(selectedReward);
                            selectedReward = matcher.replaceFirst(String.valueOf(Utilities.random(selectedReward)));
                        } else if (selectedReward.contains("%level:random_")) {
                            Pattern pattern = Pattern.compile("%level:random_\\d+-\\d+%");
                            Matcher matcher = pattern.matcher(selectedReward);
                            // The level-based and percentage-based helpers also receive the soul
                            // level.
                            selectedReward = matcher.replaceFirst(String.valueOf(Utilities.randomLevel(selectedReward, level)));
                        } else if (selectedReward.contains("%percentage:random_")) {
                            Pattern pattern = Pattern.compile("%percentage:random_\\d+-\\d+%");
                            Matcher matcher = pattern.matcher(selectedReward);
                            selectedReward = matcher.replaceFirst(String.valueOf(Utilities.percentageLevel(selectedReward, level)));
                        }
                        // A line without any marker passes through unchanged.
                        getRewards.add(selectedReward);
                    }

                    for (String getReward : getRewards) {

                        // The line is split on its first ':' into head and body, and the head on
                        // '=' into type and optional target. "message=%opponent%:&cHit by
                        // %player%" gives type message, target %opponent% and body "&cHit by
                        // %player%". Only the type has its spaces removed, so the target must be
                        // written without surrounding spaces.
                        String[] typeReward = getReward.split(":", 2);
                        String[] typeSeparate = typeReward[0].split("=", 2);
                        String type = typeSeparate[0].replace(" ", "");
                        String reward = null;
                        // The opponent's name (a mob's may be any name tag text) goes in after the
                        // placeholders are set, so it is never read as a placeholder itself.
                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                            if (opponent != null) {
                                reward = PlaceholderAPI.setPlaceholders(player, typeReward[1].replace("%player%", player.getName())).replace("%opponent%", opponent.getName());
                            } else {
                                reward = PlaceholderAPI.setPlaceholders(player, typeReward[1].replace("%player%", player.getName()));
                            }
                        } else {
                            // Without PlaceholderAPI, only %player% and %opponent% are filled, and
                            // any other %...% text stays as written.
                            if (opponent != null) {
                                reward = typeReward[1].replace("%player%", player.getName()).replace("%opponent%", opponent.getName());
                            } else {
                                reward = typeReward[1].replace("%player%", player.getName());
                            }
                        }


                        // The body is the command line without a leading slash, run as the server
                        // console.
                        if (type.equalsIgnoreCase("console_command")) {
                            ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
                            String command = reward;
                            if (opponent != null) {
                                Bukkit.dispatchCommand(console, command);
                            } else {
                                Bukkit.dispatchCommand(console, command);
                            }
                        } else if (type.equalsIgnoreCase("player_command")) {
                            // For a target, %opponent% sends to the opponent only when it is an
                            // online player, so a mob is skipped. %player% means the soul holder.
                            // Any other text is filled by PlaceholderAPI for the holder and looked
                            // up as an online player name. Without PlaceholderAPI, or without an
                            // opponent, the holder is used.
                            if (typeSeparate.length == 2) {
                                String toWhatPlayer = typeSeparate[1];
                                if (opponent != null) {
                                    if (toWhatPlayer.equalsIgnoreCase("%opponent%")) {
                                        Player playeropponent = Bukkit.getPlayer(opponent.getUniqueId());
                                        if (playeropponent != null) {
                                            // performCommand runs the command as that player, with
                                            // that player's permissions.
                                            playeropponent.performCommand(reward);
                                        }
                                    } else if (toWhatPlayer.equalsIgnoreCase("%player%")) {
                                        player.performCommand(reward);
                                    } else {
                                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                            String papiTransform = PlaceholderAPI.setPlaceholders(player, toWhatPlayer);
                                            Player papiPlayer = Bukkit.getPlayer(papiTransform);
                                            assert papiPlayer != null;
                                            papiPlayer.performCommand(reward);
                                        } else {
                                            player.performCommand(reward);
                                        }
                                    }
                                } else {
                                    player.performCommand(reward);
                                }
                            } else if (typeSeparate.length == 1) {
                                // Without a target, the holder runs the command whether or not
                                // there is an opponent.
                                if (opponent != null) {
                                    player.performCommand(reward);
                                } else {
                                    player.performCommand(reward);
                                }
                            }
                        } else if (type.equalsIgnoreCase("message")) {
                            // Uses the same target rules as player_command, and the body passes
                            // through Utilities.hex before sending.
                            if (typeSeparate.length == 2) {
                                String toWhatPlayer = typeSeparate[1];
                                if (opponent != null) {
                                    if (toWhatPlayer.equalsIgnoreCase("%opponent%")) {
                                        Player playeropponent = Bukkit.getPlayer(opponent.getUniqueId());
                                        if (playeropponent != null) {
                                            playeropponent.getPlayer().sendMessage(Utilities.hex(reward));
                                        }
                                    } else if (toWhatPlayer.equalsIgnoreCase("%player%")) {
                                        player.getPlayer().sendMessage(Utilities.hex(reward));
                                    } else {
                                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                            String papiTransform = PlaceholderAPI.setPlaceholders(player, toWhatPlayer);
                                            Player papiPlayer = Bukkit.getPlayer(papiTransform);
                                            assert papiPlayer != null;
                                            papiPlayer.getPlayer().sendMessage(Utilities.hex(reward));
                                        } else {
                                            player.getPlayer().sendMessage(Utilities.hex(reward));
                                        }
                                    }
                                } else {
                                    player.getPlayer().sendMessage(Utilities.hex(reward));
                                }
                            } else if (typeSeparate.length == 1) {
                                // An untargeted message always goes to the soul holder.
                                if (opponent != null) {
                                    player.getPlayer().sendMessage(Utilities.hex(reward));
                                } else {
                                    player.getPlayer().sendMessage(Utilities.hex(reward));
                                }
                            }
                        } else if (type.equalsIgnoreCase("title")) {
                            // The body is title;;subtitle, for example "&6Level up;;&7Soul of
                            // %player%". Both parts pass through Utilities.hex, and the body must
                            // contain ";;" to supply a subtitle.
                            String[] space = reward.split(";;");
                            String title = Utilities.hex(space[0]);
                            String subtitle = Utilities.hex(space[1]);

                            if (typeSeparate.length == 2) {
                                String toWhatPlayer = typeSeparate[1];
                                if (opponent != null) {
                                    if (toWhatPlayer.equalsIgnoreCase("%opponent%")) {
                                        Player playeropponent = Bukkit.getPlayer(opponent.getUniqueId());
                                        if (playeropponent != null) {
                                            playeropponent.sendTitle(title, subtitle);
                                        }
                                    } else if (toWhatPlayer.equalsIgnoreCase("%player%")) {
                                        player.sendTitle(title, subtitle);
                                    } else {
                                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                            String papiTransform = PlaceholderAPI.setPlaceholders(player, toWhatPlayer);
                                            Player papiPlayer = Bukkit.getPlayer(papiTransform);
                                            assert papiPlayer != null;
                                            papiPlayer.sendTitle(title, subtitle);
                                        } else {
                                            player.sendTitle(title, subtitle);
                                        }
                                    }
                                } else {
                                    player.sendTitle(title, subtitle);
                                }
                            } else if (typeSeparate.length == 1) {
                                player.sendTitle(title, subtitle);
                            }
                        } else if (type.equalsIgnoreCase("sound")) {
                            // The body is NAME;;volume;;pitch, for example
                            // "ENTITY_EXPERIENCE_ORB_PICKUP;;1;;1.2". Sound.valueOf needs the
                            // exact constant name, written without spaces.
                            String[] space = reward.split(";;", 3);
                            String sound = space[0];
                            float volume = Float.parseFloat(space[1]);
                            float pitch = Float.parseFloat(space[2].replace(" ", ""));

                            if (typeSeparate.length == 2) {
                                String toWhatPlayer = typeSeparate[1];
                                if (opponent != null) {
                                    if (toWhatPlayer.equalsIgnoreCase("%opponent%")) {
                                        Player playeropponent = Bukkit.getPlayer(opponent.getUniqueId());
                                        if (playeropponent != null) {
                                            // The sound plays at the receiving player's own
                                            // location and only to that player.
                                            playeropponent.playSound(playeropponent.getLocation(), Sound.valueOf(sound), volume, pitch);
                                        }
                                    } else if (toWhatPlayer.equalsIgnoreCase("%player%")) {
                                        player.playSound(player.getLocation(), Sound.valueOf(sound), volume, pitch);
                                    } else {
                                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                            String papiTransform = PlaceholderAPI.setPlaceholders(player, toWhatPlayer);
                                            Player papiPlayer = Bukkit.getPlayer(papiTransform);
                                            assert papiPlayer != null;
                                            papiPlayer.playSound(papiPlayer.getLocation(), Sound.valueOf(sound), volume, pitch);
                                        } else {
                                            player.playSound(player.getLocation(), Sound.valueOf(sound), volume, pitch);
                                        }
                                    }
                                } else {
                                    player.playSound(player.getLocation(), Sound.valueOf(sound), volume, pitch);
                                }
                            } else if (typeSeparate.length == 1) {
                                player.playSound(player.getLocation(), Sound.valueOf(sound), volume, pitch);
                            }
                        } else if (type.equalsIgnoreCase("broadcast_message")) {
                            // Sent to all online players after Utilities.hex; the opponent affects
                            // only the text already filled in.
                            if (opponent != null) {
                                Bukkit.broadcastMessage(Utilities.hex(reward));
                            } else {
                                Bukkit.broadcastMessage(Utilities.hex(reward));
                            }
                        } else if (type.equalsIgnoreCase("broadcast_title")) {
                            // Every online player gets the same title and subtitle, re-split from
                            // the body for each player.
                            for (Player playerOnline : Bukkit.getOnlinePlayers()) {
                                String[] space = reward.split(";;");
                                String title = Utilities.hex(space[0]);
                                String subtitle = Utilities.hex(space[1]);
                                playerOnline.sendTitle(title, subtitle);
                            }
                        } else if (type.equalsIgnoreCase("json")) {
                            // The console runs "tellraw <name> <body>", with the body as raw JSON
                            // such as {"text":"Hi"}. The whole command, JSON included, passes
                            // through Utilities.hex, and target rules match the other actions.
                            ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
                            String json = reward;

                            if (typeSeparate.length == 2) {
                                String toWhatPlayer = typeSeparate[1];
                                if (opponent != null) {
                                    if (toWhatPlayer.equalsIgnoreCase("%opponent%")) {
                                        Player playeropponent = Bukkit.getPlayer(opponent.getUniqueId());
                                        if (playeropponent != null) {
                                            // The opponent's player name is put after tellraw,
                                            // whatever the body contains.
                                            Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + playeropponent.getName() + " " + json));
                                        }
                                    } else if (toWhatPlayer.equalsIgnoreCase("%player%")) {
                                        Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + player.getName() + " " + json));
                                    } else {
                                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                            String papiTransform = PlaceholderAPI.setPlaceholders(player, toWhatPlayer);
                                            Player papiPlayer = Bukkit.getPlayer(papiTransform);
                                            assert papiPlayer != null;
                                            Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + papiPlayer.getName() + " " + json));
                                        } else {
                                            Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + player.getName() + " " + json));
                                        }
                                    }
                                } else {
                                    Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + player.getName() + " " + json));
                                }
                            } else if (typeSeparate.length == 1) {
                                if (opponent != null) {
                                    Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + player.getName() + " " + json));
                                } else {
                                    Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + player.getName() + " " + json));
                                }
                            }
                        } else if (type.equalsIgnoreCase("json_broadcast")) {
                            // Sends one tellraw per online player, each addressed by that player's
                            // name.
                            for (Player playerOnline : Bukkit.getOnlinePlayers()) {
                                ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
                                String json = reward;
                                if (opponent != null) {
                                    Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + playerOnline.getName() + " " + json));
                                } else {
                                    Bukkit.dispatchCommand(console, Utilities.hex("tellraw " + playerOnline.getName() + " " + json));
                                }
                            }
                        } else if (type.equalsIgnoreCase("effect")) {
                            // The body is NAME;;seconds;;amplifier, with spaces removed.
                            // "SPEED;;5;;1" gives a duration of 5 * 20 = 100 ticks at amplifier 1,
                            // which is level II. An unknown name makes requireNonNull throw
                            // NullPointerException, which ends the whole rewards call.
                            String[] effectSeparate = reward.replace(" ", "").split(";;");
                            String effect = effectSeparate[0];
                            int duration = Integer.parseInt(effectSeparate[1]) * 20;
                            int amplifier = Integer.parseInt(effectSeparate[2]);
                            PotionEffect potionEffect = new PotionEffect(Objects.requireNonNull(PotionEffectType.getByName(effect)), duration, amplifier);

                            // Unlike the other actions, %opponent% applies the effect to the
                            // opponent entity itself, so mobs receive it too.
                            if (typeSeparate.length == 2) {
                                String toWhatPlayer = typeSeparate[1];
                                if (opponent != null) {
                                    if (toWhatPlayer.equalsIgnoreCase("%opponent%")) {
                                        opponent.addPotionEffect(potionEffect, true);
                                    } else if (toWhatPlayer.equalsIgnoreCase("%player%")) {
                                        player.addPotionEffect(potionEffect, true);
                                    } else {
                                        if (this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                            String papiTransform = PlaceholderAPI.setPlaceholders(player, toWhatPlayer);
                                            Player papiPlayer = Bukkit.getPlayer(papiTransform);
                                            assert papiPlayer != null;
                                            papiPlayer.addPotionEffect(potionEffect, true);
                                        } else {
                                            player.addPotionEffect(potionEffect, true);
                                        }
                                    }
                                } else {
                                    player.addPotionEffect(potionEffect, true);
                                }
                            } else if (typeSeparate.length == 1) {
                                // With no target after '=', the holder always receives the effect,
                                // even when an opponent exists.
                                player.addPotionEffect(potionEffect, true);
                            }

                        }
                    }
                }
            }
        }
    }
}
