// Stand-in for the Bukkit API's Plugin: what listeners and tasks are registered for.
package org.bukkit.plugin;

public interface Plugin {
}
