package dale2507.gates.exceptions;

/**
 * A connection between gates cannot be made.
 */
public class GateConnectionException extends GateException {

    public GateConnectionException(String message) {

        super(message);
    }
}
