// Stand-in for the gateway container's route validation API, which cannot be had here:
// only the members that the plug-in calls.
package com.ge.dspmicro.validateroute.api;

/**
 * Receives the pongs that the hops of a route send back for a ping.
 */
public interface IPongNotification {
    public void notify(IPingMessage pingMessage, PongMessage pongMessage);
}
