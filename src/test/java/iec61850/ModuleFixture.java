package iec61850;

import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeLocaliser;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.host.HostPlatform;
import iec61850.resources.ABundleLocator;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;

/** Joins modules to the stand-in host as the host example does, without dialogs. */
final class ModuleFixture {

    private ModuleFixture() {
    }

    /** A new module under ETH1 of the device, its role answered as the user would. */
    static velviTia.ENodeModule newModule(HostPlatform host, int device, ENodeModuleClientServerType role) {
        // The role is preset before the module is built and initialised, so the role question is
        // answered with no dialog; each call presets the role passed to it.
        ENodeLocaliser.setPresetClientOrServer(role);
        velviTia.ENodeModule module = new velviTia.ENodeModule();
        host.addModule(module, host.port(device));
        module.initialise();
        return module;
    }

    static IEC61850MainModel mainModel(ENodeModuleIEC61850 module) {
        try {
            // Reads the private mainModel field by reflection, so renaming that field fails every
            // test with an AssertionError at run time, not at compile time.
            Field field = ENodeModuleIEC61850.class.getDeclaredField("mainModel");
            field.setAccessible(true);
            return (IEC61850MainModel) field.get(module);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Copies a file of src/test/resources/scl into the folder (the module writes beside it). */
    static File scl(String name, Path folder) throws IOException {
        Path target = folder.resolve(name);
        // The resource is looked up from the classpath root; a missing file gives a null stream,
        // and Files.copy then throws.
        try (InputStream in = ModuleFixture.class.getResourceAsStream("/scl/" + name)) {
            // REPLACE_EXISTING lets a test copy the same file into one folder twice without a
            // FileAlreadyExistsException.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return target.toFile();
    }

    /** Presses the module's Browse button with the file chosen. */
    static void browse(ENodeModuleIEC61850 module, File scl) {
        ENodeHelper.presetSelectedFile(scl);
        // The button is found by its localised label, so the text must equal the bundle's
        // BROWSE_SCL entry.
        click(module.getPanel(), ABundleLocator.getResourceBundle().getString("BROWSE_SCL"));
    }

    /** The checkbox tree in the container that holds the attribute path (IED, LD, LN, DO, DA ids). */
    static CheckboxTreeExtension tree(Container container, String... path) {
        // Trees are tried in layout order; if a path is held by two trees, the earlier one wins.
        for (CheckboxTreeExtension tree : find(container, CheckboxTreeExtension.class)) {
            if (((ASelectableTreeNode) tree.getModel().getRoot()).descendTree(path) != null) {
                return tree;
            }
        }
        throw new AssertionError("No tree holds " + String.join("$", path));
    }

    static ASelectableTreeNode node(Container container, String... path) {
        return ((ASelectableTreeNode) tree(container, path).getModel().getRoot()).descendTree(path);
    }

    /** Ticks the attribute as a click on its checkbox does. */
    static void tick(Container container, String... path) {
        // node() searches the trees again and reaches the same first tree, so the path and the
        // tree always match.
        tree(container, path).addCheckingPath(node(container, path).getTreePath());
    }

    static void click(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            // Comparing from the given text means a button with a null label is skipped, not a
            // failure; the first match in layout order is clicked.
            if (text.equals(button.getText())) {
                button.doClick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** The components of the type inside the container, in layout order. */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first: a matching container comes before its own descendants, which keeps the list
        // in layout order.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
