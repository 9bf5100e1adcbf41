// Stand-in for the host platform API: the command ports the host assigns to module applications.
package enode.common.generic;

public enum ModulePortEnum {
    MODULE_PORT_COMMAND_TEMP(0),
    MODULE_PORT_COMMAND_61850_C(61851),
    MODULE_PORT_COMMAND_61850_S(61850);

    private final int port;

    ModulePortEnum(int port) {
        this.port = port;
    }

    /** The port number as written into the binary files. */
    public int toBinary() {
        return port;
    }
}
