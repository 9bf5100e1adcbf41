// Stand-in for the host platform API: the folders the host generates into and reads templates
// from.
package enode.common.generic;

import java.io.File;

import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeModule;

public class ENode {

    private static File generationDirectory;

    private ENode() {
    }

    /** Host: the output folder the user chose; set before the modules generate their files. */
    public static void setGenerationDirectory(File directory) {
        generationDirectory = directory;
    }

    /**
     * The folder of the module's device under the generation folder, named after the device
     * node's text; created if absent.
     */
    public static File getLocalDeviceConfigurationDirectory(IENodeModule module, ENodeDeviceSettings deviceSettings) {
        String deviceName = module.getTreeNode().getDeviceAncestor().getText();
        File directory = new File(generationDirectory, ENodeHelper.generateValidFilenameString(deviceName));
        directory.mkdirs();
        return directory;
    }

    /** The templates folder: system property "enode.templates", else "templates" in the working folder. */
    public static String getDefaultReportsTemplateDirectory() {
        String property = System.getProperty("enode.templates");
        return property != null ? property : new File("templates").getAbsolutePath();
    }
}
