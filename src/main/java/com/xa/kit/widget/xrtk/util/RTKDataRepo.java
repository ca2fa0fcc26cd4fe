/*
 * Holds, for the whole process, the endpoint of the connected RTK receiver and its serial number.
 * Any code may set or read these through getInstance().
 */
package com.xa.kit.widget.xrtk.util;

import com.ralranix.agri.operation.session.core.IEndPoint;

/**
 * Where the connected RTK receiver is reached (its endpoint) and its serial number.
 */
public class RTKDataRepo {
    /**
     * Created eagerly when the class loads, so getInstance() needs no lock.
     */
    private static final RTKDataRepo INSTANCE = new RTKDataRepo();

    /**
     * Volatile so a value set on one thread is seen by readers on others; the two fields are set
     * separately, so a reader may see a new endpoint with the old serial number.
     */
    private volatile IEndPoint endpoint;
    private volatile String ownSN;

    public static RTKDataRepo getInstance() {
        return INSTANCE;
    }

    public IEndPoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(IEndPoint endpoint) {
        this.endpoint = endpoint;
    }

    public String getOwnSN() {
        return ownSN;
    }

    public void setOwnSN(String ownSN) {
        this.ownSN = ownSN;
    }
}
