// Stand-in for the host platform API: the application the host gives a module on its device
// (name, ports, class, ID, LED), filled in by the host; the module sets its command port.
package enode.common.interfac;

public class ENodeInformationADHApplication {

    private final String name;
    private final String description;
    private final int consumerPort;
    private int commandPort;
    private final int applicationClass;
    private final int applicationID;
    private final int led;

    public ENodeInformationADHApplication(String name, String description, int consumerPort, int commandPort,
            int applicationClass, int applicationID, int led) {
        this.name = name;
        this.description = description;
        this.consumerPort = consumerPort;
        this.commandPort = commandPort;
        this.applicationClass = applicationClass;
        this.applicationID = applicationID;
        this.led = led;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getConsumerPort() {
        return consumerPort;
    }

    public int getCommandPort() {
        return commandPort;
    }

    public void setCommandPort(int commandPort) {
        this.commandPort = commandPort;
    }

    public int getApplicationClass() {
        return applicationClass;
    }

    public int getApplicationID() {
        return applicationID;
    }

    /** The application ID as written into the binary files (a U16). */
    public int getApplicationIDBinary() {
        return applicationID & 0xFFFF;
    }

    public int getLED() {
        return led;
    }
}
