/*
 * Holds a client's settings with their defaults, each read and written through a getter and setter
 * that store the given value without checking it. The fifteen string parameters can also be read
 * by a 1-based index through getPValueByIndex. Its order matches the labels that getPItemList
 * appends, so a caller can pair label i-1 with value i when filling a table.
 */
package iec61850.client;

import java.util.ArrayList;

/**
 * Contains the Client properties.
 * 
 */
public class IEC61850ClientInformation
{
    /**
     * Starts at 5000; the setter accepts any int, including zero or negative values.
     */
    private int     mmsScanInterval 	     = 5000;
    /**
     * The setter stores any int as given, so editions other than 1 or 2 pass through unchanged.
     */
    private int     iec61850Edition 		 = 1;				// IEC 61850 Edition, i.e. int value 1 or 2
    private boolean indexedReportingFalse	 = false;
    /**
     * Defaults to 1, the value that both encodings described at the setter read as TRUE.
     */
    private int     asn1EncodedBoolean 		 = 1;
    private boolean isZipCid 	             = false;           // implements the zip-ed cid file format support
    
    /**
     * Network and OSI parameters are kept as display strings, e.g. the MAC with hyphens and the AP
     * title as comma-separated numbers; their setters do not parse or validate them.
     */
    private String pValue_IP           = "0.0.0.0";
    private String pValue_SUBNET       = "255.255.255.0";
    private String pValue_GATEWAY      = "0.0.0.0";
    private String pValue_MAC          = "00-00-00-00-00-00";
    private String pValue_APPID        = "0000";              
    private String pValue_VLAN_ID      = "000";
    private String pValue_VLAN_PRIORITY= "4";     
    private String pValue_OSI_NSAP 	   = "0000";  
    private String pValue_OSI_AE_Invoke= "10";     
    private String pValue_OSI_AE_Qualifier= "12"; 
    private String pValue_OSI_AP_Invoke = "10";     
    private String pValue_OSI_AP_Title = "1,1,1,999,1";
    private String pValue_OSI_PSEL     = "00000001";    // Called PSEL and Calling PSEL
    private String pValue_OSI_SSEL     = "0001";        // Called SSEL and Calling SSEL
    private String pValue_OSI_TSEL     = "0001";        // Called TSEL and Calling TSEL


    public void setIsZipCid(boolean zipCid)
    {
       isZipCid = zipCid;
    }

    public boolean getIsZipCid()
    {
    	return isZipCid;
    }

    public void setMmsScanInterval(int mmsScanInterval)
    {
       this.mmsScanInterval = mmsScanInterval;
    }
    
