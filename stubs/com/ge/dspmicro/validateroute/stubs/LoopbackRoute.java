// Stand-in for a route of the gateway container, which cannot be had here.
package com.ge.dspmicro.validateroute.stubs;

import com.ge.dspmicro.validateroute.api.ParameterDescription;
import com.ge.dspmicro.validateroute.api.PongMessage.PongStatus;

import java.util.Collections;
import java.util.List;

/**
 * A route with no parameters whose ping comes straight back.
 */
public class LoopbackRoute extends AbstractRoute {

    public LoopbackRoute() {
        super("Loopback");
    }

    @Override
    public List<ParameterDescription> getParameterDescriptions() {
        return Collections.emptyList();
    }

    @Override
    protected void ping(PingMessage pingMessage) {
        long elapsed = System.currentTimeMillis() - pingMessage.getCreated();
        pingMessage.pong(getRouteName(), PongStatus.SUCCESS,
            "Ping " + pingMessage.getPingId() + " came back after " + elapsed + " ms.");
    }
}
