package dale2507.gates.gate;

import org.bukkit.Material;

/**
 * The characteristics of a {@link Gate Gate}: its name, addresses, chevron torch, iris key, owner,
 * visibility and whether its connections are indefinite.
 */
public class GateSettings {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private final String name;
    private final Address address;
    private final Address autoDialAddress;
    private final Material torchType;
    private final Material irisKey;
    private final String owner;
    /**
     * 0: public, 1: hidden, 2: private.
     */
    private final int visibility;
    private final boolean indefinite;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    public GateSettings(String name, Address address, Address autoDialAddress, Material torchType,
            Material irisKey, String owner, int visibility, boolean indefinite) {

        this.name = name;
        this.address = address;
        this.autoDialAddress = autoDialAddress;
        this.torchType = torchType;
        this.irisKey = irisKey;
        this.owner = owner;
        this.visibility = visibility;
        this.indefinite = indefinite;
    }

    /**
     * Reads the settings of a new gate: its name and visibility from the display, its addresses,
     * torch type, iris key and indefinite flag from the DHD.
     */
    public GateSettings(Display display, DHD dhd, String owner) {

        this(display.getName(), dhd.getAddress(), dhd.getAutoDialAddress(), dhd.getTorchType(),
                dhd.getIrisKey(), owner, display.getVisibility(), dhd.isIndefinite());
    }

    public String getName() {

        return name;
    }

    /**
     * @return The address that dials this gate, or null for an outgoing only gate
     */
    public Address getAddress() {

        return address;
    }

    /**
     * @return The address dialled when the DHD gives none, or null
     */
    public Address getAutoDialAddress() {

        return autoDialAddress;
    }

    /**
     * @return The chevron material, or null for the default chevron
     */
    public Material getTorchType() {

        return torchType;
    }

    /**
     * @return The item that opens the gate's iris, or null for a gate without an iris
     */
    public Material getIrisKey() {

        return irisKey;
    }

    public String getOwner() {

        return owner;
    }

    public int getVisibility() {

        return visibility;
    }

    public boolean isIndefinite() {

        return indefinite;
    }
    //</editor-fold>
}
