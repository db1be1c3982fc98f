// Stand-in for the game server API's Location: a place in the one stand-in world.
package org.bukkit;

public class Location {
}
