package dale2507.gates.exceptions;

/**
 * The gate directory refuses a gate.
 */
public class GateDirectoryException extends GateException {

    public GateDirectoryException(String message) {

        super(message);
    }
}
