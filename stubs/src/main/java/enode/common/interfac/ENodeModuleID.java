// Stand-in for the host platform API: identifies a kind of module; two IDs are equal when their
// module names are.
package enode.common.interfac;

public class ENodeModuleID {

    private final String moduleName;

    public ENodeModuleID(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ENodeModuleID && moduleName.equals(((ENodeModuleID) other).moduleName);
    }

    @Override
    public int hashCode() {
        return moduleName.hashCode();
    }
}
