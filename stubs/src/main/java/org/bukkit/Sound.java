// Stand-in for the game server API's Sound: the sounds the configuration's rewards play.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, UI_BUTTON_CLICK,
    ENTITY_ITEM_PICKUP, BLOCK_ANVIL_USE
}
