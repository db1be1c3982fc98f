/*
 * Sends each /vsouls call by sender type and first argument to one branch, which reads the
 * plugin's config and messages, works on soul items through NBTSoul, and replies with text passed
 * through Utilities.hex. The console branch sits in a labelled block that its cases leave early
 * with break console. The player branch returns as soon as a case has replied, and both end at the
 * final return true. Exp and level go into the soul item's NBT, and addexp, setexp, addlevel and
 * setlevel each queue a task 60 ticks later that calls UtilitiesMain.checker with the soul's
 * configured level-cost. Player subcommands sit behind vsouls.<subcommand> permissions; the
 * console has no checks and lacks setlevelhand, list and check.
 */
package braneno.vsouls.Soul;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitScheduler;

import braneno.vsouls.SoulUpgrader.SoulUpgrader;
import braneno.vsouls.Utilities.NBTSoul;
import braneno.vsouls.Utilities.Utilities;
import braneno.vsouls.Utilities.UtilitiesMain;
import braneno.vsouls.vsouls;

/**
 * Handles /vsouls for the console and for players: giving souls, changing the exp or level of a
 * player's active soul, rewriting the held soul, listing and inspecting souls, and checking for
 * WorldGuard, PlaceholderAPI and NBTAPI. Every exit returns true, as the command has been handled
 * and has sent its own replies, so the server adds no usage line.
 */
public class CommandsSoul implements CommandExecutor {
    /**
     * The plugin instance. It supplies the config and messages, the reload methods and the plugin
     * manager lookups, and it owns every task queued with the scheduler.
     */
    private final vsouls main;
    public CommandsSoul(vsouls main) { this.main = main;
    }
    /**
     * The field has the same name as its class. In an expression such as NBTSoul.getSoulKey(...),
     * Java resolves the simple name to this field before the type, so every such call in this
     * class goes through this one instance.
     */
    NBTSoul NBTSoul = new NBTSoul();
    /**
     * Like the field above, this one hides its class name, so Utilities.hex, Utilities.hasActive,
     * Utilities.activeSoul and Utilities.doubleToString are all instance calls on this object.
     */
    Utilities Utilities = new Utilities();
    /**
     * The server's scheduler runs every delayed task from this class on the server thread. Tasks
     * queued by quick repeated commands run one after another, each three seconds (60 ticks) after
     * its own command.
     */
    private final BukkitScheduler scheduler = Bukkit.getScheduler();

