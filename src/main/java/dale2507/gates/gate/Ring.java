package dale2507.gates.gate;

import dale2507.gates.DirectionSensitiveLocation;
import dale2507.gates.data.GateLoader;
import dale2507.gates.data.Settings;
import dale2507.gates.exceptions.VerificationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The standard ring: 16 blocks of the gate material on a 7 by 7 square around its centre, in the
 * plane across its facing, with 21 inner blocks and nine chevrons outside it. Offsets below are
 * across and up from the centre, as seen facing the ring's way.
 */
public class Ring extends IRing
{
    private static final int[][] RING_BLOCKS = {{-1, 3}, {0, 3}, {1, 3}, {2, 2}, {3, 1}, {3, 0}, {3, -1},
        {2, -2}, {1, -3}, {0, -3}, {-1, -3}, {-2, -2}, {-3, -1}, {-3, 0}, {-3, 1}, {-2, 2}};
    
    // chevrons 0 to 8 going round the ring, chevron 8 at the top
    private static final int[][] CHEVRONS = {{3, 3}, {4, 1}, {4, -2}, {2, -4}, {-2, -4}, {-4, -2}, {-4, 1},
        {-3, 3}, {0, 4}};
    
    // the centre, with its facing turned to the nearest axis
    private final DirectionSensitiveLocation center;
    
    /**
     * @throws VerificationException unless every ring block is of the gate material
     */
    public Ring(Location center) throws VerificationException
    {
        this.center = new DirectionSensitiveLocation(center).getRelative(0, 0, 0);
        verify();
    }
    
    /**
     * Reads the centre that {@link #save(DataOutputStream) save} wrote.
     */
    public Ring(DataInputStream dis) throws Exception
    {
        super(dis);
        this.center = new DirectionSensitiveLocation(GateLoader.readLocation(dis)).getRelative(0, 0, 0);
        verify();
    }
    
    private void verify() throws VerificationException
    {
        Material m = Settings.getInstance().creation.getGateMaterial();
        for(Block b : getRingBlocks())
            if(!b.getType().equals(m))
                throw new VerificationException("The gate ring is not complete");
    }
    
    /**
     * The blocks that a ring around the centre, facing its way, is built of.
     */
    public static Block[] getIntendedRingBlocks(DirectionSensitiveLocation center)
    {
        Block[] blocks = new Block[RING_BLOCKS.length];
        for(int i=0; i<RING_BLOCKS.length; i++)
            blocks[i] = center.getRelative(RING_BLOCKS[i][0], RING_BLOCKS[i][1], 0).getBlock();
        return blocks;
    }
    
    @Override
    Block[] getRingBlocks()
    {
        return getIntendedRingBlocks(center);
    }
    
    @Override
    Block[] getInnerBlocks()
    {
        // the 5 by 5 square inside, less its corners, which are ring blocks
        List<Block> blocks = new ArrayList<Block>();
        for(int x=-2; x<=2; x++)
            for(int y=-2; y<=2; y++)
                if((Math.abs(x) < 2) || (Math.abs(y) < 2))
                    blocks.add(center.getRelative(x, y, 0).getBlock());
        return blocks.toArray(new Block[0]);
    }
    
    /**
     * The block in front of the ring's face at the height of its lowest inner row, carrying the
     * ring's yaw and pitch.
     */
    @Override
    public Location getExit()
    {
        return center.getRelative(0, -2, 1);
    }
    
    /**
     * A chevron is in the gate's torch type, or else the default chevron. Only air or a chevron is
     * replaced, so nothing built beside the ring is lost.
     */
    @Override
    protected void setChevron(int index, boolean on)
    {
        Material m = getGate().getSettings().getTorchType();
        if(m == null)
            m = Settings.getInstance().creation.defaultChevronTorch();
        Block b = center.getRelative(CHEVRONS[index][0], CHEVRONS[index][1], 0).getBlock();
        if(b.isEmpty() || b.getType().equals(m))
            b.setType(on ? m : Material.AIR);
    }
    
    @Override
    Block getIrisPowerBlock()
    {
        // just outside the bottom of the ring
        return center.getRelative(0, -4, 0).getBlock();
    }
    
    @Override
    public void save(DataOutputStream dos) throws Exception
    {
        GateLoader.writeLocation(dos, center);
    }
}
