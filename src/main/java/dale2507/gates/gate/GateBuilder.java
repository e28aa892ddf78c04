package dale2507.gates.gate;

import dale2507.gates.DirectionSensitiveLocation;
import dale2507.gates.GateDirectory;
import dale2507.gates.Messenger;
import dale2507.gates.data.Settings;
import dale2507.gates.data.permissions.ICreationPermissions;
import dale2507.gates.data.permissions.Permissions;
import dale2507.gates.exceptions.GateBuilderException;
import dale2507.gates.exceptions.GateConnectionException;
import dale2507.gates.exceptions.GateDirectoryException;
import dale2507.gates.exceptions.PermissionException;
import dale2507.gates.exceptions.VerificationException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A factory for building gates. This handles the creation and validation of a gate.
 */
public class GateBuilder
{
    private IRing ring;
    private DHD dhd;
    private Display display;
    private GateSettings settings;
    
    /**
     * Places the gate material on every intended ring block first and only then verifies the ring.
     * If the Ring constructor throws, the placed blocks stay and ring is left unchanged.
     */
    public GateBuilder spawnRing(DirectionSensitiveLocation center) throws VerificationException
    {
        Block[] blocks = Ring.getIntendedRingBlocks(center);
        Material m = Settings.getInstance().creation.getGateMaterial();

        // fill the ring blocks
        for(Block b : blocks)
            b.setType(m);
        
        // now that we have it, we can create the ring
        this.ring = new Ring(center);
        return this;
    }
    
    /**
     * Searches cubic shells of growing size around searchCenter, nearest first, and keeps the
     * first gate-material block that getRing accepts. Shell c checks only blocks whose largest
     * absolute offset equals c, with y clamped to the vertical range and x and z clamped to the
     * horizontal range. With horizontal 4 and vertical 2, c runs 0 to 4; at c 4, y stays within
     * -2..2, so only blocks with x or z at ±4 are checked. If a ring is already set, nothing is
     * searched, and ring stays null when nothing fits.
     */
    public GateBuilder findRing(Block searchCenter)
    {
        final int hori = Settings.getInstance().creation.searchArea().getHorizontal();
        final int vert = Settings.getInstance().creation.searchArea().getVertical();

        // get the highest value from horizontal or vertical
        int highest = Math.max(hori, vert);

        Material m = Settings.getInstance().creation.getGateMaterial();

        // for loop for each square
        for(int c=0; (ring == null) && (c <= highest); c++)
            // iterate over all vertical slices within the current square
            for(int y=0-Math.min(c, vert); (y<=Math.min(c, vert)) && (ring == null); y++)
                for(int x=0-Math.min(c, hori); (x<=Math.min(c, hori)) && (ring == null); x++)
                    for(int z=0-Math.min(c, hori); (z<=Math.min(c, hori)) && (ring == null); z++)
                    {
                        // find the largest resulting absolute coordinate, whether it is x, y or z
                        int high = Math.max(Math.max(Math.abs(x), Math.abs(y)), Math.abs(z));

                        // only continue if no ring was found yet and this x/y/z equals the current size c
                        if((ring == null) && (high == c) && searchCenter.getRelative(x, y, z).getType().equals(m))
                            ring = getRing(searchCenter.getRelative(x, y, z));
                    }

        return this;
    }
    
