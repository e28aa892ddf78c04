package dale2507.gates;

import dale2507.gates.exceptions.GateException;
import dale2507.gates.gate.Display;
import dale2507.gates.gate.Gate;
import dale2507.gates.gate.GateBuilder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

/**
 * Builds a gate from a sign whose first line reads [Gate], in any case.
 */
public class SignListener implements Listener {

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {

        if (!ChatColor.stripColor(event.getLine(0)).trim().equalsIgnoreCase("[Gate]")) {
            return;
        }
        final Block block = event.getBlock();
        final Player player = event.getPlayer();
        // The server puts the written lines on the sign only after the event, so the gate is built
        // one tick later.
        Bukkit.getScheduler().scheduleSyncDelayedTask(GatePlugin.getInstance(), new Runnable() {

            @Override
            public void run() {

                try {
                    Gate g = new GateBuilder().setDisplay(new Display(block)).findRing(block).findDHD(block)
                            .build(player);
                    Messenger.sendMessage(player, Messenger.SUCCESS, g.getSettings().getName() + " gate created");
                } catch (GateException ex) {
                    Messenger.sendMessage(player, Messenger.ERROR, ex.getMessage());
                }
            }
        }, 1);
    }
}
