package iec61850.server;

import iec61850.IEC61850MainModel;

/**
 * Handler for the Slave Panel. Holds the panel, the server information and the main model.
 * 
 */
public class IEC61850ServerHandler
{	
	
	private final IEC61850ServerPanel serverPanel;
	/**
	 * Public and shared with the panel, so changes here show in what the panel uses.
	 */
	public IEC61850ServerInformation serverInformation;
	public IEC61850MainModel mainModel; 
	
	/**
	 * The main model is stored before the panel is built, because the panel is given this handler
	 * and may reach the model through it.
	 */
	public IEC61850ServerHandler(IEC61850MainModel mainModel)
	{
	    this.mainModel = mainModel; 
		serverInformation = new IEC61850ServerInformation();
		serverPanel = new IEC61850ServerPanel(serverInformation,this);
	}
	
	public IEC61850ServerPanel getPanelContents() {return serverPanel;}
	
    public IEC61850ServerInformation getServerInformation(){ return serverInformation; }

}
