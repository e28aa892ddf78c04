package dale2507.gates.gate;

/**
 * The nine positions of a gate address, each empty or holding one {@link AddressItem AddressItem}.
 */
public class Address {

    private final AddressItem[] items = new AddressItem[9];

    /**
     * @param position 0 to 8
     * @param item The item, or null to empty the position
     */
    public void setAddress(int position, AddressItem item) {

        items[position] = item;
    }

    /**
     * @return The item at the position, or null if it is empty
     */
    public AddressItem getAddressItem(int position) {

        return items[position];
    }

    public boolean isEmpty() {

        return getItemCount() == 0;
    }

    /**
     * @return The number of filled positions
     */
    public int getItemCount() {

        int count = 0;
        for (AddressItem item : items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }
}
