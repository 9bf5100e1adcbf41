/*
 * Wraps one ExtRef DOM element and resolves its internal and external addresses to tree nodes. The
 * internal address comes from intAddr, split on "/" and "." with the third segment dropped. The
 * external IDs are built from iedName, ldInst, prefix+lnClass+lnInst, then the doName and daName
 * segments. Each get*Point method first walks the live tree and, only if that yields null, scans
 * removed nodes by comparing their original paths.
 */
package iec61850.stores;

import iec61850.ASelectableTreeNode;
import iec61850.IEC61850RealServer;
import iec61850.IEC61850RemoteServersHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Element;

public class IEC61850ExternalReference
{
	private Element eExtRef;
	
	public IEC61850ExternalReference(Element eExtRef)
	{
		this.eExtRef = eExtRef;
	}
	public String getInternalAddress()
	{
		return eExtRef.getAttribute("intAddr");
	}
	public ArrayList<String> getInternalAddressNodeIDs()
	{
		int FUNC_CONSTRAINT_INDEX = 2;
		// Example: "LD0/MMXU1.MX.TotW.mag" splits into LD0, MMXU1, MX, TotW, mag; index 2 (MX) is
		// skipped, giving LD0, MMXU1, TotW, mag.
		String[] split = getInternalAddress().split("\\/|\\.");
		
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i < split.length;i++)
			if(i != FUNC_CONSTRAINT_INDEX)//Ignore the FC references since they are not part of the sCL structure
				list.add(split[i]);
		
		return list;
	}
	public ArrayList<String> getExternalNodeIDs()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		String strLN = eExtRef.getAttribute("prefix") + eExtRef.getAttribute("lnClass") + eExtRef.getAttribute("lnInst");
		
		list.add(eExtRef.getAttribute("iedName"));
		list.add(eExtRef.getAttribute("ldInst"));
		list.add(strLN);
		// An empty doName or daName still adds one empty string, because splitting "" returns a
		// one-element array.
		list.addAll(Arrays.asList(eExtRef.getAttribute("doName").split("\\.|\\/")));
		list.addAll(Arrays.asList(eExtRef.getAttribute("daName").split("\\.|\\/")));

		return list;
	}
	public Element getElement() {
		return eExtRef;
	}
	public ASelectableTreeNode getInternalPoint(IEC61850RealServer srv)
	{
		ASelectableTreeNode selectable;
		// The removed-node list is consulted only when the live tree has no node at that address.
		selectable = getInternalPointFromTree(srv.getIedTreeNode());
		if(selectable == null)
			selectable = getInternalPointFromPossiblePoints(srv.getRemovedTreeNodes());
		return selectable;
	}
	public ASelectableTreeNode getExternalPoint(IEC61850RemoteServersHandler srvHandler)
	{
		ASelectableTreeNode selectable;
		selectable = getExternalPointFromTree(srvHandler.getRootTreeNode());
		if(selectable == null)
			selectable = getExternalPointFromPossiblePoints(srvHandler.getRemovedTreeNodes());
		return selectable;
	}
	public ASelectableTreeNode getInternalPointFromTree(ASelectableTreeNode treeNodeLocalIED)
	{
		ArrayList<String> nodeIDs = getInternalAddressNodeIDs();
		ASelectableTreeNode n = treeNodeLocalIED;//gets root of tree
		// The walk ends early once a child lookup returns null, so a partial match yields null
		// rather than an ancestor. Empty IDs leave the current node unchanged.
		for(int i=0;n != null && i < nodeIDs.size();i++)
		{
			String nodeID = nodeIDs.get(i);
			if(!nodeID.isEmpty())
				n = n.getChildWithNodeID(nodeID);
		}
		return n;
	}
	public ASelectableTreeNode getInternalPointFromPossiblePoints(Collection<ASelectableTreeNode> possiblePointList)
	{
		ArrayList<String> nodeIDs = getInternalAddressNodeIDs();
		for(ASelectableTreeNode possiblePoint : possiblePointList)
		{
			ASelectableTreeNode[] possiblePath = possiblePoint.getOriginalPath();
			// The original path must be exactly one node longer than the IDs. Element 0, the root,
			// is never compared; for example, 4 IDs need a 5-node path.
			int startAtPathIndex = possiblePath.length - nodeIDs.size();
			boolean matchingPoint = true;
			if(startAtPathIndex == 1)
			{
				for(int i=0;i < nodeIDs.size();i++)
				{
					if(!possiblePath[startAtPathIndex + i].getNodeID().equals(nodeIDs.get(i)))
					{
						matchingPoint = false;
						break;
					}
				}
			}
			else
				matchingPoint = false;
			if(matchingPoint)
				return possiblePoint;
		}
		return null;
	}
	public ASelectableTreeNode getExternalPointFromTree(ASelectableTreeNode rootTreeNode)
	{
		// A null root gives null, so getExternalPoint falls back to the removed nodes.
		return rootTreeNode == null ? null : rootTreeNode.descendTree(getExternalNodeIDs().toArray(new String[0]));
	}
	public ASelectableTreeNode getExternalPointFromPossiblePoints(Collection<ASelectableTreeNode> possiblePointList)
	{
		ArrayList<String> nodeIDs = getExternalNodeIDs();
		for(ASelectableTreeNode possiblePoint : possiblePointList)
		{
			ASelectableTreeNode[] possiblePath = possiblePoint.getOriginalPath();
			int startAtPathIndex = possiblePath.length - nodeIDs.size();
			boolean matchingPoint = true;
			// Unlike the internal match, the path length must equal the ID count, and comparison
			// starts at index 0 with the IED name.
			if(startAtPathIndex == 0)
			{
				for(int i=0;i < nodeIDs.size();i++)
				{
					if(!possiblePath[startAtPathIndex + i].getNodeID().equals(nodeIDs.get(i)))
					{
						matchingPoint = false;
						break;
					}
				}
			}
			else
			{
				matchingPoint = false;
			}
			if(matchingPoint)
				return possiblePoint;
		}
		return null;
	}
}
