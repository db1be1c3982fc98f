// Stand-in for the game server API's LivingEntity: an entity that can be killed and take effects.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.potion.PotionEffect;

public class LivingEntity extends Entity {
    private Player killer;

    public LivingEntity(EntityType type, String name, PrintStream out) {
        super(type, name, out);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        print("effect: " + effect.getType().getName() + " " + effect.getDuration() + " " + effect.getAmplifier());
        return true;
    }
}