    /**
     * Covers the getItemInHand calls in setlevelhand and check, which Bukkit marks as deprecated.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Both are fetched from the plugin on each call rather than kept in fields, so each
        // command works from whatever objects the plugin holds at that moment.
        final FileConfiguration config = main.getConfigFile(); final FileConfiguration messages = main.getMessages();
        // These helpers are built anew for each command. The delayed tasks below capture the
        // UtilitiesMain instance and use it when they run, after this call has returned.
        final ItemSoul itemSoul = new ItemSoul(main); final SoulUpgrader soulUpgrader = new SoulUpgrader(main); final UtilitiesMain utilitiesMain = new UtilitiesMain(main);
        // Any sender that is not a Player, such as the server console or a command block, takes
        // this branch. All of its replies go to Bukkit's console sender, not to the sender passed
        // in, so a command block's output lands in the console.
        if (!(sender instanceof Player)) {
            // leaving this block ends the console branch
            console: {
                // With no arguments the console gets the help list at the end of this block. With
                // arguments, a first word that matches none of the cases sends nothing and drops
                // to the final return true.
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("reload")) {
                        // The four reload calls run in this order and return before upgradeOnline
                        // is called on the next line, so it runs after the config, souls, messages
                        // and file have all been reloaded.
                        main.reloadConfig(); main.registerSouls(); main.reloadMessages(); main.loadFile();
                        soulUpgrader.upgradeOnline();
                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &aReloaded"));
                    } else if (args[0].equalsIgnoreCase("give")) {
                        // give needs exactly three arguments: give, the soul key and the player
                        // name. Two or fewer get the usage line, and four or more get no reply at
                        // all.
                        if (args.length == 3) {
                            // Bukkit.getPlayer returns null when no online player matches the
                            // name, which leads to the offline-player message instead of any
                            // config lookup.
                            final Player player = Bukkit.getPlayer(args[2]);
                            if (player == null) {
                                String offline = messages.getString("Messages.offline-player");
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(offline));
                            } else {
                                final String stringSoul = args[1];
                                // The top-level soul keys are copied into a list so they can be
                                // walked by index, which lets the loop tell when it has reached
                                // the last key without a match. Config.Souls has to exist as a
                                // section for getKeys to be reached.
                                final List<String> souls = new ArrayList<String>(config.getConfigurationSection("Config.Souls").getKeys(false));
                                for (int i = 0; i < souls.size(); ++i) {
                                    // pos counts from 1, so pos == souls.size() holds only on the
                                    // final key. Example: with keys Fire, Ice and Wind, a request
                                    // for Ice matches at pos 2, while a request for Rock reaches
                                    // pos 3 without a match and gets soul-doesnt-exist.
                                    final int pos = i + 1;
                                    final String soul = souls.get(i);
                                    // Both reply texts are built for every key the loop looks at,
                                    // not only the matching one, so given-soul-player and
                                    // given-soul-admin must be present for a give to get past the
                                    // first key. %soul% takes the key's spelling from the config,
                                    // not the spelling the admin typed.
                                    final String receiverMessage = messages.getString("Messages.given-soul-player").replace("%soul%", soul);
                                    final String senderMessage = messages.getString("Messages.given-soul-admin").replace("%player%", player.getName()).replace("%soul%", soul);
                                    // The typed name matches a key regardless of case, so fire
                                    // finds Fire. Only the first key that matches is used, because
                                    // every path inside this branch leaves the block.
                                    if (soul.equalsIgnoreCase(stringSoul)) {
                                        // firstEmpty returns the index of the first empty slot in
                                        // the target's inventory, or -1 when no slot is empty.
                                        final int playerGiveInv = Bukkit.getPlayer(args[2]).getInventory().firstEmpty();
                                        final String stringHead = config.getString("Config.Souls." + soul + ".info.item");
                                        // Only an index other than 36 and -1 lets the item be
                                        // given. Either of those two values skips to the
                                        // inventory-no-space reply, and nothing is added.
                                        if (playerGiveInv != 36 && playerGiveInv != -1) {
                                            // The soul's info.item value picks the builder. Text
                                            // containing basehead- goes to createHeadSoul and any
                                            // other text goes to createItemSoul. Both branches
                                            // then send the same two replies, one to the receiver
                                            // and one to the console. info.item must be set for
                                            // the matched soul, because contains is called on it.
                                            if (stringHead.contains("basehead-")) {
                                                final ItemStack skull = itemSoul.createHeadSoul(soul);
                                                Bukkit.getPlayer(args[2]).getInventory().addItem(skull);
                                                Bukkit.getPlayer(args[2]).sendMessage(Utilities.hex(receiverMessage));
                                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(senderMessage));
                                            } else {
                                                final ItemStack stack = itemSoul.createItemSoul(soul);
                                                Bukkit.getPlayer(args[2]).getInventory().addItem(stack);
                                                Bukkit.getPlayer(args[2]).sendMessage(Utilities.hex(receiverMessage));
                                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(senderMessage));
                                            }
                                            // Leaving the labelled block skips the rest of the
                                            // console branch and the loop over later keys, and
                                            // reaches the final return true.
                                            break console;
                                        }
                                        // Reached for a matched soul when the slot check failed.
                                        // Utilities.hex runs before %player% is filled in, and the
                                        // name comes from args[2] as typed, not from the found
                                        // player.
                                        final String nospace = messages.getString("Messages.inventory-no-space");
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(nospace).replaceAll("%player%", args[2]));
                                        break console;
                                    } else if (pos == souls.size()) {
                                        final String souldoesntexist = messages.getString("Messages.soul-doesnt-exist");
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(souldoesntexist));
                                        break console;
                                    }
                                }
                            }
                        } else if (args.length <= 2) {
                            Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &f/vsouls give <soul> <player>"));
                        }
                    } else if (args[0].equalsIgnoreCase("use")) {
                        // use with no second argument gets the usage line. A second argument other
                        // than worldguard or nbtapi gets nothing.
                        if (args.length > 1) {
                            if (args[1].equalsIgnoreCase("worldguard")) {
                                // Nothing is sent when WorldGuard is not enabled. The console
                                // branch never resolves a placeholder. When both plugins are
                                // enabled it only tells the admin how to check for the expansion,
                                // and points to the in-game use command.
                                if (this.main.getServer().getPluginManager().isPluginEnabled("WorldGuard")) {
                                    if (!this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cIt was detected that you have WorldGuard, but you do not have "));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cPlaceholderAPI. It is recommended that you install PlaceholderAPI so"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cthat V-Souls does not have problems with protected regions."));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cOnce installed use the command /papi ecloud download WorldGuard"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cand then /papi reload."));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    } else {
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&aYou already have the plugins installed on the server. Check if you have"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&athe WorldGuard expansion in PlaceholderAPI using the commands:"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8* &7papi ecloud download WorldGuard"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8* &7papi reload"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cYou can also use the in-game command to have V-Souls detect if"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cyou already have the expansion on your server (Command: /vsoul use)."));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    }
                                }
                            } else if (args[1].equalsIgnoreCase("nbtapi")) {
                                // NBTAPI's presence is read from the plugin manager by its plugin
                                // name, and one of two fixed notices is sent.
                                if (this.main.getServer().getPluginManager().isPluginEnabled("NBTAPI")) {
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&aYou already have NBTAPI on your server."));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                } else {
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&cYou don't have NBTAPI on your server."));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                                }
                            }
                        } else {
                            Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls use <worldguard/nbtapi>"));
                        }
                    } else if (args[0].equalsIgnoreCase("addexp")) {
                        // addexp <exp> <player>: the amount comes first and the target second. Any
                        // argument count other than three gets the usage line.
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                // getContents is walked in slot order, and the first soul item
                                // whose Status is Active is the one changed. Later items are never
                                // reached, because each handled path leaves the labelled block or
                                // breaks the loop.
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        // NBTItem reads the stack's NBT. Only stacks carrying a
                                        // Soul key count as souls, so empty slots and plain items
                                        // are passed over.
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            // Status is compared ignoring case, so Active and
                                            // active both count as the active soul.
                                            if (status.equalsIgnoreCase("Active")) {
                                                // Only the exact text 0 and any text holding a minus
                                                // sign are refused here. Other text reaches
                                                // Double.parseDouble, which accepts 0.5 or 00 and
                                                // throws NumberFormatException for text such as abc.
                                                if (args[1].equals("0") || args[1].contains("-")) {
                                                    if (messages.contains("Messages.invalid-exp")) {
                                                        final String invalidExp = messages.getString("Messages.invalid-exp");
                                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(invalidExp));
                                                    }
                                                    // This break leaves only the slot loop, not the
                                                    // labelled block. Control then runs to the end of
                                                    // the console branch with nothing changed and no
                                                    // task queued.
                                                    break;
                                                }
                                                // The item's Soul value is matched against each
                                                // configured soul's code with equals, so the case
                                                // must agree. The matching soul supplies the
                                                // level-cost that checker receives.
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        // getDouble gives 0 when upgrade.level-cost is
                                                        // absent, and that 0 is then passed to checker.
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        // The amount is parsed now, so a non-numeric one fails
                                                        // before any confirmation; the exp is read, raised and
                                                        // stored only when this task runs three seconds later.
                                                        // Example: with 40 stored, addexp 25 gives 65 once the
                                                        // task has run.
                                                        final double amount = Double.parseDouble(args[1]);
                                                        this.scheduler.runTaskLater(main, () -> {
                                                            final double exp = NBTSoul.getSoulExp(item, "Exp");
                                                            final double newExp = exp + amount;
                                                            NBTSoul.setSoulExp(item, "Exp", newExp);
                                                            // levelCost is captured when the command runs, so
                                                            // checker gets the level-cost read at that moment
                                                            // even if the config changes during the three-second
                                                            // wait.
                                                            utilitiesMain.checker(messages, jugador, levelCost);
                                                        }, 60L);
                                                        // Both replies go out now, three seconds before the
                                                        // task adds the exp, and each is sent only if its
                                                        // key exists. %exp% shows the amount as typed, so 25
                                                        // and 25.0 read differently although both add the
                                                        // same value.
                                                        final String messagePlayer = messages.getString("Messages.add-exp-player");
                                                        final String messageAdmin = messages.getString("Messages.add-exp-admin");
                                                        if (messages.contains("Messages.add-exp-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%exp%", args[1])));
                                                        }
                                                        if (messages.contains("Messages.add-exp-admin")) {
                                                            Bukkit.getConsoleSender().sendMessage(Utilities.hex(messageAdmin.replace("%exp%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        break console;
                                                    }
                                                }
                                                // Reached when no configured code equals the item's
                                                // Soul value. Nothing changes, no task is queued and
                                                // no reply is sent.
                                                break console;
                                            } else if (i + 1 == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls addexp <exp> <player>"));
                        }
                    } else if (args[0].equalsIgnoreCase("setexp")) {
                        // setexp walks the inventory the same way as addexp but stores the typed
                        // value outright instead of adding to the current exp.
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                // Unlike addexp, 0 is accepted here, so setexp 0
                                                // clears the exp. Only a minus sign is refused
                                                // before parsing, and non-numeric text throws from
                                                // Double.parseDouble.
                                                if (args[1].contains("-")) {
                                                    if (messages.contains("Messages.invalid-exp")) {
                                                        final String invalidExp = messages.getString("Messages.invalid-exp");
                                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(invalidExp));
                                                    }
                                                    break;
                                                }
                                                // The exp is written as soon as an active soul is
                                                // found, before the code lookup, so it is stored
                                                // even when no configured soul matches and the
                                                // branch ends with no reply. Example: setexp 120
                                                // stores 120 at once, and checker sees it three
                                                // seconds later.
                                                NBTSoul.setSoulExp(item, "Exp", Double.parseDouble(args[1]));
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        NBTSoul.setSoulExp(item, "Exp", Double.parseDouble(args[1]));
                                                        // Only checker is delayed here. The exp is already
                                                        // in place when the task runs, unlike addexp, where
                                                        // the task itself writes it.
                                                        this.scheduler.runTaskLater(main, () -> utilitiesMain.checker(messages, jugador, levelCost), 60L);
                                                        final String messagePlayer = messages.getString("Messages.set-exp-player");
                                                        final String messageAdmin = messages.getString("Messages.set-exp-admin");
                                                        if (messages.contains("Messages.set-exp-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%exp%", args[1])));
                                                        }
                                                        if (messages.contains("Messages.set-exp-admin")) {
                                                            Bukkit.getConsoleSender().sendMessage(Utilities.hex(messageAdmin.replace("%exp%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        break console;
                                                    }
                                                }
                                                break console;
                                            } else if (i + 1 == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls setexp <exp> <player>"));
                        }
                    } else if (args[0].equalsIgnoreCase("addlevel")) {
                        // addlevel adds the typed number to the soul's current Level, capping the
                        // sum at 100.
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final int pos = i + 1;
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                // A minus sign or a dot ends the scan with no reply
                                                // before parsing. Any other non-digit text makes
                                                // Integer.parseInt throw NumberFormatException.
                                                if (args[1].contains("-") || args[1].contains(".")) {
                                                    break;
                                                }
                                                final int setLevel = Integer.parseInt(args[1]);
                                                // The typed amount must lie between 1 and 100. An
                                                // amount of 0 or of 101 and above gets
                                                // invalid-level, if that message exists, and leaves
                                                // the item unchanged.
                                                if (setLevel == 0 || setLevel > 100) {
                                                    if (messages.contains("Messages.invalid-level")) {
                                                        final String invalidMessage = messages.getString("Messages.invalid-level");
                                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(invalidMessage));
                                                    }
                                                    break;
                                                }
                                                // Utilities.activeSoul is called with the player and
                                                // the item's Soul value. A result of 0 or 100 stops
                                                // here with maxed-soul, before any level is read or
                                                // written.
                                                final int activeSoul = Utilities.activeSoul(jugador, NBTSoul.getSoulKey(item, "Soul"));
                                                if (activeSoul == 0 || activeSoul == 100) {
                                                    if (messages.contains("Messages.maxed-soul")) {
                                                        final String maxedMessage = messages.getString("Messages.maxed-soul");
                                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(maxedMessage));
                                                    }
                                                    break;
                                                }
                                                final int level = NBTSoul.getSoulLevel(item, "Level");
                                                // Example: a Level of 95 plus addlevel 10 gives 105,
                                                // which is capped to 100; a Level of 40 plus 10
                                                // gives 50 and is stored as it is.
                                                final int verifyLevel = Integer.parseInt(args[1]) + level;
                                                int newLevel;
                                                if (verifyLevel > 100) {
                                                    newLevel = 100;
                                                } else {
                                                    newLevel = verifyLevel;
                                                }
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        // Only Level is written. Exp and Cost on the item
                                                        // stay as they were, and the checker queued next
                                                        // runs with the new level already in place.
                                                        NBTSoul.setSoulLevel(item, "Level", newLevel);
                                                        this.scheduler.runTaskLater(main, () -> {
                                                            utilitiesMain.checker(messages, jugador, levelCost);
                                                        }, 60L);
                                                        final String messagePlayer = messages.getString("Messages.add-level-player");
                                                        final String messageAdmin = messages.getString("Messages.add-level-admin");
                                                        if (messages.contains("Messages.add-level-player")) {
                                                            // The player's text gets both the amount added
                                                            // (%level%) and the resulting level (%newLevel%).
                                                            // The admin's text has no %newLevel%.
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%level%", args[1]).replace("%newLevel%", String.valueOf(newLevel))));
                                                        }
                                                        if (messages.contains("Messages.add-level-admin")) {
                                                            Bukkit.getConsoleSender().sendMessage(Utilities.hex(messageAdmin.replace("%level%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        break console;
                                                    }
                                                }
                                                break console;
                                            } else if (pos == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls addlevel <level> <player>"));
                        }
                    } else if (args[0].equalsIgnoreCase("setlevel")) {
                        // setlevel replaces Level with the typed value. The value is checked
                        // against the same 1 to 100 range and the same activeSoul guard as
                        // addlevel.
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final int pos = i + 1;
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                if (args[1].contains("-") || args[1].contains(".")) {
                                                    break;
                                                }
                                                final int setLevel = Integer.parseInt(args[1]);
                                                if (setLevel == 0 || setLevel > 100) {
                                                    if (messages.contains("Messages.invalid-level")) {
                                                        final String invalidMessage = messages.getString("Messages.invalid-level");
                                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(invalidMessage));
                                                    }
                                                    break;
                                                }
                                                final int activeSoul = Utilities.activeSoul(jugador, NBTSoul.getSoulKey(item, "Soul"));
                                                if (activeSoul == 0 || activeSoul == 100) {
                                                    if (messages.contains("Messages.maxed-soul")) {
                                                        final String maxedMessage = messages.getString("Messages.maxed-soul");
                                                        Bukkit.getConsoleSender().sendMessage(Utilities.hex(maxedMessage));
                                                    }
                                                    break;
                                                }
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        // The typed text is parsed again here. It already
                                                        // passed the checks above, so it gives the same
                                                        // value as setLevel.
                                                        NBTSoul.setSoulLevel(item, "Level", Integer.parseInt(args[1]));
                                                        this.scheduler.runTaskLater(main, () -> utilitiesMain.checker(messages, jugador, levelCost), 60L);
                                                        final String messagePlayer = messages.getString("Messages.set-level-player");
                                                        final String messageAdmin = messages.getString("Messages.set-level-admin");
                                                        if (messages.contains("Messages.set-level-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%level%", args[1])));
                                                        }
                                                        if (messages.contains("Messages.set-level-admin")) {
                                                            Bukkit.getConsoleSender().sendMessage(Utilities.hex(messageAdmin.replace("%level%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        break console;
                                                    }
                                                }
                                                break console;
                                            } else if (pos == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                Bukkit.getConsoleSender().sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls setlevel <level> <player>"));
                        }
                    }
                } else {
                    // The console help leaves out setlevelhand, list and check, which only the
                    // player branch handles.
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls reload"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls give <soul> <player>"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls addexp <exp> <player>"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls setexp <exp> <player>"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls addlevel <level> <player>"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls setlevel <level> <player>"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m*&r &f/vsouls use <worldguard/nbtapi>"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&r"));
                    Bukkit.getConsoleSender().sendMessage(Utilities.hex("&8&m--------------------------------"));
                }
            }
        } else {
            // From here on the sender is a player and replies go to that player. Each subcommand
            // except addexp, setexp, addlevel and setlevel answers a missing permission with
            // noPermission.
            final Player executor = (Player) sender;
            // String.valueOf turns a missing no-permission key into the text null instead of
            // throwing, so building this reply never fails on an absent message.
            final String noPermission = Utilities.hex(String.valueOf(messages.getString("Messages.no-permission")));
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    // Runs the same reload sequence as the console branch, behind vsouls.reload.
                    if (executor.hasPermission("vsouls.reload")) {
                        main.reloadConfig(); main.registerSouls(); main.reloadMessages(); main.loadFile();
                        soulUpgrader.upgradeOnline();
                        executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &aReloaded"));
                    } else {
                        executor.sendMessage(noPermission);
                    }
                } else if (args[0].equalsIgnoreCase("give")) {
                    if (executor.hasPermission("vsouls.give")) {
                        if (args.length == 3) {
                            final Player player = Bukkit.getPlayer(args[2]);
                            if (player != null) {
                                final String stringSoul = args[1];
                                final List<String> souls = new ArrayList<String>(config.getConfigurationSection("Config.Souls").getKeys(false));
                                // Walks the keys the same way as the console give. Each outcome
                                // returns at once, so the loop never runs past a match or the last
                                // key.
                                for (int j = 0; j < souls.size(); ++j) {
                                    final int pos = j + 1;
                                    final String soul = souls.get(j);
                                    final String receiverMessage = messages.getString("Messages.given-soul-player").replace("%soul%", soul);
                                    final String senderMessage = messages.getString("Messages.given-soul-admin").replace("%player%", player.getName()).replace("%soul%", soul);
                                    if (soul.equalsIgnoreCase(stringSoul)) {
                                        // The target's first empty slot decides whether the item
                                        // fits, using the same 36 and -1 rule as the console give.
                                        final int playerGiveInv = Bukkit.getPlayer(args[2]).getInventory().firstEmpty();
                                        final String stringHead = config.getString("Config.Souls." + soul + ".info.item");
                                        if (playerGiveInv != 36 && playerGiveInv != -1) {
                                            if (stringHead.contains("basehead-")) {
                                                final ItemStack skull = itemSoul.createHeadSoul(soul);
                                                Bukkit.getPlayer(args[2]).getInventory().addItem(skull);
                                                Bukkit.getPlayer(args[2]).sendMessage(Utilities.hex(receiverMessage));
                                                executor.sendMessage(Utilities.hex(senderMessage));
                                            } else {
                                                final ItemStack stack = itemSoul.createItemSoul(soul);
                                                Bukkit.getPlayer(args[2]).getInventory().addItem(stack);
                                                Bukkit.getPlayer(args[2]).sendMessage(Utilities.hex(receiverMessage));
                                                executor.sendMessage(Utilities.hex(senderMessage));
                                            }
                                            // Every player path returns true straight after its
                                            // reply.
                                            return true;
                                        }
                                        final String nospace = messages.getString("Messages.inventory-no-space");
                                        executor.sendMessage(Utilities.hex(nospace).replaceAll("%player%", args[2]));
                                        return true;
                                    } else {
                                        // A key that does not match only continues until the last
                                        // one. Reaching the last key unmatched sends
                                        // soul-doesnt-exist to the player who typed the command.
                                        if (pos != souls.size()) {
                                            continue;
                                        }
                                        final String souldoesntexist = messages.getString("Messages.soul-doesnt-exist");
                                        executor.sendMessage(Utilities.hex(souldoesntexist));
                                        return true;
                                    }
                                }
                            } else {
                                final String offline = messages.getString("Messages.offline-player");
                                executor.sendMessage(Utilities.hex(offline));
                            }
                        } else if (args.length <= 2) {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &f/vsouls give <soul> <player>"));
                        }
                    } else {
                        executor.sendMessage(noPermission);
                    }
                } else if (args[0].equalsIgnoreCase("setlevelhand")) {
                    // setlevelhand rewrites the soul held in the executor's own hand: its display
                    // name, lore, Level and Cost. It then lets the stored exp raise the level
                    // further, one step at a time. No target player is involved.
                    if (executor.hasPermission("vsouls.setlevelhand")) {
                        // Needs exactly two arguments. One argument gets the usage line, and three
                        // or more get no reply.
                        if (args.length == 2) {
                            final ItemStack item = executor.getPlayer().getInventory().getItemInHand();
                            // The check below allows for a null key. If no configured code
                            // matches, whether the key is null or unknown, the player gets
                            // not-a-soul.
                            final String key = NBTSoul.getSoulKey(item, "Soul");
                            final List<String> souls = new ArrayList<String>(config.getConfigurationSection("Config.Souls").getKeys(false));
                            for (int k = 0; k < souls.size(); ++k) {
                                final int pos = k + 1;
                                final String soul = souls.get(k);
                                final String code = config.getString("Config.Souls." + soul + ".code");
                                // Codes are compared ignoring case here, unlike the equals used by
                                // addexp and the other commands that target a player.
                                if (key != null && key.equalsIgnoreCase(code)) {
                                    final List<String> itemLore = config.getStringList("Config.Souls." + soul + ".info.lore");
                                    final List<String> lore = new ArrayList<>();
                                    final List<String> progress = config.getStringList("Config.Souls." + soul + ".upgrade.progress");
                                    final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                    final ItemMeta meta = item.getItemMeta();
                                    final String name = config.getString("Config.Souls." + soul + ".info.name");
                                    // getCost is level-cost with %level% replaced by 1, then
                                    // turned back into text as cost. That text is used only in the
                                    // progress-maxed lore of the level 100 case.
                                    final double getCost = Double.parseDouble(Utilities.doubleToString(config.getDouble("Config.Souls." + soul + ".upgrade.level-cost")).replace("%level%", "1"));
                                    final String cost = Utilities.doubleToString(getCost);
                                    final double exp = NBTSoul.getSoulExp(item, "Exp");
                                    // Integer.parseInt runs only after a code has matched.
                                    // Non-numeric text therefore throws NumberFormatException only
                                    // for a held soul, while any other item gets not-a-soul first.
                                    final int stringLevel = Integer.parseInt(args[1]);
                                    // There are three ranges. Up to 99, including 0 and negatives,
                                    // takes the first branch; exactly 100 takes the maxed branch;
                                    // anything above 100 returns with invalid-level before the
                                    // level-up loop.
                                    if (stringLevel <= 99) {
                                        // The input 0 or a negative level skips the lore and NBT
                                        // rewrite but still falls through to the level-up loop below.
                                        if (!args[1].contains("-") && !args[1].equalsIgnoreCase("0")) {
                                            final int nextLevel = stringLevel + 1;
                                            // The stored cost equals the typed level times
                                            // level-cost. Example with a level-cost of 50 and
                                            // level 4: nextLevel is 5, so newCost is 250 − 50 =
                                            // 200, which the loop below treats as the cost of
                                            // going from level 4 to 5.
                                            double newCost = (nextLevel * levelCost) - levelCost;
                                            // The lore is rebuilt from the config, not from the
                                            // item. Each line is tested on its raw text, but the
                                            // placeholder is replaced in its hex-formatted copy.
                                            for (int l = 0; l < itemLore.size(); ++l) {
                                                final String loreWC = Utilities.hex(itemLore.get(l));
                                                if (itemLore.get(l).contains("%level%")) {
                                                    lore.add(loreWC.replace("%level%", String.valueOf(args[1])));
                                                } else if (itemLore.get(l).contains("%progress%")) {
                                                    // One %progress% lore line becomes one line per
                                                    // progress entry, each with %exp% and %cost% filled
                                                    // in. Example: exp 30 and newCost 200 appear as 30.0
                                                    // and 200.0, because String.valueOf prints doubles
                                                    // that way.
                                                    for (final String line : progress) {
                                                        final String progressCorrect = line.replace("%exp%", String.valueOf(exp)).replace("%cost%", String.valueOf(newCost));
                                                        lore.add(loreWC.replace("%progress%", Utilities.hex(progressCorrect)));
                                                    }
                                                } else {
                                                    lore.add(loreWC);
                                                }
                                            }
                                            // assert runs only when the JVM has assertions
                                            // enabled. Otherwise a null name or meta fails at the
                                            // next line with a NullPointerException.
                                            assert name != null;
                                            assert meta != null;
                                            meta.setDisplayName(Utilities.hex(name.replace("%level%", args[1])));
                                            meta.setLore(lore);
                                            // The meta goes onto the stack in hand first, and the
                                            // NBT keys are set after it. Each of these calls reads
                                            // the hand again rather than using item.
                                            Objects.requireNonNull(executor.getInventory().getItemInHand()).setItemMeta(meta);
                                            NBTSoul.setSoulLevel(executor.getInventory().getItemInHand(), "Level", Integer.parseInt(args[1]));
                                            // Cost is set to newCost but Exp is left alone, so exp
                                            // already stored can pay for further levels in the
                                            // loop below.
                                            NBTSoul.setSoulCost(executor.getInventory().getItemInHand(), "Cost", newCost);

                                            final String soulUpdated = messages.getString("Messages.set-level-hand");
                                            executor.sendMessage(Utilities.hex(soulUpdated).replace("%level%", args[1]));
                                        }
                                    } else if (stringLevel == 100) {
                                        final List<String> progressMaxed = config.getStringList("Config.Souls." + soul + ".upgrade.progress-maxed");
                                        for (int l = 0; l < itemLore.size(); ++l) {
                                            final String loreWC = Utilities.hex(itemLore.get(l));
                                            if (itemLore.get(l).contains("%level%")) {
                                                lore.add(loreWC.replace("%level%", args[1]));
                                            } else if (itemLore.get(l).contains("%progress%")) {
                                                for (final String line : progressMaxed) {
                                                    final String progressCorrect = line.replace("%exp%", String.valueOf(exp)).replace("%cost%", String.valueOf(cost));
                                                    lore.add(loreWC.replace("%progress%", Utilities.hex(progressCorrect)));
                                                }
                                            } else {
                                                lore.add(loreWC);
                                            }
                                        }
                                        assert name != null;
                                        assert meta != null;
                                        meta.setDisplayName(Utilities.hex(name.replace("%level%", args[1])));
                                        meta.setLore(lore);
                                        Objects.requireNonNull(executor.getInventory().getItemInHand()).setItemMeta(meta);
                                        NBTSoul.setSoulLevel(executor.getInventory().getItemInHand(), "Level", Integer.parseInt(args[1]));
                                        // Exp and Cost become 0 and Level becomes 100, so the loop
                                        // below fails its level test at once and changes nothing.
                                        NBTSoul.setSoulExp(executor.getInventory().getItemInHand(), "Exp", 0.0);
                                        NBTSoul.setSoulCost(executor.getInventory().getItemInHand(), "Cost", 0.0);

                                        final String soulUpdated = messages.getString("Messages.set-level-hand");
                                        executor.sendMessage(Utilities.hex(soulUpdated).replace("%level%", args[1]));
                                    } else {
                                        // Above 100 the item is left untouched and the method
                                        // returns before the loop.
                                        final String invalidLevel = messages.getString("Messages.invalid-level");
                                        executor.sendMessage(Utilities.hex(invalidLevel));
                                        return true;
                                    }

                                    // level up while the stored exp covers the cost
                                    double obtainedExp = NBTSoul.getSoulExp(item, "Exp");
                                    double obtainedCost = NBTSoul.getSoulCost(item, "Cost");
                                    int obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
                                    // Each pass takes the stored cost from the stored exp and
                                    // raises the level by one. It stops at level 100 or when the
                                    // exp falls short. Example with a level-cost of 50: level 4,
                                    // cost 200 and exp 450 become level 5, exp 250 and cost 5 × 50
                                    // = 250, then level 6, exp 0 and cost 300. With a level-cost
                                    // of 0 every pass succeeds, so the level climbs to 100 one
                                    // step at a time, with one message and one upgrade call per
                                    // step.
                                    while (obtainedExp >= obtainedCost && obtainedLevel <= 99) {
                                        int newLevel = obtainedLevel + 1;
                                        // The new level's cost, as upgrade stores it: reaching
                                        // level 5 with a level-cost of 50 stores 5 × 50 = 250.
                                        double newCost = newLevel * levelCost;
                                        // Exp is read from the item again instead of taken from
                                        // obtainedExp. Both hold the same value here, because
                                        // obtainedExp was read just before with no write in
                                        // between.
                                        double newExp = NBTSoul.getSoulExp(item, "Exp") - obtainedCost;
                                        NBTSoul.setSoulLevel(item, "Level", newLevel);
                                        NBTSoul.setSoulCost(item, "Cost", newCost);
                                        NBTSoul.setSoulExp(item, "Exp", newExp);
                                        final String levelup = messages.getString("Messages.soul-levelup");
                                        // %soul% gets the item's Soul value, meaning its code, and
                                        // not the config key used to build its name.
                                        executor.getPlayer().sendMessage(Utilities.hex(levelup.replace("%soul%", key).replace("%level%", String.valueOf(newLevel))));
                                        // soulUpgrader.upgrade runs after this step's Level, Cost
                                        // and Exp writes, so it sees the new level.
                                        soulUpgrader.upgrade(executor.getPlayer());
                                        obtainedExp = NBTSoul.getSoulExp(item, "Exp");
                                        obtainedCost = NBTSoul.getSoulCost(item, "Cost");
                                        obtainedLevel = NBTSoul.getSoulLevel(item, "Level");
                                    }

                                    // The method ends after the first matching soul, whether or
                                    // not any level was gained.
                                    return true;

                                } else {
                                    // not-a-soul goes out only once every configured code has
                                    // failed to match, which includes an item with no Soul key at
                                    // all.
                                    if (pos != souls.size()) {
                                        continue;
                                    }
                                    final String isntSoul = messages.getString("Messages.not-a-soul");
                                    executor.sendMessage(Utilities.hex(isntSoul));
                                    return true;
                                }
                            }
                        } else if (args.length <= 2) {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &f/vsouls setlevelhand <level>"));
                        }
                    } else {
                        executor.sendMessage(noPermission);
                    }
                } else if (args[0].equalsIgnoreCase("addexp")) {
                    // A player without vsouls.addexp gets no reply, because this case has no
                    // noPermission branch.
                    if (executor.hasPermission("vsouls.addexp")) {
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                executor.sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                // Uses the same refusal rule as the console addexp:
                                                // the exact text 0 or a minus sign. The break drops
                                                // to the final return true with nothing changed.
                                                if (args[1].equals("0") || args[1].contains("-")) {
                                                    if (messages.contains("Messages.invalid-exp")) {
                                                        final String invalidExp = messages.getString("Messages.invalid-exp");
                                                        executor.sendMessage(Utilities.hex(invalidExp));
                                                    }
                                                    break;
                                                }
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        // The amount is parsed now, before the messages below;
                                                        // the exp is raised only when this task runs three
                                                        // seconds later, after they have gone out.
                                                        final double amount = Double.parseDouble(args[1]);
                                                        this.scheduler.runTaskLater(main, () -> {
                                                            final double exp = NBTSoul.getSoulExp(item, "Exp");
                                                            final double newExp = exp + amount;
                                                            NBTSoul.setSoulExp(item, "Exp", newExp);
                                                            utilitiesMain.checker(messages, jugador, levelCost);
                                                        }, 60L);
                                                        // These replies come before the task runs, so the
                                                        // player is told about the exp three seconds before
                                                        // it is stored.
                                                        final String messagePlayer = messages.getString("Messages.add-exp-player");
                                                        final String messageAdmin = messages.getString("Messages.add-exp-admin");
                                                        if (messages.contains("Messages.add-exp-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%exp%", args[1])));
                                                        }
                                                        if (messages.contains("Messages.add-exp-admin")) {
                                                            executor.sendMessage(Utilities.hex(messageAdmin.replace("%exp%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        return true;
                                                    }
                                                }
                                                // No configured code matched the active soul, so
                                                // nothing changes, no task is queued and no reply is
                                                // sent.
                                                return true;
                                            } else if (i + 1 == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls addexp <exp> <player>"));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("setexp")) {
                    // Like addexp, this case sends nothing to a player who lacks its permission.
                    if (executor.hasPermission("vsouls.setexp")) {
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                executor.sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                // A minus sign is the only text refused. 0 and
                                                // decimals pass on to Double.parseDouble.
                                                if (args[1].contains("-")) {
                                                    if (messages.contains("Messages.invalid-exp")) {
                                                        final String invalidExp = messages.getString("Messages.invalid-exp");
                                                        executor.sendMessage(Utilities.hex(invalidExp));
                                                    }
                                                    break;
                                                }

                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        // Here, unlike the console setexp, the exp is
                                                        // written only after a configured code has matched,
                                                        // so an unknown code leaves the item as it was.
                                                        NBTSoul.setSoulExp(item, "Exp", Double.parseDouble(args[1]));
                                                        this.scheduler.runTaskLater(main, () -> utilitiesMain.checker(messages, jugador, levelCost), 60L);
                                                        final String messagePlayer = messages.getString("Messages.set-exp-player");
                                                        final String messageAdmin = messages.getString("Messages.set-exp-admin");
                                                        if (messages.contains("Messages.set-exp-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%exp%", args[1])));
                                                        }
                                                        if (messages.contains("Messages.set-exp-admin")) {
                                                            executor.sendMessage(Utilities.hex(messageAdmin.replace("%exp%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        return true;
                                                    }
                                                }
                                                return true;
                                            } else if (i + 1 == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls setexp <exp> <player>"));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("addlevel")) {
                    // addlevel for players uses the same checks, the same 100 cap and the same
                    // silent refusal of a minus sign or a dot as the console version.
                    if (executor.hasPermission("vsouls.addlevel")) {
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                executor.sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final int pos = i + 1;
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                if (args[1].contains("-") || args[1].contains(".")) {
                                                    break;
                                                }
                                                final int setLevel = Integer.parseInt(args[1]);
                                                if (setLevel == 0 || setLevel > 100) {
                                                    if (messages.contains("Messages.invalid-level")) {
                                                        final String invalidMessage = messages.getString("Messages.invalid-level");
                                                        executor.sendMessage(Utilities.hex(invalidMessage));
                                                    }
                                                    break;
                                                }
                                                final int activeSoul = Utilities.activeSoul(jugador, NBTSoul.getSoulKey(item, "Soul"));
                                                if (activeSoul == 0 || activeSoul == 100) {
                                                    if (messages.contains("Messages.maxed-soul")) {
                                                        final String maxedMessage = messages.getString("Messages.maxed-soul");
                                                        executor.sendMessage(Utilities.hex(maxedMessage));
                                                    }
                                                    break;
                                                }
                                                final int level = NBTSoul.getSoulLevel(item, "Level");
                                                // Example: a Level of 98 plus 5 gives 103, which is
                                                // stored as 100.
                                                final int verifyLevel = Integer.parseInt(args[1]) + level;
                                                int newLevel;
                                                if (verifyLevel > 100) {
                                                    newLevel = 100;
                                                } else {
                                                    newLevel = verifyLevel;
                                                }
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        NBTSoul.setSoulLevel(item, "Level", newLevel);
                                                        this.scheduler.runTaskLater(main, () -> {
                                                            utilitiesMain.checker(messages, jugador, levelCost);
                                                        }, 60L);
                                                        final String messagePlayer = messages.getString("Messages.add-level-player");
                                                        final String messageAdmin = messages.getString("Messages.add-level-admin");
                                                        if (messages.contains("Messages.add-level-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%level%", args[1]).replace("%newLevel%", String.valueOf(newLevel))));
                                                        }
                                                        if (messages.contains("Messages.add-level-admin")) {
                                                            executor.sendMessage(Utilities.hex(messageAdmin.replace("%level%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        // checker also runs right away here, so this command
                                                        // calls it twice: now, and again from the task above
                                                        // three seconds later.
                                                        utilitiesMain.checker(messages, jugador, levelCost);
                                                        return true;
                                                    }
                                                }
                                                return true;
                                            } else if (pos == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls addlevel <level> <player>"));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("setlevel")) {
                    // setlevel for players has no noPermission reply; otherwise it follows the
                    // console version step for step.
                    if (executor.hasPermission("vsouls.setlevel")) {
                        if (args.length == 3) {
                            if (Bukkit.getPlayer(args[2]) == null) {
                                executor.sendMessage(Utilities.hex(messages.getString("Messages.offline-player")));
                            } else if (Utilities.hasActive(Bukkit.getPlayer(args[2]))) {
                                final Player jugador = Bukkit.getPlayer(args[2]);
                                assert jugador != null;
                                final ItemStack[] items = jugador.getInventory().getContents();
                                for (int i = 0; i < items.length; ++i) {
                                    final int pos = i + 1;
                                    final ItemStack item = items[i];
                                    if (item != null) {
                                        final NBTItem nbt = new NBTItem(item);
                                        if (nbt.hasKey("Soul")) {
                                            final String status = NBTSoul.getSoulStatus(item, "Status");
                                            if (status.equalsIgnoreCase("Active")) {
                                                if (args[1].contains("-") || args[1].contains(".")) {
                                                    break;
                                                }
                                                final int setLevel = Integer.parseInt(args[1]);
                                                if (setLevel == 0 || setLevel > 100) {
                                                    if (messages.contains("Messages.invalid-level")) {
                                                        final String invalidMessage = messages.getString("Messages.invalid-level");
                                                        executor.sendMessage(Utilities.hex(invalidMessage));
                                                    }
                                                    break;
                                                }
                                                final int activeSoul = Utilities.activeSoul(jugador, NBTSoul.getSoulKey(item, "Soul"));
                                                if (activeSoul == 0 || activeSoul == 100) {
                                                    if (messages.contains("Messages.maxed-soul")) {
                                                        final String maxedMessage = messages.getString("Messages.maxed-soul");
                                                        executor.sendMessage(Utilities.hex(maxedMessage));
                                                    }
                                                    break;
                                                }
                                                for (final String soul : config.getConfigurationSection("Config.Souls").getKeys(false)) {
                                                    final String itemCode = NBTSoul.getSoulKey(item, "Soul");
                                                    final String pathCode = config.getString("Config.Souls." + soul + ".code");
                                                    if (itemCode.equals(pathCode)) {
                                                        final double levelCost = config.getDouble("Config.Souls." + soul + ".upgrade.level-cost");
                                                        // Level is replaced outright. Exp and Cost stay, and
                                                        // checker later sees them together with the new
                                                        // Level.
                                                        NBTSoul.setSoulLevel(item, "Level", Integer.parseInt(args[1]));
                                                        this.scheduler.runTaskLater(main, () -> {
                                                            utilitiesMain.checker(messages, jugador, levelCost);
                                                        }, 60L);
                                                        final String messagePlayer = messages.getString("Messages.set-level-player");
                                                        final String messageAdmin = messages.getString("Messages.set-level-admin");
                                                        if (messages.contains("Messages.set-level-player")) {
                                                            jugador.sendMessage(Utilities.hex(messagePlayer.replace("%level%", args[1])));
                                                        }
                                                        if (messages.contains("Messages.set-level-admin")) {
                                                            executor.sendMessage(Utilities.hex(messageAdmin.replace("%level%", args[1]).replace("%player%", jugador.getName())));
                                                        }
                                                        return true;
                                                    }
                                                }
                                                return true;
                                            } else if (pos == items.length && messages.contains("Messages.has-active-soul")) {
                                                final String hasActive = messages.getString("Messages.has-active-soul");
                                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                                            }
                                        }
                                    }
                                }
                            } else if (messages.contains("Messages.has-active-soul")) {
                                final String hasActive = messages.getString("Messages.has-active-soul");
                                executor.sendMessage(Utilities.hex(hasActive.replace("%player%", args[2])));
                            }
                        } else {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls setlevel <level> <player>"));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    if (executor.hasPermission("vsouls.list")) {
                        // Only exactly one argument produces output; extra arguments make the
                        // command silent.
                        if (args.length == 1) {
                            final List<String> souls = new ArrayList<String>(config.getConfigurationSection("Config.Souls").getKeys(false));
                            final List<String> withCodeSouls = new ArrayList<String>();
                            for (int j = 0; j < souls.size(); ++j) {
                                final String soul = souls.get(j);
                                final String code = config.getString("Config.Souls." + soul + ".code");
                                // Example: a soul Fire with code F1 becomes a white Fire followed
                                // by a grey (Code: F1). A missing code shows as null, from string
                                // concatenation.
                                final String correctSoul = Utilities.hex("&f" + soul + " &7(&7Code: " + code + "&7)");
                                withCodeSouls.add(correctSoul);
                            }
                            // Entries are joined with a comma and a space into one message, for
                            // example Fire (Code: F1), Ice (Code: I2).
                            final String toSend = String.join(", ", withCodeSouls);
                            executor.sendMessage(Utilities.hex("&r"));
                            executor.sendMessage(Utilities.hex("&fSouls:"));
                            executor.sendMessage(toSend);
                            executor.sendMessage(Utilities.hex("&r"));
                        }
                    } else {
                        executor.sendMessage(noPermission);
                    }
                } else if (args[0].equalsIgnoreCase("check")) {
                    if (executor.hasPermission("vsouls.check")) {
                        if (args.length == 1) {
                            // A null stack or AIR in hand gets not-a-soul before any NBTItem is
                            // built.
                            final ItemStack item = executor.getPlayer().getItemInHand();
                            if (item == null || item.getType().equals(Material.AIR)) {
                                final String isntSoul = messages.getString("Messages.not-a-soul");
                                executor.sendMessage(Utilities.hex(isntSoul));
                            } else {
                                final NBTItem nbt = new NBTItem(item);
                                if (nbt.hasKey("Soul")) {
                                    final String key = NBTSoul.getSoulKey(item, "Soul");
                                    final int level = NBTSoul.getSoulLevel(item, "Level");
                                    final double cost = NBTSoul.getSoulCost(item, "Cost");
                                    final double exp = NBTSoul.getSoulExp(item, "Exp");
                                    final String status = NBTSoul.getSoulStatus(item, "Status");
                                    executor.sendMessage(Utilities.hex("&r"));
                                    executor.sendMessage(Utilities.hex("&m---------------------------------"));
                                    // The Counter value is shown after the key as #value. Exp and
                                    // cost print as doubles, such as 40.0.
                                    executor.sendMessage(Utilities.hex("&fSoul: &7" + key + " &8(#" + NBTSoul.getSoulCounter(item, "Counter") + "&8)"));
                                    executor.sendMessage(Utilities.hex("&fLevel: &7" + level));
                                    executor.sendMessage(Utilities.hex("&fExp: &7" + exp));
                                    executor.sendMessage(Utilities.hex("&fCost: &7" + cost));
                                    executor.sendMessage(Utilities.hex("&fStatus: &7" + status));
                                    executor.sendMessage(Utilities.hex("&m---------------------------------"));
                                    executor.sendMessage(Utilities.hex("&r"));
                                } else {
                                    final String isntSoul = messages.getString("Messages.not-a-soul");
                                    executor.sendMessage(Utilities.hex(isntSoul));
                                }
                            }
                        }
                    } else {
                        executor.sendMessage(noPermission);
                    }
                } else if (args[0].equalsIgnoreCase("use")) {
                    if (executor.hasPermission("vsouls.use")) {
                        if (args.length > 1) {
                            if (args[1].equalsIgnoreCase("worldguard")) {
                                // Nothing is sent when WorldGuard is not enabled.
                                if (this.main.getServer().getPluginManager().isPluginEnabled("WorldGuard")) {
                                    if (!this.main.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                                        executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                        executor.sendMessage(Utilities.hex("&r"));
                                        executor.sendMessage(Utilities.hex("&cIt was detected that you have &4WorldGuard&c, but you don´t have"));
                                        executor.sendMessage(Utilities.hex("&4PlaceholderAPI&c. It is recommended that you install it"));
                                        executor.sendMessage(Utilities.hex("&cso that &fV-Souls &cdoesn´t have any problems with the"));
                                        executor.sendMessage(Utilities.hex("&cprotected regions."));
                                        executor.sendMessage(Utilities.hex("&r"));
                                        executor.sendMessage(Utilities.hex("&cWhen you have installed PlaceholderAPI use the following"));
                                        executor.sendMessage(Utilities.hex("&ccommands to install the expansion:"));
                                        executor.sendMessage(Utilities.hex("&8* &7/papi ecloud download WorldGuard"));
                                        executor.sendMessage(Utilities.hex("&8* &7/papi reload"));
                                        executor.sendMessage(Utilities.hex("&r"));
                                        executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    } else {
                                        // PlaceholderAPI leaves a placeholder it cannot resolve
                                        // unchanged. Getting %worldguard_region_flags% back as it
                                        // was therefore means no expansion handled it.
                                        final String placeholder = PlaceholderAPI.setPlaceholders(executor, "%worldguard_region_flags%");
                                        executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                        executor.sendMessage(Utilities.hex("&r"));
                                        executor.sendMessage(Utilities.hex("&aYou already have PlaceholderAPI installed on your server."));
                                        executor.sendMessage(Utilities.hex("&r"));
                                        // The comparison ignores case, and any other result counts
                                        // as installed.
                                        if (placeholder.equalsIgnoreCase("%worldguard_region_flags%")) {
                                            executor.sendMessage(Utilities.hex("&7WorldGuard expansión: &cNot Installed"));
                                            executor.sendMessage(Utilities.hex("&r"));
                                            executor.sendMessage(Utilities.hex("&cUse the following commands to install the expansion:"));
                                            executor.sendMessage(Utilities.hex("&8* &7/papi ecloud download WorldGuard"));
                                            executor.sendMessage(Utilities.hex("&8* &7/papi reload"));
                                        } else {
                                            executor.sendMessage(Utilities.hex("&7WorldGuard expansion: &aInstalled"));
                                        }
                                        executor.sendMessage(Utilities.hex("&r"));
                                        executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    }
                                }
                            } else if (args[1].equalsIgnoreCase("nbtapi")) {
                                // Sends the same fixed NBTAPI notice that the console gets.
                                if (this.main.getServer().getPluginManager().isPluginEnabled("NBTAPI")) {
                                    executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    executor.sendMessage(Utilities.hex("&r"));
                                    executor.sendMessage(Utilities.hex("&aYou already have NBTAPI on your server."));
                                    executor.sendMessage(Utilities.hex("&r"));
                                    executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                } else {
                                    executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                    executor.sendMessage(Utilities.hex("&r"));
                                    executor.sendMessage(Utilities.hex("&cYou don't have NBTAPI on your server."));
                                    executor.sendMessage(Utilities.hex("&r"));
                                    executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                                }
                            }
                        } else {
                            executor.sendMessage(Utilities.hex("&8[&fV-Souls&8] &fUse: /vsouls use <worldguard/nbtapi>"));
                        }
                    } else {
                        executor.sendMessage(noPermission);
                    }
                }
            } else if (executor.hasPermission("vsouls.help")) {
                executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls reload"));
                executor.sendMessage(Utilities.hex("&r"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls give <soul> <player>"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls addexp <exp> <player>"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls setexp <exp> <player>"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls addlevel <level> <player>"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls setlevel <level> <player>"));
                // The player list adds setlevelhand, list and check, which the console branch does
                // not handle.
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls setlevelhand <level>"));
                executor.sendMessage(Utilities.hex("&r"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls list"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls check"));
                executor.sendMessage(Utilities.hex("&8&m*&r &f/vsouls use <worldguard/nbtapi>"));
                executor.sendMessage(Utilities.hex("&8&m--------------------------------"));
            } else {
                // Without vsouls.help, a bare /vsouls gets noPermission instead of the list.
                executor.sendMessage(noPermission);
            }
        }

        // Every path that has not already returned ends here, including unknown subcommands and
        // refused input, which get no reply.
        return true;
    }
}
