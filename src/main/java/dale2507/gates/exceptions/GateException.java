package dale2507.gates.exceptions;

/**
 * A gate could not do what was asked; the message says why, for the player.
 */
public class GateException extends Exception {

    public GateException(String message) {

        super(message);
    }

    public GateException(String message, Throwable cause) {

        super(message, cause);
    }
}
