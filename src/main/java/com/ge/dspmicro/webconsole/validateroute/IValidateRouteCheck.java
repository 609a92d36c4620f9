/*
 * Declares the operations for listing validation routes, getting a route's parameter schema,
 * starting a ping against a named route with parameters, and then listing pings or getting status,
 * deleting or repeating one by a uuid string.
 */
package com.ge.dspmicro.webconsole.validateroute;

import com.ge.dspmicro.webconsole.validateroute.model.PingRequest;
import com.ge.dspmicro.webconsole.validateroute.model.PingStatus;
import com.ge.dspmicro.webconsole.validateroute.model.Route;

import java.util.List;
import java.util.Map;

public interface IValidateRouteCheck {
    public List<Route> listValidateRoute();

    public String getRouteParamsSchema(String routeName);

    public PingRequest ping(String routeName, Map<String, Object> paramMap);

    public List<PingRequest> getPingRequests();

    public PingStatus getPingStatus(String uuid);

    public String deletePingRequest(String uuid);

    /**
     * Repeats an earlier ping, identified only by its uuid, and returns a PingRequest just as ping
     * does.
     */
    public PingRequest reping(String uuid);

}
