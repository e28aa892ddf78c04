package dale2507.gates;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Sends messages to players and the console, coloured by their kind.
 */
public final class Messenger {

    public static final ChatColor ERROR = ChatColor.RED;
    public static final ChatColor SUCCESS = ChatColor.GREEN;
    public static final ChatColor INFO = ChatColor.YELLOW;

    private Messenger() {
    }

    /**
     * Sends a message to the sender in the given colour.
     *
     * @param sender The player or console to tell
     * @param color The colour of the message's kind
     * @param message The message
     */
    public static void sendMessage(CommandSender sender, ChatColor color, String message) {

        sender.sendMessage(color + message);
    }
}
