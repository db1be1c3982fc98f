// Stand-in for the game server API's ItemFlag.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_UNBREAKABLE
}
