package dale2507.gates.gate;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One position of an {@link Address Address}: a material, its amount and its subid.
 */
public class AddressItem {

    private final Material material;
    private final int amount;
    private final short subid;

    public AddressItem(ItemStack is) {

        this(is.getType(), is.getAmount(), is.getDurability());
    }

    /**
     * One item of the material, with subid 0.
     */
    public AddressItem(Material material) {

        this(material, 1, (short) 0);
    }

    public AddressItem(Material material, int amount, short subid) {

        this.material = material;
        this.amount = amount;
        this.subid = subid;
    }

    public Material getMaterial() {

        return material;
    }

    public int getAmount() {

        return amount;
    }

    public short getSubid() {

        return subid;
    }

    /**
     * @return For example "DIAMOND x1", or "WOOL:3 x2" with a subid
     */
    @Override
    public String toString() {

        return material + (subid != 0 ? ":" + subid : "") + " x" + amount;
    }
}
