// Stand-in for the gateway container's route validation API, which cannot be had here:
// only the members that the plug-in calls.
package com.ge.dspmicro.validateroute.api;

/**
 * The answer of one hop of a route to a ping.
 */
public class PongMessage {
    /** The outcome of a hop. */
    public enum PongStatus {
        SUCCESS, FAILURE
    }

    private final String currentHopName;
    private final PongStatus pongStatus;
    private final String pongMessage;

    public PongMessage(String currentHopName, PongStatus pongStatus, String pongMessage) {
        this.currentHopName = currentHopName;
        this.pongStatus = pongStatus;
        this.pongMessage = pongMessage;
    }

    public String getCurrentHopName() {
        return currentHopName;
    }

    public PongStatus getPongStatus() {
        return pongStatus;
    }

    public String getPongMessage() {
        return pongMessage;
    }
}
