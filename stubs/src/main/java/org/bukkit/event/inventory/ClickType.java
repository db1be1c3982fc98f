// Stand-in for the game server API's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, NUMBER_KEY
}
