package dale2507.gates.gate.comparator;

import dale2507.gates.gate.Gate;

/**
 * Matches a gate by its name, in any case.
 */
public class GateNameComparator implements IGateComparator<String> {

    @Override
    public boolean matches(Gate gate, String name) {

        return gate.getSettings().getName().equalsIgnoreCase(name);
    }
}
