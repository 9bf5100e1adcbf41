/*
 * Plugs an IEC 61850 client or server into the eNode designer tree. The constructor registers the
 * module's information and tree node, and then initialise or loadFromXMLElement creates the
 * IEC61850MainModel that holds all settings; most other methods delegate to that model. Data point
 * mapping requests are built as events and fired through the shared event handler for listeners to
 * accept, and the accepted points are then written back onto the selected rows. A walk over the
 * device subtree rejects a second client or a second server on the same device, both at creation
 * and whenever the tree node is moved. generateConfigurationFiles writes the SCL output, then
 * little-endian binary ACT and PRM files, then an appended INI section, collecting failures as
 * error messages.
 */
package iec61850;

import velviTia.GlobalSettings;
import velviTia.UserRestrictions;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.datapoint.IENodeDataPointIdentifier;
import enode.common.error.ENodeCheckedException;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeRuntimeException;
import enode.common.events.ENodeModuleDataPointAddEvent;
import enode.common.events.ENodeModuleDataPointAddMappingEvent;
import enode.common.events.ENodeModuleDataPointRemoveEvent;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventHandler;
import enode.common.events.ENodeModuleEventListener;
import enode.common.events.ENodeModuleEventType;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeLocaliser;
import enode.common.generic.LowestByteFirstOutputStream;
import enode.common.generic.ModulePortEnum;
import enode.common.interfac.ENodeDeviceProcessorType;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleGlobalSettings;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;

import iec61850.resources.ABundleLocator;
import iec61850.server.BoolToBitOfMBRegisterChangeListener;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Designer-facing module object, one per tree node. mainModel stays null until initialise or
 * loadFromXMLElement creates it, so methods that dereference mainModel must not run before one of
 * those.
 */
public class ENodeModuleIEC61850 implements IENodeModule{
	
	/**
	 * Loaded in informENodeDesignerSettingsChanged. The placement check and file generation read
	 * their message text from it, so that callback must run before them.
	 */
	private ResourceBundle bundle;
	///////////////////////////////////////////////////////////////////////////////////////////
	// FIELDS
    private final ENodeTreeNode treeNode;
    private final ENodeModuleInformation eNodeModuleInformation;
    private final ENodeModuleEventHandler eNodeModuleEventHandler;
	private final ArrayList<AENodeDataPoint> moduleDataPoints;
	private UserRestrictions userRestrictions;
	private GlobalSettings globalSettings;
	/**
	 * Platform information, stored by informENodeDesignerSettingsChanged and again by
	 * generateConfigurationFiles. The binary writers read device and application settings from it.
	 */
	private IENodeDesignerPlatformInformation edpSettings;
    /**
     * Optional listener; setEnableAllMapOffSet is the only shown caller of its stateChange.
     */
    public BoolToBitOfMBRegisterChangeListener bRegisterChangeListener;
    public void setBoolToBitOfMBRegisterChangeListener(BoolToBitOfMBRegisterChangeListener bRegisterChangeListener){
        this.bRegisterChangeListener = bRegisterChangeListener;
    }
    /**
     * Notifies the registered listener through stateChange, and does nothing when none was set.
     */
    public void setEnableAllMapOffSet(){
        if(null != this.bRegisterChangeListener){
            bRegisterChangeListener.stateChange();
        }
        
    }
    
    /**
     * Fills the caller's list through the model, so mainModel must exist first.
     */
    public void getAllPoints(ArrayList<ArrayList<String>> points){
        mainModel.getAllPoints(points);
    }
    
