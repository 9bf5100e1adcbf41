// Stand-in for the host platform API: an Ethernet port with its dotted-quad IP address, subnet
// mask and gateway.
package enode.common.comport;

public class ENodeEthernet implements IENodeCommunicationPort {

    private final String ipAddress;
    private final String subnetMask;
    private final String gateway;

    public ENodeEthernet(String ipAddress, String subnetMask, String gateway) {
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }
}
