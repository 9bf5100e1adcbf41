// Stand-in for the host platform API: its own interface bundle, module bundle
// lookup by package, and the client/server question asked when a module is created.
package enode.common.generic;

import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import enode.common.events.ENodeModuleEventHandler;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.common.interfac.IENodeModule;

public class ENodeLocaliser {

    private static boolean presetSet;
    private static ENodeModuleClientServerType preset;

    private ENodeLocaliser() {
    }

    /** The host's own texts (keys Tag, Description, SCLDataType, MapOffset). */
    public static ResourceBundle getInterfaceBundle() {
        return ResourceBundle.getBundle("enode.common.generic.InterfaceBundle", Locale.getDefault());
    }

    /**
     * Host and tests: from now on the client/server question is not shown and this answer is
     * returned (null answers as a cancel).
     */
    public static void setPresetClientOrServer(ENodeModuleClientServerType answer) {
        presetSet = true;
        preset = answer;
    }

    /**
     * Asks whether the new module is a client or a server: CLIENT, SERVER, or null when the user
     * cancels. The handler is not used by this stand-in.
     */
    public static ENodeModuleClientServerType askNewApplicationClientOrServer(IENodeModule module,
            ENodeModuleEventHandler handler, Component parent) {
        if (presetSet) {
            return preset;
        }
        String[] options = {"Client", "Server", "Cancel"};
        int answer = JOptionPane.showOptionDialog(parent,
                "Should the new module be a client or a server?",
                module.getENodeModuleInformation().getMenuName(), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (answer == 0) {
            return ENodeModuleClientServerType.CLIENT;
        }
        if (answer == 1) {
            return ENodeModuleClientServerType.SERVER;
        }
        return null;
    }

    /** Loads the bundle of the given name from the package of the concrete subclass, with the host locale. */
    public static class ENodeBundleLocator {

        private final String bundleName;

        protected ENodeBundleLocator(String bundleName) {
            this.bundleName = bundleName;
        }

        public ResourceBundle getBundle() {
            String className = getClass().getName();
            String packageName = className.substring(0, className.lastIndexOf('.') + 1);
            return ResourceBundle.getBundle(packageName + bundleName, Locale.getDefault(), getClass().getClassLoader());
        }
    }
}
