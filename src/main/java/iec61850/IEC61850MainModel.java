/*
 * Keeps one IEC 61850 client or server module's SCL document, its IED trees, the data points
 * mapped onto them and a Swing panel in step. Documents enter through loadSclFile or
 * loadFromXMLElement and reach loadSclDocument, which splits the IEDs into at most one real server
 * and any remote servers. setSclFileMaintainingData loads a replacement through a second model and
 * carries mapped points over by path text. saveToXMLElement stores the mappings with a copy of the
 * document, and generateOutputSCL edits the document with port addresses and Private elements
 * before writing it, optionally zipped. The inner panel browses, reloads and merges files, and
 * re-checks file state whenever its window gains focus.
 */
package iec61850;

import mivira.ENodeTableRowInformation61850;

import enode.common.comport.ENodeEthernet;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.IENodeDataPointIdentifier;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeRuntimeException;
import enode.common.events.ENodeModuleDataPointRemoveEvent;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ModuleBitEnum;
import enode.common.generic.ModulePortEnum;
import enode.common.generic.XMLHelper;
import enode.common.icons.IconHandler;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import enode.common.usermessage.ENodeUserMessageHandler;
import enode.common.usermessage.IENodeUserMessage;

import iec61850.client.IEC61850ClientHandler;
import iec61850.client.IEC61850ClientInformation;
import iec61850.resources.ABundleLocator;
import iec61850.server.IEC61850ServerHandler;
import iec61850.stores.IEC61850ExternalReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * setSclFileMaintainingData builds a second instance of this class as a loader and copies its file
 * and tree state across, so every field listed here is part of what a load replaces.
 */
public class IEC61850MainModel
{
    /**
     * All user-facing text is looked up in this bundle by keys that are themselves readable
     * English phrases.
     */
    private final ResourceBundle bundleIEC61850 = ABundleLocator.getResourceBundle();

    /**
     * Rebuilt by each initialiseDisplay call and null until the constructor's initialiseDisplay
     * runs, so checkFileDate and checkFileModify do nothing during the constructor's first
     * loadSclFile.
     */
    private MainModelPanel panel;
    /**
     * CLIENT or SERVER. setClientServerType replaces it after each document load, according to
     * whether the document yielded a real server; isClient compares against CLIENT, so any other
     * value, null included, counts as server.
     */
    private ENodeModuleClientServerType clientServerType;
    private final ENodeModuleIEC61850 eNodeModule;
    /**
     * sclFile, sclFileHash and sclFileModificationTime describe the loaded file and are assigned
     * together by loadSclFile and by setSclFileMaintainingData from its loader;
     * saveClientPvalueSetting refreshes the hash and time after writing. checkFileDate compares
     * the file's current time with sclFileModificationTime.
     */
    private File sclFile;
    private Long sclFileModificationTime;
    private String sclFileHash;
    /**
     * The parsed document that generateOutputSCL edits in place and saveToXMLElement copies into
     * the project. The null-document reset in loadSclDocument does not touch it, so it keeps its
     * previous value then.
     */
    private Document sclDocument;
    /**
     * The first IED of a server document; null for client documents and after a reset.
     */
    private IEC61850RealServer realServer;
    /**
     * Holds the remote server IEDs; each normal return from loadSclDocument assigns a new handler,
     * including the empty one built by the constructor's reset.
     */
    public IEC61850RemoteServersHandler remoteServersHandler;
    IEC61850ClientHandler clientSettingsHandler;
    IEC61850ServerHandler serverSettingsHandler;
    /**
     * Name attribute of the document's first IED, handed to the remote handler after each load.
     */
    public String firstIED;
    /**
     * Cleared by checkFileModify while client report control edits are pending and set again by
     * saveProjectCall; getOutputSclFilename marks the output name while it is false.
     */
    public boolean SCLFileSaved = true;

    /**
     * Only the settings handler of the given kind is created, so the other handler field stays
     * null and the kind-specific branches of saveToXMLElement, loadFromXMLElement and
     * generateOutputSCL rely on the model having been built for the matching kind. The module's
     * command port and bit offset are set from the kind before the empty-state load and the panel
     * are created.
     */
    public IEC61850MainModel(ENodeModuleIEC61850 ownerModule,
                             ENodeModuleClientServerType clientServerType)
    {
        this.eNodeModule = ownerModule;
        this.clientServerType = clientServerType;

        ENodeInformationADHApplication eNodeInformationMiviRa = eNodeModule.getENodeInformationMiviRa();
        if (clientServerType == ENodeModuleClientServerType.CLIENT)
        {
            clientSettingsHandler = new IEC61850ClientHandler();
            eNodeInformationMiviRa.setCommandPort(ModulePortEnum.MODULE_PORT_COMMAND_61850_C.toBinary());
            eNodeModule.getENodeModuleInformation().moduleBitOffset = ModuleBitEnum.BIT_61850_CLIENT;
        }
        else
        {
            serverSettingsHandler = new IEC61850ServerHandler(this);
            eNodeInformationMiviRa.setCommandPort(ModulePortEnum.MODULE_PORT_COMMAND_61850_S.toBinary());
            eNodeModule.getENodeModuleInformation().moduleBitOffset = ModuleBitEnum.BIT_61850_SERVER;
        }
        eNodeModule.getENodeModuleInformation().singleSelectFlag = true;

        // A null file takes loadSclDocument's reset branch, giving an empty remote handler, an
        // empty hash and time 0; the panel does not exist yet, so no state is displayed here.
        loadSclFile(null, true);
        initialiseDisplay();
    }

    public ENodeModuleIEC61850 getENodeModule()
    {
        return eNodeModule;
    }

