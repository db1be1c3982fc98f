// Stand-in for the game server API's Mob: a living entity with its own behaviour.
package org.bukkit.entity;

import java.io.PrintStream;

public class Mob extends LivingEntity {
    public Mob(EntityType type, PrintStream out) {
        super(type, type.name().charAt(0) + type.name().substring(1).toLowerCase().replace('_', ' '), out);
    }
}
