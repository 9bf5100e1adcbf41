/*
 * Keeps the list of remote IEDs and the display panel built for them, and forwards tree, panel,
 * refresh and expansion calls to that display. Callers run initialise first, which stores a
 * non-empty list and creates the table attributes for it. Then they run initialiseDisplay, which
 * builds the display from the list, those attributes and firstIED. An empty list leaves the
 * display null. The expansion-path methods check for that null, but getRootTreeNode, getPanel and
 * refresh need a built display.
 */
package iec61850;

import mivira.ENodeTableAttributes61850;

import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

/**
 * Holds the remote servers (IEDs) together with the GUI display (the 'panelHandler') that shows them.
 * */

public class IEC61850RemoteServersHandler {
    private ArrayList<IEC61850IED> remoteServers;

    private IEC61850IedsDisplay panelHandler;

    private final IEC61850MainModel mainModel;

    private ENodeTableAttributes61850 tableAttributes;

    public String firstIED;


    public IEC61850RemoteServersHandler(IEC61850MainModel mainModel){
        this.mainModel = mainModel;
        remoteServers = new ArrayList<IEC61850IED>();
    }

    public ASelectableTreeNode getRootTreeNode() {
        return panelHandler.getRootTreeNode();
    }

    public void initialise(ArrayList<IEC61850IED> remoteServers){
        if(!remoteServers.isEmpty()){

            // Attributes are created only for a non-empty list; an empty argument keeps the
            // previous list and attributes unchanged.
            tableAttributes = new ENodeTableAttributes61850(true, this.mainModel.isClient());
            this.remoteServers = remoteServers;
        }
    }

    public void initialiseDisplay(){
        if(!remoteServers.isEmpty()){
            this.panelHandler = new IEC61850IedsDisplay();
            panelHandler.initialise(mainModel, tableAttributes, remoteServers);
            // firstIED must be set before this call to reach the display; later setFirstIED calls
            // only update this field and are not forwarded.
            panelHandler.setFirstIED(firstIED);
        }else{
            this.panelHandler = null;

        }

    }
    public ArrayList<IEC61850IED> getRemoteServers(){
        return this.remoteServers;
    }

    public String getFirstIED() {
        return firstIED;
    }

    public void setFirstIED(String firstIED) {
        this.firstIED = firstIED;
    }

    public ArrayList<ASelectableTreeNode> getRemovedTreeNodes(){
        ArrayList<ASelectableTreeNode> list = new ArrayList<>();
        // Concatenates each IED's removed nodes in list order, so a node reported by two IEDs
        // appears twice.
        for(IEC61850IED ied: getRemoteServers()){
            list.addAll(ied.getRemovedTreeNodes());
        }
        return list;
    }

    public JPanel getPanel() {
        return panelHandler.getPanel();
    }

    public int getCount() {
        return this.remoteServers.size();
    }

    public void refresh(){
      this.panelHandler.refresh();
    }

    /**
     * These methods make it a one-to-one pattern between this class & it's panel handler
     * */

    void getExpandedTreePaths(ArrayList<TreePath> expansionList){
        // The null check covers a list that was empty when initialiseDisplay ran; expansionList is
        // then left unchanged.
        if(this.panelHandler != null){
            this.panelHandler.getExpandedTreePaths(expansionList);
        }
    }

    void setExpandedTreePaths(ArrayList<TreePath> expansionList){
        if(this.panelHandler != null){
            this.panelHandler.setExpandedTreePaths(expansionList);
        }
    }

    public IEC61850IedsDisplay getPanelHandler() {
        return panelHandler;
    }

}
