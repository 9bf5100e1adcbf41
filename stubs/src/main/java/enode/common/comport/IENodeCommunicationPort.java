// Stand-in for the host platform API: the common type of the communication ports a device
// offers (a tree port node holds one).
package enode.common.comport;

public interface IENodeCommunicationPort {
}
