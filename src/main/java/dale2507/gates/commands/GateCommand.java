package dale2507.gates.commands;

import dale2507.gates.DirectionSensitiveLocation;
import dale2507.gates.GateDirectory;
import dale2507.gates.GatePlugin;
import dale2507.gates.Messenger;
import dale2507.gates.data.permissions.Permissions;
import dale2507.gates.exceptions.GateConnectionException;
import dale2507.gates.exceptions.GateException;
import dale2507.gates.exceptions.PermissionException;
import dale2507.gates.exceptions.VerificationException;
import dale2507.gates.gate.Address;
import dale2507.gates.gate.AddressItem;
import dale2507.gates.gate.Gate;
import dale2507.gates.gate.GateBuilder;
import dale2507.gates.gate.comparator.GateNameComparator;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles '/gate'.
 */
public class GateCommand implements CommandExecutor {
    
    /**
     * Static, so every GateCommand instance shares one set, and re-running the constructor only
     * re-adds ids the HashSet already holds. It is passed to getTargetBlock, which looks through
     * these block types when picking the spawn target.
     */
    private static final HashSet<Byte> ignoreBlocks = new HashSet<Byte>();

    /**
     * Creates the command handler and fills the set of blocks the spawn target ignores.
     */
    public GateCommand(){
        // Ids are narrowed to byte because the targeting call takes a set of Byte.
        ignoreBlocks.add((byte)Material.AIR.getId());
        ignoreBlocks.add((byte)Material.SNOW.getId());
        ignoreBlocks.add((byte)Material.WATER.getId());
        ignoreBlocks.add((byte)Material.STATIONARY_WATER.getId());
        ignoreBlocks.add((byte)Material.WHEAT.getId());
        ignoreBlocks.add((byte)Material.DEAD_BUSH.getId());
        ignoreBlocks.add((byte)Material.NETHER_WARTS.getId());
        ignoreBlocks.add((byte)Material.VINE.getId());
    }

    /**
     * {@inheritDoc CommandExecutor#onCommand(CommandSender, Command, String, String[])}
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only PermissionException reaches this handler, since each subcommand throws it from its
        // own permission check. It is reported to the sender and true is returned so Bukkit does
        // not also print the usage text.
        try{
            // Help
            if(args.length>0 && args[0].equalsIgnoreCase("help"))
                return help(sender, command, label, args);
            // List
            if(label.equalsIgnoreCase("gatelist") || (args.length > 0 && args[0].equalsIgnoreCase("list")))
                return list(sender, command, label, args);
            // Info
            if(args.length > 1 && args[0].equalsIgnoreCase("info"))
                return info(sender, command, label, args);
            // Activate
            if(args.length > 1 && args[0].equalsIgnoreCase("activate"))
                return activate(sender, command, label, args);
            // Deactivate
            if(args.length > 1 && args[0].equalsIgnoreCase("deactivate"))
                return deactivate(sender, command, label, args);
            // Enable
            if(args.length > 1 && args[0].equalsIgnoreCase("enable"))
                return enable(sender, command, label, args);
            // Disable
            if(args.length > 1 && args[0].equalsIgnoreCase("disable"))
                return disable(sender, command, label, args);
            // Spawn
            if(args.length > 0 && args[0].equalsIgnoreCase("spawn"))
                return spawn(sender, command, label, args);
            // Version
            if(args.length > 0 && args[0].equalsIgnoreCase("version"))
                return version(sender, command, label, args);
        }catch(PermissionException ex){
            Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
            return true;
        }
        // Reached when no branch matched, including a known subcommand given too few arguments
        // (for example "/gate info" with no name). Returning false makes Bukkit show the command's
        // usage.
        return false;
    }
    
    /**
     * Displays help information.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     */
    private boolean help(CommandSender sender, Command command, String label, String[] args){
        if(args.length > 1 && args[1].equalsIgnoreCase("admin")){
            Messenger.sendMessage(sender, Messenger.SUCCESS, "Gate Admin Commands");
            Messenger.sendMessage(sender, Messenger.INFO, 
                    "/gate disable <Gate> - Disables a gate\r\n"+
                    "/gate enable <Gate> - Enables a gate\r\n"+
                    "/gate spawn - Spawns a gate at the target location. Spawns horizontally if looking up/down at more than 60 degrees.");
        }else{
            Messenger.sendMessage(sender, Messenger.SUCCESS, "Gate Commands");
            Messenger.sendMessage(sender, Messenger.INFO, 
                    "/gate list - Gets a list of gates\r\n"+
                    "/gate info <gate> - Gets information about a gate\r\n"+
                    "/gate activate <Source> <Destination> - Activates a connection from source to destination\r\n"+
                    "/gate deactivate <Source> - Deactivates a gate connection\r\n"+
                    "For admin commands use /gate help admin");
        }
        return true;
    }
    
