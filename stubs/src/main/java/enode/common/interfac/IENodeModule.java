// Stand-in for the host platform API: the interface the host drives a plug-in module through.
package enode.common.interfac;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.treenode.ENodeTreeNode;

public interface IENodeModule {

    ENodeModuleInformation getENodeModuleInformation();

    ENodeTreeNode getTreeNode();

    void initialise();

    JPanel getPanel();

    ENodeModuleMenus getMenus();

    Collection<AENodeDataPoint> getDataPoints();

    void informDataPointChange(boolean accepted, ENodeModuleEvent event);

    void informENodeDesignerSettingsChanged(IENodeDesignerPlatformInformation edpSettings, boolean firstTime,
            boolean isLoadingProject);

    IENodeModuleRestrictions getDefaultModuleRestrictions();

    void setModuleRestrictions(IENodeModuleRestrictions restrictions);

    JPanel getNewRestrictionsPanel(IENodeModuleRestrictions restrictions, boolean isLoggedInUser);

    IENodeModuleGlobalSettings getDefaultModuleGlobalSettings();

    void setModuleGlobalSettings(IENodeModuleGlobalSettings globalSettings);

    boolean shouldRejectMultipleMappingsOfSingleDataPoint();

    void addENodeModuleEventListener(ENodeModuleEventListener listener);

    void removeENodeModuleEventListener(ENodeModuleEventListener listener);

    Element saveToXMLElement(Document document, IENodeModuleConfigurer configurer);

    void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer);

    ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory,
            IENodeDesignerPlatformInformation edpSettings);

    boolean confirmLogin();

    void fireLogEvent(Level level, String message, Throwable... thrown);
}