    /**
     * Treats start as one ring block and looks 6 blocks away along y, x and z, both ways, for a
     * matching block. The candidate center lies halfway, 3 blocks off. A candidate whose Ring
     * fails verification is dropped and the next one is tried; null means none verified.
     */
    private Ring getRing(Block start)
    {
        Material m = Settings.getInstance().creation.getGateMaterial();
        
        // y takes only the values -6 and 6.
        for(int y=-6; y <= 6; y += 12)
        {
            if(start.getRelative(0, y, 0).getType().equals(m))
            {
                Location center = start.getRelative(0, y/2, 0).getLocation();
                // Now find the direction
                if(center.getBlock().getRelative(3, 0, 0).getType().equals(m))
                {
                    // rotation arround the Y-axis = 0 (south)
                    try
                    {
                        return new Ring(center);
                    } catch(VerificationException ex) { }
                }
                // Tried even after the yaw 0 candidate failed, so both facings are checked for the
                // same center.
                if(center.getBlock().getRelative(0, 0, 3).getType().equals(m))
                {
                    // rotation arround Y-axis = 90(west)
                    center.setYaw(90.0F);
                    try
                    {
                        return new Ring(center);
                    } catch(VerificationException ex) { }
                }
            }
            if(start.getRelative(y, 0, 0).getType().equals(m))
            {
                Location center = start.getRelative(y/2, 0, 0).getLocation();
                // Pitch 90 marks a ring lying flat; the x and z candidates both use it and keep
                // yaw 0.
                center.setPitch(90);
                try
                {
                    return new Ring(center);
                } catch(VerificationException ex) { }
            }
            if(start.getRelative(0, 0, y).getType().equals(m))
            {
                Location center = start.getRelative(0, 0, y/2).getLocation();
                center.setPitch(90);
                try
                {
                    return new Ring(center);
                } catch(VerificationException ex) { }
            }
        }
        return null;
    }
    
    public DHD getDhd()
    {
        return dhd;
    }
    public GateBuilder setDhd(DHD dhd)
    {
        this.dhd = dhd;
        return this;
    }
    /**
     * Same shell search as findRing, but for a chest. The first chest on the nearest shell becomes
     * the DHD with no catch, so a VerificationException ends the search and reaches the caller. An
     * already set dhd skips the search.
     */
    public GateBuilder findDHD(Block center) throws VerificationException
    {
        final int hori = Settings.getInstance().creation.searchArea().getHorizontal();
        final int vert = Settings.getInstance().creation.searchArea().getVertical();
        
        // get the highest value from horizontal or vertical
        int highest = Math.max(hori, vert);

        // for loop for each square
        for(int c=0; (dhd == null) && (c <= highest); c++)
            // iterate over all vertical slices within the current square
            for(int y= 0-Math.min(c, vert); (y<=Math.min(c, vert)) && (dhd == null); y++)
                for(int x= 0-Math.min(c, hori); (x<=Math.min(c, hori)) && (dhd == null); x++)
                    for(int z= 0-Math.min(c, hori); (z<=Math.min(c, hori)) && (dhd == null); z++)
                    {
                        // find the largest resulting absolute coordinate, whether it is x, y or z
                        int high = Math.max(Math.max(Math.abs(x),Math.abs(y)), Math.abs(z));
                        
                        // only continue if no dhd was found yet and this x/y/z equals the current size c
                        if((dhd == null) && (high == c) && center.getRelative(x, y, z).getType().equals(Material.CHEST))
                            dhd = new DHD(center.getRelative(x, y, z));
                    }
        
        return this;
    }
    
    public Display getDisplay()
    {
        return this.display;
    }
    public GateBuilder setDisplay(Display display)
    {
        this.display = display;
        return this;
    }
    
    public IRing getRing()
    {
        return ring;
    }
    
    public GateBuilder setRing(IRing ring)
    {
        this.ring = ring;
        return this;
    }
    
    public GateSettings getSettings()
    {
        return settings;
    }
    public GateBuilder setSettings(GateSettings settings)
    {
        this.settings = settings;
        return this;
    }
    
