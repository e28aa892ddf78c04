// Stand-in for the Bukkit API's Player: a named living entity that takes commands and messages,
// holds permissions, an inventory and an item in hand.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PrintStream out;
    private final boolean op;
    private final Set<String> permissions = new HashSet<String>();
    private final Inventory inventory = new Inventory(36);
    private ItemStack itemInHand = new ItemStack(Material.AIR, 0);

    /**
     * @param out where the messages sent to the player are printed
     */
    public Player(String name, Location location, boolean op, PrintStream out) {
        super(location);
        this.name = name;
        this.op = op;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPlayerListName() {
        return name;
    }

    /**
     * Prints each line of the message as "[NAME] line", without colours.
     */
    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\r?\n")) {
            out.println("[" + name + "] " + ChatColor.stripColor(line));
        }
    }

    /**
     * An operator has every permission.
     */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /**
     * Stand-in only: gives the player a permission, as the server's console does.
     */
    public void grant(String permission) {
        permissions.add(permission);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        this.itemInHand = item;
    }
}
