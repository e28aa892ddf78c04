// Stand-in for the Bukkit API's Server interface, with the members that the plug-in calls.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /**
     * @return the world of that name, or null if there is none
     */
    World getWorld(String name);

    CommandSender getConsoleSender();
}
