package dale2507.gates.gate.comparator;

import dale2507.gates.gate.Gate;

/**
 * Matches a gate against a key, for {@link dale2507.gates.GateDirectory#getGate GateDirectory.getGate}.
 *
 * @param <T> The kind of key
 */
public interface IGateComparator<T> {

    /**
     * @return True when the gate matches the key
     */
    boolean matches(Gate gate, T key);
}
