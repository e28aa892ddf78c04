// Stand-in for the Bukkit API's VehicleMoveEvent: a vehicle has moved.
package org.bukkit.event.vehicle;

import org.bukkit.Location;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class VehicleMoveEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Vehicle vehicle;
    private final Location to;

    public VehicleMoveEvent(Vehicle vehicle, Location to) {
        this.vehicle = vehicle;
        this.to = to;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Location getTo() {
        return to;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
