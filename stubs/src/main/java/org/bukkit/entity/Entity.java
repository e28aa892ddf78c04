// Stand-in for the Bukkit API's Entity: a location with a facing and a velocity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class Entity {

    private Location location;
    private Vector velocity = new Vector();

    public Entity(Location location) {
        this.location = copy(location);
    }

    private static Location copy(Location l) {
        return new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }

    /**
     * @return a copy of where the entity is
     */
    public Location getLocation() {
        return copy(location);
    }

    public boolean teleport(Location location) {
        this.location = copy(location);
        return true;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    /**
     * The stand-in's world keeps no list of entities, so there is nothing to take away.
     */
    public void remove() {
    }
}
