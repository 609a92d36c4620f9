/*
 * Keeps the registry of validate routes, starts pings on them and collects their pong replies for
 * the web console. A ping looks up its route by name, records a request and a status under the
 * ping id, then runs the route's ping on a thread pool. Replies come back through notify and are
 * appended to that status. Both maps are read by the list, status, reping and delete calls, and a
 * task scheduled in activate prunes them, so activate must run before any ping is submitted.
 * Parameter schemas are built once per route name and cached.
 */
package com.ge.dspmicro.webconsole.validateroute;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.validateroute.api.IPingMessage;
import com.ge.dspmicro.validateroute.api.IPongNotification;
import com.ge.dspmicro.validateroute.api.IValidateRoute;
import com.ge.dspmicro.validateroute.api.ParameterDescription;
import com.ge.dspmicro.validateroute.api.PongMessage;
import com.ge.dspmicro.validateroute.api.PongMessage.PongStatus;
import com.ge.dspmicro.validateroute.api.ValidateRouteException;
import com.ge.dspmicro.webconsole.validateroute.model.PingRequest;
import com.ge.dspmicro.webconsole.validateroute.model.PingStatus;
import com.ge.dspmicro.webconsole.validateroute.model.PongMsg;
import com.ge.dspmicro.webconsole.validateroute.model.Route;
import com.ge.dspmicro.webconsole.validateroute.rest.json.ValidateRouteSchemaConverter;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeAd;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeOcd;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = ValidateRouteCheck.SERVICE_PID, provide = { IValidateRouteCheck.class })
public class ValidateRouteCheck implements IValidateRouteCheck, IPongNotification {
    protected static final String SERVICE_PID = "com.ge.dspmicro.webconsole.validateroutecheck"; //$NON-NLS-1$
    static Logger _logger = LoggerFactory.getLogger(ValidateRouteCheck.class);
    private static ValidateRouteResources _resource = ValidateRouteResources.getInstance();

    // Copy-on-write so that routes can be added or removed by the component runtime while pings
    // and listings iterate over the list.
    private List<IValidateRoute> validateRouteList = new CopyOnWriteArrayList<IValidateRoute>();

    private ValidateRouteSchemaConverter jsonSchemaConverter;

    // Created in activate and shut down in deactivate; it runs both the periodic cleanup task and
    // each submitted ping.
    private ScheduledThreadPoolExecutor executerService;

    // PingRequests References
    ConcurrentHashMap<String, PingRequest> pingRequestMap = new ConcurrentHashMap<String, PingRequest>();
    // Keyed by the same ping id as the request map; holds each ping's parameters, schema and
    // collected pong messages.
    ConcurrentHashMap<String, PingStatus> pingStatusMap = new ConcurrentHashMap<String, PingStatus>();
    // Cache of JSON schema strings keyed by the route name exactly as requested, so names that
    // differ only in case get separate entries.
    private ConcurrentHashMap<String, String> paramSchemaMap = new ConcurrentHashMap<String, String>();

    // Age in seconds after which the cleanup task drops a ping's request and status.
    int pingHistoryTimeout = 3600;
    // Seconds between runs of the cleanup task.
    private int interval = 5;
    private int threadPoolSize = 5;

    public ValidateRouteCheck() {
        if (jsonSchemaConverter == null) {
            jsonSchemaConverter = ValidateRouteSchemaConverter.getInstance();
        }

    }

