// Stand-in for the host platform API: what the host tells a module about the project: its
// locale, the module's device settings and the module's application.
package enode.common.interfac;

import java.util.Locale;

public interface IENodeDesignerPlatformInformation {

    Locale getLocale();

    ENodeDeviceSettings getENodeDeviceSettings(IENodeModule module);

    ENodeInformationADHApplication getENodeInformationMiviRa(IENodeModule module);
}
