// Stand-in for the Bukkit API's Command: a name, its usage and its aliases from plugin.yml.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final String usage;
    private final List<String> aliases;

    protected Command(String name, String usage, List<String> aliases) {
        this.name = name;
        this.usage = usage;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /**
     * Runs the command; when it returns false, the usage (with <command> replaced by the label)
     * goes to the sender.
     */
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
