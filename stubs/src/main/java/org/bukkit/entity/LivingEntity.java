// Stand-in for the Bukkit API's LivingEntity: health and a line of sight.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class LivingEntity extends Entity {

    private static final double EYE_HEIGHT = 1.62;
    private double health = 20;

    public LivingEntity(Location location) {
        super(location);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    /**
     * Walks the line of sight from the eyes in small steps.
     *
     * @param transparent ids (as bytes) of the block types that the sight passes through
     * @return the first block in sight that is not transparent, or the last block looked at
     */
    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        Location eye = getLocation();
        double yaw = Math.toRadians(eye.getYaw());
        double pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        Block b = null;
        for (double d = 0; d <= maxDistance; d += 0.05) {
            b = new Location(eye.getWorld(), eye.getX() + dx * d, eye.getY() + EYE_HEIGHT + dy * d,
                    eye.getZ() + dz * d).getBlock();
            if (!transparent.contains((byte) b.getType().getId())) {
                return b;
            }
        }
        return b;
    }
}