    /**
     * Gets a list of all gates.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    private boolean list(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        // Only players are permission-checked, so the console can always list gates. The same
        // pattern applies to every subcommand below.
        if(sender instanceof Player){
            Player player = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowGateListPublic(player))
                throw new PermissionException("You are not allowed to use that command.");
        }
        
        // The page defaults to 0 and is read from the last argument, so "/gate list 2" and
        // "/gatelist 2" both ask for page 2. In "/gate list" the last argument is "list", which
        // fails to parse, so page 0 is kept.
        int page = 0;
        if(args.length>0)
            try{
                page = Integer.parseInt(args[args.length-1]);
            }catch(NumberFormatException ex){
                
            }
        
        Gate[] gates = GateDirectory.getInstance().getGates(sender, page);
        
        Messenger.sendMessage(sender, Messenger.INFO, "Gate Name");
        for(Gate g : gates)
            Messenger.sendMessage(sender, Messenger.INFO, g.getSettings().getName());
        
        return true;
    }
    
    /**
     * Displays information about a gate.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    private boolean info(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        if(sender instanceof Player){
            Player player = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowGateInfo(player))
                throw new PermissionException("You are not allowed to use that command");
        }
        
        Gate g = GateDirectory.getInstance().getGate(new GateNameComparator(), args[1]);
        
        if(g!=null){
            Messenger.sendMessage(sender, Messenger.INFO, "Gate Name: " + g.getSettings().getName());
            Messenger.sendMessage(sender, Messenger.INFO, "Address:");
            Address address = g.getSettings().getAddress();
            // A null or empty address means the gate cannot be dialled, so it is reported as
            // outgoing only. Positions 0 to 8 are checked, null items are skipped, and each is
            // shown numbered from 1, so index 0 prints as "1:".
            if(address!=null && !address.isEmpty())
                for(int x=0; x<9; x++){
                    AddressItem item = address.getAddressItem(x);
                    if(item!=null)
                        Messenger.sendMessage(sender, Messenger.INFO, "    " + (x+1) +": " + item);
                }
            else
                Messenger.sendMessage(sender, Messenger.INFO, "Outgoing only");
            Address autoDial = g.getSettings().getAutoDialAddress();
            // The auto dial section is printed only when there is a non-empty address to show.
            if(autoDial!=null && !autoDial.isEmpty()){
                Messenger.sendMessage(sender, Messenger.INFO, "Auto Dial Address:");
                if(autoDial!=null)
                    for(int x=0; x<9; x++){
                        AddressItem item = autoDial.getAddressItem(x);
                        if(item!=null)
                            Messenger.sendMessage(sender, Messenger.INFO, "    " + (x+1) + ": " + item);
                    }
            }
            if(g.getSettings().isIndefinite())
                Messenger.sendMessage(sender, Messenger.INFO, "Indefinate Connection");
            Messenger.sendMessage(sender, Messenger.INFO, "Gate Status: " + g.getStatus().toString());
        }else{
            Messenger.sendMessage(sender, Messenger.ERROR, "Gate does not exist");
        }
        
        return true;
    }
    
    /**
     * Activates a gate.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    private boolean activate(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        if(sender instanceof Player){
            Player player = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowGateActivate(player))
                throw new PermissionException("You are not allowed to use that command");
        }
        
        // args[1] is safe here because onCommand routes to this method only when args.length > 1.
        // The destination in args[2] is optional.
        Gate source = GateDirectory.getInstance().getGate(new GateNameComparator(), args[1]);
        if(source == null){
            Messenger.sendMessage(sender, Messenger.ERROR, "Source gate does not exist.");
            return true;
        }
        if(args.length>2){
            Gate dest = GateDirectory.getInstance().getGate(new GateNameComparator(), args[2]);
            if(dest==null){
                Messenger.sendMessage(sender, Messenger.ERROR, "Destination gate does not exist.");
                return true;
            }
            // A destination without an address cannot be dialled, so it is refused before the
            // activator is called.
            if(dest.getSettings().getAddress()==null || dest.getSettings().getAddress().isEmpty()){
                Messenger.sendMessage(sender, Messenger.ERROR, "Destination gate is outgoing only.");
                return true;
            }
            try{
                // Connection and permission failures from the activator are reported here rather
                // than rethrown, so the outer handler in onCommand never sees them.
                source.getActivator().activate(sender, dest.getSettings().getAddress());
            }catch(PermissionException ex){
                Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
            }catch(GateConnectionException ex){
                Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
            }
        }else{
            try{
                // With no destination, activation is left entirely to the activator.
                source.getActivator().activate(sender);
            }catch(PermissionException ex){
                Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
            }catch(GateConnectionException ex){
                Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
            }
        }
        return true;
    }
    
    /**
     * Deactivates a gate.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    private boolean deactivate(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        if(sender instanceof Player){
            Player player = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowGateDeactivate(player))
                throw new PermissionException("You are not allowed to use that command");
        }
        
        Gate source = GateDirectory.getInstance().getGate(new GateNameComparator(), args[1]);
        if(source == null){
            Messenger.sendMessage(sender, Messenger.ERROR, "Source gate does not exist.");
            return true;
        }
        
        try{
            source.getActivator().deactivate(sender, true);
        }catch(PermissionException ex){
            Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
        }
        
        return true;
    }
    
    /**
     * Enables a gate.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    private boolean enable(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        if(sender instanceof Player){
            Player player = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowGateDisable(player))
                throw new PermissionException("You are not allowed to use that command");
        }
        
        Gate g = GateDirectory.getInstance().getGate(new GateNameComparator(), args[1]);
        if(g==null){
            Messenger.sendMessage(sender, Messenger.ERROR, "Gate does not exist.");
            return true;
        }
        
        try{
            // The success message is sent only if setEnabled did not throw.
            g.setEnabled(true);
            Messenger.sendMessage(sender, Messenger.SUCCESS, g.getSettings().getName()+" is enabled");
        }catch(GateException ex){
            Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
        }
        return true;
    }
    
    /**
     * Disables a gate.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    private boolean disable(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        if(sender instanceof Player){
            Player player = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowGateDisable(player))
                throw new PermissionException("You are not allowed to use that command");
        }
        
        Gate g = GateDirectory.getInstance().getGate(new GateNameComparator(), args[1]);
        if(g==null){
            Messenger.sendMessage(sender, Messenger.ERROR, "Gate does not exist.");
            return true;
        }
        
        try{
            // The success message is sent only if setEnabled did not throw.
            g.setEnabled(false);
            Messenger.sendMessage(sender, Messenger.SUCCESS, g.getSettings().getName()+" is disabled");
        }catch(GateException ex){
            Messenger.sendMessage(sender, Messenger.ERROR, ex.getMessage());
        }
        return true;
    }
    
    /**
     * Spawns a new Gate.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    public boolean spawn(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        // Unlike the other subcommands, spawn needs a player, because the target block and facing
        // both come from them.
        if(sender instanceof Player){
            Player p = (Player)sender;
            if(!Permissions.getPermissions().getCommandPermissions().allowSpawnGate(p))
                throw new PermissionException("You are not allowed to use that command.");
            // Looks up to 10 blocks ahead, passing through the ignored block types.
            Block b = p.getTargetBlock(ignoreBlocks, 10);
            if(b!=null){
                DirectionSensitiveLocation dsl = new DirectionSensitiveLocation(b.getLocation());
                // A block's location carries no facing of its own, so the player's yaw and pitch
                // are copied onto it before the offset below is applied.
                dsl.setYaw(p.getLocation().getYaw());
                dsl.setPitch(p.getLocation().getPitch());
                // The 60 degree limit matches the help text. Worked examples: a pitch of 75 or -75
                // takes the first branch, while exactly 60 or -60 counts as horizontal.
                if(dsl.getPitch() < -60 || dsl.getPitch()>60){ // If looking up or down: Place the ring directly where we are looking.
                    dsl = dsl.getRelative(0,0,-1);
                }else{// If looking horizontally: Place the ring in the air just above where we are looking.
                    dsl = dsl.getRelative(0,4,0);
                }
                try{
                    new GateBuilder().spawnRing( dsl );
                    // The chest and sign are given only after spawnRing succeeds. On a
                    // VerificationException the player gets nothing and the failure is logged.
                    p.getInventory().addItem( new ItemStack(Material.CHEST, 1), new ItemStack(Material.SIGN, 1) );
                    Messenger.sendMessage(sender, Messenger.SUCCESS, "Gate Spawned.");
                }
                catch(VerificationException ex){
                    Messenger.sendMessage(sender, Messenger.ERROR, "Unable to create gate: " + ex.getMessage() );
                    Logger.getLogger( GateCommand.class.getName() ).log( Level.SEVERE, null, ex );
                }
            }
            else
                Messenger.sendMessage(sender, Messenger.ERROR, "No block targetted");
        }
        else
            Messenger.sendMessage(sender, Messenger.ERROR, "Command can only be executed by a player");
        // Always true, even for a console sender, because the error has already been reported and
        // usage text would add nothing.
        return true;
    }
    
    /**
     * Displays the current version.
     * 
     * @param sender The command sender
     * @param command The command
     * @param label The label
     * @param args Arguments
     * @return <code>true</code>
     * @throws PermissionException If the command sender is not allowed to use this command.
     */
    public boolean version(CommandSender sender, Command command, String label, String[] args) throws PermissionException{
        // The version is read from the plugin's description file through Bukkit.
        Messenger.sendMessage(sender, Messenger.SUCCESS, "Gates Version: " + GatePlugin.getInstance().getDescription().getVersion());
        return true;
    }
}
