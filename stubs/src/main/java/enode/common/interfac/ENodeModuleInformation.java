// Stand-in for the host platform API: what a module tells the host about itself (its ID, menu
// name, time sync ability) and the fields the module fills for the host.
package enode.common.interfac;

import java.awt.Image;
import java.util.List;

import enode.common.comport.IENodeCommunicationPort;
import enode.common.generic.ModuleBitEnum;

public class ENodeModuleInformation {

    public String serverTagName;
    public String serverDataType;
    public ModuleBitEnum moduleBitOffset;
    public boolean singleSelectFlag;

    private final ENodeModuleID moduleID;
    private String menuName;
    private boolean canActAsTimeSync;

    private ENodeModuleInformation(String moduleName, boolean canActAsTimeSync) {
        this.moduleID = new ENodeModuleID(moduleName);
        this.menuName = moduleName;
        this.canActAsTimeSync = canActAsTimeSync;
    }

    /**
     * The information of a module application. This stand-in host keeps the name and time sync
     * ability; it does not check the version, the tree image, the allowed parent ports, the device and
     * processor limits or the initial command port.
     */
    public static ENodeModuleInformation newMiviRaInformation(String moduleName, int moduleVersion, Image treeImage,
            List<Class<? extends IENodeCommunicationPort>> validPortTypeParents, boolean canRunOnDevice,
            List<String> validDeviceProcessorTypes, boolean canActAsTimeSync, int commandPort) {
        return new ENodeModuleInformation(moduleName, canActAsTimeSync);
    }

    public ENodeModuleID getModuleID() {
        return moduleID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public boolean isCanActAsTimeSync() {
        return canActAsTimeSync;
    }

    public void setCanActAsTimeSync(boolean canActAsTimeSync) {
        this.canActAsTimeSync = canActAsTimeSync;
    }
}