    @Activate
    public void activate(ComponentContext ctx) {

        // create the cron thread
        executerService = new ScheduledThreadPoolExecutor(threadPoolSize);
        // The first run starts immediately, then repeats every interval seconds.
        executerService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Loop through ping data and remove entries older than pingHistoryTimeout seconds.
                for (String pingId : pingRequestMap.keySet()) {
                    PingRequest pingRequest = pingRequestMap.get(pingId);
                    // Example: with the 3600-second timeout the limit is 3,600,000 ms, so a
                    // request stamped 3,601 seconds ago is removed, together with its status, on
                    // the next run at most 5 seconds later.
                    if (pingRequest != null && (Calendar.getInstance().getTimeInMillis() - pingRequest.getTimestamp()) > pingHistoryTimeout * 1000) {
                        pingRequestMap.remove(pingId);
                        pingStatusMap.remove(pingId);
                    }
                }

            }
        }, 0, interval, TimeUnit.SECONDS);
        if (_logger.isDebugEnabled()) {
            _logger.debug("ValidateRouteCheck service started."); //$NON-NLS-1$
        }
    }

    @Deactivate
    public void deactivate(ComponentContext ctx) {
        // shutdownNow stops the cleanup task, drops queued pings and attempts to interrupt running
        // ones.
        executerService.shutdownNow();
        if (_logger.isDebugEnabled()) {
            _logger.debug("ValidateRouteCheck service deactivated.");
        }
    }

    // Type '*' makes the reference optional, multiple and dynamic, so each published route service
    // is added here; by naming convention removeValidateRoute is its unbind method.
    @Reference(type = '*')
    public void addValidateRoute(IValidateRoute validateRoute) {
        validateRouteList.add(validateRoute);
    }

    public void removeValidateRoute(IValidateRoute validateRoute) {
        validateRouteList.remove(validateRoute);
    }

    @Override
    public void notify(IPingMessage pingMessage, PongMessage pongMessage) {
        // Pongs whose ping id is no longer in the status map, because it expired or was deleted,
        // are dropped.
        PingStatus pingStatus = pingStatusMap.get(pingMessage.getPingId().toString());
        if (pingStatus != null) {
            PongMsg pongMsg = new PongMsg(pongMessage.getCurrentHopName(), pongMessage.getPongStatus().name(),
                pongMessage.getPongMessage());
            pingStatus.getPongMessages().add(pongMsg);
        }
    }

    @Override
    public PingRequest reping(String pingId) {
        // Only pings still held in the request map can be repeated; expired or deleted ids raise
        // an exception.
        if (!pingRequestMap.containsKey(pingId)) {
            String msg = _resource.getString("ValidateRouteCheck.pingid_not_found", pingId);
            _logger.error(msg);
            throw new ValidateRouteException(msg);
        }
        String routeName = pingRequestMap.get(pingId).getRouteName();
        Map<String, Object> paramMap = pingStatusMap.get(pingId).getPingParams();

        // Runs a fresh ping with the earlier route name and parameters, so the result carries a
        // new ping id and timestamp.
        return ping(routeName, paramMap);
    }

    @Override
    public PingRequest ping(String routeName, Map<String, Object> paramMap) {
        // verify if there is such a route
        IValidateRoute validateRoute = null;
        // Route names match case-insensitively and the first match wins; the request still records
        // the name as the caller typed it.
        for (IValidateRoute route : validateRouteList) {
            if (route.getRouteName().equalsIgnoreCase(routeName)) {
                validateRoute = route;
                break;
            }
        }

        if (validateRoute == null) {
            String msg = _resource.getString("ValidateRouteCheck.route_not_found", routeName);
            _logger.error(msg);
            throw new ValidateRouteException(msg);
        }

        // Passing this component makes it the pong listener, so the route's replies reach notify.
        final IPingMessage pingMessage = validateRoute.createPingMessage(paramMap, this);

        PingRequest pingRequest = new PingRequest();
        pingRequest.setRouteName(routeName);
        pingRequest.setTimestamp(Calendar.getInstance().getTimeInMillis());
        pingRequest.setUuid(pingMessage.getPingId().toString());

        // The status also embeds the route's parameter schema, which is built and cached here if
        // it is not yet present.
        final PingStatus pingStatus = new PingStatus(pingRequest.getUuid(), paramMap, getRouteParamsSchema(routeName),
            new ArrayList<PongMsg>());

        // Both maps are filled before the ping is submitted, so notify can find the status for any
        // pong the ping produces.
        pingStatusMap.put(pingRequest.getUuid(), pingStatus);
        pingRequestMap.put(pingRequest.getUuid(), pingRequest);

        final IValidateRoute finalRoute = validateRoute;
        // The ping runs on the pool, so the caller gets the request back at once and polls for
        // pongs by its uuid.
        executerService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    finalRoute.ping(pingMessage);
                } catch (RuntimeException e) {
                    String msg = _resource.getString("ValidateRouteCheck.ping_failed", finalRoute.getRouteName());
                    _logger.error(msg, e);
                    pingStatus.getPongMessages().add(new PongMsg(finalRoute.getRouteName(), PongStatus.FAILURE.name(), e.toString()));
                }
            }
        });

        return pingRequest;
    }

    @Override
    public List<Route> listValidateRoute() {
        ArrayList<Route> routeList = new ArrayList<Route>();
        for (int i = 0; i < validateRouteList.size(); i++) {
            routeList.add(new Route(validateRouteList.get(i).getRouteName(), validateRouteList.get(i).getRouteId().toString()));
        }

        return routeList;
    }

    @Override
    public String getRouteParamsSchema(String routeName) {

        // ParamSchema caching
        String paramSchema = paramSchemaMap.get(routeName);
        if (paramSchema != null) {
            return paramSchema;
        }

        // First check if you have such a route
        IValidateRoute validateRoute = null;
        for (IValidateRoute route : validateRouteList) {
            if (route.getRouteName().equalsIgnoreCase(routeName)) {
                validateRoute = route;
                break;
            }
        }

        if (validateRoute == null) {
            String msg = _resource.getString("ValidateRouteCheck.route_not_found", routeName);
            _logger.error(msg);
            throw new ValidateRouteException(msg);
        }

        MetatypeOcd mocd = new MetatypeOcd();
        mocd.setName(validateRoute.getRouteName());

        List<MetatypeAd> madList = new ArrayList<MetatypeAd>();

        List<ParameterDescription> pdList = validateRoute.getParameterDescriptions();

        for (ParameterDescription pd : pdList) {
            MetatypeAd mad = new MetatypeAd();
            mad.setId(pd.getKey());
            mad.setName(pd.getCaption());
            mad.setType(pd.getType().toString());
            mad.setRequired(pd.isRequired());
            mad.setDescription(pd.getDescription());

            // populate the possible values
            List<MetatypeOption> mopList = new ArrayList<MetatypeOption>();
            String defaultOption = null;
            // Each possible value becomes an option with the same label and value, and the first
            // one becomes the default; possible values A and B give options A and B with default
            // A.
            for (Object obj : pd.getPossibleValues()) {
                MetatypeOption mop = new MetatypeOption();
                String objStrValue = obj.toString();
                mop.setLabel(objStrValue);
                mop.setValue(objStrValue);
                mopList.add(mop);
                if (defaultOption == null) {
                    defaultOption = objStrValue;
                }

            }
            mad.setOptions(mopList);
            if (defaultOption != null) {
                mad.setDefaultValue(new String[] { defaultOption });
            }
            madList.add(mad);
        }

        // A route with no parameters still gets one attribute with id EMPTY, so the schema is
        // never built from an empty list.
        if (madList.isEmpty()) {
            MetatypeAd mad = new MetatypeAd();
            mad.setId("EMPTY");
            madList.add(mad);

        }

        mocd.setAttributeDefinitions(madList);
        JsonNode jsn = jsonSchemaConverter.convertMetatypeConfig(mocd);

        paramSchema = jsn.toString();
        paramSchemaMap.put(routeName, paramSchema);

        return paramSchema;
    }

    @Override
    public List<PingRequest> getPingRequests() {

        List<PingRequest> requestList = new ArrayList<PingRequest>(pingRequestMap.values());
        Collections.sort(requestList, new Comparator<PingRequest>() {
            @Override
            public int compare(PingRequest o1, PingRequest o2) {
                // Comparing o2 to o1 sorts newest first: timestamps 100 and 200 come out as 200,
                // then 100.
                return Long.valueOf(o2.getTimestamp()).compareTo(Long.valueOf(o1.getTimestamp()));
            }
        });
        return requestList;

    }

    @Override
    public PingStatus getPingStatus(String pingRequestUuid) {
        // Returns null for an unknown, expired or deleted id.
        return pingStatusMap.get(pingRequestUuid);
    }

    @Override
    public String deletePingRequest(String pingRequestUuid) {
        // The status is removed unconditionally; only the request map decides whether the uuid or
        // null is returned.
        pingStatusMap.remove(pingRequestUuid);
        PingRequest pingRequest = pingRequestMap.remove(pingRequestUuid);

        return pingRequest == null ? null : pingRequestUuid;
    }

}
