// Stand-in for the host platform API: the settings of the device a module runs on, filled in by
// the host.
package enode.common.interfac;

import java.util.List;

import enode.common.comport.ENodeEthernet;

public class ENodeDeviceSettings {

    private final int deviceID;
    private final ENodeEthernet adhEthernetChannel;
    private final int databasePort;
    private final List<IENodeModule> timeSyncSources;

    /** Host: timeSyncSources in priority order, first is highest. */
    public ENodeDeviceSettings(int deviceID, ENodeEthernet adhEthernetChannel, int databasePort,
            List<IENodeModule> timeSyncSources) {
        this.deviceID = deviceID;
        this.adhEthernetChannel = adhEthernetChannel;
        this.databasePort = databasePort;
        this.timeSyncSources = timeSyncSources;
    }

    public int getDeviceID() {
        return deviceID;
    }

    /** The device's Ethernet channel its applications are reached on. */
    public ENodeEthernet getAdhEthernetChannel() {
        return adhEthernetChannel;
    }

    public int getDatabasePort() {
        return databasePort;
    }

    public List<IENodeModule> getTimeSyncSources() {
        return timeSyncSources;
    }
}
