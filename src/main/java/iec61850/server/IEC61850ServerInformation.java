/*
 * Holds server-side settings with their defaults as plain fields, read and written through getters
 * and setters, each setter storing its argument without a range check.
 */
package iec61850.server;

/**
 * Contains the Server properties.
 * 
 */
public class IEC61850ServerInformation
{
    
    /**
     * Has no initializer, so it starts false until setEnableBoolToBitOfMBRegister is called.
     */
    private boolean enableBoolToBitOfMBRegister;
    /**
     * Starts at 3000; zero or negative values are stored as given.
     */
    private int    commandTimeout     = 3000;
    /**
     * The setter keeps any int, so editions other than 1 or 2 pass through unchanged.
     */
    private int    iec61850Edition    = 1;  // IEC 61850 Edition, i.e. int value 1 or 2
    private boolean indexedReportingFalse = false;
    private boolean isZipCid 	       = false;  // implements the zip-ed cid file format support
    /**
     * Both exception fields start at 0 and change only through their setters.
     */
    private int    exceptionCodeResp  = 0;    // Exception code for respective Operation
    private int    exceptionDataValue = 0;    // Exception Data for respective Operation 
    
    
    public void setIsZipCid(boolean zipCid)
    {
       isZipCid = zipCid;
    }

    public boolean getIsZipCid()
    {
    	return isZipCid;
    }
     
    public void setEnableBoolToBitOfMBRegister(boolean enableBoolToBitOfMBRegister)
    {
       this.enableBoolToBitOfMBRegister = enableBoolToBitOfMBRegister;
    }

    public boolean getEnableBoolToBitOfMBRegister()
    {
    	return enableBoolToBitOfMBRegister;
    }
     
    public void setCommandTimeout(int commandTimeout)
    {
       this.commandTimeout = commandTimeout;
    }

    public int getCommandTimeout()
    {
    	return commandTimeout;
    }
    
    public void setIEC61850Edition(int iec61850Edition)
    {
       this.iec61850Edition = iec61850Edition;
    }

    public int getIEC61850Edition()
    {
    	return iec61850Edition;
    }

    public void setIndexedReportingFalse(boolean indexedReportingFalse)
    {
       this.indexedReportingFalse = indexedReportingFalse;
    }
    
    public boolean getIndexedReportingFalse()
    {
    	return this.indexedReportingFalse;
    }

    public void setExceptionCodeResp(int exceptionCodeResp)
    {
       this.exceptionCodeResp = exceptionCodeResp;
    }
    
    public int getExceptionCodeResp()
    {
    	return this.exceptionCodeResp;
    }
    public void setExceptionDataValue(int exceptionDataValue)
    {
       this.exceptionDataValue = exceptionDataValue;
    }
    
    public int getExceptionDataValue()
    {
    	return this.exceptionDataValue;
    }
}
