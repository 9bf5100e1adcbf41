package iec61850.server;

/**
 * This interface implies that the implementing class has a listener of state changes.
 */
public interface BoolToBitOfMBRegisterChangeListener 
{  
    /** called whenever the state changes.  */
    void stateChange();
}
