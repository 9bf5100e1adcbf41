package iec61850.client;

/**
 *  Handler for the Master Panel. Holds the panel and the client information it shows.
 * 
 */
public class IEC61850ClientHandler
{	
	private final IEC61850ClientPanel clientPanel;
	public IEC61850ClientInformation clientInformation;
	
	/**
	 * The information object is built first because the panel is given it and shows this same
	 * instance.
	 */
	public IEC61850ClientHandler()
	{
		clientInformation = new IEC61850ClientInformation();
		clientPanel = new IEC61850ClientPanel(clientInformation);
	}
	
	public IEC61850ClientPanel getPanelContents() { return clientPanel; }
	
	public IEC61850ClientInformation getClientInformation() { return clientInformation; }
}
