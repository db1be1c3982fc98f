// Stand-in for the game server API's Entity: something in the world with a type, name and id.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.ChatColor;

public class Entity {
    private final EntityType type;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    protected final PrintStream out;

    public Entity(EntityType type, String name, PrintStream out) {
        this.type = type;
        this.name = name;
        this.out = out;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** What this entity is shown or sent, as the console prints it. */
    protected void print(String text) {
        out.println("[" + name + "] " + ChatColor.stripColor(text));
    }
}
