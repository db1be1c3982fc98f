// Stand-in for the game server API's EntityType: the kinds of entity the console can name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ARMOR_STAND, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, WITCH, SLIME, COW, PIG,
    SHEEP, CHICKEN, WOLF, VILLAGER, IRON_GOLEM
}
