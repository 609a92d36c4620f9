// Stand-in for the gateway container's route validation API, which cannot be had here:
// only the members that the plug-in calls.
package com.ge.dspmicro.validateroute.api;

import java.util.UUID;

/**
 * A ping sent along a route.
 */
public interface IPingMessage {
    public UUID getPingId();
}
