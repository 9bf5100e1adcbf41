/*
 * Reads a sample server SCL file and builds the tree of its first IED with TreeBuilder. It then
 * checks that the status attribute stVal is a mappable leaf whose table row points back to it, and
 * that q and t are culled from the tree but stay linked to stVal.
 */
package iec61850;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.generic.XMLHelper;

import mivira.ENodeTableAttributes61850;
import mivira.ENodeTableRowInformation61850;
import mivira.EnumTableColumns61850;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class TreeBuilderTest {

    /**
     * Builds the local IED tree of a server SCL the way IEC61850RealServer does in server mode
     * (local, not client) and checks the status input GGIO1.Ind1.
     */
    @Test
    void stValOfServerIedIsMappableWithRowAndLinkedQualityAndTime() throws Exception {
        Element scl = XMLHelper.readFile(new File("src/test/resources/scl/server_simple.cid"), false)
                .getDocumentElement();
        // Guards the fixture: if the file became a client SCL, the test fails here instead of at a
        // confusing tree assertion further down.
        assertFalse(IEC61850.isClientSCL(scl));
        Element ied = IEC61850.getFirstIED(scl);

        TreeBuilder.TreeBuilderResult result = TreeBuilder.buildCompleteLogicalDeviceTree(
                scl, ied, new ENodeTableAttributes61850(false, false));
        ASelectableTreeNode root = result.getCulledIedTreeNode();
        assertEquals("ServerIED", root.getNodeID());

        // The path lists child node IDs below the root, one level per element, so a renamed or
        // missing level makes descendTree's result fail the next assertion.
        ASelectableTreeNode stVal = root.descendTree(new String[]{"GenericIO", "GGIO1", "Ind1", "stVal"});
        assertNotNull(stVal);
        assertTrue(stVal.isLeaf());
        assertTrue(stVal.isMappable());
        assertEquals(ENodeDataPointDataType.SINGLE_BIT, stVal.getDataType());
        assertEquals(ENodeDataPointExchangeType.DATA, stVal.getExchangeType());

        ENodeTableRowInformation61850 row = stVal.getAssociatedRow();
        assertNotNull(row);
        // Identity, not equality: the row must hold this exact node instance.
        assertSame(stVal, row.getTreeNode());
        // The tag is the node IDs from the IED down to the attribute, joined with "$".
        assertEquals("ServerIED$GenericIO$GGIO1$Ind1$stVal", row.get(EnumTableColumns61850.TAG));

        // q and t are hidden: culled from the tree, but linked to stVal in both directions.
        Set<String> linkedIDs = new HashSet<String>();
        for (ASelectableTreeNode link : stVal.getLinks()) {
            linkedIDs.add(link.getNodeID());
            assertTrue(link.isHiddenAttribute());
            assertTrue(link.getLinks().contains(stVal));
            assertTrue(result.getRemovedTreeNodes().contains(link));
        }
        // Comparing as a set requires exactly q and t, though a link repeated under the same ID
        // would go unnoticed.
        assertEquals(new HashSet<String>(Arrays.asList("q", "t")), linkedIDs);
        // Ind1 keeps only stVal as a child, because its q and t siblings were culled.
        assertEquals(1, stVal.getParent().getChildCount());
    }
}
