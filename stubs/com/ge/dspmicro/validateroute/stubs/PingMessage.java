// Stand-in for the gateway container's ping message, which cannot be had here.
package com.ge.dspmicro.validateroute.stubs;

import com.ge.dspmicro.validateroute.api.IPingMessage;
import com.ge.dspmicro.validateroute.api.IPongNotification;
import com.ge.dspmicro.validateroute.api.PongMessage;
import com.ge.dspmicro.validateroute.api.PongMessage.PongStatus;

import java.util.Map;
import java.util.UUID;

/**
 * A ping of one of the stand-in routes: its params, when it was made, and where its pongs go.
 */
public class PingMessage implements IPingMessage {
    private final UUID pingId = UUID.randomUUID();
    private final long created = System.currentTimeMillis();
    private final Map<String, Object> params;
    private final IPongNotification pongNotification;

    public PingMessage(Map<String, Object> params, IPongNotification pongNotification) {
        this.params = params;
        this.pongNotification = pongNotification;
    }

    @Override
    public UUID getPingId() {
        return pingId;
    }

    public long getCreated() {
        return created;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Send the pong of one hop back to whoever made the ping.
     */
    public void pong(String hopName, PongStatus pongStatus, String message) {
        pongNotification.notify(this, new PongMessage(hopName, pongStatus, message));
    }
}