    /**
     * Requires display, ring and dhd, and derives settings when they are unset. p is null for
     * console requests, which skips the permission checks, clearing the DHD and indefinite
     * activation.
     */
    public Gate build(Player p) throws GateBuilderException, VerificationException, PermissionException
    {
        // if player is null, it was a console request. 
        // Only things we need to set are display, dhd and ring
        
        // check whether display is set
        if(display == null) throw new GateBuilderException("No display was added to the gate builder.");
        
        // Display is checked before this block because every failure below reports through it.
        try
        {
            if(ring == null)
            {
                display.setError();
                throw new GateBuilderException("No ring was added to the gate builder.");
            }
    
            // at least DHD must be set
            if(dhd == null)
            {
                display.setError();
                throw new GateBuilderException("No dhd was added to the gate builder.");
            }
    
            if(settings == null)
            {
                // Console-built gates get an empty owner.
                String owner = "";
                if(p != null)
                    owner = p.getPlayerListName();
                this.settings = new GateSettings(display, dhd, owner);
            }
    
            Address a = settings.getAddress();
            // With outgoing-only gates disabled, a gate must have a non-empty address.
            if(!Settings.getInstance().creation.allowOutgoingOnly() && ((a == null) || a.isEmpty()))
                throw new GateBuilderException("Outgoing only gates are not allowed");
            
            
            int minChevrons = Settings.getInstance().creation.minimumChevrons();
            // Only non-empty addresses are counted: with a minimum of 7, an address of 6 items is
            // rejected.
            if((a != null) && !a.isEmpty() && (a.getItemCount() < minChevrons))
                throw new GateBuilderException("Gates must have at least " + minChevrons + " items in an address");
            
            if(!Settings.getInstance().creation.allowAutoDial() && (settings.getAutoDialAddress() != null) && !settings.getAutoDialAddress().isEmpty())
                throw new GateBuilderException("Auto dial gates are not allowed");
            
            if(p != null)
                checkPermissions(p);
            
            // now create a new gate
            Gate g = new Gate(settings, ring, dhd, display);
            
            // add it to the directory
            // Directory failures are rewrapped so that the outer catch resets the display.
            try
            {
                GateDirectory.getInstance().addGate(g);
            }
            catch(GateDirectoryException ex)
            {
                display.setError();
                throw new GateBuilderException(ex);
            }
            
            // TODO: decide whether the gate should be CLOSED or INACTIVE
            g.setStatus(Gate.Status.INACTIVE);
            if(p != null)
                dhd.clear();
            
            // check indefinite
            if((p != null) && g.getSettings().isIndefinite() && (Settings.getInstance().creation.indefiniteConnectionItem() != null))
                try
                {
                    g.getActivator().activate(p);
                } catch(GateConnectionException ex)
                {
                    Messenger.sendMessage(p, Messenger.ERROR, g.getSettings().getName() + " gate: " + ex.getMessage());
                } catch (PermissionException ex)
                {
                    Messenger.sendMessage(p, Messenger.ERROR, g.getSettings().getName() + " gate: " + ex.getMessage());
                }
    
            // all is well, so return the new created gate
            return g;
        }
        // if building fails, refresh the display
        catch(GateBuilderException | PermissionException ex)
        {
            // VerificationException leaves without the display being refreshed or its listeners
            // removed.
            display.refreshData();
            display.removeListeners();
            throw ex;
        }
    }
    
    /**
     * Visibility 0, 1 and 2 need the public, hidden and private permission respectively; any other
     * value passes without a visibility check. The iris and indefinite checks apply in addition.
     */
    private void checkPermissions(Player p) throws PermissionException
    {
        ICreationPermissions cp = Permissions.getPermissions().getCreationPermissions();
        switch(settings.getVisibility())
        {
            // visibility: public
            case 0:
                if(!cp.allowGateCreatePublic(p))
                    throw new PermissionException("You are not allowed to create public gates");
                break;
            // hidden
            case 1:
                if(!cp.allowGateCreateHidden(p))
                    throw new PermissionException("You are not allowed to create hidden gates");
                break;
            // private
            case 2:
                if(!cp.allowGateCreatePrivate(p))
                    throw new PermissionException("You are not allowed to create private gates");
                break;
        }
            
        // iris
        if((settings.getIrisKey() != null) && !cp.allowGateCreateWithIris(p))
            throw new PermissionException("You are not allowed to create gates with irises");

        // indefinite connection
        if(settings.isIndefinite() && !cp.allowGateCreateIndefinite(p))
            throw new PermissionException("You are not allowed to create gates with indefinite connections");
    }
}