	///////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
    private IEC61850MainModel mainModel;
    /**
     * Registers the module as version 260. Its only valid parent port type is Ethernet, it accepts
     * every device processor type, and it does not run on the device. It is not a time sync source
     * until initialise decides its role.
     */
    public ENodeModuleIEC61850() {
        Image treeImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("eNodeModuleIcon.png"));
        String moduleName = "IEC61850";
        int moduleVersion = 260;
		ArrayList< Class<? extends IENodeCommunicationPort> > validPortTypeParents = new ArrayList<>();
		validPortTypeParents.add(ENodeEthernet.class);
        boolean canRunOnDevice = false;
        ArrayList<String> validDeviceProcessorTypes = ENodeDeviceProcessorType.getAllNames();
        boolean canActAsTimeSync = false;
        eNodeModuleInformation = ENodeModuleInformation.newMiviRaInformation(moduleName, moduleVersion, 
                treeImage, validPortTypeParents, canRunOnDevice, validDeviceProcessorTypes, canActAsTimeSync, 
				ModulePortEnum.MODULE_PORT_COMMAND_TEMP.toBinary());
        eNodeModuleInformation.setMenuName("IEC 61850");
        // The tree node starts with empty text and holds a back reference to this module.
        treeNode = new ENodeTreeNode("", treeImage, this);
        eNodeModuleEventHandler = new ENodeModuleEventHandler();
		moduleDataPoints = new ArrayList<>();
    }
	///////////////////////////////////////////////////////////////////////////////////////////
	// IENODEMODULE METHODS
	@Override
	public ENodeModuleInformation getENodeModuleInformation() {return eNodeModuleInformation;}

	@Override
	public ENodeTreeNode getTreeNode() {return treeNode;}

	@Override
	public void initialise() {
        // A non-null model means loadFromXMLElement already ran, so the module was loaded from a
        // project rather than newly added.
        boolean isNormalInitialisation = mainModel == null;
        if(isNormalInitialisation){
            // Asks the user to choose client or server. A null answer skips all setup: mainModel
            // stays null and no move listener is added.
            ENodeModuleClientServerType clientServerType = ENodeLocaliser.askNewApplicationClientOrServer(this, eNodeModuleEventHandler, null);
            if ( clientServerType != null ) {
                boolean isClient = (clientServerType==ENodeModuleClientServerType.CLIENT);
                try{
                    // The placement check runs before the model is built, so a second client or
                    // server on the device is refused before any model or display exists.
                    throwExceptionIfInvalidTreeNodePosition(isClient);
                    mainModel = new IEC61850MainModel(this, clientServerType);
                    mainModel.initialiseDisplay();
                    
                }catch(ENodeRuntimeException ex){
                    // Shows only the first error's custom message, then fires DELETE_REQUEST with
                    // argument false so listeners can drop this module.
                    String title = getENodeModuleInformation().getMenuName();
                    String message = ex.getErrorMessages().get(0).getCustomMessage();
                    JOptionPane.showMessageDialog(ENodeHelper.getActiveFrame(), message, title, JOptionPane.ERROR_MESSAGE);
                    eNodeModuleEventHandler.fireENodeModuleEvent(new ENodeModuleEvent(ENodeModuleEventType.DELETE_REQUEST, this, new Object[]{false}));
                }
                // Only a server may act as a time sync source. This runs even when the try block
                // failed.
                eNodeModuleInformation.setCanActAsTimeSync(clientServerType == ENodeModuleClientServerType.SERVER);
                // A client copies the parent port's IP settings. The mainModel test is needed
                // because updateIPInfomation dereferences the model.
                if ( isClient && mainModel != null ) {
                    updateIPInfomation();
                }
            }
        }
        else{
            // A loaded module skips the prompt but still has to meet the one-client and
            // one-server-per-device rule, and takes its time sync role from the loaded model.
            throwExceptionIfInvalidTreeNodePosition(mainModel.isClient());
            eNodeModuleInformation.setCanActAsTimeSync(!mainModel.isClient());
        }
        // The move listener dereferences mainModel, so it is attached only once a model exists.
        if(mainModel!=null){
            getTreeNode().addENodeModuleEventListener(treeNodeMovedEventListener);
        }
    }
    
    /**
     * Re-runs the one-client and one-server check each time the node gets a new parent. An
     * exception thrown here propagates to whoever fired the event. A null parent means the node is
     * detached, so nothing is checked.
     */
    private final ENodeModuleEventListener treeNodeMovedEventListener = new ENodeModuleEventListener() {
        @Override
        public void ENodeModuleEventOccured(ENodeModuleEvent evt) {
            switch ( evt.getEventType() ) {
                case TREE_NODE_PARENT_CHANGED:
                    if ( getTreeNode().getParent() != null ) {
                        throwExceptionIfInvalidTreeNodePosition(mainModel.isClient());
                    }
                    break;
            }
        }
    };
	
	@Override
	public JPanel getPanel() {
		// Before a model exists, no panel is available and null is returned.
		if ( mainModel != null ) {
			return mainModel.getPanel();
		}
		else {
			return null;
		}
	}
	
	@Override
	public ENodeModuleMenus getMenus() {
		return new ENodeModuleMenus();
	}
	@Override
	public Collection<AENodeDataPoint> getDataPoints() {
		// A fresh empty list is returned before a model exists, so callers never receive null.
		if ( mainModel == null ) {
			return new ArrayList<>();
		}
		else {
			return mainModel.getDataPoints();
		}
	}

	@Override
	public void informDataPointChange(boolean accepted, ENodeModuleEvent in_event) {/* DO NOT NEED TO DO ANYTHING HERE */}

	@Override
	public void informENodeDesignerSettingsChanged(IENodeDesignerPlatformInformation edpSettings, boolean firstTime, boolean isLoadingProject) {
        this.edpSettings = edpSettings;
        edpSettings.getLocale();
        // The bundle is fetched again on every settings change.
        bundle = ABundleLocator.getResourceBundle();
	}

	@Override
	public IENodeModuleRestrictions getDefaultModuleRestrictions() {
		return new UserRestrictions();
	}

	@Override
	public void setModuleRestrictions(IENodeModuleRestrictions userRestrictions) {
		// The argument must be a UserRestrictions; any other implementation makes this cast throw
		// ClassCastException.
		this.userRestrictions = (UserRestrictions)userRestrictions;
	}

	@Override
	public JPanel getNewRestrictionsPanel(IENodeModuleRestrictions userRestrictions, boolean isLoggedInUser) {
		return null;
	}

	@Override
	public IENodeModuleGlobalSettings getDefaultModuleGlobalSettings() {
		return new GlobalSettings();
	}

	@Override
	public void setModuleGlobalSettings(IENodeModuleGlobalSettings globalSettings) {
		// As with the restrictions setter, anything other than a GlobalSettings fails the cast.
		this.globalSettings = (GlobalSettings)globalSettings;
	}

    /**
     * A server with the bool-to-bit-of-Modbus-register option enabled allows one data point to be
     * mapped more than once; every other case rejects this. The mapping methods pass the negation
     * of this result to setAssociatedPoint. The method reads mainModel, so it needs a model.
     */
    @Override
    public boolean shouldRejectMultipleMappingsOfSingleDataPoint() {
        if(this.mainModel.isServer()){
            return !this.mainModel.serverSettingsHandler.serverInformation.getEnableBoolToBitOfMBRegister();
        }else{
            return true;
        }
       
    }
    
    
    
	///////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDDING METHODS
    @Override
    public void addENodeModuleEventListener(ENodeModuleEventListener e) {eNodeModuleEventHandler.addENodeModuleEventListener(e);}

    @Override
    public void removeENodeModuleEventListener(ENodeModuleEventListener e) {eNodeModuleEventHandler.removeENodeModuleEventListener(e);}
    
    @Override
    public String toString() {
        // For example, a node whose full location string is A/B returns <A/B>.
        return "<"+getTreeNode().getTreeLocationStringFull()+">";
    }
	///////////////////////////////////////////////////////////////////////////////////////////
	// FILE LOAD / SAVE METHODS
    @Override
    public Element saveToXMLElement(Document document, IENodeModuleConfigurer eNodeModuleConfigurer) {
        // Wraps the model's output in a Save element, so a model must exist when saving.
        Element element = document.createElement("Save");
        mainModel.saveToXMLElement(document, element, eNodeModuleConfigurer);
        return element;
        
    }

    @Override
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer eNodeModuleConfigurer) {
        // Boolean.valueOf gives true only for a case-insensitive "true"; any other attribute value
        // loads the module as a server.
        Boolean isClient = Boolean.valueOf(element.getAttribute("Client"));
        ENodeModuleClientServerType clientServerType = isClient ? ENodeModuleClientServerType.CLIENT : ENodeModuleClientServerType.SERVER;
        // Creating the model here makes the later initialise call take the loaded-module branch
        // and skip the client or server prompt.
        mainModel = new IEC61850MainModel(this, clientServerType);
        mainModel.loadFromXMLElement(element, eNodeModuleConfigurer);
    }
    
	///////////////////////////////////////////////////////////////////////////////////////////
	// DATA POINT LINKING CODE
	public static class ORTDataPoint {
	    private AENodeDataPoint dataPoint;
        private IEC61850FunctionType functionType;
        public ORTDataPoint(AENodeDataPoint dataPoint, IEC61850FunctionType functionType) {
            this.dataPoint = dataPoint;
            this.functionType = functionType;
        }
        public AENodeDataPoint getDataPoint() {return dataPoint;}
        public void setDataPoint(AENodeDataPoint dataPoint) {this.dataPoint = dataPoint;}
        public IEC61850FunctionType getFunctionType() {return functionType;}
        public void setFunctionType(IEC61850FunctionType functionType) {this.functionType = functionType;}
	}
	/**
	 * For a protocol-node point this returns an empty list. For any other point, or for null, it
	 * returns every IEC61850FunctionType value.
	 */
	public static ArrayList<IEC61850FunctionType> getAvailable(AENodeDataPoint dataPoint, boolean isData) {
		ArrayList<IEC61850FunctionType> available = new ArrayList<>();
		for ( IEC61850FunctionType thisType : IEC61850FunctionType.values() ) {
			if ( dataPoint == null || dataPoint.getExchangeType() != ENodeDataPointExchangeType.PROTCOL_NODE ) {
				available.add(thisType);
			}
		}
		return available;
	}
	/**
	 * Builds the filter used by mapping events. A point is acceptable while getAvailable offers at
	 * least one function type, so protocol-node points are filtered out.
	 */
	public static final Function<ENodeDataPoint, Boolean> getAcceptableReferencablePoints(boolean isData) {
		return (ENodeDataPoint point) -> {
			return getAvailable(point, isData).size() > 0;
		};
		
	}
	/**
	 * Generates a point from the row and casts it to a reference, which throws ClassCastException
	 * for any other point type. The reference's server tag name and data type are copied into the
	 * module information, a mapping event is fired with the acceptance filter, and the row is
	 * bound to the first reference that listeners supply.
	 */
	public ENodeModuleDataPointAddMappingEvent requestAddReference(ASelectableTreeNode treeNode) {
		AENodeDataPoint generatedPoint = treeNode.getAssociatedRow().generateAssociatedPoint(this);
		//get tag name and data type when the rows are mapped
		ENodeDataPointReference dataPointReference = 
					(ENodeDataPointReference) generatedPoint;
		this.getENodeModuleInformation().serverTagName = dataPointReference.getServerTagName();
		this.getENodeModuleInformation().serverDataType = dataPointReference.getServerDataType();
        
        boolean isData;
        // DATA exchange points are treated as data and every other exchange type as non-data; the
        // flag is only handed to the filter.
        if(generatedPoint.getExchangeType() == ENodeDataPointExchangeType.DATA) {
            isData = true;
        } 
        else {
            isData = false;
        }
        
		ENodeModuleDataPointAddMappingEvent event = new ENodeModuleDataPointAddMappingEvent(this, getAcceptableReferencablePoints(isData));
		event.setAdditionalObjects(new Object[]{treeNode});
		eNodeModuleEventHandler.fireENodeModuleEvent(event);
		// When listeners return several references, only the first is bound, and an empty or null
		// list leaves the row unchanged.
		if ( event.getNewReferences()!=null && !event.getNewReferences().isEmpty() ) {
			AENodeDataPoint newPoint = event.getNewReferences().get(0);
			treeNode.getAssociatedRow().setAssociatedPoint(newPoint, ! shouldRejectMultipleMappingsOfSingleDataPoint());
		}
		return event;
	}

	/**
	 * Collects complete, unmapped rows and fires one add event holding a generated point for each.
	 * Accepted points are bound back to the rows by position, so listeners must keep the point
	 * list in the same order and no longer than the list of valid rows.
	 */
	public ENodeModuleDataPointAddEvent requestAddDataPoints(ArrayList<ASelectableTreeNode> treeNodeList) {
		ENodeModuleDataPointAddEvent event = new ENodeModuleDataPointAddEvent(this);
		
		// An empty input returns an event that was never fired.
		if ( treeNodeList.size() > 0 ) {
			ArrayList<ASelectableTreeNode> validTreeNodes = new ArrayList<>();
			//Go through all nodes, if they are 'completely configured', set to recieve a reference
			for ( ASelectableTreeNode treeNode : treeNodeList ) {
				if ( treeNode.getAssociatedRow().getAssociatedPoint() == null ) {
					if ( treeNode.getAssociatedRow().isComplete() ) {
						validTreeNodes.add(treeNode);
						event.addPoint(treeNode.getAssociatedRow().generateAssociatedPoint(this));
					}
					else {
						System.err.println("Incomplete row " + treeNode.getAssociatedRow());
					}
				}
				else {
					// A row that already has a point aborts the whole request with an unchecked
					// exception before anything is fired.
					throw new RuntimeException("Adding a row which already exists");
				}
				
			}
				// Listeners receive only the rows that produced a point, in the same order as
				// event.addPoint was called.
				event.setAdditionalObjects(new Object[]{validTreeNodes});
			eNodeModuleEventHandler.fireENodeModuleEvent(event);
			if ( event.wasAccepted() ) {
				int index = 0;
				for ( AENodeDataPoint dataPoint : event.getPointList() ) {
					// Example: with rows R1 and R2 valid and points P1 and P2 accepted, R1 gets P1
					// and R2 gets P2.
					validTreeNodes.get(index).getAssociatedRow().setAssociatedPoint(dataPoint, ! shouldRejectMultipleMappingsOfSingleDataPoint());
					index++;
				}
			}
		}
		
		return event;
	}

	/**
	 * Rows without a point are skipped silently. After acceptance, each matching row is cleared by
	 * position; only the number of points in the event matters, not their values.
	 */
	public ENodeModuleDataPointRemoveEvent requestRemoveDataPoints(ArrayList<ASelectableTreeNode> treeNodeList, boolean warnIfMappingAffected) {
		ENodeModuleDataPointRemoveEvent event = new ENodeModuleDataPointRemoveEvent(this);
		event.setWarnIfMappingAffected(warnIfMappingAffected);
		if ( treeNodeList.size() > 0 ) {
			ArrayList<ASelectableTreeNode> validTreeNodes = new ArrayList<>();
			//Collect the nodes which already have an associated point
			for ( ASelectableTreeNode treeNode : treeNodeList ) {
				if ( treeNode.getAssociatedRow().getAssociatedPoint() != null ) {
					validTreeNodes.add(treeNode);
					event.addPoint(treeNode.getAssociatedRow().getAssociatedPoint());
				}
			}
			// Unlike the add path, listeners receive the full input list, including rows that had
			// no point.
			event.setAdditionalObjects(new Object[]{treeNodeList});
			eNodeModuleEventHandler.fireENodeModuleEvent(event);
			if ( event.wasAccepted() ) {
				int index = 0;
				for ( AENodeDataPoint dataPoint : event.getPointList() ) 
				{
					validTreeNodes.get(index).getAssociatedRow().setAssociatedPoint(null, ! shouldRejectMultipleMappingsOfSingleDataPoint());
					index++;
				}
			}
		}

		return event;
	}

	/**
	 * Fires one removal event covering every model point. It does not clear the rows itself.
	 */
	public ENodeModuleDataPointRemoveEvent resetModel_removeAllDataPoints(boolean warnIfMappingAffected) {
		ENodeModuleDataPointRemoveEvent event = new ENodeModuleDataPointRemoveEvent(this, getDataPoints(), warnIfMappingAffected);
		eNodeModuleEventHandler.fireENodeModuleEvent(event);
		return event;
	}

	/**
	 * Rethrows ENodeRuntimeException unchanged so that initialise's catch can show its message.
	 * Any other failure from the subtree walk, such as a failed cast, is wrapped in a plain
	 * RuntimeException, which initialise does not catch.
	 */
	private void throwExceptionIfInvalidTreeNodePosition(boolean asClient){
        try {
            if(asClient){
                if ( anotherIEC61850ClientExists() ) {
                    throw new ENodeRuntimeException(bundle.getString("ONLY ONE 61850 CLIENT MAY EXIST PER DEVICE."));
                }
            }
            else{
                if ( anotherIEC61850ServerExists() ) {
                    throw new ENodeRuntimeException(bundle.getString("ONLY ONE 61850 SERVER MAY EXIST PER DEVICE."));
                }
            }
        }
        catch ( ENodeRuntimeException ex ) {
            throw ex;
        }
	    catch ( Exception ex ) {
	        throw new RuntimeException(ex);
	    }
	}
	
    /**
     * Assumes the other node holds an ENodeModuleIEC61850 whose model has already been created.
     */
    private boolean isIEC61850ModuleClient(ENodeTreeNode other) throws Exception{
        return ((ENodeModuleIEC61850)other.getENodeModule()).mainModel.isClient();
    }
    
	/**
	 * Walks the whole device subtree in preorder, skipping this node, and tests nodes of the same
	 * tree node type whose module ID matches this module's. The result is OR-accumulated, so the
	 * walk always visits every node. Example: on a device with one server and one client, adding a
	 * second client returns true.
	 */
	private boolean anotherIEC61850ClientExists() throws Exception {
	    boolean exists = false;
        Enumeration treeWalker = getTreeNode().getDeviceAncestor().preorderEnumeration();
        while ( treeWalker.hasMoreElements() ) {
            ENodeTreeNode otherTreeNode = (ENodeTreeNode)treeWalker.nextElement();
            if ( otherTreeNode != getTreeNode() ) {
                if ( otherTreeNode.getENodeTreeNodeType() == getTreeNode().getENodeTreeNodeType() ) {
                    if ( otherTreeNode.getENodeModule().getENodeModuleInformation().getModuleID().equals(getENodeModuleInformation().getModuleID()) ) {
                        exists |= isIEC61850ModuleClient(otherTreeNode);
                    }
                }
            }
        }
        return exists;
	}
	
	   /**
	    * Same walk as anotherIEC61850ClientExists, but a matching node counts when its model is
	    * not a client.
	    */
	   private boolean anotherIEC61850ServerExists() throws Exception {
	        boolean exists = false;
	        Enumeration treeWalker = getTreeNode().getDeviceAncestor().preorderEnumeration();
	        while ( treeWalker.hasMoreElements() ) {
	            ENodeTreeNode otherTreeNode = (ENodeTreeNode)treeWalker.nextElement();
	            if ( otherTreeNode != getTreeNode() ) {
	                if ( otherTreeNode.getENodeTreeNodeType() == getTreeNode().getENodeTreeNodeType() ) {
	                    if ( otherTreeNode.getENodeModule().getENodeModuleInformation().getModuleID().equals(getENodeModuleInformation().getModuleID()) ) {
	                        exists |= !isIEC61850ModuleClient(otherTreeNode);
	                    }
	                }
	            }
	        }
	        return exists;
	    }

	///////////////////////////////////////////////////////////////////////////////////////////
	// CONFIG FILE CREATION
	@Override
	public ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory, IENodeDesignerPlatformInformation edpSettings) {
		// Stores the settings passed here, so the binary writers below read this call's platform
		// information.
		this.edpSettings = edpSettings;
	    ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
	    
        File xmlDirectory = new File(configurationDirectory, "XML");
        File binDirectory = new File(configurationDirectory, "BIN");
        
        // The mkdirs results are not checked; a directory that cannot be created shows up later as
        // an IOException while writing.
        xmlDirectory.mkdirs();
        binDirectory.mkdirs();
	    
	    if(errorMessages.isEmpty()){
	        // Any SCL error skips every binary file.
	        errorMessages.addAll(mainModel.generateOutputSCL(xmlDirectory, edpSettings));
	    }
	    if ( errorMessages.isEmpty() ) {
	        try {
	            // Order: ACT file, then the client or server PRM, then the INI section. An
	            // IOException becomes a generic localized message, and a checked eNode exception
	            // is added with empty text.
	            generateBinACT(binDirectory);
	            if(mainModel.isClient()){
	                generateClientSettings(binDirectory);
	            }
	            else{ 
	                generateServerSettings(binDirectory);
	            }
	            generate61850CFG( edpSettings,binDirectory);
	        }
            catch (IOException ex) {
               errorMessages.add(new ENodeErrorMessage(bundle.getString("ERROR GENERATING FILES"), ex));
            }
            catch ( ENodeCheckedException enodeE ) {
                errorMessages.add(new ENodeErrorMessage("", enodeE));
            }
	    }
	    
		return errorMessages;
	}
	

	
	/**
	 * Writes the activation file little-endian. Each trailing comment names the field written on
	 * the following line, and strings are written into fixed widths of 32, 64 or 16. The file name
	 * depends on whether the model is a client or a server.
	 */
	private void generateBinACT(File binDirectory) throws IOException {
		ENodeInformationADHApplication applicationInfo = edpSettings.getENodeInformationMiviRa(this);
		ENodeDeviceSettings eNodeDeviceSettings = edpSettings.getENodeDeviceSettings(this);
		
		String filename = mainModel.isClient() ?
		        "IEC61850ClientACT.ACT" :
		        "61850AC1.ACT";
		File outFile = new File(binDirectory, filename);
		//Create Obj
		try (LowestByteFirstOutputStream out = new LowestByteFirstOutputStream(outFile)) {            //ACTVersion
            out.writeU16(0x01);                                           //ActivationType="0x0001"
            out.writeU8(0x01);                                              //String32 ApplicationName
            out.writeString(applicationInfo.getName(), 32);             //String64 Description
            out.writeString(applicationInfo.getDescription(), 64);            //U8 Device ID
            out.writeU8( eNodeDeviceSettings.getDeviceID());                  //IPAddress AppIpAddr
            out.writeString(eNodeDeviceSettings.getAdhEthernetChannel().getIpAddress(), 16);              //U16 ConsumerPort
            out.writeU16( applicationInfo.getConsumerPort());              //U16 CommandPort
            out.writeU16( applicationInfo.getCommandPort());              //U16 Host Port
            out.writeU16( eNodeDeviceSettings.getDatabasePort());                  //U8 Class
            out.writeU8( applicationInfo.getApplicationClass());               //U16 Application ID
            out.writeU16( applicationInfo.getApplicationIDBinary());           //U8 Clock Sync Priority
            // indexOf gives -1 when this module is not a time sync source, so 0 is written. The
            // first source writes 1, the second 2.
            int clockSyncPriority = eNodeDeviceSettings.getTimeSyncSources().indexOf(this);
            out.writeU8( clockSyncPriority+1);                   //U8 LED
            out.writeU8(applicationInfo.getLED());             
            out.writeU8(0x01);
            out.writeU8(0);
            out.writeU8(0x01);
            out.writeU8(0);
            // A client ends the record with its SCL file name in 32 bytes; a server writes a fixed
            // trailing block instead.
            if(mainModel.isClient()){//If this is the client module
                out.writeString(mainModel.getOutputSclFilename(),32);
            }
            else{
                out.writeU8(0x04);
                out.writeString("1.2.3.4", 16);
                out.writeU8(0x08);
                out.writeU8(0x00);
                out.writeU32(10000);
            }
		}
	}

    /**
     * Writes the server parameter file: version, file type, the tree node text, the SCL file name,
     * and a GOOSE subscription flag byte. With no ORT points, the header is already written and
     * try-with-resources closes the file before the checked exception leaves.
     */
    private void generateServerSettings(File binDirectory) throws IOException, ENodeCheckedException {
        ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<ENodeErrorMessage>();
        String filename = "61850SV1s.PRM";
        
        File outFile = new File(binDirectory, filename);
        //Create Obj
        try (LowestByteFirstOutputStream out = new LowestByteFirstOutputStream(outFile)) {            
            //U16 prmVersion = 1
            out.writeU16(0x1);
            //U16 FileType = 1
            out.writeU16(0x1);
            //String32 module name, String32 name of SCL file
            out.writeString(getTreeNode().getText(),32);
            out.writeString(mainModel.getOutputSclFilename(),32);
            out.writeU8(mainModel.isGooseSubscriptionEnabled() ? 0x01 : 0x00);
            if(mainModel.getOrtDataPoints().isEmpty()){
                String message = MessageFormat.format(bundle.getString("THERE IS NO REFERENCE"),new Object());
                throw new ENodeCheckedException(message);
            }
        }
    }

    /**
     * The client PRM holds only the ORT base name. The ORT file is generated while the PRM stream
     * is still open, so a failure there still closes the PRM through try-with-resources.
     */
    private void generateClientSettings(File binDirectory) throws IOException, ENodeCheckedException {
        String ortFilename_noextension = generateORTFilename();
        String filename = "IEC61850CLIENTs.PRM";
        
        File outFile = new File(binDirectory, filename);
        //Create Obj
        try (LowestByteFirstOutputStream out = new LowestByteFirstOutputStream(outFile)) {            
            //U16 prmVersion = 1
            out.writeU16(0x1);
            //U16 FileType = 1
            out.writeU16(0x1);
            //String32 ORT file name
            out.writeString(ortFilename_noextension,32);
            generateClientORT(binDirectory, ortFilename_noextension);
        }
    }

    /**
     * Writes a U16 count followed by 8 bytes per point. Example: 3 points give 2 + 3 × 8 = 26
     * bytes. A reference point is resolved to its target real point, whose ID, data flag and
     * command port are written.
     */
    private void generateClientORT(File binDirectory, String ortFilename_noextension) throws IOException, ENodeCheckedException {
        ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<ENodeErrorMessage>();
        String filename =  ortFilename_noextension + ".BIN";
        
        File outFile = new File(binDirectory, filename);
        //Create Obj
        try (LowestByteFirstOutputStream out = new LowestByteFirstOutputStream(outFile)) {            
            ArrayList<ORTDataPoint> ortDataPoints = mainModel.getOrtDataPoints();
            // An empty list still writes a count of 0; the error is raised only after the file is
            // closed.
            if(ortDataPoints.isEmpty()){
                String message = MessageFormat.format(bundle.getString("THERE IS NO COMMAND"),new Object());
                errorMessages.add(new ENodeErrorMessage(message));
            }
            out.writeU16( ortDataPoints.size());
            for(ORTDataPoint dpORT : ortDataPoints){
                AENodeDataPoint dataPointSelection = dpORT.getDataPoint();
                ENodeDataPoint dp = dataPointSelection.isRealPoint() ? dataPointSelection.asRealPoint() : dataPointSelection.asReference().getReference();
                //U8  Binary Device ID    
                //U8  Object Class            
                //U16 Mapping Object Number
                IENodeDataPointIdentifier dpID = dp.getID();
                out.writeU8(dpID.getDeviceID());
                out.writeU8(dpID.getObjectClass());
                out.writeU16(dpID.getMappingObjectNumber());
                //U8 Is Data 
                out.writeU8(dp.isData() ? 0x00 : 0x01);
                out.writeU16(dp.getCommandPort(edpSettings));
                //U8 Function Type               
                out.writeU8(dpORT.getFunctionType().intOutput());
            }
        }
        // Thrown outside the try block, so the ORT file is already complete and closed.
        if ( errorMessages.size() > 0 ) {
            throw new ENodeCheckedException(errorMessages);
        }
    }

    /**
     * Example: application ID 5 gives 61850ClientORT_5; the caller adds .BIN.
     */
    private String generateORTFilename() {
        return String.format("61850ClientORT_%d", edpSettings.getENodeInformationMiviRa(this).getApplicationID());
    }

    @Override
    public boolean confirmLogin() {
        // Login counts as confirmed only if some listener accepted the event.
        ENodeModuleEvent confirmLoginEvent = new ENodeModuleEvent(ENodeModuleEventType.LOGIN, this, new Object[0]);
        eNodeModuleEventHandler.fireENodeModuleEvent(confirmLoginEvent);
        return confirmLoginEvent.wasAccepted();
    }

    @Override
    public void fireLogEvent(Level level, String message, Throwable... thrown) {
        // Only the first throwable is passed to the log event; the rest are ignored.
        eNodeModuleEventHandler.fireENodeModuleEvent(ENodeHelper.newLogEvent(this, level, message, thrown.length==0?null:thrown[0]));
    }
	
    /**
     * For a client, writes the P values back into its SCL file, then calls saveProjectCall when
     * the model reports the SCL file as modified. An IOException is logged and not propagated, so
     * the second step still runs.
     */
    public void saveModuleSetting(){
	    // A client with no SCL file yet has no document to write its P values into.
	    if(mainModel.isClient() && mainModel.getSclFile() != null){
	        try {
                mainModel.saveClientPvalueSetting(mainModel.getSclFile());
            } catch (IOException ex) {
                Logger.getLogger(ENodeModuleIEC61850.class.getName()).log(Level.SEVERE, null, ex);
            }
	    }

	    if(mainModel.getSCLFileModify()){
	        mainModel.saveProjectCall();
	    }
	}
    
    
	/** Copies the IP address, subnet mask and gateway of the parent ethernet port
	 *  into the client settings and the client settings panel.
	 */
	public void updateIPInfomation() 
	{
		// The cast relies on the parent port being ENodeEthernet, the only parent port type the
		// constructor registers.
		ENodeEthernet ethernetPort = 
						(ENodeEthernet)mainModel.getENodeModule().getTreeNode().getParent().getENodeCommunicationPort();
		// Each value goes to both the stored client information and the panel, so the displayed
		// fields match what is saved.
		mainModel.clientSettingsHandler.getClientInformation().setPValue_IP(ethernetPort.getIpAddress());
		mainModel.clientSettingsHandler.getPanelContents().setPValue_IP(ethernetPort.getIpAddress());
		
		mainModel.clientSettingsHandler.getClientInformation().setPValue_SUBNET(ethernetPort.getSubnetMask());
		mainModel.clientSettingsHandler.getPanelContents().setPValue_SUBNET(ethernetPort.getSubnetMask());
		
		mainModel.clientSettingsHandler.getClientInformation().setPValue_GATEWAY(ethernetPort.getGateway());
		mainModel.clientSettingsHandler.getPanelContents().setPValue_GATEWAY(ethernetPort.getGateway());
	}
    
    public ENodeInformationADHApplication getENodeInformationMiviRa() {
		// Requires edpSettings to be set, which happens in informENodeDesignerSettingsChanged or
		// generateConfigurationFiles.
		return edpSettings.getENodeInformationMiviRa(this);
	}
    
    
	
	public IENodeDesignerPlatformInformation getEdpSettings(){
	    return this.edpSettings;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//  GENERATE 61850CFG File
	/////////////////////////////////////////////////////////////////////////////////////
	private void generate61850CFG( IENodeDesignerPlatformInformation edpSettings,File binDirectory)throws IOException {
		ENodeDeviceSettings eNodeDeviceSettings = edpSettings.getENodeDeviceSettings(this);
		String filename = "IEC61850.INI";
		File configFileDir = ENode.getLocalDeviceConfigurationDirectory(this, eNodeDeviceSettings);
		File outDirectory = new File(configFileDir, "CFG" );
		outDirectory.mkdirs();
		File outfile = new File(outDirectory, filename);
        FileOutputStream out = null;
        if( !mainModel.isClient()){

            out = new FileOutputStream(outfile, true);
            writeLineN(out,"[iec61850_server]");
            try{
                // Boolean settings are written as 1 or 0; the other values are written with their
                // string form.
                writeLineN(out,"Command_Timeout=" + mainModel.serverSettingsHandler.getServerInformation().getCommandTimeout());
                writeLineN(out,"iec61850Edition=" + mainModel.serverSettingsHandler.getServerInformation().getIEC61850Edition());
                writeLineN(out,"indexedReportingFalse=" + ((mainModel.serverSettingsHandler.getServerInformation().getIndexedReportingFalse())?"1":"0"));
                writeLineN(out,"exceptionCodeResp=" + mainModel.serverSettingsHandler.getServerInformation().getExceptionCodeResp());
                writeLineN(out,"exceptionDataValue=" + mainModel.serverSettingsHandler.getServerInformation().getExceptionDataValue());
                writeLineN(out,"supportMapBooleanToMbRegisterBit=" + ((mainModel.serverSettingsHandler.getServerInformation().getEnableBoolToBitOfMBRegister())?"1":"0"));
                // The blank line separates this section from the next module's section.
                out.write('\n');
            }finally{
                if(out != null){
                    out.close();
                }
            }
        }else if(mainModel.isClient()){
            out = new FileOutputStream(outfile, true);
            writeLineN(out,"[iec61850_client]");
            try{
                writeLineN(out,"mmsScanInterval=" + mainModel.clientSettingsHandler.getClientInformation().getMmsScanInterval());
                writeLineN(out,"iec61850Edition=" + mainModel.clientSettingsHandler.getClientInformation().getIEC61850Edition());
                writeLineN(out,"indexedReportingFalse=" + ((mainModel.clientSettingsHandler.getClientInformation().getIndexedReportingFalse())?"1":"0"));
                writeLineN(out,"asn1BerBooleanTrue=" + mainModel.clientSettingsHandler.getClientInformation().getAsn1EncodedBoolean());
                out.write('\n');
            }finally{
                if(out != null){
                    out.close();
                }
            }
        }
	}

	/**
	 * getBytes uses the platform default charset, and lines end with a bare LF.
	 */
	private void writeLineN(OutputStream out, String line) throws IOException
	{
		out.write(line.getBytes());
		out.write('\n');
	}

	private String getItemName() {
        if(mainModel.isClient()){
			return String.format("IEC61850CLIENT_%s", getUniqueString());
		}
		return String.format("IEC61850SERVER_%s", getUniqueString());
	}
	
	private String getUniqueString() {
		String portText = ENodeHelper.generateValidFilenameString(getTreeNode().getParent().getText());
		int portIndex = Integer.valueOf(get61850CustomNmeIndex());
		return String.format("%s_%d", portText, portIndex);
	}
    
    private String get61850CustomNmeIndex() {
		String customName = treeNode.getCustomName();
		customName = customName.replace("(", "");
		customName = customName.replace(")", "");
		return customName;
	}

}
