// Stand-in for the game server API's Player: an online player whose messages, titles, sounds and
// effects the console prints as "[name] ...".
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location();
    private ItemStack cursor;
    private boolean op;

    public Player(String name, PrintStream out) {
        super(EntityType.PLAYER, name, out);
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants every permission to an operator and none to anyone else, whereas Bukkit also
        // weighs attachments and each permission's declared default.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public Player getPlayer() {
        return this;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        this.cursor = item;
    }

    public Location getLocation() {
        return location;
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    public void sendTitle(String title, String subtitle) {
        print("title: " + title + " | " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound: " + sound + " " + volume + " " + pitch);
    }
}
