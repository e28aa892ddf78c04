// Stand-in for the Bukkit API's Vehicle (a minecart): it carries its passenger where it goes.
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {

    private Entity passenger;

    public Vehicle(Location location) {
        super(location);
    }

    public Entity getPassenger() {
        return passenger;
    }

    public boolean setPassenger(Entity passenger) {
        this.passenger = passenger;
        return true;
    }

    @Override
    public boolean teleport(Location location) {
        if (passenger != null) {
            passenger.teleport(location);
        }
        return super.teleport(location);
    }
}
