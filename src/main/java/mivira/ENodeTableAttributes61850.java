package mivira;

/**
 * Two independent flags describe a 61850 table: which side of the interface the rows sit on, and
 * whether the interface acts as client or server.
 */
public class ENodeTableAttributes61850 {

    private final boolean remote;
    private final boolean client;

    public ENodeTableAttributes61850(boolean remote, boolean client) {
        this.remote = remote;
        this.client = client;
    }

    /**
     * True : The point is on the communication between 61850 client and the server
     *
     *  False : The point is between 61850 server and the DB
     */
    public boolean isRemote() {
        return remote;
    }

    /**
     * True : The 61850 interface is a client
     *
     * False : The 61850 interface is a server
     */
    public boolean isClient() {
        return client;
    }

    /**
     * True : The 61850 interface is a server
     *
     * False : The 61850 interface is a client
     */
    public boolean isServer() {
        return !isClient();
    }

    /**
     * True : The 61850 interface is a server and the points are remote
     */
    public boolean isServerGoose()
    {
        // Server tables with remote points are the only GOOSE case.
        return isServer() && isRemote();
    }

    /**
     * True : The rows generate real points instead of references
     */
    public boolean producesClientPoints()
    {
        // Remote rows always yield real points, whatever the client flag says.
        return isRemote();
    }
}
