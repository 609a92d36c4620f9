package com.ge.dspmicro.webconsole.validateroute;

import com.ge.dspmicro.webconsole.validateroute.model.PingRequest;
import com.ge.dspmicro.webconsole.validateroute.model.PingStatus;
import com.ge.dspmicro.webconsole.validateroute.model.Route;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The JsonRpcHandler contains the exposed JSON RPC handler methods. String inputs are HTML-escaped before they are
 * passed on to the validate route check service.
 */
public class JsonRpcHandler {
    public static final String[] EXPORTED_METHODS = { "PING/listValidateRoute", "PING/getRouteSchema", "PING/pingRoute",
        "PING/reping", "PING/listPingRequests", "PING/getPingStatus", "PING/deletePingRequest" };
    public static final String SERVICE_PID = "PING";
    public static final String[] EXPORTED_INTERFACES = { "*" };

    /**
     * The list of all the Validate Routes configured in system
     * 
     * @return the list of routes
     */
    public List<Route> listValidateRoute() {
        return getValidationRouteCheck().listValidateRoute();
    }

    /**
     * This method returns the Json Schema of the params needed for the route. So UI can use this to dynamically create
     * the form and take from the user and call the ping method. If the route has no params the returned schema will
     * contain a single placeholder entry.
     * 
     * @param routeName name of the route
     * @return the json schema of route parameters
     */
    public String getRouteSchema(String routeName) {
        return getValidationRouteCheck().getRouteParamsSchema(StringEscapeUtils.escapeHtml(routeName));
    }

    /**
     * This method initiates a ping and returns the Ping request metadata. Use the uuid generated in the ping request
     * metadata to get the status of the ping pong using the getPingStatus method or listPingRequests.
     * 
     * @param routeName name of the route
     * @param params parameters for the ping
     * @return ping request
     */
    public PingRequest pingRoute(String routeName, Map<String, Object> params) {
        Map<String, Object> cleanParams = new HashMap<String, Object>();
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o instanceof String) {
                cleanParams.put(StringEscapeUtils.escapeHtml(key), StringEscapeUtils.escapeHtml(o.toString()));
            } else {
                cleanParams.put(StringEscapeUtils.escapeHtml(key), o);
            }
        }
        return getValidationRouteCheck().ping(StringEscapeUtils.escapeHtml(routeName), cleanParams);
    }

    /**
     * Reping with the same parameters used in previous ping. This request will be recognized as different ping with
     * different ping Id. This is used Re-initiating the same ping as earlier with the previous request params
     * 
     * @param pingRequestUuid uuid of the earlier ping request
     * @return the new ping request
     */
    public PingRequest reping(String pingRequestUuid) {
        return getValidationRouteCheck().reping(StringEscapeUtils.escapeHtml(pingRequestUuid));
    }

    /**
     * This method returns all the ping request (including historic ping requests)
     * 
     * @return list of ping requests
     */
    public List<PingRequest> listPingRequests() {
        return getValidationRouteCheck().getPingRequests();
    }

    /**
     * Fetches the ping status of a particular ping request
     * 
     * @param pingRequestUuid uuid of the ping request
     * @return ping status
     */
    public PingStatus getPingStatus(String pingRequestUuid) {
        return getValidationRouteCheck().getPingStatus(StringEscapeUtils.escapeHtml(pingRequestUuid));
    }

    /**
     * Deletes the ping request and returns NULL if the UUID does not exist.
     * 
     * @param pingRequestUuid the uuid of the ping request
     * @return the pingrequest uuid
     */
    public String deletePingRequest(String pingRequestUuid) {
        return getValidationRouteCheck().deletePingRequest(StringEscapeUtils.escapeHtml(pingRequestUuid));

    }

    /**
     * Get the validate route check service from tracker.
     * 
     * @return IValidateRouteCheck
     */
    private IValidateRouteCheck getValidationRouteCheck() {
        // Use the service tracker to get the validate route check service when needed.
        return Activator.routeCheckTracker.getService();
    }

}
