package dale2507.gates;

import org.bukkit.Location;

/**
 * A Location that keeps its yaw and pitch, and steps relative to that facing.
 */
public class DirectionSensitiveLocation extends Location {

    public DirectionSensitiveLocation(Location l) {

        super(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }

    /**
     * Steps x across, y up and z forward as seen facing this way. The facing is first turned to the
     * nearest of yaw 0, 90, 180 and 270 (0 faces +z, 90 faces -x), and a pitch beyond 60 either way
     * to 90 (down) or -90 (up), else to 0.
     *
     * @return The location stepped to, carrying the turned facing
     */
    public DirectionSensitiveLocation getRelative(int x, int y, int z) {

        float yaw = 90 * Math.floorMod(Math.round(getYaw() / 90), 4);
        float pitch = getPitch() > 60 ? 90 : (getPitch() < -60 ? -90 : 0);
        double sinYaw = Math.sin(Math.toRadians(yaw));
        double cosYaw = Math.cos(Math.toRadians(yaw));
        double sinPitch = Math.sin(Math.toRadians(pitch));
        double cosPitch = Math.cos(Math.toRadians(pitch));

        // across is (cosYaw, 0, sinYaw), up is (-sinYaw sinPitch, cosPitch, cosYaw sinPitch) and
        // forward is (-sinYaw cosPitch, -sinPitch, cosYaw cosPitch)
        DirectionSensitiveLocation l = new DirectionSensitiveLocation(this);
        l.add(Math.round(x * cosYaw - y * sinYaw * sinPitch - z * sinYaw * cosPitch),
                Math.round(y * cosPitch - z * sinPitch),
                Math.round(x * sinYaw + y * cosYaw * sinPitch + z * cosYaw * cosPitch));
        l.setYaw(yaw);
        l.setPitch(pitch);
        return l;
    }
}
