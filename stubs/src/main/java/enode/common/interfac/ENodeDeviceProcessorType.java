// Stand-in for the host platform API: the processor types of the host's devices.
package enode.common.interfac;

import java.util.ArrayList;

public enum ENodeDeviceProcessorType {
    ARM,
    X86,
    POWERPC;

    /** The names of all processor types, in declaration order. */
    public static ArrayList<String> getAllNames() {
        ArrayList<String> names = new ArrayList<>();
        for (ENodeDeviceProcessorType type : values()) {
            names.add(type.name());
        }
        return names;
    }
}
