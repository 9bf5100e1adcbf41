/*
 * Module class that adds nothing to the ENodeModuleIEC61850 it extends.
 */
package velviTia;

import iec61850.ENodeModuleIEC61850;

public class ENodeModule 
    extends ENodeModuleIEC61850
{
}
