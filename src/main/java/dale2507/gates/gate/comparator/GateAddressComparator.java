package dale2507.gates.gate.comparator;

import dale2507.gates.data.Settings;
import dale2507.gates.gate.Address;
import dale2507.gates.gate.AddressItem;
import dale2507.gates.gate.Gate;

/**
 * Matches a gate by its address, position by position: the same positions filled, with the same
 * material and subid, and the same amount when check_amount is on. A gate without an address
 * matches nothing.
 */
public class GateAddressComparator implements IGateComparator<Address> {

    @Override
    public boolean matches(Gate gate, Address address) {

        Address own = gate.getSettings().getAddress();
        if (own == null || own.isEmpty() || address == null) {
            return false;
        }
        boolean checkAmount = Settings.getInstance().connection.checkAmount();
        for (int x = 0; x < 9; x++) {
            AddressItem a = own.getAddressItem(x);
            AddressItem b = address.getAddressItem(x);
            if (a == null || b == null) {
                if (a != b) {
                    return false;
                }
            } else if (a.getMaterial() != b.getMaterial() || a.getSubid() != b.getSubid()
                    || (checkAmount && a.getAmount() != b.getAmount())) {
                return false;
            }
        }
        return true;
    }
}
