package dale2507.gates.exceptions;

/**
 * A gate part is not built as it must be.
 */
public class VerificationException extends GateException {

    public VerificationException(String message) {

        super(message);
    }
}
