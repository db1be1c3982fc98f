// Stand-in for the game server API's PotionEffectType: effect types looked up by name.
package org.bukkit.potion;

import java.util.Map;
import java.util.TreeMap;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // Only these 21 names exist; real types such as LEVITATION give null here.
        for (String name : new String[] {"SPEED", "SLOW", "FAST_DIGGING", "INCREASE_DAMAGE", "HEAL", "JUMP",
                "REGENERATION", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "WATER_BREATHING", "INVISIBILITY",
                "BLINDNESS", "NIGHT_VISION", "HUNGER", "WEAKNESS", "POISON", "WITHER", "ABSORPTION",
                "SATURATION", "GLOWING", "LUCK"}) {
            BY_NAME.put(name, new PotionEffectType(name));
        }
    }

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name);
    }
}
