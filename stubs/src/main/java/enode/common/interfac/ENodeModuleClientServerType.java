// Stand-in for the host platform API: whether a module instance is a client or a server.
package enode.common.interfac;

public enum ENodeModuleClientServerType {
    CLIENT(" Client"),
    SERVER(" Server");

    private final String treeSuffix;

    ENodeModuleClientServerType(String treeSuffix) {
        this.treeSuffix = treeSuffix;
    }

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }

    /** Appended to the module's menu name to give its tree name. */
    public String getTreeSuffix() {
        return treeSuffix;
    }
}
