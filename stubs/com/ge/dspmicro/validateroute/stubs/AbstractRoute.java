// Stand-in for the gateway container's routes, which cannot be had here.
package com.ge.dspmicro.validateroute.stubs;

import com.ge.dspmicro.validateroute.api.IPingMessage;
import com.ge.dspmicro.validateroute.api.IPongNotification;
import com.ge.dspmicro.validateroute.api.IValidateRoute;

import java.util.Map;
import java.util.UUID;

/**
 * What the stand-in routes share: a name, an id, and pings that carry their own params and pong notification.
 */
public abstract class AbstractRoute implements IValidateRoute {
    private final UUID routeId = UUID.randomUUID();
    private final String routeName;

    protected AbstractRoute(String routeName) {
        this.routeName = routeName;
    }

    @Override
    public String getRouteName() {
        return routeName;
    }

    @Override
    public UUID getRouteId() {
        return routeId;
    }

    @Override
    public IPingMessage createPingMessage(Map<String, Object> params, IPongNotification pongNotification) {
        return new PingMessage(params, pongNotification);
    }

    @Override
    public void ping(IPingMessage pingMessage) {
        ping((PingMessage)pingMessage);
    }

    /**
     * Do the ping's work, sending a pong for each hop.
     */
    protected abstract void ping(PingMessage pingMessage);
}
