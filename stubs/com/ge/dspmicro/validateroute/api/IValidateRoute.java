// Stand-in for the gateway container's route validation API, which cannot be had here:
// only the members that the plug-in calls.
package com.ge.dspmicro.validateroute.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A route of the container that can be pinged. Each hop of the route sends a pong back through the notification handed
 * to {@link #createPingMessage(Map, IPongNotification)}.
 */
public interface IValidateRoute {
    public String getRouteName();

    public UUID getRouteId();

    public List<ParameterDescription> getParameterDescriptions();

    public IPingMessage createPingMessage(Map<String, Object> params, IPongNotification pongNotification);

    public void ping(IPingMessage pingMessage);
}