    public int getMmsScanInterval()
    {
    	return mmsScanInterval;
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

    /**
     * <pre>	
     *  DER encoding :   0x00 = FALSE; 0x01 = TRUE
     *  BER encoding :   0x00 = FALSE; anything != 0x00 => TRUE 
     * </pre>
     * <br> default: 1   
     */
    public void setAsn1EncodedBoolean(int asn1EncodedBoolean)
    {
       this.asn1EncodedBoolean = asn1EncodedBoolean;
    }

    public int getAsn1EncodedBoolean()
    {
    	return asn1EncodedBoolean;
    }
    
    public String getPValue_APPID(){return pValue_APPID;}
    public void setPValue_APPID(String pValue_APPID){this.pValue_APPID = pValue_APPID;}
    
    public String getPValue_IP(){return pValue_IP;}
    public void setPValue_IP(String pValue_IP){this.pValue_IP = pValue_IP;}
    
    public String getPValue_GATEWAY(){return pValue_GATEWAY;}
    public void setPValue_GATEWAY(String pValue_GATEWAY){this.pValue_GATEWAY = pValue_GATEWAY;}
    
    public String getPValue_SUBNET(){return pValue_SUBNET;}
    public void setPValue_SUBNET(String pValue_SUBNET){this.pValue_SUBNET = pValue_SUBNET;}
    
    public String getPValue_MAC(){return pValue_MAC;}
    public void setPValue_MAC(String pValue_MAC){this.pValue_MAC = pValue_MAC;}
    
    public String getPValue_OSI_AE_Invoke(){return pValue_OSI_AE_Invoke;}
    public void setPValue_OSI_AE_Invoke(String pValue_OSI_AE_Invoke){this.pValue_OSI_AE_Invoke = pValue_OSI_AE_Invoke;}

    public String getPValue_OSI_AE_Qualifier(){return pValue_OSI_AE_Qualifier;}
    public void setPValue_OSI_AE_Qualifier(String pValue_OSI_AE_Qualifier){this.pValue_OSI_AE_Qualifier = pValue_OSI_AE_Qualifier;}

    public String getPValue_OSI_AP_Invoke(){return pValue_OSI_AP_Invoke;}
    public void setPValue_OSI_AP_Invoke(String pValue_OSI_AP_Invoke){this.pValue_OSI_AP_Invoke = pValue_OSI_AP_Invoke;}
    
    public String getPValue_OSI_AP_Title(){return pValue_OSI_AP_Title;}
    public void setPValue_OSI_AP_Title(String pValue_OSI_AP_Title){this.pValue_OSI_AP_Title = pValue_OSI_AP_Title;}
    
    public String getPValue_OSI_NSAP(){return pValue_OSI_NSAP;}
    public void setPValue_OSI_NSAP(String pValue_OSI_NSAP){this.pValue_OSI_NSAP = pValue_OSI_NSAP;}
      
    public String getPValue_OSI_PSEL(){return pValue_OSI_PSEL;}
    public void setPValue_OSI_PSEL(String pValue_OSI_PSEL){this.pValue_OSI_PSEL = pValue_OSI_PSEL;}
    
    public String getPValue_OSI_SSEL(){return pValue_OSI_SSEL;}
    public void setPValue_OSI_SSEL(String pValue_OSI_SSEL){this.pValue_OSI_SSEL = pValue_OSI_SSEL;}
    
    public String getPValue_OSI_TSEL(){return pValue_OSI_TSEL;}
    public void setPValue_OSI_TSEL(String pValue_OSI_TSEL){this.pValue_OSI_TSEL = pValue_OSI_TSEL;}
    
    public String getPValue_VLAN_ID(){return pValue_VLAN_ID;}
    public void setPValue_VLAN_ID(String pValue_VLAN_ID){this.pValue_VLAN_ID = pValue_VLAN_ID;}
    
    public String getPValue_VLAN_PRIORITY(){return pValue_VLAN_PRIORITY;}
    public void setPValue_VLAN_PRIORITY(String pValue_VLAN_PRIORITY){this.pValue_VLAN_PRIORITY = pValue_VLAN_PRIORITY;}
    
    /**
     * Returns the parameter at a 1-based position in the same order as getPItemList, e.g. 4 gives
     * pValue_MAC, whose label "MAC-Address" sits at position 3 of a list filled from empty.
     */
    public String getPValueByIndex(int P_index)
    {
    	switch(P_index)
		{
			case 1: return pValue_IP;
			case 2: return pValue_SUBNET;
			case 3: return pValue_GATEWAY;

			case 4: return pValue_MAC;
            
			case 5: return pValue_APPID;
			case 6: return pValue_VLAN_ID;
			case 7: return pValue_VLAN_PRIORITY;
                  
                  
			case 8: return pValue_OSI_NSAP;
			case 9: return pValue_OSI_AE_Invoke;
			case 10: return pValue_OSI_AE_Qualifier;
			case 11: return pValue_OSI_AP_Invoke;
			case 12: return pValue_OSI_AP_Title;
			case 13: return pValue_OSI_PSEL;
			case 14: return pValue_OSI_SSEL;
			case 15: return pValue_OSI_TSEL;

			// Any index outside 1 to 15, including 0, yields this text instead of throwing, so
			// callers can only detect a miss by comparing the result.
			default: return "Error: getPValueByIndex failed.";
		}  	
     } 

    /**
     * Appends the fifteen labels to the given list and returns that same object, not a copy; a
     * null list throws NullPointerException on the first add, and calling it twice on one list
     * repeats every label.
     */
    public static ArrayList<String> getPItemList(ArrayList<String> newStrArr)
    {
    	ArrayList<String> pItemList = newStrArr;
		// Labels must stay in the order of getPValueByIndex's switch cases; adding or moving one
		// here without the matching case misaligns every later label with its value.
		pItemList.add("IP");
		pItemList.add("IP-SUBNET");
		pItemList.add("IP-GATEWAY");

		pItemList.add("MAC-Address");
        
		pItemList.add("APPID");
		pItemList.add("VLAN-ID");
		pItemList.add("VLAN-PRIORITY");
        
        // With an empty starting list the OSI labels take positions 7 to 14, paired with indexes 8
        // to 15.
        pItemList.add("OSI-NSAP");
    	pItemList.add("OSI-AE-Invoke");
    	pItemList.add("OSI-AE-Qualifier");
    	pItemList.add("OSI-AP-Invoke");
    	pItemList.add("OSI-AP-Title");
    	pItemList.add("OSI-PSEL");
    	pItemList.add("OSI-SSEL");
    	pItemList.add("OSI-TSEL");

		return pItemList;
     }
}
