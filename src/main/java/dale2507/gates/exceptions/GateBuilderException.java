package dale2507.gates.exceptions;

/**
 * A gate cannot be built from the parts given.
 */
public class GateBuilderException extends GateException {

    public GateBuilderException(String message) {

        super(message);
    }

    /**
     * Takes the message of the cause.
     */
    public GateBuilderException(Throwable cause) {

        super(cause.getMessage(), cause);
    }
}