    public void initialiseDisplay()
    {
        // A fresh panel is built on each call; its tabs come from the current real server and
        // remote handler, and the two checks then paint the reload and save buttons before the
        // tree node is renamed for the kind.
        panel = new MainModelPanel();
        panel.setSclFile(sclFile, realServer, remoteServersHandler);
        checkFileDate(); //display file state
        checkFileModify(); //displays if the file was modified
        setClientServerType(clientServerType);

        // detect if the corresponding window is changed to active.
        panel.addAncestorListener(new AncestorListener()
        {
            // The window that currently carries windowFocusListener, kept so the listener can be
            // taken off again when the panel moves to another window or leaves its window.
            private Window lastWindow = null;

            // Runs on both ancestor added and removed: the focus listener is first detached from
            // the previous window, then attached to the panel's current window if there is one,
            // and both states are refreshed at once so the panel shows the file state as soon as
            // it appears. When the panel has no window, nothing is attached and lastWindow stays
            // null.
            private void refreshWindowFocusListener()
            {
                if (lastWindow != null)
                {
                    lastWindow.removeWindowFocusListener(windowFocusListener);
                    lastWindow = null;
                }
                Window windowAncestor = SwingUtilities.getWindowAncestor(panel);
                if (windowAncestor != null)
                {
                    lastWindow = windowAncestor;
                    windowAncestor.addWindowFocusListener(windowFocusListener);
                    checkFileDate(); //display file state
                    checkFileModify(); //displays if the file was modified
                }
            }

            @Override
            public void ancestorAdded(AncestorEvent event)
            {
                refreshWindowFocusListener();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event)
            {
                refreshWindowFocusListener();
            }

            // Moving the panel inside its window does not change which window holds it, so nothing
            // needs to be re-attached.
            @Override
            public void ancestorMoved(AncestorEvent event)
            {
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor's initialiseDisplay attaches it. Each time the panel's window gains focus both
     * file checks run again, so a file changed outside the program shows as out of date when the
     * user returns.
     */
    private final WindowFocusListener windowFocusListener = new WindowAdapter()
    {
        @Override
        public void windowGainedFocus(WindowEvent e)
        {
            checkFileDate(); //check if SCL modified and file modified
            checkFileModify();
        }
    };

    /**
     * Compares the file's current last-modified time with the one recorded at the last load or
     * save: a null, missing or non-regular file gives NOT_FOUND, an equal time NORMAL and any
     * other time OUT_OF_DATE, for example a file saved again elsewhere after loading. Does nothing
     * while no panel exists.
     */
    public void checkFileDate()
    {
        if (panel != null)
        {
            FileState fileState;
            if (sclFile == null || !sclFile.isFile())
            {
                fileState = FileState.NOT_FOUND;
            }
            else
            {
                long time = sclFile.lastModified();
                if (time == sclFileModificationTime)
                {
                    fileState = FileState.NORMAL;
                }
                else
                {
                    fileState = FileState.OUT_OF_DATE;
                }
            }
            panel.setFileState(fileState);
        }
    }

    /* check if there have been any changes applied to the SCL files. */
    public void checkFileModify()
    {
        // Only client modules track report control edits, so for servers the save button state is
        // left as it was.
        if (panel != null && clientServerType.isClient())
        {
            FileState fileState;
            if (sclFile == null || !sclFile.isFile())
            {
                fileState = FileState.NOT_FOUND;
            }
            else
            {
                sclFile.lastModified();
                // NORMAL only when the remote handler exists and reports no report control
                // modification; otherwise OUT_OF_DATE, and the saved flag is cleared, which makes
                // getOutputSclFilename mark the output name.
                if (remoteServersHandler != null && !remoteServersHandler.getPanelHandler().getReportControlModify())
                {
                    fileState = FileState.NORMAL;
                }
                else
                {
                    fileState = FileState.OUT_OF_DATE;
                    SCLFileSaved = false;
                }
            }
            panel.setFileModifyState(fileState);
        }
    }

    /**
     * Unlike checkFileModify this has no side effect; it returns false for servers and whenever
     * the handler or its panel handler is absent.
     */
    public boolean getSCLFileModify()
    {
        if (clientServerType.isClient() && 
                remoteServersHandler != null && 
                remoteServersHandler.getPanelHandler() != null)
        {
            return remoteServersHandler.getPanelHandler().getReportControlModify();
        }
        else
        {
            return false;
        }
    }

    /**
     * Besides storing the kind, renames the module's tree node to its menu name plus the kind's
     * tree suffix, or the bare menu name for a null kind, then asks the node to regenerate its
     * automatic name.
     */
    private void setClientServerType(ENodeModuleClientServerType clientServerType)
    {
        this.clientServerType = clientServerType;

        String base = getENodeModule().getENodeModuleInformation().getMenuName();
        if (clientServerType == null)
        {
            getENodeModule().getTreeNode().setBaseName(base);
        }
        else
        {
            getENodeModule().getTreeNode().setBaseName(base + clientServerType.getTreeSuffix());
        }
        getENodeModule().getTreeNode().triggerAutoName();
    }

    /**
     * One point per mapped tree node in the order of getMappedTreeNodes, so a point mapped from
     * several nodes appears once per node.
     */
    public ArrayList<AENodeDataPoint> getDataPoints()
    {
        ArrayList<AENodeDataPoint> dataPoints = new ArrayList<>();
        for (ASelectableTreeNode treeNode : getMappedTreeNodes())
        {
            dataPoints.add(treeNode.getAssociatedRow().getAssociatedPoint());
        }
        return dataPoints;
    }

    /**
     * The real server tree comes first, then each remote server in the handler's order; each tree
     * is walked in preorder, so a node always precedes its descendants.
     */
    public ArrayList<ASelectableTreeNode> getMappedTreeNodes()
    {
        ArrayList<ASelectableTreeNode> mappedTreeNodes = new ArrayList<>();
        if (realServer != null)
        {
            getMappedTreeNodes(realServer.getIedTreeNode(), mappedTreeNodes);
        }
        for (IEC61850IED remoteServer : remoteServersHandler.getRemoteServers())
        {
            getMappedTreeNodes(remoteServer.getIedTreeNode(), mappedTreeNodes);
        }
        return mappedTreeNodes;
    }

    private ArrayList<ASelectableTreeNode> getMappedTreeNodes(ASelectableTreeNode treeNode,
            ArrayList<ASelectableTreeNode> mappedTreeNodes)
    {
        // A null list starts a new one; a given list is appended to and returned, which lets
        // getMappedTreeNodes gather several trees into one list.
        if (mappedTreeNodes == null)
        {
            mappedTreeNodes = new ArrayList<>();
        }
        // The preorder walk includes treeNode itself, so a mapped root is returned too; the cast
        // requires every descendant to be an ASelectableTreeNode.
        Enumeration treeWalker = treeNode.preorderEnumeration();
        while (treeWalker.hasMoreElements())
        {
            ASelectableTreeNode descendant = (ASelectableTreeNode) treeWalker.nextElement();
            if (descendant.hasDataPoint())
            {
                mappedTreeNodes.add(descendant);
            }
        }
        return mappedTreeNodes;
    }

    public boolean isClient()
    {
        return clientServerType == ENodeModuleClientServerType.CLIENT;
    }

    /**
     * Anything that is not CLIENT counts as server, including a null kind.
     */
    public boolean isServer()
    {
        return !isClient();
    }

    public JPanel getPanel()
    {
        return panel;
    }

    public File getSclFile()
    {
        return sclFile;
    }

    /**
     * True when at least one remote server IED was loaded; in a server document those are the IEDs
     * after the first.
     */
    public boolean isGooseSubscriptionEnabled()
    {
        return remoteServersHandler.getCount() > 0;
    }

    /**
     * A null document resets the model to an empty state: no file, no real server, and an empty
     * remote handler. A document of the wrong client or server kind throws before any field
     * changes. In a server file, the first IED becomes the real server and later server IEDs
     * become remote servers. In a client file, every server IED is remote. documentFile, the file
     * the document was read from, is named when the document is rejected for having no valid IED.
     */
    private void loadSclDocument(Document sclDocument, File documentFile) throws RuntimeException
    {
        // The reset branch clears only the file fields, the real server and the remote handler;
        // sclDocument and firstIED keep their earlier values.
        if (sclDocument == null)
        {
            // clear the file
            sclFile = null;
            sclFileHash = "";
            sclFileModificationTime = 0L;
            realServer = null;
            remoteServersHandler = new IEC61850RemoteServersHandler(this);
            remoteServersHandler.initialise(new ArrayList<IEC61850IED>());
        }
        else
        {
        // check the basics
            Element sclElement = sclDocument.getDocumentElement();

            // get the first IED from the SCL file.
            firstIED = IEC61850.getFirstIED(sclElement).getAttribute("name"); // get the first IED.

            // firstIED has already been set from this document at this point, so it holds the new
            // name even when the check below throws. The check runs only when a kind is set: a
            // client document in a server module, or a server document in a client module, throws
            // with a message naming the expected kind.
            boolean fileIsClient = IEC61850.isClientSCL(sclElement);
            if (clientServerType != null && (fileIsClient != isClient()))
            {
                String message;
                if (fileIsClient)
                {
                    message = bundleIEC61850.getString
                            ("THE CHOSEN SCL IS A 61850 CLIENT. EXPECTED A SERVER.");
                }
                else
                {
                    message = bundleIEC61850.getString
                            ("THE CHOSEN SCL IS A 61850 SERVER. EXPECTED A CLIENT.");
                }
                throw new ENodeRuntimeException(message);
            }

            // IEDs are collected into locals first, so a document with no usable IED throws below
            // without replacing the model's servers or document.
            ArrayList<IEC61850IED> remoteServers = new ArrayList<>();
            IEC61850RealServer realServer = null;

            for (Element iedElement : XMLHelper
                    .getElementChildrenWithTagName(sclElement, "IED"))
            {
                // In a server document the first IED element becomes the real server without any
                // kind test; every later IED, and every IED of a client document, is kept only
                // when IEC61850.isClientIED reports false. For example, a server document with
                // IEDs A, B and C, where C is a client IED, gives real server A and the single
                // remote server B.
                if (fileIsClient || realServer != null)
                {
                    // we're a client or we've already got the real server
                    // check if we've got a remote subscription IEC61850 IED here
                    Boolean isServerIED = null;
                    // A failing kind test is logged as a warning and leaves isServerIED null, so
                    // that IED is skipped and the loop goes on with the next one.
                    try
                    {
                        isServerIED = !IEC61850.isClientIED(iedElement);
                    }
                    catch (Exception ex)
                    {
                        String message = bundleIEC61850.getString
                                ("UNKNOWN IED TAG IN SCL FILE");
                        getENodeModule().fireLogEvent(Level.WARNING, message, ex);
                    }
                    if (isServerIED != null && isServerIED != false)
                    {
                        remoteServers.add(new IEC61850RemoteServer(this, sclElement, iedElement));
                    }
                }
                else
                {
                    // we're not a client and haven't found the first server yet, this is the server
                    realServer = new IEC61850RealServer(this, sclElement, iedElement);
                }
            }

            // Also reached by a client document whose IEDs are all client IEDs; the source file is
            // appended to the message on its own line.
            if (realServer == null && remoteServers.isEmpty())
            {
                String message
                        = bundleIEC61850.getString("NO VALID IEDS FOUND IN SCL FILE.");
                message += "\n" + documentFile;
                throw new ENodeRuntimeException(new ENodeErrorMessage(message));
            }

            // all good... use the found data
            this.sclDocument = sclDocument;
            this.realServer = realServer;
            remoteServersHandler = new IEC61850RemoteServersHandler(this);
            remoteServersHandler.initialise(remoteServers);
            
            // The stored kind follows the document rather than the constructor argument: a real
            // server gives SERVER and none gives CLIENT, and setClientServerType renames the tree
            // node to match.
            this.setClientServerType(realServer == null 
                    ? ENodeModuleClientServerType.CLIENT 
                    : ENodeModuleClientServerType.SERVER);
            
            this.remoteServersHandler.setFirstIED(firstIED);
        }
        // Runs after either branch: a built panel rebuilds its file name and tabs from the field
        // values as they stand at this point.
        if (panel != null)
        {
            panel.setSclFile(sclFile, realServer, remoteServersHandler);
        }
    }

    /**
     * Returns true only when the document loaded and the file fields were updated. A null file
     * resets the model; a regular file is parsed and passed to loadSclDocument before any file
     * field changes, so a file that fails to parse or is rejected leaves sclFile, hash and time as
     * they were. Any other path gives FILE NOT FOUND. Error dialogs appear only with showErrors;
     * without it failures just return false.
     */
    private boolean loadSclFile(File sclFile, boolean showErrors)
    {
        boolean success = false;
        if (sclFile == null || sclFile.isFile())
        {
            try
            {
                Document document = sclFile == null ? null : XMLHelper.readFile(sclFile, false);

                loadSclDocument(document, sclFile);
                this.sclFile = sclFile;
                // Hash and time are taken after the document was accepted, so they describe the
                // file as just read; a null file stores an empty hash and time 0.
                this.sclFileHash = sclFile == null ? "" : ENodeHelper.getMD5(sclFile);
                this.sclFileModificationTime = sclFile == null 
                        ? 0L 
                        : sclFile.lastModified();
                // Both checks run only once the fields describe the new file; during construction
                // there is no panel yet and they do nothing.
                checkFileDate();
                checkFileModify();
                success = true;
            }
            catch (ENodeRuntimeException ex)
            {
                // ENodeRuntimeException carries its own user text, so the first error message's
                // custom text is shown as is; the IOException and general branches prefix FAILED
                // TO READ SCL FILE and print the stack trace.
                if (showErrors)
                {
                    JOptionPane.showMessageDialog(panel, ex.getErrorMessages().get(0)
                            .getCustomMessage(), bundleIEC61850.getString("ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (IOException ex)
            {
                if (showErrors)
                {
                    String message = bundleIEC61850.getString
                            ("FAILED TO READ SCL FILE.");
                    JOptionPane.showMessageDialog(panel, message + '\n' + ex
                            .getLocalizedMessage(), bundleIEC61850.getString("ERROR"),
                                JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
            }
            catch (Exception ex)
            {
                if (showErrors)
                {
                    String message = bundleIEC61850.getString
                            ("FAILED TO READ SCL FILE.");
                    JOptionPane
                        .showMessageDialog(panel, message + '\n' + sclFile + '\n' + ex.toString(),
                                bundleIEC61850.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
            }
        }
        else if (showErrors)
        {
            String message = bundleIEC61850.getString("FILE NOT FOUND.");
            JOptionPane.showMessageDialog(panel, message + '\n' + sclFile,
                    bundleIEC61850.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
        return success;
    }

    // returns true if the model now uses the given file
    public boolean setSclFileMaintainingData(File sclFile)
    {
        // The mapped nodes are taken from the current trees before anything changes; each is later
        // matched by its path save string against the newly loaded trees.
        ArrayList<ASelectableTreeNode> mappedTreeNodes = getMappedTreeNodes();

        boolean doChange;
        // The replacement is loaded by a second model so the current state stays intact until the
        // user agrees. Building it runs the constructor again, which sets the module's command
        // port, bit offset and tree base name for the same kind and loads the empty state; the new
        // file then goes through that model's loadSclFile with error dialogs on.
        IEC61850MainModel mainModelLoader = new IEC61850MainModel(eNodeModule, clientServerType);
        if (mainModelLoader.loadSclFile(sclFile, true))
        {
            ArrayList<ASelectableTreeNode> loadedRootNodeList = new ArrayList<>();
            if (mainModelLoader.realServer != null)
            {
                loadedRootNodeList.add(mainModelLoader.realServer.getIedTreeNode());
            }
            for (IEC61850IED ied : mainModelLoader.remoteServersHandler.getRemoteServers())
            {
                loadedRootNodeList.add(ied.getIedTreeNode());
            }

            ArrayList<ASelectableTreeNode> unmatchedTreeNodes = new ArrayList<>();
            ArrayList<ASelectableTreeNode> treeNodesRequiringNewDataPoint
                    = new ArrayList<>();
            // Each current mapped node falls into one of three cases. With no node at the same
            // path, or one without a row, it is unmatched. When its point is mapped but the new
            // row finds it incompatible, it is unmatched and, if the new node's table produces
            // client points, the new node is queued for a fresh point. Otherwise the current point
            // is attached to the new row, with multiple mappings allowed unless the module rejects
            // them.
            for (ASelectableTreeNode mappedTreeNode : mappedTreeNodes)
            {
                String pathText = mappedTreeNode.getPathSaveString();
                AENodeDataPoint currentDataPoint
                        = mappedTreeNode.getAssociatedRow().getAssociatedPoint();

                ASelectableTreeNode pathTextTreeNode
                        = ASelectableTreeNode.getPathTextTreeNode(loadedRootNodeList, pathText);
                ENodeTableRowInformation61850 newRowInfo
                        = pathTextTreeNode == null ? null : pathTextTreeNode.getAssociatedRow();
                if (pathTextTreeNode == null || newRowInfo == null)
                {
                    unmatchedTreeNodes.add(mappedTreeNode);
                }
                else if (currentDataPoint.isMapped()
                        && !newRowInfo.isCompatilePoint(currentDataPoint))
                {
                    // the data points cannot be kept
                    if (pathTextTreeNode.getTableAttributes().producesClientPoints())
                    {
                        treeNodesRequiringNewDataPoint.add(pathTextTreeNode);
                    }
                    unmatchedTreeNodes.add(mappedTreeNode);
                }
                else
                {
                    // we can use the current point
                    newRowInfo.setAssociatedPoint(currentDataPoint,
                            !eNodeModule.shouldRejectMultipleMappingsOfSingleDataPoint());
                }
            }

            // Unmatched nodes need confirmation. OK asks the module to remove their points and
            // goes ahead even when the removal is refused, in which case a warning names the old
            // and the new file; Cancel keeps the current file and returns false.
            if (unmatchedTreeNodes.size() > 0)
            {
                // not all data points translated
                String message = bundleIEC61850.getString
                        ("THERE ARE MAPPED TREE NODES WHICH ARE NOT IN THE NEW SCL FILE");
                message += "\n\n" + ENodeHelper.listToLines(unmatchedTreeNodes, 20);
                String title = bundleIEC61850.getString("title REMOVING MAPPED POINTS");
                int response = JOptionPane
                        .showConfirmDialog(panel, message, title,
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if (response == JOptionPane.OK_OPTION)
                {
                    ENodeModuleDataPointRemoveEvent event
                            = getENodeModule().requestRemoveDataPoints(unmatchedTreeNodes, false);
                    if (!event.wasAccepted())
                    {
                        getENodeModule().fireLogEvent(Level.WARNING, 
                                MessageFormat.format(bundleIEC61850.getString
                                        ("FAILED TO REMOVE OLD DATA POINTS WHEN CHANGING SCL FILE"), this.sclFile,
                                 sclFile));
                    }
                    doChange = true;
                }
                else
                {
                    doChange = false;
                }
            }
            else
            {
                // the changes are ok for all of the current data points (including compatibility)
                doChange = true;
            }

            // Queued nodes get their new points first. The expanded tree paths and the selected
            // tab are captured from the old trees before the swap, since the swap replaces the
            // trees they belong to.
            if (doChange)
            {
                getENodeModule().requestAddDataPoints(treeNodesRequiringNewDataPoint);

                File oldSclFile = this.sclFile;

                ArrayList<TreePath> expandedTreePaths = getExpandedTreePaths(null);
                int tabIndex = panel.getTabIndex();

                this.sclFile = mainModelLoader.sclFile;
                this.sclFileHash = mainModelLoader.sclFileHash;
                this.sclFileModificationTime = mainModelLoader.sclFileModificationTime;
                this.sclDocument = mainModelLoader.sclDocument;
                this.realServer = mainModelLoader.realServer;
                this.remoteServersHandler = mainModelLoader.remoteServersHandler;
                // The tabs are rebuilt for the new trees, and the earlier tab is selected again
                // when that index still exists.
                panel.setSclFile(this.sclFile, realServer, remoteServersHandler);
                panel.setTabIndex(tabIndex);
                checkFileDate();
                checkFileModify();

                // Each expanded path is translated through its path save string into the matching
                // node of the new trees; a path with no match keeps its old TreePath, which refers
                // to the replaced tree.
                for (int index = 0; index < expandedTreePaths.size(); index++)
                {
                    TreePath path = expandedTreePaths.get(index);
                    ASelectableTreeNode lastNode = (ASelectableTreeNode) path.getLastPathComponent();
                    String pathText = lastNode.getPathSaveString();

                    ASelectableTreeNode newTreeNode
                            = ASelectableTreeNode.getPathTextTreeNode(loadedRootNodeList, pathText);
                    if (newTreeNode != null)
                    {
                        expandedTreePaths.set(index, newTreeNode.getTreePath());
                    }
                }
                setExpandedTreePaths(expandedTreePaths);

                String message;
                // Objects.equals also handles a null old file; the same file gives the reloaded
                // message and any other file the changed-from message.
                if (Objects.equals(this.sclFile, oldSclFile))
                {
                    message = MessageFormat
                            .format(bundleIEC61850.getString("SCL FILE RELOADED {0}"),
                                    this.sclFile);
                }
                else
                {
                    message = MessageFormat.format(bundleIEC61850.getString
                            ("SCL FILE CHANGED TO {0}  (WAS {1})"), this.sclFile, oldSclFile);
                }
                getENodeModule().fireLogEvent(Level.INFO, message);
            }
        }
        else
        {
            doChange = false;
        }
        return doChange;
    }

    /**
     * Hands the same list to the real server, if any, and then to the remote handler.
     */
    private void setExpandedTreePaths(ArrayList<TreePath> expansionList)
    {
        if (realServer != null)
        {
            realServer.setExpandedTreePaths(expansionList);
        }
        remoteServersHandler.setExpandedTreePaths(expansionList);
    }

    /**
     * Collects expanded paths from the real server first and then the remote handler, into the
     * given list or into a new one when it is null.
     */
    private ArrayList<TreePath> getExpandedTreePaths(ArrayList<TreePath> expansionList)
    {
        if (expansionList == null)
        {
            expansionList = new ArrayList<>();
        }
        if (realServer != null)
        {
            realServer.getExpandedTreePaths(expansionList);
        }
        remoteServersHandler.getExpandedTreePaths(expansionList);
        return expansionList;
    }

    /**
     * Builds the name from a fixed prefix for the kind, an underscore and the SCL file's name, cut
     * to at most 32 characters; a loaded sclFile is required. For a client file named plant.scd
     * this gives Client1.cid_plant.scd, 21 characters, which needs no cut.
     */
    public String getOutputSclFilename()
    {
        String value;
        if (isClient())
        {
            value = "Client1.cid";
        }
        else
        {
            value = "Server1.cid";
        }
        value += "_" + sclFile.getName();

        // trim to at most 32 characters
        value = value.substring(0, Math.min(32, value.length()));

        // A cut can leave a trailing dot: for a server file named abcdefghijklmnopqrs.scd the
        // first 32 characters are Server1.cid_abcdefghijklmnopqrs. and that last dot becomes a
        // hyphen. lastIndexOf finds the final character because the name ends with the dot.
        if (value.substring(value.length()-1).equals("."))
        {
            StringBuilder temp = new StringBuilder(value);
            temp.replace(value.lastIndexOf("."), value.lastIndexOf(".")+1, "-");
            value = temp.toString();
        }

        // mark the name when the client SCL has unsaved changes
        if (clientServerType.isClient() && !SCLFileSaved)
        {
            // Index 6 is the digit after Client, so Client1.cid_plant.scd becomes
            // Client2.cid_plant.scd while edits are unsaved.
            StringBuilder temp = new StringBuilder(value);
            temp.setCharAt(6, '2');
            value = temp.toString();
        }

        return value;
    }

    /**
     * For clients the report control choices are written into the loaded SCL file itself; if that
     * write fails the method returns early and SCLFileSaved keeps its value. Servers skip the
     * write. The flag is then set and the same file reloaded through setSclFileMaintainingData,
     * which on success takes the new time and hash from the file just written.
     */
    public void saveProjectCall()
    {
        if (clientServerType.isClient() && remoteServersHandler != null)
        {
            String outputFile = sclFile.toString();
            remoteServersHandler.getPanelHandler().getReportControl();
            ArrayList<ArrayList<String>> reportControlInfo = remoteServersHandler.getPanelHandler().getReportControlInfo();
            try
            {
                panel.saveReportControl(sclDocument, reportControlInfo, outputFile);
            }
            catch (Exception ex)
            {
                Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
                return; // the edits were not written: keep them, unsaved
            }
        }
        SCLFileSaved = true;
        setSclFileMaintainingData(sclFile);
    }

    /**
     * Edits the loaded document in place and writes it into xmlDirectory under
     * getOutputSclFilename; without a document nothing happens. The returned list is always empty:
     * problems are logged or shown instead of returned.
     */
    public ArrayList<ENodeErrorMessage> generateOutputSCL(File xmlDirectory,
                                                          IENodeDesignerPlatformInformation
                                                                  edpSettings)
    {
        if (sclDocument != null)
        {
            Element documentElement = sclDocument.getDocumentElement();

            // the local IED takes its addresses from the parent ethernet port
            ENodeEthernet eNodeEthernetParent 
                    = (ENodeEthernet) getENodeModule().
                            getTreeNode().getParent().getENodeCommunicationPort();

            // The module's parent tree node must provide an ENodeEthernet port, or the cast above
            // throws. Order matters: existing Private elements are stripped, which also drops DOI,
            // DAI and SDI elements left empty, before fresh ones are added for the current
            // mappings, so repeated runs do not accumulate copies.
            replaceLocalIedAddresses(eNodeEthernetParent);

            cullPrivateIDs(documentElement);

            // add the private elements for the mapped points
            addPrivateIDs(edpSettings);

            if (clientServerType.isClient())
            {
                try
                {
                    // For clients the Address list is rebuilt from the client settings and the
                    // whole document, edits above included, is written back to the loaded SCL
                    // file; an IOException is only logged.
                    saveClientPvalueSetting(sclFile);
                }
                catch (IOException ex)
                {
                    Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            File outfile = null;

            // With report control edits pending, the three passes run again over the Address list
            // that saveClientPvalueSetting rebuilt, so IP, subnet and gateway come from the port
            // once more, and the report control choices are applied while the document is written
            // to the output path.
            if (clientServerType.isClient() && remoteServersHandler != null && remoteServersHandler.getPanelHandler().getReportControlModify())
            {
                replaceLocalIedAddresses(eNodeEthernetParent);
                cullPrivateIDs(documentElement);
                addPrivateIDs(edpSettings);
                remoteServersHandler.getPanelHandler().getReportControl();
                ArrayList<ArrayList<String>> reportControlInfo = remoteServersHandler.getPanelHandler().getReportControlInfo();
                try
                {
                    outfile = new File(xmlDirectory, getOutputSclFilename());
                    panel.saveReportControl(sclDocument, reportControlInfo, outfile.toString());
                }
                catch (Exception ex)
                {
                    Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else
            {
                // Without pending report control edits the document is written exactly as it
                // stands after the steps above.
                outfile = new File(xmlDirectory, getOutputSclFilename());
                XMLHelper.writeToFile(sclDocument, outfile, false);
            }

            // zip the output file if requested
            if (clientServerType.isClient() && 
                    clientSettingsHandler.getClientInformation().getIsZipCid())
            {
                // The zip holds one entry, named by getOutputSclFilename(). The unzipped output
                // file is then deleted, unless the zip failed.
                if (zip(outfile.getPath(),outfile.getPath() + ".ZIP",getOutputSclFilename()))
                    outfile.delete();
            }
            else if (clientServerType.isServer() && 
                    serverSettingsHandler.getServerInformation().getIsZipCid())
            {
                // The server branch zips the same way when its own settings ask for it; the zip
                // sits beside the output file, named by appending .ZIP to the file's full name.
                if (zip(outfile.getPath(),outfile.getPath() + ".ZIP",getOutputSclFilename()))
                    outfile.delete();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Copies srcFile into dstFile as a single zip entry named newName, in 2048-byte blocks. Errors
     * are printed, not thrown, and give false.
     */
    public boolean zip(String srcFile, String dstFile, String newName)
    {
        int BUFFER = 2048;
        try
        {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(dstFile);
            // The zip stream wraps a buffered file stream; closing it at the end finishes the
            // entry and the archive and closes the file beneath.
            ZipOutputStream out = new ZipOutputStream(
                              new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];
            FileInputStream fi = new FileInputStream(srcFile);
            origin = new BufferedInputStream(fi, BUFFER);
            // The entry is named newName rather than after the source file, so the name inside the
            // archive can differ from the file on disk.
            ZipEntry entry = new ZipEntry(newName);
            out.putNextEntry(entry);
            int count;
            // read returns -1 at the end of the file, and each pass writes only the count bytes
            // actually read, so a short final block adds no padding.
            while ((count = origin.read(data, 0, BUFFER)) != -1)
            {
                out.write(data, 0, count);
            }
            origin.close();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overwrites the Address of the first IED's access point with the port's values: IP, IP-SUBNET
     * and IP-GATEWAY P elements take the port's address, mask and gateway, a MAC-Address P element
     * is removed together with the text node before it, and P elements of any other type are kept.
     * Without an access point a message names the module's tree location instead.
     */
    private void replaceLocalIedAddresses(ENodeEthernet eNodeEthernet)
    {
        Element accessPoint = IEC61850
                .getAccessPointOfFirstIED(sclDocument.getDocumentElement());
        if (accessPoint != null)
        {
            Element eAddress = XMLHelper.getChildElementByTagName(accessPoint, "Address");
            for (Element eAddressChild : XMLHelper.getElementChildrenWithTagName(eAddress,
                    "P"))
            {
                String pType = eAddressChild.getAttribute("type");
                
                switch (pType)
                {
                    case "IP":
                        eAddressChild.setTextContent(eNodeEthernet.getIpAddress());
                        System.out.println("Replaced " + eAddressChild.getAttribute("type"));
                        break;
                    case "IP-SUBNET":
                        eAddressChild.setTextContent(eNodeEthernet.getSubnetMask());
                        System.out.println("Replaced " + eAddressChild.getAttribute("type"));
                        break;
                    case "IP-GATEWAY":
                        eAddressChild.setTextContent(eNodeEthernet.getGateway());
                        System.out.println("Replaced " + eAddressChild.getAttribute("type"));
                        break;
                    case "MAC-Address": 
                        XMLHelper.removeElementAndPrecedingTextNode(eAddressChild);
                        System.out.println("Removed " + eAddressChild.getAttribute("type"));
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            String message = bundleIEC61850.getString
                    ("ASSOCIATED ACCESS POINT FOR LOCAL IED NOT FOUND FOR ");
            message = MessageFormat.format(message, getENodeModule().getTreeNode()
                    .getTreeLocationStringConcise());
            JOptionPane.showMessageDialog(panel, message);
        }
    }

    /**
     * Places one typed Private element for a tree node carrying rowInfo's point: the function type
     * comes from the node for that point, and the DOI, SDI and DAI elements along the node's
     * original path are created where missing.
     */
    private void addPrivateElementSystemCorp(ASelectableTreeNode treeNode, 
            ENodeTableRowInformation61850 rowInfo,
            IENodeDesignerPlatformInformation edpSettings)
    {
        IEC61850FunctionType functionType = treeNode.getFunctionType
                (rowInfo.getAssociatedPoint());
        Element ePrivateElementLocation = getPrivateElementLocationForPath(treeNode
                .getOriginalPath(), true);
        addSinglePrivateElementSystemCorp(ePrivateElementLocation, rowInfo,
                functionType, edpSettings);
    }

    /**
     * Adds Private elements in two passes. First each mapped node, and each node linked to it,
     * gets a typed element built from the mapped node's row, so links carry the same point as
     * their source. Then, for a server, every ExtRef in the Inputs of the local IED's LN0 and LN
     * elements, under each access point, server and logical device, is resolved to internal and
     * external nodes, and external points get generic elements.
     */
    private void addPrivateIDs(IENodeDesignerPlatformInformation edpSettings)
    {
        // mapped points and their links
        for (ASelectableTreeNode mappedTreeNode : getMappedTreeNodes())
        {
            mappedTreeNode.getOriginalPath();
            mappedTreeNode.getAssociatedRow().getAssociatedPoint();
            ENodeTableRowInformation61850 rowInfo = mappedTreeNode.getAssociatedRow();

            addPrivateElementSystemCorp(mappedTreeNode, rowInfo, edpSettings);

            for (ASelectableTreeNode link : mappedTreeNode.getLinks() )
            {
                addPrivateElementSystemCorp(link, rowInfo, edpSettings);
                // A link that itself has more than one link is logged as a warning naming its path
                // and the mapped node; it still receives its element.
                if (link.getLinks().size() > 1)
                {
                    getENodeModule().fireLogEvent(Level.WARNING,
                            "Attribute has more than one link. Only one will be updated in " +
                            "the ADH application. " + link.getOriginalPathText() + "   bound to " +
                            mappedTreeNode);
                }
            }
        }

        // only if there is actually a local server, and therefore something to configure
        if (isServer())
        {
            // After a document load the SERVER kind implies a real server, because loadSclDocument
            // derives the kind from whether one was found.
            ASelectableTreeNode tnLocalIED = realServer.getIedTreeNode();
            Element eLocalIED = tnLocalIED.getElement();

            ArrayList<IEC61850ExternalReference> externalReferencesList = new ArrayList<>();

            // collect the external references of the local IED

            for (Element eAccessPoint : XMLHelper.getElementChildrenWithTagName(eLocalIED,
                    "AccessPoint"))
            {
                for (Element eServer : XMLHelper.getElementChildrenWithTagName(eAccessPoint,
                        "Server"))
                {
                    for (Element eLDevice : XMLHelper.getElementChildrenWithTagName(eServer,
                            "LDevice"))
                    {
                        // LN0 elements are gathered before the LN elements of the same device, not
                        // interleaved in document order.
                        ArrayList<Element> logicalNodeList =  new ArrayList<>();
                        logicalNodeList.addAll(XMLHelper
                                .getElementChildrenWithTagName(eLDevice, "LN0"));
                        logicalNodeList.addAll(XMLHelper
                                .getElementChildrenWithTagName(eLDevice, "LN"));

                        for (Element eLN : logicalNodeList)
                        {
                            for (Element eInputs : XMLHelper
                                    .getElementChildrenWithTagName(eLN, "Inputs"))
                            {
                                for (Element eExtRef : XMLHelper
                                        .getElementChildrenWithTagName(eInputs, "ExtRef"))
                                {
                                    // add to the list
                                    externalReferencesList.add(new IEC61850ExternalReference(eExtRef));
                                   
                                }
                            }
                        }

                    }
                }
            }

            // Holds the five generic fields. Only the fifth is raised, by one after each generic
            // element written, so external points written in turn get fifth fields 0, 1, 2 and so
            // on while the first four keep their initial value.
            int[] DAID = new int[5];
            // write out the attributes, creating nodes as needed
            for (IEC61850ExternalReference externalReference : externalReferencesList)
            {

                //find the internal description
                ASelectableTreeNode internalPoint = externalReference.getInternalPoint(realServer);
                // An ExtRef counts only when its internal point resolves in the real server and
                // that point's element already exists in the document, since the lookup below does
                // not create elements.
                if (internalPoint != null)
                {

                    //find the private element location
                    Element privateElementLocationForPath = getPrivateElementLocationForPath
                            (internalPoint.getOriginalPath(), false);
                    if (privateElementLocationForPath != null)
                    {

                        ASelectableTreeNode externalPoint = externalReference
                                .getExternalPoint(remoteServersHandler);
                        if (externalPoint != null)
                        {
                            Element eExternalPrivateElementLocation
                                    = getPrivateElementLocationForPath(externalPoint.getOriginalPath(), true);
                            // An external location that already has child elements, such as one
                            // given a typed element in the first pass or a generic one by an
                            // earlier ExtRef, is left alone, so each external point receives at
                            // most one generic element.
                            if (XMLHelper.getElementChildren(eExternalPrivateElementLocation)
                                    .isEmpty())
                            {
                                addSinglePrivateElementGeneric(eExternalPrivateElementLocation, DAID);
                                // increment the data point identifiers (ready for next time)
                                DAID[4]++;
                            }
                        }
                        else
                        {
                            // Unresolved points are logged only at FINE level, with the ExtRef's
                            // external node IDs.
                            getENodeModule().fireLogEvent(Level.FINE,
                                    "External point not found: " + externalReference.getExternalNodeIDs());
                        }
                    }
                }
                else
                {
                    getENodeModule().fireLogEvent(Level.FINE,
                            "Internal point not found: " + externalReference.getExternalNodeIDs());
                }
            }
        }
    }

    /**
     * Walks the path until its first LN or LN0 node, whose element becomes the parent, then maps
     * each later node to a child: DOI for a DO node, DAI for the last node and SDI otherwise,
     * matched by tag and name attribute. The path LN MMXU1, DO TotW, DA mag, DA f gives DOI TotW,
     * SDI mag and DAI f. Returns the leaf, or null when no LN precedes the end or a step is absent
     * and creation is off.
     */
    private Element getPrivateElementLocationForPath(ASelectableTreeNode[] path,
                                                     boolean createIfDoesntExist)
    {
        boolean foundLN = false;
        Element parentElement = null;
        for (int pathIndex = 0; pathIndex < path.length; pathIndex++)
        {
            if (!foundLN)
            {
                // Null entries ahead of the LN are skipped.
                if (path[pathIndex] != null &&
                        (path[pathIndex].getNodeType().equals("LN") || 
                        path[pathIndex].getNodeType().equals("LN0")))
                {
                    foundLN = true;
                    parentElement = path[pathIndex].getElement();
                }
            }
            else if (parentElement != null)
            {
                // Once a lookup fails without creation, parentElement is null and the remaining
                // steps are passed over, so the method ends by returning null.
                ASelectableTreeNode treeNodeDODA = path[pathIndex];
                String attributeName = treeNodeDODA.getNodeID();
                boolean LEAF = (pathIndex == path.length - 1);

                String elementTag;
                if (treeNodeDODA.getNodeType().equals(
                        "DO"))
                {
                    elementTag = "DOI";
                }
                else if (LEAF)
                {
                    elementTag = "DAI";
                }
                else
                {
                    elementTag = "SDI";
                }

                Element createdOrFoundElement 
                        = getElementByTagAndName(parentElement, elementTag, attributeName);
                // A created element is appended after its existing siblings and named with the
                // node's ID.
                if (createdOrFoundElement == null && createIfDoesntExist)
                {
                    Document document = parentElement.getOwnerDocument();
                    createdOrFoundElement 
                            = (Element) parentElement
                            .appendChild(document.createElement(elementTag));
                    createdOrFoundElement.setAttribute("name", attributeName);
                }
                parentElement = createdOrFoundElement;
                if (LEAF)
                {
                    return createdOrFoundElement;
                }
            }
        }
        return null;
    }

    /**
     * The Private element is inserted as the parent's first child, ahead of any existing content.
     * A reference point is resolved to its target, so ID, tag name and command port come from the
     * real point. Offset is written only for servers, using the row's map offset when enabled and
     * the fixed value 255 otherwise; CommandPort only for command points.
     */
    private void addSinglePrivateElementSystemCorp(Element parentElement,
                                                   ENodeTableRowInformation61850
                                                   rowInfo,
                                                   IEC61850FunctionType functionType,
                                                   IENodeDesignerPlatformInformation edpSettings)
    {
        Document document = parentElement.getOwnerDocument();
        Element privateElement = document.createElement("Private");
        parentElement.insertBefore(privateElement, parentElement.getFirstChild());
        privateElement.setAttribute("type", "SystemCorp");
        Element contents = (Element) privateElement.appendChild(document
                .createElement("SystemCorp:Object"));
        // The prefix used in the child's tag is declared by an xmlns attribute on the child
        // itself, so the element stays namespace-well-formed wherever it is placed.
        contents.setAttribute("xmlns:SystemCorp", "http://www.systemcorp.com.au/61850/SCL/PIS10");
        ENodeDataPoint dp = rowInfo.getAssociatedPoint()
                .isRealPoint() ? rowInfo.getAssociatedPoint().asRealPoint()
                : rowInfo.getAssociatedPoint().asReference().getReference();
        IENodeDataPointIdentifier dpID = dp.getID();
        contents.setAttribute("CFENo", "" + dpID.getDeviceID());

        contents.setAttribute("Class", "" + dpID.getObjectClass());
        contents.setAttribute("Number", "" + dpID.getMappingObjectNumber());
        contents.setAttribute("Name", "" + dp.getTagName());
        if (isServer())
        {
            contents.setAttribute("Offset", "" + (rowInfo.getEnableMapOffset()
                    ? rowInfo.getMapOffset() : 255));
        }
        functionType.addFieldAttribute(contents);
        if (dp.isCommand())
        {
            contents.setAttribute("CommandPort", "" + dp.getCommandPort(edpSettings));
        }
    }

    /**
     * Placed like the typed element, but its contents are the attributes Field1 to Field5 taken
     * from dataPointID[0] to dataPointID[4]; the array needs at least five entries.
     */
    private void addSinglePrivateElementGeneric(Element parentElement, int[] dataPointID)
    {
        Document document = parentElement.getOwnerDocument();
        Element privateElement = document.createElement("Private");
        parentElement.insertBefore(privateElement, parentElement.getFirstChild());
        privateElement.setAttribute("type",
                "SystemCorp_Generic");
        Element contents = (Element) privateElement.appendChild(document
                .createElement("SystemCorp_Generic:GenericPrivateObject"));
        contents.setAttribute("xmlns:SystemCorp_Generic", 
                "http://www.systemcorp.com.au/61850/SCL/Generic");
        for (int i = 0; i < 5; i++)
        {
            contents.setAttribute("Field" + (i + 1), "" + dataPointID[i]);
        }
    }

    /**
     * Only direct children are searched; the first with that tag whose name attribute equals
     * nameValue wins, and an absent name attribute reads as an empty string.
     */
    private Element getElementByTagAndName(Element element, String tag, String nameValue)
    {
        for (Element e : XMLHelper.getElementChildrenWithTagName(element, tag))
        {
            if (e.getAttribute("name").equals(nameValue))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * Recursively removes every Private element below element, each with the text node before it,
     * and then removes any DOI, DAI or SDI left without element children. Children are handled
     * before their parent, so a DOI whose SDI and DAI elements all empty out goes in the same
     * pass, while a DAI that still holds any element, such as a Val, stays.
     */
    private void cullPrivateIDs(Element element)
    {
        String name = element.getNodeName();

        ArrayList<Element> elementChildren = XMLHelper.getElementChildren(element);
        // Walks a snapshot of the children backwards, so removing an entry from the list never
        // shifts an index that is still to be visited.
        for (int index = elementChildren.size() - 1; index >= 0; index--)
        {
            Element child = elementChildren.get(index);
            String childName = child.getNodeName();
            if (childName.equals("Private"))
            {
                XMLHelper.removeElementAndPrecedingTextNode(child);
                elementChildren.remove(index);
            }
            else
            {
                cullPrivateIDs(child);
            }
        }

        // cull the unused data nodes
        if ((name.equals("DOI") 
                || name.equals("DAI") 
                || name.equals("SDI"))
                && (XMLHelper.getFirstElementChild(element) == null))
        {
            XMLHelper.removeElementAndPrecedingTextNode(element);
        }
    }

    /**
     * One entry per visible mapped node, DATA when its point is a data point and OPERATE
     * otherwise, plus one entry per link of that node using the link's own function type for the
     * same point. Hidden attributes and their links are left out.
     */
    public ArrayList<ENodeModuleIEC61850.ORTDataPoint> getOrtDataPoints()
    {
        ArrayList<ENodeModuleIEC61850.ORTDataPoint> ortDataPoints = new ArrayList<>();

        ArrayList<ASelectableTreeNode> mappedTreeNodes = getMappedTreeNodes();
        for (ASelectableTreeNode mappedTreeNode : mappedTreeNodes)
        {
            if (!mappedTreeNode.isHiddenAttribute())
            {
                // only look at the non-hidden rows
                AENodeDataPoint associatedPoint = mappedTreeNode.getAssociatedRow()
                        .getAssociatedPoint();

                IEC61850FunctionType function;
                if (associatedPoint.isData())
                {
                    // it must be a data point
                    function = IEC61850FunctionType.DATA;
                }
                else
                {
                    // it must be an operation
                    function = IEC61850FunctionType.OPERATE;
                }
                ortDataPoints.add(new ENodeModuleIEC61850.ORTDataPoint(associatedPoint, function));

                // also add linked nodes, if there are any
                for (ASelectableTreeNode link : mappedTreeNode.getLinks())
                {
                    ortDataPoints.add(
                            new ENodeModuleIEC61850.ORTDataPoint(associatedPoint,
                                    link.getFunctionType(associatedPoint)));
                }
            }
        }
        return ortDataPoints;
    }

    /**
     * saveString and loadStringFile are inverses for files: null is stored as an empty string and
     * an empty string reads back as null, so a project saved without an SCL file reloads with
     * none.
     */
    private String saveString(Object object)
    {
        return object == null ? "" : object.toString();
    }

    private File loadStringFile(String string)
    {
        return string.isEmpty() ? null : new File(string);
    }

    /**
     * Writes the kind, the file path, time and hash, and the settings of the kind's handler as
     * attributes, then a RealServer element with the real server's mapped rows, a
     * RemoteServersHandler element holding the mapped rows of all remote servers together, the
     * expanded paths as path save strings, and a full copy of the SCL document. loadFromXMLElement
     * reads each of these back.
     */
    public void saveToXMLElement(Document document, Element element, IENodeModuleConfigurer eNodeModuleConfigurer)
    {
        // client / server
        element.setAttribute("Client", "" + isClient());

        // sclfile details
        element.setAttribute("sclFile", saveString(sclFile));
        element.setAttribute("sclFileModificationTime", 
                "" + sclFileModificationTime);
        element.setAttribute("sclFileHash", sclFileHash);
        // client settings
        if (clientServerType == ENodeModuleClientServerType.CLIENT)
        {
            element.setAttribute("mmsScanInterval",
                    "" + clientSettingsHandler.getClientInformation().getMmsScanInterval());
            element.setAttribute("iec61850Edition",
                    "" + clientSettingsHandler.getClientInformation().getIEC61850Edition());
            element.setAttribute("indexedReportingFalse",
                    "" + clientSettingsHandler.getClientInformation().getIndexedReportingFalse());
            element.setAttribute("asn1BerBooleanTrue",
                    "" + clientSettingsHandler.getClientInformation().getAsn1EncodedBoolean());
            element.setAttribute("isZipCid",
                    "" + clientSettingsHandler.getClientInformation().getIsZipCid());
        }
        // server settings
        else
        {
            element.setAttribute("commandTimeout",
                    "" + serverSettingsHandler.getServerInformation().getCommandTimeout());
            element.setAttribute("iec61850Edition",
                    "" + serverSettingsHandler.getServerInformation().getIEC61850Edition());
            element.setAttribute("indexedReportingFalse",
                    "" + serverSettingsHandler.getServerInformation().getIndexedReportingFalse());

            //starts exception code
            element.setAttribute("exceptionCodeResp",
                    "" + serverSettingsHandler.getServerInformation().getExceptionCodeResp());
            element.setAttribute("exceptionDataValue",
                    "" + serverSettingsHandler.getServerInformation().getExceptionDataValue());
            //ends exception code

            element.setAttribute("boolToBitOfMBRegister",
                    "" + serverSettingsHandler.getServerInformation().getEnableBoolToBitOfMBRegister());
            element.setAttribute("isZipCid",
                    "" + serverSettingsHandler.getServerInformation().getIsZipCid());
        }
        if (realServer != null)
        {
            Element eRealServer
                    = (Element) element.appendChild(document.createElement("RealServer"));
            saveTreeNodes(document, eRealServer, realServer.getIedTreeNode(), eNodeModuleConfigurer);
        }
        // Written only when remote servers exist; loadFromXMLElement skips remote mappings when
        // this element is absent.
        if (remoteServersHandler.getCount() > 0)
        {
            Element eRemoteServerHandler
                    = (Element) element.appendChild(document
                    .createElement("RemoteServersHandler"));
            ArrayList<IEC61850IED> remoteServers = remoteServersHandler.getRemoteServers();
            for (IEC61850IED remoteServer : remoteServers)
            {
                saveTreeNodes(document, eRemoteServerHandler, remoteServer.getIedTreeNode(), eNodeModuleConfigurer);
            }
        }
        Element eExpandedPaths
                = (Element) element.appendChild(document.createElement("ExpandedPaths"));
        for (TreePath path : getExpandedTreePaths(null))
        {
            ASelectableTreeNode expandedNode = (ASelectableTreeNode) path.getLastPathComponent();
            XMLHelper.addTextElement(document, eExpandedPaths, 
                    "Expand", expandedNode.getPathSaveString());
        }
        // The copy is what loadFromXMLElement rebuilds the model from, so a project reopens
        // without reading the SCL file; the file attribute repeats the path.
        if (sclDocument != null)
        {
            Element eSclFileCopy
                    = (Element) element.appendChild(document.createElement("SCLFile"));
            eSclFileCopy.setAttribute("file", saveString(sclFile));
            eSclFileCopy.appendChild(document.importNode
                    (sclDocument.getDocumentElement(), true));
        }
    }

    /**
     * Restores a project saved by saveToXMLElement on a model built for the same kind, since each
     * kind's settings go through the handler only the constructor creates. The SCL document is
     * rebuilt from the embedded copy, not read from the saved path, and the stored time and hash
     * are kept, so checkFileDate then shows whether the file on disk changed since the project was
     * saved.
     */
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer eNodeModuleConfigurer)
    {
        // client / server
        boolean isClient = Boolean.valueOf(element.getAttribute("Client"));
        // An absent Client attribute reads as an empty string, which Boolean.valueOf turns into
        // false, giving SERVER.
        this.clientServerType = isClient
                ? ENodeModuleClientServerType.CLIENT
                : ENodeModuleClientServerType.SERVER;

        this.sclFile = loadStringFile(element.getAttribute("sclFile"));
        this.sclFileHash = element.getAttribute("sclFileHash");
        try
        {
            // A missing or unparsable time is ignored, leaving the value held before this call.
            this.sclFileModificationTime = 
                    Long.valueOf(element.getAttribute("sclFileModificationTime"));
        }
        catch (Exception ex)
        {
        }

        // update the gui client server version (so that it is displayed in the dialog)
        if (clientServerType == ENodeModuleClientServerType.CLIENT)
        {
            // Each setting is applied only when its attribute is present and non-empty, to both
            // the stored information and the settings panel, so a project saved without a setting
            // keeps the current value. A non-numeric value for a numeric setting throws
            // NumberFormatException out of this method.
            if (!element.getAttribute("mmsScanInterval").equals(""))
            {
                this.clientSettingsHandler.getClientInformation()
                        .setMmsScanInterval
                        (Integer.valueOf(element.getAttribute("mmsScanInterval")));
                this.clientSettingsHandler.getPanelContents()
                        .setMmsScanInterval
                        (Integer.valueOf(element.getAttribute("mmsScanInterval")));
            }
            if (!element.getAttribute("iec61850Edition").equals(""))
            {
                this.clientSettingsHandler.getClientInformation()
                        .setIEC61850Edition
                        (Integer.valueOf(element.getAttribute("iec61850Edition")));
                this.clientSettingsHandler.getPanelContents()
                        .setIEC61850Edition
                        (Integer.valueOf(element.getAttribute("iec61850Edition")));
            }
            if (!element.getAttribute("indexedReportingFalse").equals(""))
            {
                this.clientSettingsHandler.getClientInformation()
                        .setIndexedReportingFalse
                        (Boolean.valueOf(element.getAttribute
                                ("indexedReportingFalse")));
                this.clientSettingsHandler.getPanelContents()
                        .setIndexedReportingFalse
                        (Boolean.valueOf(element.getAttribute
                                ("indexedReportingFalse")));
            }
            if (!element.getAttribute("asn1BerBooleanTrue").equals(""))
            {
                this.clientSettingsHandler.getClientInformation()
                        .setAsn1EncodedBoolean
                        (Integer.valueOf(element.getAttribute
                                ("asn1BerBooleanTrue")));
                this.clientSettingsHandler.getPanelContents()
                        .setAsn1EncodedBoolean
                        (Integer.valueOf(element.getAttribute
                                ("asn1BerBooleanTrue")));
            }
            if (!element.getAttribute("isZipCid").equals(""))
            {
                this.clientSettingsHandler.getClientInformation()
                        .setIsZipCid
                        (Boolean.valueOf(element.getAttribute
                    ("isZipCid")));
                this.clientSettingsHandler.getPanelContents()
                        .setIsZipCid
                        (Boolean.valueOf(element.getAttribute
                                ("isZipCid")));
            }
        }
        else if (clientServerType == ENodeModuleClientServerType.SERVER)
        {
            if (!element.getAttribute("commandTimeout").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setCommandTimeout
                        (Integer.valueOf(element.getAttribute("commandTimeout")));
                this.serverSettingsHandler.getPanelContents()
                        .setCommandTimeout
                        (Integer.valueOf(element.getAttribute("commandTimeout")));
            }
            if (!element.getAttribute("iec61850Edition").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setIEC61850Edition
                        (Integer.valueOf(element.getAttribute("iec61850Edition")));
                this.serverSettingsHandler.getPanelContents()
                        .setIEC61850Edition
                        (Integer.valueOf(element.getAttribute("iec61850Edition")));
            }
            if (!element.getAttribute("indexedReportingFalse").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setIndexedReportingFalse
                        (Boolean.valueOf(element.getAttribute("indexedReportingFalse")));
                this.serverSettingsHandler.getPanelContents()
                        .setIndexedReportingFalse
                        (Boolean.valueOf(element.getAttribute("indexedReportingFalse")));
            }

             //exception code
            if (!element.getAttribute("exceptionCodeResp").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setExceptionCodeResp
                        (Integer.valueOf(element.getAttribute("exceptionCodeResp")));
                this.serverSettingsHandler.getPanelContents()
                        .setExceptionCodeResp
                        (Integer.valueOf(element.getAttribute("exceptionCodeResp")));
            }

            if (!element.getAttribute("exceptionDataValue").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setExceptionDataValue
                        (Integer.valueOf(element.getAttribute("exceptionDataValue")));
                this.serverSettingsHandler.getPanelContents()
                        .setExceptionDataValue
                        (Integer.valueOf(element.getAttribute("exceptionDataValue")));
            }
            //end exception code

            if (!element.getAttribute("boolToBitOfMBRegister").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setEnableBoolToBitOfMBRegister
                        (Boolean.valueOf(element.getAttribute("boolToBitOfMBRegister")));
                this.serverSettingsHandler.getPanelContents()
                        .setBoolToBitOfMBRegister
                        (Boolean.valueOf(element.getAttribute("boolToBitOfMBRegister")));
            }
            if (!element.getAttribute("isZipCid").equals(""))
            {
                this.serverSettingsHandler.getServerInformation()
                        .setIsZipCid
                        (Boolean.valueOf(element.getAttribute("isZipCid")));
                this.serverSettingsHandler.getPanelContents().setIsZipCid
                        (Boolean.valueOf(element.getAttribute("isZipCid")));
            }
        }

        // The embedded SCL root is imported into a new document. With no copy the document stays
        // null and the model is reset, which also clears the sclFile just read.
        Element eSclFileCopy = XMLHelper
                .getChildElementByTagName(element, "SCLFile");
        Document sclDocument = null;
        if (eSclFileCopy != null)
        {
            sclDocument = XMLHelper.getNewDefaultDocument();
            sclDocument.appendChild(sclDocument
                    .importNode(XMLHelper.getFirstElementChild(eSclFileCopy), true));
        }
        // sclFile is passed only for the no-IED error text; a rejected copy throws
        // ENodeRuntimeException out of this method.
        loadSclDocument(sclDocument, sclFile);

        // now that the servers and handlers have been loaded
        // we can populate the treenodes
        ArrayList<ASelectableTreeNode> rootNodeList = new ArrayList<>();
        ArrayList<String> unfoundPaths = new ArrayList<>();
        // Real server mappings are resolved against the real server tree alone; remote mappings
        // below are resolved against that tree and then all remote trees, in that order.
        if (realServer != null)
        {
            Element eRealServer = XMLHelper
                    .getChildElementByTagName(element, "RealServer");
            rootNodeList.add(realServer.getIedTreeNode());

            unfoundPaths.addAll(loadTreeNodes(eRealServer, rootNodeList, eNodeModuleConfigurer));
        }
        Element eRemoteServersHandler = XMLHelper
                .getChildElementByTagName(element, "RemoteServersHandler");
        if (eRemoteServersHandler != null)
        {
            for (IEC61850IED remoteServer : remoteServersHandler.getRemoteServers())
            {
                rootNodeList.add(remoteServer.getIedTreeNode());
            }

            unfoundPaths.addAll(loadTreeNodes(eRemoteServersHandler, rootNodeList, eNodeModuleConfigurer));
        }
        // The panel is rebuilt only after the trees hold their loaded rows, and before expansion
        // is restored on those trees.
        initialiseDisplay();
        // load the tree expand selection
        Element eExpandedPaths = XMLHelper
                .getChildElementByTagName(element, "ExpandedPaths");
        ArrayList<TreePath> expansionList = new ArrayList<>();
        if (eExpandedPaths != null)
        {
            // Each Expand text is looked up across all root trees; paths with no match are skipped
            // without a message.
            for (Element eSinglePath : XMLHelper.getElementChildren(eExpandedPaths))
            {
                String pathText = eSinglePath.getTextContent();
                ASelectableTreeNode pathTextTreeNode
                        = ASelectableTreeNode.getPathTextTreeNode(rootNodeList, pathText);
                if (pathTextTreeNode != null)
                {
                    expansionList.add(pathTextTreeNode.getTreePath());
                }
            }
        }
        setExpandedTreePaths(expansionList);

        // Unfound mappings are reported once, as a single warning listing their path texts.
        if (!unfoundPaths.isEmpty())
        {
            String message = MessageFormat.format(
                    bundleIEC61850.getString("FAILED TO FIND PREVIOUSLY MAPPED POINTS IN THE FILE"),
                     ENodeHelper.listToLines(unfoundPaths, 20));
            getENodeModule().fireLogEvent(Level.WARNING, message);
        }
    }

    /**
     * Writes one Map element per mapped node under rootNode, holding a Path text and a Row element
     * filled by the node's row; passing a null list gives each root its own collection.
     */
    private void saveTreeNodes(Document document, Element element,
            ASelectableTreeNode rootNode, IENodeModuleConfigurer eNodeModuleConfigurer)
    {
        for (ASelectableTreeNode mappedTreeNode : getMappedTreeNodes(rootNode, null))
        {
            Element eMapEntry = (Element) element
                    .appendChild(document.createElement("Map"));
            XMLHelper.addTextElement(document, eMapEntry, "Path",
                    mappedTreeNode.getPathSaveString());
            Element eRow = (Element) eMapEntry
                    .appendChild(document.createElement("Row"));
            mappedTreeNode.getAssociatedRow().saveToXMLElement(document, eRow, eNodeModuleConfigurer);
        }
    }

    // returns an empty list if all tree nodes were loaded
    private ArrayList<String> loadTreeNodes(Element element,
            ArrayList<ASelectableTreeNode> possibleRootNodes, IENodeModuleConfigurer eNodeModuleConfigurer)
    {
        ArrayList<String> unfoundPaths = new ArrayList<>();
        // Every child element is treated as a Map entry. The path text is tried against each
        // possible root in order and the first match wins. A missing Path, node, Row element or
        // row adds the path text, possibly null, to the result and prints a line; a matching entry
        // loads into the node's row with multiple mappings allowed unless the module rejects them.
        for (Element eMapEntry : XMLHelper.getElementChildren(element))
        {
            String pathText = XMLHelper.getTextElement(eMapEntry, "Path");
            ASelectableTreeNode foundTreeNode = null;
            if (pathText != null)
            {
                for (ASelectableTreeNode possibleRoot : possibleRootNodes)
                {
                    foundTreeNode = ASelectableTreeNode
                            .getPathTextTreeNode(possibleRoot, pathText);
                    if (foundTreeNode != null)
                    {
                        break;
                    }
                }
            }
            if (foundTreeNode == null)
            {
                unfoundPaths.add(pathText);
                System.out.println("Failed to find tree node with path = " + pathText);
            }
            else
            {
                Element eRow = XMLHelper.getChildElementByTagName(eMapEntry, "Row");
                if (eRow == null || foundTreeNode.getAssociatedRow() == null)
                {
                    unfoundPaths.add(pathText);
                    System.out.println("Invalid target to load with path = " + pathText);
                }
                else
                {
                    foundTreeNode.getAssociatedRow().loadFromXMLElement(
                            eRow, eNodeModule, eNodeModuleConfigurer,
                                !eNodeModule.shouldRejectMultipleMappingsOfSingleDataPoint());
                }
            }
        }
        return unfoundPaths;
    }

    /**
     * States shown on the reload and save buttons and as the module's tree message. Only
     * OUT_OF_DATE counts as a warning; NOT_FOUND is marked by a grey button instead, and NORMAL
     * has no message, so its tooltip is cleared.
     */
    enum FileState implements IENodeUserMessage
    {
        NORMAL,
        OUT_OF_DATE,
        NOT_FOUND;

        @Override
        public String getUserMessage()
        {
            ResourceBundle bundleIEC61850 = ABundleLocator.getResourceBundle();
            String tip;
            switch (this)
            {
                case NORMAL:
                    tip = null;
                    break;
                case OUT_OF_DATE:
                    tip = bundleIEC61850.getString("FILE IS OUT OF DATE");
                    break;
                case NOT_FOUND:
                    tip = bundleIEC61850.getString("FILE NOT FOUND");
                    break;
                default:
                    tip = name();
            }
            return tip;
        }

        @Override
        public boolean isWarning()
        {
            return this == OUT_OF_DATE;
        }
    }
        
    public void getClientPvalueSetting(File sclFile) throws IOException 
    {
        XMLHelper.readFile(sclFile, false);
    }
    
    /**
     * Copies the text of each recognised P element in the Address of the first IED's access point
     * into the client settings panel, ignoring other types; the values come from the model's
     * current sclDocument, which must have an Address there. Without an access point a message
     * names the module's tree location. Either way the module is told afterwards that its IP
     * information changed.
     */
    public void getClientPvalueSetting(Document loadingSCL) throws IOException
    {
        Element accessPoint = IEC61850
                .getAccessPointOfFirstIED(sclDocument.getDocumentElement());
        if (accessPoint != null)
        {
            Element eAddress = XMLHelper.getChildElementByTagName(accessPoint, 
                    "Address");
            for (Element eAddressChild : XMLHelper.getElementChildrenWithTagName(eAddress,
                    "P"))
            {
                String pType = eAddressChild.getAttribute("type");
                
                switch (pType)
                {
                    case "IP":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_IP(eAddressChild.getTextContent());
                        break;
                    case "IP-SUBNET":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_SUBNET(eAddressChild.getTextContent());
                        break;
                    case "IP-GATEWAY":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_GATEWAY(eAddressChild.getTextContent());
                        break;
                    case "MAC-Address": 
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_MAC(eAddressChild.getTextContent());
                        break;
                    case "OSI-AP-Title":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_AP_Title(eAddressChild.getTextContent());
                        break;
                    case "OSI-AE-Qualifier":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_AE_Qualifier(eAddressChild.getTextContent());
                        break;
                    case "OSI-AE-Invoke":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_AE_Invoke(eAddressChild.getTextContent());
                        break;
                    case "OSI-AP-Invoke":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_AP_Invoke(eAddressChild.getTextContent());
                        break;
                    case "APPID": 
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_APPID(eAddressChild.getTextContent());
                        break;
                    case "OSI-NSAP":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_NSAP(eAddressChild.getTextContent());
                        break;
                    case "OSI-PSEL":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_PSEL(eAddressChild.getTextContent());
                        break;
                    case "OSI-SSEL":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_SSEL(eAddressChild.getTextContent());
                        break;
                    case "OSI-TSEL":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_OSI_TSEL(eAddressChild.getTextContent());
                        break;
                    case "VLAN-ID": 
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_VLAN_ID(eAddressChild.getTextContent());
                        break;
                    case "VLAN-PRIORITY":
                        this.clientSettingsHandler.getPanelContents()
                                .setPValue_VLAN_PRIORITY(eAddressChild.getTextContent());
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            String message = bundleIEC61850.getString
                    ("ASSOCIATED ACCESS POINT FOR LOCAL IED NOT FOUND FOR ");
            message = MessageFormat.format(message, getENodeModule().getTreeNode()
                    .getTreeLocationStringConcise());
            JOptionPane.showMessageDialog(panel, message);
        }
        // notify the module that the IP information changed
        getENodeModule().updateIPInfomation();
    }
    
    /**
     * True for any node whose DOM node value is non-null, such as a text or comment node, whatever
     * its content; elements have a null node value, so an element or null gives false.
     */
    public boolean isNodeEmptyLine(Node node)
    {
        boolean isEmptyLine = false;
        if (node != null && node.getNodeValue() != null)
        {
            isEmptyLine = true;
        }
        return isEmptyLine;
    }
    
    /**
     * Replaces the P elements of the first IED's access point Address with one P per entry of the
     * client P item list, in list order, each typed by the entry and holding the client value at
     * that position. The access point must have an Address child. The whole document is then
     * written indented, in UTF-8, to loadingSCL, and its hash and time are recorded so
     * checkFileDate shows the file as current.
     */
    public void saveClientPvalueSetting(File loadingSCL) throws IOException
    {
        Element accessPoint = IEC61850
                .getAccessPointOfFirstIED(sclDocument.getDocumentElement());
        if (accessPoint != null)
        {
            Element eAddress = XMLHelper.getChildElementByTagName(accessPoint, 
                    "Address");
            // Both lookups run on the same unchanged access point, so eAddressNew is the element
            // eAddress; it is detached, emptied of its P elements and appended again as the access
            // point's last child.
            Element eAddressNew = XMLHelper.getChildElementByTagName(accessPoint, 
                    "Address");
            // The access point's first child is removed when it carries a node value, such as
            // leading indentation text.
            if(isNodeEmptyLine(accessPoint.getFirstChild()))
            {
                accessPoint.removeChild(accessPoint.getFirstChild());
            }
            accessPoint.removeChild(eAddress);
            ArrayList<String> pItemList = new ArrayList<>();
            pItemList = IEC61850ClientInformation.getPItemList(pItemList);
            for (Element eAddressChild : XMLHelper.getElementChildrenWithTagName(eAddress,
                "P"))
            {
                // Before each P is removed, a value-bearing first child of Address goes too, which
                // drops the whitespace text that stood before that P.
                if(isNodeEmptyLine(eAddressNew.getFirstChild()))
                {
                    eAddressNew.removeChild(eAddressNew.getFirstChild());
                }
                eAddressNew.removeChild(eAddressChild);
            }
            for(int i = 0; i < pItemList.size(); i++)
            {
                Document doc = eAddressNew.getOwnerDocument();
                Element PItem = doc.createElement("P");
                Attr attrType = doc.createAttribute("type");
                attrType.setValue(pItemList.get(i));
                PItem.setAttributeNode(attrType);
                // getPValueByIndex counts from 1, so list entry i takes value i+1: the first
                // listed type gets value 1.
                PItem.appendChild(doc.createTextNode(clientSettingsHandler.getClientInformation().getPValueByIndex(i+1)));
                eAddressNew.appendChild(PItem);
            }
            accessPoint.appendChild(eAddressNew);
        }
        else
        {
            String message = bundleIEC61850.getString
                    ("ASSOCIATED ACCESS POINT FOR LOCAL IED NOT FOUND FOR ");
            message = MessageFormat.format(message, getENodeModule().getTreeNode()
                    .getTreeLocationStringConcise());
            JOptionPane.showMessageDialog(panel, message);
        }
        //serialize the document 
        try
        {
            // The transform goes into a string first, which is then written through an explicit
            // UTF-8 writer, replacing the file's contents.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");       
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(sclDocument);
            transformer.transform(source, result);
            Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(loadingSCL), "UTF8"));
            String xmlOutput = result.getWriter().toString();
            output.write(xmlOutput);
            output.close(); 
            // The module wrote the file itself, so its new time and hash are recorded as at a load.
            this.sclFileHash = ENodeHelper.getMD5(loadingSCL);
            this.sclFileModificationTime = loadingSCL.lastModified();
            checkFileDate();

        }
        catch (TransformerConfigurationException ex)
        {
            Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (TransformerException ex)
        {
            Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Holds a header row with the file name, a lock icon and the buttons, and a tab pane that
     * setSclFile rebuilds after each load. Its methods merge SCL documents, write report control
     * choices and show file state; as an inner class it reads and changes the model's fields
     * directly.
     */
    private class MainModelPanel extends JPanel
    {
        private static final int BUTTON_HEIGHT = 22;
        /**
         * 22 - 4 gives 18-pixel warning icons inside the 22-pixel-high buttons.
         */
        private static final int ICON_SIZE = BUTTON_HEIGHT - 4;

        private final ImageIcon warningIcon = IconHandler.Warning.newSize(ICON_SIZE, ICON_SIZE);

        private final IEC61850MainModel mainModel = IEC61850MainModel.this;
        private final JTextField jTextFieldSCLFilename;
        private final JTabbedPane jTabbedPane;
        /**
         * Shown whenever a file is loaded and hidden in the empty state.
         */
        private final JLabel lockLabel = new JLabel(IconHandler.Lock.newSize(BUTTON_HEIGHT, BUTTON_HEIGHT));
        private final JButton jButtonReload;
        private final JButton jButtonAddSCL;
        private final JButton jButtonSave;

        public MainModelPanel()
        {
            super();
            setLayout(new BorderLayout());

            JButton jButtonBrowse = new JButton(bundleIEC61850.getString("BROWSE_SCL"));
            jButtonReload = new JButton(bundleIEC61850.getString("RELOAD_SCL_FILE"));
            jButtonAddSCL = new JButton(bundleIEC61850.getString("ADD_SCL_FILE"));
            jButtonSave = new JButton(bundleIEC61850.getString("SAVE_SCL_FILE"));

            jTextFieldSCLFilename = new JTextField();
            jTextFieldSCLFilename.setPreferredSize(new Dimension(300, 20));
            jTextFieldSCLFilename.setEditable(false);

            // Choosing a file needs no login while nothing is loaded; once a file is loaded it
            // needs a confirmed login and enough free memory. The memory check runs first in both
            // cases, so its dialog can appear even when no file is loaded.
            jButtonBrowse.addActionListener((e) ->
            {
                boolean memoryEnough = freeMemoryCheck();
                if (sclFile == null
                        || (getENodeModule().confirmLogin() && memoryEnough)) // changing a loaded SCL file requires a login
                {
                    File selectedFile 
                            = ENodeHelper.selectFile(
                                    this, false, null, null, true, null, null, 
                                    bundleIEC61850.getString("SCL FILE"), new String[]{"cid", "icd", "scd"});
                    if (selectedFile == null) return; // the dialog was cancelled

                    eNodeModule.getEdpSettings().getENodeDeviceSettings(eNodeModule);

                    // The client template file in the default reports template directory supplies
                    // the ClientTemplateIED merged into server files below.
                    String clientTemplateLocation 
                            = new File(ENode.getDefaultReportsTemplateDirectory(), "ClientTempletCID.cid").getPath();
                    File docToAddFile = new File(clientTemplateLocation);

                    // If the selected file cannot be read, the error is shown and
                    // selectedFileIsClient stays false, so the file is treated as a server file
                    // below.
                    Document sclDocumentIsClient = null;
                    boolean selectedFileIsClient = false;
                    try
                    {
                        sclDocumentIsClient = XMLHelper.readFile(selectedFile, false);
                        Element sclElementIsClient = sclDocumentIsClient.getDocumentElement();
                        selectedFileIsClient = IEC61850.isClientSCL(sclElementIsClient);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(IEC61850MainModel.class.getName())
                                .log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(panel, "Check Selected File Is Client:\n" + 
                                        ex.getLocalizedMessage(), bundleIEC61850.getString("ERROR"), 
                                                JOptionPane.ERROR_MESSAGE);
                    }
                    // Three outcomes: a client file in a server module goes straight to
                    // setSclFileMaintainingData, whose loader rejects it with the kind message; a
                    // server file in a client module is merged with the template IED into a new
                    // file and that file is loaded; a file of the module's own kind is loaded
                    // directly.
                    if (mainModel.clientServerType != null && 
                            (selectedFileIsClient != mainModel.isClient()))
                    {
                        // add the ClientTemplateIED if the incoming SCL file is server. 
                        if (selectedFileIsClient)
                        {
                            mainModel.setSclFileMaintainingData(selectedFile);
                        }
                        else if (selectedFile != null)
                        {
                            try
                            {
                                ArrayList<String> selectedIEDs = new ArrayList<>();
                                selectedIEDs.add("ClientTemplateIED");
                                // For example, plant.scd gives plant_client.scd in the same
                                // folder; the selected file itself is only read and stays
                                // unchanged.
                                String outputFile = getOutputFileName(selectedFile.toString(), "client");
                                Document docExisting = XMLHelper.readFile(selectedFile, false);
                                Document docToAdd = XMLHelper.readFile(docToAddFile, false);
                                Logger.getLogger(IEC61850MainModel.class.getName())
                                        .log(Level.INFO, "XML file merge: " + docToAddFile);
                                mergeXML(docExisting, docToAdd, selectedIEDs, outputFile);
                                mainModel.setSclFileMaintainingData(new File(outputFile));
                            }
                            catch (Exception ex)
                            {
                                Logger.getLogger(IEC61850MainModel.class.getName()).
                                        log(Level.SEVERE, null, ex);
                                JOptionPane.showMessageDialog(panel, "Merge XML File:\n" + 
                                                ex.getLocalizedMessage(), 
                                                        bundleIEC61850.getString("ERROR"), 
                                                                JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                    else if (selectedFile != null)
                    {
                        mainModel.setSclFileMaintainingData(selectedFile);
                    }
                }
            });
            // Reload reads the current file again through setSclFileMaintainingData, so mappings
            // survive wherever paths still match; nothing happens when memory is low.
            jButtonReload.addActionListener((e) ->
            {            
                boolean memoryEnough = freeMemoryCheck();
                if (memoryEnough)
                {
                    mainModel.setSclFileMaintainingData(sclFile);
                }
            });
            jButtonAddSCL.addActionListener((e) ->
            {
                // Adding needs a loaded file: the chosen IEDs of another file are merged into the
                // current file's contents and written to a merge file, which is then loaded.
                if (mainModel.sclFile == null) return; // nothing loaded to add to
                //get the selected IED xml file
                File selectedToAddFile 
                        = ENodeHelper.selectFile(
                                this, false, null, null, true, null, null, 
                                bundleIEC61850.getString("SCL FILE"), new String[]{"cid", "icd", "scd"});

                //get current project xml file
                File docExistingFile = mainModel.sclFile;
                String outputFile = docExistingFile.toString();
                // A file whose name already ends in _merge with a lower-case cid, icd or scd
                // extension is merged in place; any other gets _merge added, so plant.scd writes
                // plant_merge.scd and a later add to plant_merge.scd overwrites it. The test is
                // case-sensitive.
                if(docExistingFile.toString().matches(".*_merge\\.(cid|icd|scd)"))
                    outputFile = docExistingFile.toString();
                else
                    outputFile = getOutputFileName(docExistingFile.toString(), "merge");
                
                boolean memoryEnough = freeMemoryCheck();
                if (selectedToAddFile != null && memoryEnough)
                {
                    try
                    {
                        Document docToAdd = sclFile == null ? null : XMLHelper.readFile(selectedToAddFile, false);
                        Document docExisting = XMLHelper.readFile(docExistingFile, false);
                        //generate selected IED list
                        ArrayList<String> IEDs = getIEDsFromSCLDoc(docToAdd);
                        ArrayList<String> selectedIEDs = new ArrayList<>();
                        JPanel contentPane = new JPanel();
                        JPanel listOfIED = new JPanel();
                        listOfIED.setLayout(new BoxLayout(listOfIED, BoxLayout.Y_AXIS));
                        // Every IED starts checked, so confirming at once adds all of them.
                        JCheckBox[]  JCheckBoxs = new JCheckBox[IEDs.size()];
                        for (int i = 0; i < JCheckBoxs.length; i++)
                        {
                            JCheckBoxs[i] = new JCheckBox(IEDs.get(i));
                            JCheckBoxs[i].setSelected(true);
                            listOfIED.add(JCheckBoxs[i]);
                        }
                        String message = "Checked IEDs to add into current project.";
                        String separatorMessage = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";               

                        new JLabel(message);
                        Object[] params = {message, JCheckBoxs}; 
                        JScrollPane jScrollPane =  new JScrollPane(listOfIED);
                        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                        jScrollPane.setPreferredSize(new Dimension(300, 500));
                        jScrollPane.getVerticalScrollBar().setUnitIncrement(16);

                        JLabel warningMessageLabel = new JLabel(message);
                        JLabel separatorMessageLabel = new JLabel(separatorMessage);
                        contentPane.add(warningMessageLabel);
                        contentPane.add(separatorMessageLabel);
                        contentPane.add(jScrollPane);

                        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
                        contentPane.setPreferredSize(new Dimension(300, 500));

                        int response = -1;
                        // Under 20 IEDs the message and check boxes go straight into the dialog;
                        // from 20 on the scrolled 300 by 500 panel is shown instead.
                        if(IEDs.size() < 20)
                            response = JOptionPane.showConfirmDialog(panel, params, "Select IEDs to Add.", JOptionPane.OK_CANCEL_OPTION); 
                        else
                            response = JOptionPane.showConfirmDialog(panel, contentPane, "Select IEDs to Add.", JOptionPane.OK_CANCEL_OPTION);

                        // Checked boxes count only when the dialog was confirmed, so Cancel leaves
                        // the list empty and nothing is merged.
                        for (JCheckBox box : JCheckBoxs)
                        {
                            if (box.isSelected() && response == JOptionPane.OK_OPTION)
                            {
                                selectedIEDs.add(box.getText());
                            }
                        }
                        Logger.getLogger(IEC61850MainModel.class.getName())
                                .log(Level.INFO, "XML file merge: " + selectedToAddFile);

                        if (!selectedIEDs.isEmpty())
                        {
                            mergeXML(docExisting, docToAdd, selectedIEDs, outputFile);
                            mainModel.setSclFileMaintainingData(new File(outputFile));
                        }
                    }
                    catch (Exception ex)
                    {
                        Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
                    }                 
                }
            });

            // Writes the report control choices into the current file itself, then reloads it if
            // memory allows; a failed write returns before the reload. The constructor hides this
            // button.
            jButtonSave.addActionListener((e) ->
            {
                File docExistingFile = mainModel.sclFile;
                String outputFile = docExistingFile.toString();

                mainModel.remoteServersHandler.getPanelHandler().getReportControl();
                ArrayList<ArrayList<String>> reportControlInfo = mainModel.remoteServersHandler.getPanelHandler().getReportControlInfo();
                try
                {
                    saveReportControl(sclDocument, reportControlInfo, outputFile);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
                    return; // the edits were not written: keep them, unsaved
                }
                boolean memoryEnough = freeMemoryCheck();
                if (memoryEnough)
                {
                    mainModel.setSclFileMaintainingData(sclFile);
                }
            });

            // The instance initializer lays out the header row, adding the add and save buttons
            // only for client modules; the kind is read once, when the panel is built.
            this.add(new JPanel()
            {
                {
                    setLayout(new FlowLayout(FlowLayout.CENTER, 6, 4));

                    add(new JLabel(bundleIEC61850.getString("SCL FILE:")));
                    add(jTextFieldSCLFilename);
                    add(lockLabel);

                    // make all the buttons the same height!
                    jButtonReload.setPreferredSize(
                            new Dimension(jButtonReload.getUI()
                                    .getPreferredSize(jButtonReload).width, BUTTON_HEIGHT)
                    );
                    // Browse is sized from the reload button's preferred width, as are the add and
                    // save buttons below, so all share that width and the 22-pixel height.
                    jButtonBrowse.setPreferredSize(
                            new Dimension(jButtonBrowse.getUI()
                                    .getPreferredSize(jButtonReload).width, BUTTON_HEIGHT)
                    );

                    add(jButtonBrowse);
                    add(jButtonReload);
                        // the add and save buttons are only offered to clients
                        if (mainModel.isClient())
                        {
                            jButtonAddSCL.setPreferredSize(
                                new Dimension(jButtonAddSCL.getUI()
                                        .getPreferredSize(jButtonReload).width, BUTTON_HEIGHT)
                            );
                            add(jButtonAddSCL);
                            jButtonSave.setPreferredSize(
                                new Dimension(jButtonReload.getUI()
                                        .getPreferredSize(jButtonReload).width, BUTTON_HEIGHT)
                            );
                            add(jButtonSave);
                        }
                }
            }, BorderLayout.NORTH);

            jTabbedPane = new JTabbedPane();
            this.add(jTabbedPane, BorderLayout.CENTER);

            /* hide the lock label and the save button */
            lockLabel.setVisible(false);
            jButtonSave.setVisible(false);
        }

        //save the project with the input SCL Document
        private void saveReportControl(Document sclDocument, ArrayList<ArrayList<String>> ReportControlInfoList, String outputPath) throws Exception
        {
            // ReportControl elements are taken in document order and paired by index with
            // ReportControlInfoList, so the list needs an entry for each; entry 2 of each holds a
            // client IED name or the word Disable. With no ReportControl elements the loop never
            // runs and nothing is written.
            NodeList ReportControlNodes = sclDocument.getElementsByTagName("ReportControl");
            for (int i = 0; i < ReportControlNodes.getLength(); i++)
            {
                ReportControlNodes.item(i).getAttributes().getNamedItem("rptID").getNodeValue();
                ReportControlNodes.item(i).getParentNode().getParentNode().getParentNode().getParentNode().getParentNode().getAttributes().getNamedItem("name").getNodeValue();
                Element ReportControlElement = (Element) ReportControlNodes.item(i);

                //check the value has entered and verify it is altered.
                ArrayList<String> reportControlInfo = ReportControlInfoList.get(i);
                boolean rptClienLNExist = ReportControlElement.getElementsByTagName("ClientLN").getLength() > 0;
                // Four cases: a name with no ClientLN adds one under the first RptEnabled; a name
                // with a ClientLN updates the first one's iedName; Disable with a ClientLN empties
                // the first RptEnabled of all children; Disable without one changes nothing. The
                // RptEnabled element must exist for the first three.
                if (!reportControlInfo.get(2).equals("Disable") && !rptClienLNExist)
                {
                    Element ClientLN = sclDocument.createElement("ClientLN");
                    ClientLN.setAttribute("iedName", reportControlInfo.get(2));
                    //add the client point in.
                    ReportControlElement.getElementsByTagName("RptEnabled").item(0).appendChild(ClientLN);
                }
                else if (!reportControlInfo.get(2).equals("Disable"))
                {
                    // an existing ClientLN takes the report's client IED, which may have changed
                    ((Element) ReportControlElement.getElementsByTagName("ClientLN").item(0)).setAttribute("iedName", reportControlInfo.get(2));
                }
                else if (reportControlInfo.get(2).equals("Disable") && rptClienLNExist)
                {
                    // The first RptEnabled is looked up afresh on each pass, and the loop ends
                    // only when it has no child nodes left, text nodes included.
                    while (ReportControlElement.getElementsByTagName("RptEnabled").item(0).hasChildNodes())
                    {
                        ReportControlElement.getElementsByTagName("RptEnabled").item(0).
                                removeChild(ReportControlElement.getElementsByTagName("RptEnabled").
                                        item(0).getFirstChild());
                    }
                }
                // The whole document is serialized and written to outputPath once per
                // ReportControl, so the final write holds every change.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                StreamResult result = new StreamResult(new StringWriter());
                DOMSource source = new DOMSource(sclDocument);
                transformer.transform(source, result);
                Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), "UTF8"));
                String xmlOutput = result.getWriter().toString();
                output.write(xmlOutput);
                output.close();
            }
        }//saveReportControl

        /**
         * Splits at the last dot and rebuilds the name with the suffix before a lower-case
         * extension: plant.ICD with client gives plant_client.icd. Only cid, icd and scd, in any
         * case, are accepted; any other extension throws IllegalArgumentException, and a name with
         * no dot throws when the absent extension is read.
         */
        private String getOutputFileName(String inputFileName, String outputType)
        {
            String[] splitFileName = inputFileName.split( "\\.(?=[^\\.]+$)" );
            String fileName = splitFileName[0];
            String fileExt = splitFileName[1];// "example.cid" gives fileName "example" and fileExt "cid"
            String outputFileName = inputFileName;
            switch (fileExt.toUpperCase())
            {
                case "CID":
                    outputFileName = fileName + "_" + outputType + ".cid";
                    break;
                case "ICD":
                    outputFileName = fileName + "_" + outputType + ".icd";
                    break;
                case "SCD":
                    outputFileName = fileName + "_" + outputType + ".scd";
                    break;
                default: throw new IllegalArgumentException("Invalid fileExt of the input: " + inputFileName + "-" + outputType);
            }

            return outputFileName;
        }

        //Create a ArrayList of IED name in the document.
        private ArrayList<String> getIEDsFromSCLDoc(Document docIEDs)
        {
            ArrayList<String> resultIEDs = new ArrayList<>();
            // All IED elements anywhere in the document, in document order; each must carry a name
            // attribute.
            NodeList elementsIED = docIEDs.getElementsByTagName("IED");
            for (int i = 0; i < elementsIED.getLength(); i++)
            {
                String tempIEDName = elementsIED.item(i).getAttributes().getNamedItem("name").getNodeValue();
                resultIEDs.add(tempIEDName);
            }
            return resultIEDs;
        }

        /**
         * Name lists gathered from one document during a merge. DataTypeTemplates and
         * TemplatesRows run in parallel: the id at an index and the row count at the same index
         * describe one type. The AP_ and IED_ lists grow as renamed names are added, so later
         * clashes avoid them.
         */
        public class NodeMergeInfo
        {
            ArrayList<String> nodeFile = new ArrayList<>();
            ArrayList<String> SubNetwork = new ArrayList<>();
            ArrayList<String> AP_apName = new ArrayList<>();
            ArrayList<String> AP_iedName = new ArrayList<>();
            ArrayList<String> IED_apName = new ArrayList<>();
            ArrayList<String> IED_iedName = new ArrayList<>();
            ArrayList<String> DataTypeTemplates = new ArrayList<>();
            ArrayList<Integer> TemplatesRows = new ArrayList<>(); 

            /**
             * Returns the first index n, counting from 1, for which toAdd plus "(n)" is not in
             * toCheck. For example, with "AP1" and "AP1(1)" already used, the result is 2. If
             * toAdd already holds a bracketed number, the count goes on above that number: for
             * "AP1(1)" the result is 2, or 3 if "AP1(2)" is also taken.
             */
            public int addIndex(ArrayList<String> toCheck, String toAdd)
            {
                boolean found = true;
                int freeIndex = 0;
                String newString = toAdd;
                while (found)
                {
                    freeIndex++;
                    found = false;
                    if (!toAdd.contains("(") || !toAdd.contains(")"))
                    {
                        newString = toAdd + "(" + freeIndex +")" ;
                    }
                    else
                    {
                        String usedString = toAdd.substring(toAdd.indexOf('(')+1, toAdd.indexOf(')'));
                        // Integer.valueOf throws NumberFormatException when the brackets do not
                        // hold a plain number.
                        freeIndex = Math.max(freeIndex, Integer.valueOf(usedString) + 1);
                        newString = toAdd.substring(0, toAdd.indexOf('(')+1) + freeIndex + toAdd.substring(toAdd.indexOf(')'),toAdd.length());
                    }

                    if (toCheck.contains(newString))
                    {
                        found = true;
                    }
                }
                return freeIndex;
            }
        }
        
        /**
         * Ids of all elements with that tag in the document, in document order; every such element
         * must carry an id attribute.
         */
        private ArrayList<String> getUsedSCLTypeByTag(Document documentSCL, String typeTag)
        {
            ArrayList<String> usedSCLType = new ArrayList<>();
            NodeList nodesSCLType = documentSCL.getElementsByTagName(typeTag);
            for (int i = 0; i < nodesSCLType.getLength(); i++)
            {
                String SCLTypeID = nodesSCLType.item(i).getAttributes().getNamedItem("id").getNodeValue();
                usedSCLType.add(SCLTypeID);
            }
            return usedSCLType;
        }
        
        /**
         * Renames each element of the first listed tag whose id is already in usedSCLTypeID, then
         * rewrites references to the old ids in the remaining tags: lnType attributes when the
         * first tag is LNodeType, type attributes otherwise. usedSCLTypeID is the caller's list
         * and gains each new id. For example, an incoming LNodeType LLN0_1 that clashes becomes
         * LLN0_1_e1, and every LN0 and LN with lnType LLN0_1 follows it.
         */
        private Document addSCLIndexByType(Document documentMerged, ArrayList<String> usedSCLTypeID, String[] targetSCLTypeList)
        {
            String targetSCLType = targetSCLTypeList[0];
            NodeList nodesTargetSCLType = 
                    documentMerged.getElementsByTagName(targetSCLType);
            ArrayList<String> modifySCLTypeBefore = new ArrayList<>();
            ArrayList<String> modifySCLTypeAfter = new ArrayList<>();
            for (int i = 0; i < nodesTargetSCLType.getLength(); i++)
            {
                String SCLTypeID = nodesTargetSCLType.item(i).getAttributes().
                        getNamedItem("id").getNodeValue();
                
                if (usedSCLTypeID.contains(SCLTypeID))
                {
                    // A repeated old id in the incoming document reuses the name chosen for its
                    // first occurrence, so duplicates stay duplicates after renaming.
                    if (modifySCLTypeBefore.contains(SCLTypeID))
                    {
                        String modifySCLType = modifySCLTypeAfter.
                                get(modifySCLTypeBefore.
                                        indexOf(SCLTypeID));
                        nodesTargetSCLType.item(i).getAttributes().
                                getNamedItem("id").setNodeValue(modifySCLType);
                    }
                    else
                    {
                        modifySCLTypeBefore.add(SCLTypeID);
                        
                        boolean found = true;
                        int freeIndex = 0;
                        String newSCLTypeID = SCLTypeID;
                        while (found)
                        {
                            freeIndex++;
                            found = false;
                            if (!SCLTypeID.matches(".*_e\\d+"))
                            {
                                // An id not ending in "_e" and a number gets "_e1", "_e2" and so
                                // on until the id is unused. For example, "MMXU_1" becomes
                                // "MMXU_1_e1", or "MMXU_1_e2" if "MMXU_1_e1" is taken. An id that
                                // ends so has its number raised: "MMXU_1_e1" becomes "MMXU_1_e2".
                                newSCLTypeID = SCLTypeID + "_e" + freeIndex;
                            }
                            else
                            {
                                String usedString = SCLTypeID.substring
                                        (SCLTypeID.lastIndexOf("_e")+2, SCLTypeID.length());
                                freeIndex = Math.max(freeIndex, Integer.valueOf(usedString) + 1);
                                newSCLTypeID = SCLTypeID.substring
                                        (0, SCLTypeID.lastIndexOf("_e")+2) + freeIndex;
                            }

                            if (usedSCLTypeID.contains(newSCLTypeID))
                            {
                                found = true;
                            }
                        }
                        modifySCLTypeAfter.add(newSCLTypeID);
                        usedSCLTypeID.add(newSCLTypeID);
                        nodesTargetSCLType.item(i).getAttributes().
                                getNamedItem("id").setNodeValue(newSCLTypeID);
                    }  
                }
            }
            
            // References are rewritten across the whole incoming document, including IEDs that
            // mergeXML removes afterwards; elements without the attribute are skipped.
            for (int typeIndex = 1; typeIndex < targetSCLTypeList.length; typeIndex++) {
                String affectSCLType = targetSCLTypeList[typeIndex];
                NodeList nodesAffectSCLType = 
                        documentMerged.getElementsByTagName(affectSCLType);
                
                for (int i = 0; i < nodesAffectSCLType.getLength(); i++)
                {
                    String SCLTypeTag = (targetSCLTypeList[0] == "LNodeType") ? "lnType" : "type";
                    if (nodesAffectSCLType.item(i).getAttributes().
                            getNamedItem(SCLTypeTag) != null)
                    {
                        String SCLType = nodesAffectSCLType.item(i).getAttributes().
                            getNamedItem(SCLTypeTag).getNodeValue();
                        if (modifySCLTypeBefore.contains(SCLType))
                        {
                            String modifySCLType = modifySCLTypeAfter.
                                    get(modifySCLTypeBefore.
                                            indexOf(SCLType));
                            nodesAffectSCLType.item(i).getAttributes().
                                    getNamedItem(SCLTypeTag).setNodeValue(modifySCLType);
                        }
                    }
                }
            }
            
            return documentMerged;
        }

        //merge two SCL Documents
        private void mergeXML(Document docExisting, Document docSource, ArrayList<String> selectedIEDs, String outputPath) throws Exception
        {
            // Merges the selected IEDs of docSource into docExisting and writes the result to
            // outputPath. Type ids are made unique first, then unselected IEDs and their
            // ConnectedAP entries are removed from the source, clashing names are
            // bracket-numbered, and the remaining ConnectedAP, IED and type elements are imported.
            // docSource is changed in place along the way.
            ArrayList<String> usedLNodeType = 
                    getUsedSCLTypeByTag(docExisting, "LNodeType");
            ArrayList<String> usedDOType = 
                    getUsedSCLTypeByTag(docExisting, "DOType");
            ArrayList<String> usedDAType = 
                    getUsedSCLTypeByTag(docExisting, "DAType");
            ArrayList<String> usedEnumType = 
                    getUsedSCLTypeByTag(docExisting, "EnumType");
            
            // The first tag of each list defines ids and the rest refer to them; each of the four
            // passes checks ids only against existing ids of its own kind.
            String[] LNodeTypeList = {"LNodeType", "LN", "LN0"};
            String[] DOTypeList = {"DOType", "DO", "SDO"};
            String[] DATypeList = {"DAType", "DA", "BDA"};
            String[] EnumTypeList = {"EnumType", "DA"};
            
            Document docToAdd = docSource;
            docToAdd = addSCLIndexByType(docToAdd, usedLNodeType, LNodeTypeList);
            docToAdd = addSCLIndexByType(docToAdd, usedDOType, DOTypeList);
            docToAdd = addSCLIndexByType(docToAdd, usedDAType, DATypeList);
            docToAdd = addSCLIndexByType(docToAdd, usedEnumType, EnumTypeList);
            
            //prepare to get new file information
            NodeMergeInfo nodeMergeInfoExisting = new NodeMergeInfo();
            NodeMergeInfo nodeMergeInfoToAdd = new NodeMergeInfo();
            NodeList nodesToAddAP = docToAdd.getElementsByTagName("ConnectedAP");
            NodeList nodesExistingAP = docExisting.getElementsByTagName("ConnectedAP");
            NodeList nodesToAddIED = docToAdd.getElementsByTagName("IED");
            NodeList nodesExistingIED = docExisting.getElementsByTagName("IED");
            NodeList nodesToAddTemplates = docToAdd.getElementsByTagName("DataTypeTemplates");
            NodeList nodesExistingTemplates = docExisting.getElementsByTagName("DataTypeTemplates");
            NodeList TemplatesInsert = null;

            //delete the IED not selected in docToAdd
            for (int i = 0; i < nodesToAddAP.getLength(); i++)
            {
                String tempAP_iedName = nodesToAddAP.item(i).getAttributes().getNamedItem("iedName").getNodeValue();
                if (!selectedIEDs.contains(tempAP_iedName))
                {
                    nodesToAddAP.item(i).getParentNode().removeChild(nodesToAddAP.item(i));
                    i--; // the node list is live, so stay on the same index
                }
            }
            //delete the IED not selected in docToAdd
            for (int i = 0; i < nodesToAddIED.getLength(); i++)
            {
                // IEDs are removed by name the same way; because nodesToAddAP and nodesToAddIED
                // are live lists, the import loops below see only the selected entries.
                String tempIED_iedName = nodesToAddIED.item(i).getAttributes().getNamedItem("name").getNodeValue();
                Element IED_apNameElement = (Element) nodesToAddIED.item(i);
                if (!selectedIEDs.contains(tempIED_iedName))
                {
                    nodesToAddIED.item(i).getParentNode().removeChild(nodesToAddIED.item(i));
                    i--; // the node list is live, so stay on the same index
                }
            }
            //get rows of each existing Template 
            for (int i = 0; i < nodesExistingTemplates.getLength(); i++)
            {
                // Records each existing type's id with its count of DO, DA, BDA or EnumVal
                // descendants, so an incoming type with the same id can be compared by size below.
                Element TemplatesElement = (Element) nodesExistingTemplates.item(i);
                NodeList LNodeType = TemplatesElement.getElementsByTagName("LNodeType");
                NodeList DOType = TemplatesElement.getElementsByTagName("DOType");
                NodeList DAType = TemplatesElement.getElementsByTagName("DAType");
                NodeList EnumType = TemplatesElement.getElementsByTagName("EnumType");
                
                //set the node in Existing File for insertion
                if (EnumType.getLength() != 0)
                    TemplatesInsert = docExisting.getElementsByTagName("EnumType");    
                else if(DAType.getLength() != 0)
                    TemplatesInsert = docExisting.getElementsByTagName("DAType");
                else if(DOType.getLength() != 0)
                    TemplatesInsert = docExisting.getElementsByTagName("DOType");
                else
                    TemplatesInsert = docExisting.getElementsByTagName("LNodeType");
                    
                //record the existing file information
                for (int k = 0; k < LNodeType.getLength(); k++)
                {
                    nodeMergeInfoExisting.DataTypeTemplates.add
                        (LNodeType.item(k).getAttributes().getNamedItem("id").getNodeValue());
                    Integer TemplatesRows = ((Element) LNodeType.item(k)).getElementsByTagName("DO").getLength();
                    nodeMergeInfoExisting.TemplatesRows.add(TemplatesRows);    
                }
                for (int k = 0; k < DOType.getLength(); k++)
                {
                    nodeMergeInfoExisting.DataTypeTemplates.add
                        (DOType.item(k).getAttributes().getNamedItem("id").getNodeValue());
                    Integer TemplatesRows = ((Element) DOType.item(k)).getElementsByTagName("DA").getLength();
                    nodeMergeInfoExisting.TemplatesRows.add(TemplatesRows);    
                }
                for (int k = 0; k < DAType.getLength(); k++)
                {
                    nodeMergeInfoExisting.DataTypeTemplates.add
                        (DAType.item(k).getAttributes().getNamedItem("id").getNodeValue());
                    Integer TemplatesRows = ((Element) DAType.item(k)).getElementsByTagName("BDA").getLength();
                    nodeMergeInfoExisting.TemplatesRows.add(TemplatesRows);    
                }
                for (int k = 0; k < EnumType.getLength(); k++)
                {
                    nodeMergeInfoExisting.DataTypeTemplates.add
                        (EnumType.item(k).getAttributes().getNamedItem("id").getNodeValue());
                    Integer TemplatesRows = ((Element) EnumType.item(k)).getElementsByTagName("EnumVal").getLength();
                    nodeMergeInfoExisting.TemplatesRows.add(TemplatesRows);    
                }                  
            }

            // Existing ConnectedAP apName and iedName values, and each existing IED's name with
            // the name of its first AccessPoint, are the names incoming elements must not repeat;
            // each existing IED needs an AccessPoint.
            for (int i = 0; i < nodesExistingAP.getLength(); i++)
            {
                String tempAP_apName = nodesExistingAP.item(i).getAttributes().getNamedItem("apName").getNodeValue();
                String tempAP_iedName = nodesExistingAP.item(i).getAttributes().getNamedItem("iedName").getNodeValue();
                nodeMergeInfoExisting.AP_apName.add(tempAP_apName);
                nodeMergeInfoExisting.AP_iedName.add(tempAP_iedName);
            }

            for (int i = 0; i < nodesExistingIED.getLength(); i++)
            {
                String tempIED_iedName = nodesExistingIED.item(i).getAttributes().getNamedItem("name").getNodeValue();
                Element IED_apNameElement = (Element) nodesExistingIED.item(i);
                String tempIED_apName = 
                        IED_apNameElement.getElementsByTagName("AccessPoint").item(0).getAttributes().
                                getNamedItem("name").getNodeValue();	
                nodeMergeInfoExisting.IED_iedName.add(tempIED_iedName);
                nodeMergeInfoExisting.IED_apName.add(tempIED_apName);
            }
            
            // Each incoming ConnectedAP with a clashing apName or iedName gets the first free
            // bracket number from addIndex: AP1, with AP1 already used, becomes AP1(1), and AP1(1)
            // clashing becomes AP1(2). The new name joins the existing list, so a second incoming
            // AP1 becomes AP1(2).
            for (int i = 0; i < nodesToAddAP.getLength(); i++)
            {
                int freeIndex = -1;
                String tempAP_apName = nodesToAddAP.item(i).getAttributes().getNamedItem("apName").getNodeValue();
                String tempAP_iedName = nodesToAddAP.item(i).getAttributes().getNamedItem("iedName").getNodeValue();
                // check apName duplicates
                if (nodeMergeInfoExisting.AP_apName.contains(tempAP_apName))
                {
                    freeIndex = nodeMergeInfoToAdd.addIndex(nodeMergeInfoExisting.AP_apName, tempAP_apName);
                    if (tempAP_apName.contains("(") && tempAP_apName.contains(")"))
                    {
                        String newNameIED = 
                                tempAP_apName.substring(0, tempAP_apName.indexOf("(")+1) + 
                                        freeIndex + 
                                        tempAP_apName.substring(tempAP_apName.indexOf(')'), tempAP_apName.length());
                        nodesToAddAP.item(i).getAttributes().getNamedItem("apName").setNodeValue(newNameIED);
                        nodeMergeInfoExisting.AP_apName.add(newNameIED);
                    }
                    else
                    {
                        String newNameIED = tempAP_apName + "(" + freeIndex + ")";
                        nodesToAddAP.item(i).getAttributes().getNamedItem("apName").setNodeValue(newNameIED);
                        nodeMergeInfoExisting.AP_apName.add(newNameIED);
                    }
                }

                // check iedName duplicates
                if (nodeMergeInfoExisting.AP_iedName.contains(tempAP_iedName))
                {
                    freeIndex = nodeMergeInfoToAdd.addIndex(nodeMergeInfoExisting.AP_iedName, tempAP_iedName);
                    if (tempAP_iedName.contains("(") && tempAP_iedName.contains(")"))
                    {
                        String newNameIED = 
                                tempAP_iedName.substring(0, tempAP_iedName.indexOf("(")+1) + freeIndex + 
                                        tempAP_iedName.substring(tempAP_iedName.indexOf(')'), tempAP_iedName.length());
                        nodesToAddAP.item(i).getAttributes().getNamedItem("iedName").setNodeValue(newNameIED);
                        nodeMergeInfoExisting.AP_iedName.add(
                                tempAP_iedName.substring(0, tempAP_iedName.indexOf("(")+1) + freeIndex + 
                                        tempAP_iedName.substring(tempAP_iedName.indexOf(')'), tempAP_iedName.length()));
                    }		  
                    else
                    {
                        String newNameIED = tempAP_iedName + "(" + freeIndex + ")";
                        nodesToAddAP.item(i).getAttributes().getNamedItem("iedName").setNodeValue(newNameIED);
                        nodeMergeInfoExisting.AP_iedName.add(newNameIED);
                    }
                }
                // A ClientTemplateIED entry goes before the first existing ConnectedAP; any other
                // is appended under the parent of the existing ConnectedAP at index i, from a live
                // list that grows with each import.
                Node n = docExisting.importNode(nodesToAddAP.item(i),true);
                if (tempAP_iedName.equals("ClientTemplateIED"))
                {
                    //When server to client, add the "ClientTemplateIED" at top of the SCD file.
                    nodesExistingAP.item(i).getParentNode().insertBefore(n, nodesExistingAP.item(0));
                }
                else
                {
                    nodesExistingAP.item(i).getParentNode().appendChild(n);
                }
            }
            
            // IEDs are handled the same way, checking the first AccessPoint name against existing
            // first AccessPoint names and the IED name against existing IED names; each clash gets
            // its own free index, so the two may receive different numbers.
            for (int i = 0; i < nodesToAddIED.getLength(); i++)
            {
                int freeIndex = -1;
                String tempIED_iedName = nodesToAddIED.item(i).getAttributes().getNamedItem("name").getNodeValue();
                Element IED_apNameElement = (Element) nodesToAddIED.item(i);
                String tempIED_apName = 
                        IED_apNameElement.
                                getElementsByTagName("AccessPoint").item(0).
                                        getAttributes().getNamedItem("name").
                                                getNodeValue();

                if (nodeMergeInfoExisting.IED_apName.contains(tempIED_apName))
                {
                    freeIndex = nodeMergeInfoToAdd.addIndex(nodeMergeInfoExisting.IED_apName, tempIED_apName);

                    if(tempIED_apName.contains("(")&&tempIED_apName.contains(")"))
                    {
                        String newNameIED = 
                                tempIED_apName.substring(0, tempIED_apName.indexOf("(")+1) + freeIndex +
                                        tempIED_apName.substring(tempIED_apName.indexOf(')'),tempIED_apName.length());
                        IED_apNameElement.getElementsByTagName("AccessPoint").item(0).
                                getAttributes().getNamedItem("name").setNodeValue(newNameIED);
                        nodeMergeInfoExisting.IED_apName.add(newNameIED);
                    }
                    else
                    {
                        String newNameIED = tempIED_apName + "(" + freeIndex + ")";
                        IED_apNameElement.
                                getElementsByTagName("AccessPoint").item(0).
                                        getAttributes().getNamedItem("name").
                                                setNodeValue(newNameIED);

                        nodeMergeInfoExisting.IED_apName.add(newNameIED);
                    }
                }
                if (nodeMergeInfoExisting.IED_iedName.contains(tempIED_iedName))
                {
                    freeIndex = nodeMergeInfoToAdd.addIndex(nodeMergeInfoExisting.IED_iedName, tempIED_iedName);
                    if(tempIED_iedName.contains("(")&&tempIED_iedName.contains(")"))
                    {
                        String newNameIED = 
                                tempIED_iedName.substring(0,tempIED_iedName.indexOf("(")+1) + freeIndex +
                                        tempIED_iedName.substring(tempIED_iedName.indexOf(')'),tempIED_iedName.length());

                        nodesToAddIED.item(i).getAttributes().getNamedItem("name").
                                setNodeValue(newNameIED);
                        nodeMergeInfoExisting.IED_iedName.add(newNameIED);
                    }
                    else
                    {
                        String newNameIED = tempIED_iedName + "(" + freeIndex + ")";
                        nodesToAddIED.item(i).getAttributes().getNamedItem("name").
                                setNodeValue(newNameIED);
                        nodeMergeInfoExisting.IED_iedName.add(newNameIED);
                    }
                }

                // ClientTemplateIED is inserted before the first existing IED, so it precedes
                // every existing IED in document order; other IEDs go before the first
                // DataTypeTemplates element.
                Node n = docExisting.importNode(nodesToAddIED.item(i), true);
                if(tempIED_iedName.equals("ClientTemplateIED"))
                    nodesExistingIED.item(i).getParentNode().insertBefore(n, nodesExistingIED.item(0));
                else
                {
                    Node DataTypeTemplatesNode = nodesExistingTemplates.item(0);
                    nodesExistingIED.item(i).getParentNode().insertBefore(n, DataTypeTemplatesNode);
                }
            }
            //copy Templates to existing File
            for (int i = 0; i < nodesToAddTemplates.getLength(); i++)
            {
                // An incoming type is imported when its id is unknown in the existing document, or
                // when it has more rows than the existing type of that id, in which case both
                // stay. Each import goes before the first existing element of the same tag, which
                // must exist, so new types lead their group.
                Element TemplatesElement = (Element) nodesToAddTemplates.item(i);
                NodeList LNodeType = TemplatesElement.getElementsByTagName("LNodeType");
                NodeList DOType = TemplatesElement.getElementsByTagName("DOType");
                NodeList DAType = TemplatesElement.getElementsByTagName("DAType");
                NodeList EnumType = TemplatesElement.getElementsByTagName("EnumType");
                
                for (int k = 0; k < LNodeType.getLength(); k++)
                {
                    int indexOfExisting = nodeMergeInfoExisting.DataTypeTemplates.
                            indexOf(LNodeType.item(k).getAttributes().
                                    getNamedItem("id").getNodeValue());
                    
                    if (indexOfExisting == -1)
                    {
                        Node n = docExisting.importNode(LNodeType.item(k), true);
                        TemplatesInsert = docExisting.getElementsByTagName("LNodeType");
                        TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                    }
                    else
                    {
                        Integer TemplatesRowsExisting = 
                                nodeMergeInfoExisting.TemplatesRows.get(indexOfExisting);
                        Integer TemplatesRowsToAdd = 
                                ((Element)LNodeType.item(k)).getElementsByTagName("DO").getLength();
                        if (TemplatesRowsToAdd > TemplatesRowsExisting)
                        {  
                            Node n = docExisting.importNode(LNodeType.item(k), true);
                            TemplatesInsert = docExisting.getElementsByTagName("LNodeType");
                            TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                        }
                    }  
                }
                
                for (int k = 0; k < DOType.getLength(); k++)
                {                    
                    int indexOfExisting = nodeMergeInfoExisting.DataTypeTemplates.
                            indexOf(DOType.item(k).getAttributes().
                                    getNamedItem("id").getNodeValue());
                    
                    if (indexOfExisting == -1)
                    {
                        Node n = docExisting.importNode(DOType.item(k), true);
                        TemplatesInsert = docExisting.getElementsByTagName("DOType");
                        TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                    }
                    else
                    {
                        Integer TemplatesRowsExisting = 
                                nodeMergeInfoExisting.TemplatesRows.get(indexOfExisting);
                        Integer TemplatesRowsToAdd = 
                                ((Element)DOType.item(k)).getElementsByTagName("DA").getLength();
                        if (TemplatesRowsToAdd > TemplatesRowsExisting)
                        {  
                            Node n = docExisting.importNode(DOType.item(k), true);
                            TemplatesInsert = docExisting.getElementsByTagName("DOType");
                            TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                        }
                    }  
                }
                
                for (int k = 0; k < DAType.getLength(); k++)
                {                  
                    int indexOfExisting = nodeMergeInfoExisting.DataTypeTemplates.
                            indexOf(DAType.item(k).getAttributes().
                                    getNamedItem("id").getNodeValue());
                    
                    if (indexOfExisting == -1)
                    {
                        Node n = docExisting.importNode(DAType.item(k), true);
                        TemplatesInsert = docExisting.getElementsByTagName("DAType");
                        TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                    }
                    else
                    {
                        Integer TemplatesRowsExisting = 
                                nodeMergeInfoExisting.TemplatesRows.get(indexOfExisting);
                        Integer TemplatesRowsToAdd = 
                                ((Element)DAType.item(k)).getElementsByTagName("BDA").getLength();
                        if (TemplatesRowsToAdd > TemplatesRowsExisting)
                        {  
                            Node n = docExisting.importNode(DAType.item(k), true);
                            TemplatesInsert = docExisting.getElementsByTagName("DAType");
                            TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                        }
                    }  
                }  
                
                for (int k = 0; k < EnumType.getLength(); k++)
                {
                    int indexOfExisting = nodeMergeInfoExisting.DataTypeTemplates.
                            indexOf(EnumType.item(k).getAttributes().
                                    getNamedItem("id").getNodeValue());
                    
                    if (indexOfExisting == -1)
                    {
                        Node n = docExisting.importNode(EnumType.item(k), true);
                        TemplatesInsert = docExisting.getElementsByTagName("EnumType");
                        TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                    }
                    else
                    {
                        Integer TemplatesRowsExisting = 
                                nodeMergeInfoExisting.TemplatesRows.get(indexOfExisting);
                        Integer TemplatesRowsToAdd = 
                                ((Element)EnumType.item(k)).getElementsByTagName("EnumVal").getLength();
                        if (TemplatesRowsToAdd > TemplatesRowsExisting)
                        {  
                            Node n = docExisting.importNode(EnumType.item(k), true);
                            TemplatesInsert = docExisting.getElementsByTagName("EnumType");
                            TemplatesInsert.item(0).getParentNode().insertBefore(n, TemplatesInsert.item(0));
                        }
                    }  
                }  
            }
            
            //serialize the document 
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The merged document is indented and written as UTF-8 to outputPath, replacing any
            // file there; this is the only place docExisting is saved.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");       
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(docExisting);
            transformer.transform(source, result);
            Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), "UTF8"));
            String xmlOutput = result.getWriter().toString();
            output.write(xmlOutput);
            output.close(); 
        }//mergeXML

        /**
         * Rebuilds every tab for the given state. A real server adds the server Settings tab and
         * the local IED tab; remote servers add, for a client, a Settings tab filled from the
         * document's address values and a remote IEDs tab, and for a server a GOOSE subscription
         * tab. A client without remote servers gets no tabs.
         */
        private void setSclFile(File sclFile, IEC61850RealServer realServer, 
                IEC61850RemoteServersHandler remoteServersHandler)
        {
            this.jTextFieldSCLFilename.setText(sclFile == null ? "" : sclFile.toString());
            // The caret goes to the end so the file name, not the start of a long path, stays
            // visible.
            this.jTextFieldSCLFilename.setCaretPosition(this.jTextFieldSCLFilename.getText().length());
            jTabbedPane.removeAll();

            lockLabel.setVisible(sclFile != null);

            if (realServer != null)
            {
                realServer.initialiseDisplay();
                jTabbedPane.addTab("Settings", mainModel.serverSettingsHandler.getPanelContents());
                jTabbedPane.addTab(bundleIEC61850.getString("LOCAL IED"), realServer.getPanel());
            }
            if (remoteServersHandler.getCount() > 0)
            {
                remoteServersHandler.initialiseDisplay();
                String tabTitle 
                        = mainModel.isClient()
                        ? bundleIEC61850.getString("REMOTE IEDS")
                        : bundleIEC61850.getString("GOOSE SUBSCRIPTION");
                if (mainModel.isClient())
                {
                    if(IEC61850MainModel.this.sclDocument != null ){
                    try
                    {
                        // The address values are read into the client settings panel on every
                        // rebuild, so the Settings tab always shows the loaded document's P
                        // values.
                        getClientPvalueSetting(IEC61850MainModel.this.sclDocument);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(IEC61850MainModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    }
                    jTabbedPane.addTab("Settings", clientSettingsHandler.getPanelContents());
                    jTabbedPane.addTab(tabTitle, remoteServersHandler.getPanel());
                }
                else
                {
                    jTabbedPane.addTab(tabTitle, remoteServersHandler.getPanel());
                }

            }
        }

        public int getTabIndex()
        {
            return this.jTabbedPane.getSelectedIndex();
        }

        /**
         * An out-of-range index is ignored, for example when a reload yields fewer tabs than
         * before, and the default selection stays.
         */
        public void setTabIndex(int tabIndex)
        {
            if (tabIndex >= 0 && tabIndex < jTabbedPane.getTabCount())
            {
                jTabbedPane.setSelectedIndex(tabIndex);
            }
        }

        /**
         * Grey for NOT_FOUND, warning icon for OUT_OF_DATE. The tree node's message for this panel
         * is replaced by the new state and the tree redrawn, so the state shows in the tree too;
         * the preferred size is set again because adding or removing the icon changes the button's
         * width.
         */
        public void setFileState(FileState fileState)
        {
            switch (fileState)
            {
                case NORMAL:
                case OUT_OF_DATE:
                    this.jButtonReload.setBackground(null);
                    break;
                case NOT_FOUND:
                    this.jButtonReload.setBackground(new Color(100, 100, 100));
                    break;
            }
            jButtonReload.setIcon(fileState.isWarning() ? warningIcon : null);

            ENodeUserMessageHandler eNodeUserMessageHandler 
                    = IEC61850MainModel.this.getENodeModule()
                    .getTreeNode().getENodeUserMessageHandler();
            eNodeUserMessageHandler.removeMessage(this);
            eNodeUserMessageHandler.putMessage(this, fileState);
            IEC61850MainModel.this.getENodeModule().getTreeNode().triggerTreeUpdate();

            jButtonReload.setToolTipText(fileState.getUserMessage());
            this.jButtonReload.setPreferredSize(new Dimension(jButtonReload.getUI()
                    .getPreferredSize(jButtonReload).width, BUTTON_HEIGHT));
            this.jButtonReload.revalidate();
            this.jButtonReload.repaint();
        }

        // set the modify state shown on the save button
        public void setFileModifyState(FileState fileState)
        {
            // Same appearance rules as setFileState, applied to the save button, without a tree
            // message.
            switch (fileState)
            {
                case NORMAL:
                case OUT_OF_DATE:
                    this.jButtonSave.setBackground(null);
                    break;
                case NOT_FOUND:
                    this.jButtonSave.setBackground(new Color(100, 100, 100));
                    break;
            }
            jButtonSave.setIcon(fileState.isWarning() ? warningIcon : null);
            jButtonSave.setToolTipText(fileState.getUserMessage());
            this.jButtonSave.setPreferredSize(
                    new Dimension(jButtonSave.getUI()
                            .getPreferredSize(jButtonSave).width, BUTTON_HEIGHT));
            this.jButtonSave.revalidate();
            this.jButtonSave.repaint();
        }

    }
    /**
     * Appends one row of eleven strings per mapped node across the real and remote trees: point
     * identifier, communication port name, module name, tag name, original path, data type,
     * exchange type, function type, CDC, FC, and Remote IED for a real point or Local IED for a
     * reference. Absent optional values give empty strings.
     */
    public void getAllPoints(ArrayList<ArrayList<String>> points)
    {
        ASelectableTreeNode rootNode = null;
        ArrayList<ASelectableTreeNode> rootNodeList = new ArrayList<>();
        if (realServer != null)
        {
            rootNode = realServer.getIedTreeNode();
            rootNodeList.add(rootNode);
        }

        if (remoteServersHandler.getCount() > 0)
        {
            ArrayList<IEC61850IED> remoteServers = remoteServersHandler.getRemoteServers();
            for (IEC61850IED remoteServer : remoteServers)
            {
                rootNode = remoteServer.getIedTreeNode();
                // A root already listed is skipped, so no tree is walked twice.
                if (!rootNodeList.contains(rootNode))
                {
                    rootNodeList.add(rootNode);
                }
            }
        }

        for(ASelectableTreeNode rootNodeTrace : rootNodeList)
        {
            for (ASelectableTreeNode mappedTreeNode : getMappedTreeNodes(rootNodeTrace, null))
            {
                int index = 0;
                ArrayList<String> row = new ArrayList<>();
                AENodeDataPoint mappedDataPoint = null;
                AENodeDataPoint associatedPoint = mappedTreeNode.getAssociatedRow().getAssociatedPoint();
                if (associatedPoint.isRealPoint())
                {
                    // The identifier comes from the real point or from the reference itself; the
                    // last column uses the same distinction.
                    row.add(index++, mappedTreeNode.getAssociatedRow().getAssociatedPoint().asRealPoint().getPointIdentifier());
                }
                else
                {
                    row.add(index++, mappedTreeNode.getAssociatedRow().getAssociatedPoint().asReference().getPointIdentifier());
                }

                ENodeTreeNode tempTreeNode = eNodeModule.getTreeNode();
                // Climbs from the module's node to its first communication port ancestor; the
                // module must sit below one, or the name lookup after the loop fails on null.
                while (tempTreeNode != null)
                {
                    if (tempTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT)
                    {
                        break;
                    }
                    tempTreeNode = tempTreeNode.getParent();
                }

                row.add(index++, tempTreeNode.getBaseName());

                row.add(index++, eNodeModule.getTreeNode().getBaseName());
                row.add(index++,associatedPoint.getTagName());
                row.add(index++, mappedTreeNode.getOriginalPathText());

                if (mappedTreeNode.getDataType() != null)
                {
                    row.add(index++, mappedTreeNode.getDataType().toString());

                }
                else
                {
                    row.add(index++, "");
                }

                if (mappedTreeNode.getExchangeType() != null)
                {
                    row.add(index++, associatedPoint.getExchangeType().toString());
                }
                else
                {
                    row.add(index++, "");
                }

                if (mappedTreeNode.getFunctionType(associatedPoint) != null)
                {
                    row.add(index++, mappedTreeNode.getFunctionType(associatedPoint).toString());
                }
                else
                {
                    row.add(index++, "");
                }

                if (mappedTreeNode.getCdc() != null)
                {
                    row.add(index++, mappedTreeNode.getCdc());
                }
                else
                {
                    row.add(index++, "");
                }

                if (mappedTreeNode.getNodeFC() != null)
                {
                    row.add(index++, mappedTreeNode.getNodeFC());
                }
                else
                {
                    row.add(index++, "");
                }

                if (associatedPoint.isRealPoint())
                {
                    row.add(index++, "Remote IED");
                }
                else
                {
                    row.add(index++, "Local IED");
                }
                points.add(row);
            }
        }
    }

    public ArrayList<String> getPastedIEDList(String copiedNodeName, ArrayList<String> pasteEnableList)
    {
        ArrayList<String> IEDs = panel.getIEDsFromSCLDoc(sclDocument);
        ArrayList<String> selectedIEDs = new ArrayList<>();
        // Index 0 is the document's first IED, which is left out of the choices; the document must
        // hold at least one IED. copiedNodeName is shown checked and locked, names in
        // pasteEnableList can be checked, and the rest are locked unchecked.
        IEDs.remove(0);
        JPanel contentPane = new JPanel();
        JPanel listOfIED = new JPanel();
        listOfIED.setLayout(new BoxLayout(listOfIED, BoxLayout.Y_AXIS));
        JCheckBox[]  JCheckBoxs = new JCheckBox[IEDs.size()];
        for (int i = 0; i < JCheckBoxs.length; i++)
        {
            if (IEDs.get(i).equals(copiedNodeName))
            {
                JCheckBoxs[i] = new JCheckBox(IEDs.get(i));
                JCheckBoxs[i].setEnabled(false);
                JCheckBoxs[i].setSelected(true);
            }
            else if (pasteEnableList.contains(IEDs.get(i)))
            {
                JCheckBoxs[i] = new JCheckBox(IEDs.get(i));
                JCheckBoxs[i].setSelected(false);
            }
            else
            {
                JCheckBoxs[i] = new JCheckBox(IEDs.get(i));
                JCheckBoxs[i].setEnabled(false);
                JCheckBoxs[i].setSelected(false);
            }
            listOfIED.add(JCheckBoxs[i]);
        }
        String titleMessage = "Select IEDs to paste checked index";
        String warningMessage = "Notice that IED tree should have same index.";
        String separatorMessage = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";
        Object[] params = {warningMessage, separatorMessage, JCheckBoxs};

        JScrollPane jScrollPane =  new JScrollPane(listOfIED);
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane.setPreferredSize(new Dimension(300, 500));
        jScrollPane.getVerticalScrollBar().setUnitIncrement(16);

        JLabel warningMessageLabel = new JLabel(warningMessage);
        JLabel separatorMessageLabel = new JLabel(separatorMessage);
        contentPane.add(warningMessageLabel);
        contentPane.add(separatorMessageLabel);
        contentPane.add(jScrollPane);

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.setPreferredSize(new Dimension(300, 500));

        int response = -1;
        // Same size rule as the add dialog: under 20 IEDs the notice lines and check boxes go
        // straight into the dialog, otherwise the scrolled panel is shown.
        if(IEDs.size() < 20)
            response = JOptionPane.showConfirmDialog(panel, params, titleMessage, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        else
            response = JOptionPane.showConfirmDialog(panel, contentPane, titleMessage, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        for (JCheckBox box : JCheckBoxs)
        {
            if (box.isSelected() && response == JOptionPane.OK_OPTION)
            {
                selectedIEDs.add(box.getText());
            }
        }
        // Cancel gives null rather than a list, so callers can tell a cancel from a confirmation;
        // a confirmed list includes copiedNodeName when it was offered.
        return response == JOptionPane.OK_OPTION ? selectedIEDs : null;
    }

    //run out of memory check
    public boolean freeMemoryCheck() 
    {
        // Sizes are shifted right by 20 bits, giving whole mebibytes. Headroom is free heap plus
        // heap not yet claimed up to the maximum: with max 1024, total 900 and free 50 it is 50 +
        // 124 = 174. At 300 or more nothing happens; above 100 and below 300 a garbage collection
        // is requested and the check still passes; 100 or less shows the error and returns false.
        boolean memoryEnough = true;
        Runtime runtime = Runtime.getRuntime();

        long maxMemory = runtime.maxMemory() >> 20;  //Max available memory for JVM 
        long allocatedMemory = runtime.totalMemory() >> 20;  //acquired memory from the system
        long freeMemory = runtime.freeMemory() >> 20;  //Remaining free memory 

        long usableMemory = maxMemory - allocatedMemory;  //Available memory for JVM
        long totalFreeMemory = freeMemory + usableMemory; 
     
        if (totalFreeMemory > 100L)
        {
            if (totalFreeMemory < 300L)
            {
                Runtime.getRuntime().gc();
            }
        }
        else 
        {
            String JOptionPaneTitle 
                    = bundleIEC61850.getString("IEC61850MainModel.MemoryCheck.ErrorMsg.Title.text");
            String JOptionPaneMessage 
                    = bundleIEC61850.getString("IEC61850MainModel.MemoryCheck.ErrorMsg.Message.text");
            JOptionPane.showMessageDialog(panel, JOptionPaneMessage, JOptionPaneTitle, 
                                                        JOptionPane.ERROR_MESSAGE);
            memoryEnough = false;
        }
        return memoryEnough;
    }
}
