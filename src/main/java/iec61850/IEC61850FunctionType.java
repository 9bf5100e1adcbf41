package iec61850;

import org.w3c.dom.Element;

/**
 * This enum represents information about the data attributes in the CDC classes
 * including Q (Quality / status), T (Time stamp) and the 'data'.
 * 
 */
public enum IEC61850FunctionType {
  /**
   * intOutput returns the ordinal, so reordering or inserting constants changes the output values,
   * for example QUALITY is 2.
   */
  DATA, TIMESTAMP, QUALITY, SELECT, OPERATE, CANCEL;

  public int intOutput() {
    return this.ordinal();
  }

  /*****************************************************************************
   * Adds the appropriate 'Field' attribute to the given element.
   * 
   * @param element
   */
  public void addFieldAttribute(Element element) {

    String value = null;

    switch (this) {
    case DATA:
      value = "Data";
      break;
    case TIMESTAMP:
      value = "Time";
      break;
    case QUALITY:
      value = "Status";
      break;
    case SELECT:
      value = "Select";
      break;
    case OPERATE:
      value = "Operate";
      break;
    case CANCEL:
      value = "Cancel";
      break;
    default:
      // Unreachable while every constant has a case; a new constant with no case only logs and
      // writes no Field attribute.
      System.err.println("Unknown attribute: " + this);
      break;
    }

    // Sets the field attribute
    if (value != null) {

      element.setAttribute("Field", value);
    }
  }
}
