package iec61850.resources;

import enode.common.generic.ENodeLocaliser;

import java.util.ResourceBundle;

/**
 *  This class provides localization for the iec61850 package
 */
public class ABundleLocator extends ENodeLocaliser.ENodeBundleLocator  {

	/**
	 * The single instance is created when the class loads, and the private constructor keeps it
	 * the only one.
	 */
	private static final ABundleLocator _instance = new ABundleLocator();
	
	private ABundleLocator()
	{
		super("BundleIEC61850");
	}
	
	/**
	 * @return the BundleIEC61850 bundle resources
	 */
	public static ResourceBundle getResourceBundle()
	{
		// Every caller gets the bundle of this one shared locator.
		return _instance.getBundle();
	}
}
