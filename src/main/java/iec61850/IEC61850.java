package iec61850;

import enode.common.generic.XMLHelper;

import iec61850.resources.ABundleLocator;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides additional helper functions for requesting specific properties of an
 * SCX file.
 */
public class IEC61850 {

  /**
   * Determines whether a given SCL file represents a client.
   *
   * @param sclElement root SCL element
   * @return true if this is an ICD/client configuration
   */
  public static boolean isClientSCL(Element sclElement) {
    // Get first IED element
    Element firstIED = getFirstIED(sclElement);
    // An SCL file without an IED throws instead of returning a default.
    if (firstIED != null) {
      return isClientIED(firstIED);
    } else {
      ResourceBundle bundle = ABundleLocator.getResourceBundle();
      throw new RuntimeException(bundle.getString("INVALID SCL FILE -- NO IED FOUND"));
    }
  }

  /**
   * Determines whether a given IED element represents a client.
   *
   * @param iedElement an IED XML element
   * @return true if this is an ICD/client configuration
   */
  public static boolean isClientIED(Element iedElement) {
    // Get <IED>:<AccessPoint>
    Element eAccessPoint = XMLHelper.getChildElementByTagName(iedElement, "AccessPoint");

    // Get <AccessPoint>:first child <LN> or <Server>
    Element firstElementChild = XMLHelper.getFirstElementChild(eAccessPoint);
    // Only the first element child of the first AccessPoint decides: LN means client, Server means
    // server, and anything else throws.
    if (firstElementChild.getNodeName().equals("LN")) {

      return true;
    } else if (firstElementChild.getNodeName().equals("Server")) {
      return false;
    } else {
      ResourceBundle bundle = ABundleLocator.getResourceBundle();
      throw new RuntimeException(MessageFormat.format(bundle.getString("PARAMETER IS NOT A VALID IED ELEMENT: {0} NAME={1}"), iedElement.getNodeName(), iedElement.getAttribute("name")));
    }
  }

  /**
   * Gets the first IED element in the SCL file
   *
   * @param sclElement root SCL element
   * @return first IED element
   */
  public static Element getFirstIED(Element sclElement) {
    return XMLHelper.getChildElementByTagName(sclElement, "IED");
  }

  /**
   * Gets the associated Access Point element governing the first IED (Function
   * only supports one IED). Look up is based on IED AccessPoint name and
   * Communication element children.
   *
   * @param sclElement root SCL element
   * @return Associated Access Point element
   */
  public static Element getAccessPointOfFirstIED(Element sclElement) {
    Element eFirstIedAccessPoint = null;

    // Want to use NPE to prevent error checking
    try {
      // Get <SCL>:first <IED>
      Element firstIED = getFirstIED(sclElement);
      // Get <IED>:<AccessPoint> to reference access point from
      Element eReferenceAccessPoint = XMLHelper.getChildElementByTagName(firstIED, "AccessPoint");
      String accessPointName = eReferenceAccessPoint.getAttribute("name");

      // Get <SCL>:<Communication>:<SubNetwork>:<ConnectedAP>
      Element eCommunication = XMLHelper.getChildElementByTagName(sclElement, "Communication");
      // Searches every ConnectedAP under Communication, across all SubNetworks.
      NodeList nlAccessPoints = eCommunication.getElementsByTagName("ConnectedAP");

      // Loop to find <ConnectedAP> with "apName" equal to reference access
      // point name
      for (int apIndex = 0; apIndex < nlAccessPoints.getLength(); apIndex++) {

        Element eAccessPoint = (Element) nlAccessPoints.item(apIndex);
        // Takes the first ConnectedAP whose apName matches; if none matches, the result is null.
        if (eAccessPoint.getAttribute("apName").equals(accessPointName)) {

          eFirstIedAccessPoint = eAccessPoint;
          break;
        }
      }
    } catch (NullPointerException ex) {
      eFirstIedAccessPoint = null;
    }
    return eFirstIedAccessPoint;
  }
}
