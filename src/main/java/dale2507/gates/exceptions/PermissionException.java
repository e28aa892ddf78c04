package dale2507.gates.exceptions;

/**
 * A player lacks the permission for an action.
 */
public class PermissionException extends GateException {

    public PermissionException(String message) {

        super(message);
    }
}
