package dale2507.gates.exceptions;

/**
 * A traveller cannot pass through a gate.
 */
public class TravelException extends GateException {

    public TravelException(String message) {

        super(message);
    }
}
