// Stand-in for the Bukkit API's Action of a player interact event.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
