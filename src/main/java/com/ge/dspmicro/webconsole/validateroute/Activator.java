/*
 * Registers the route-validation web console plugin on start, and keeps a JSON-RPC handler service
 * published only while at least one validate route check service is present. A service tracker
 * watches for check services. Its adding callback registers the handler once, and its removal
 * callback unregisters the handler when the tracker holds no service any more. The tracker sits in
 * a static field because the handler looks up the check service through it on every call, so stop
 * clears the field after closing the tracker.
 */
package com.ge.dspmicro.webconsole.validateroute;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {
    private static Logger _logger = LoggerFactory.getLogger(Activator.class);

    private static final String REMOTE_EXPORTED_METHODS = "remote.exported.methods";
    private static final String SERVICE_EXPORTED_INTERFACES = "service.exported.interfaces";

    /**
     * Static so the JSON-RPC handler can reach the current check service; it is null before start
     * and after stop.
     */
    static ServiceTracker<IValidateRouteCheck, IValidateRouteCheck> routeCheckTracker;
    BundleContext bundleContext;

    /**
     * Null while no handler is published; the synchronized register and remove methods check it so
     * that at most one handler is published.
     */
    private ServiceRegistration<JsonRpcHandler> jsonRpcHandlerRegistration;

    @Override
    public void start(BundleContext context) throws Exception {
        this.bundleContext = context;
        RouteValidationPlugin webConsolePlugin = new RouteValidationPlugin();
        webConsolePlugin.register(bundleContext);

        // The tracker is assigned to the field before open is called, so callbacks fired during
        // open already see it non-null and register the handler.
        routeCheckTracker = new ServiceTracker<IValidateRouteCheck, IValidateRouteCheck>(bundleContext,
            IValidateRouteCheck.class.getName(), new ServiceTrackerCustomizer<IValidateRouteCheck, IValidateRouteCheck>() {

                @Override
                public IValidateRouteCheck addingService(ServiceReference<IValidateRouteCheck> reference) {
                    IValidateRouteCheck routeCheckService = Activator.this.bundleContext.getService(reference);
                    if (routeCheckTracker != null) {
                        registerJsonRpcHandler(routeCheckService);
                    }
                    return routeCheckService;
                }

                @Override
                public void modifiedService(ServiceReference<IValidateRouteCheck> reference, IValidateRouteCheck service) {
                    // Do nothing
                }

                @Override
                public void removedService(ServiceReference<IValidateRouteCheck> reference, IValidateRouteCheck service) {
                    removedJsonRpcHandler();
                }

            });
        routeCheckTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (routeCheckTracker != null) {
            // Closing fires the removal callback for each tracked service before the field is
            // cleared, so the handler is unpublished while the tracker is still reachable.
            routeCheckTracker.close();
            routeCheckTracker = null;
        }
    }

    /**
     * Register the JSON RPC handler class.
     */
    public final synchronized void registerJsonRpcHandler(IValidateRouteCheck routeCheckService) {
        if (jsonRpcHandlerRegistration == null) {
            Hashtable<String, Object> props = new Hashtable<String, Object>();
            // These properties give the handler its PING service id and list the interfaces and
            // method names exported for remote calls.
            props.put(Constants.SERVICE_PID, JsonRpcHandler.SERVICE_PID);
            props.put(SERVICE_EXPORTED_INTERFACES, JsonRpcHandler.EXPORTED_INTERFACES);
            props.put(REMOTE_EXPORTED_METHODS, JsonRpcHandler.EXPORTED_METHODS);
            jsonRpcHandlerRegistration = bundleContext.registerService(JsonRpcHandler.class,
                new JsonRpcHandler(), props);
            if (_logger.isDebugEnabled()) {
                _logger.debug("JSON RPC handler registered.");
            }
        }
    }

    /**
     * Remove the JSON RPC handler class.
     */
    public final synchronized void removedJsonRpcHandler() {
        // The handler is kept while the tracker still returns some check service, and is
        // unpublished only once none is left.
        if (jsonRpcHandlerRegistration != null && routeCheckTracker.getService() == null) {
            jsonRpcHandlerRegistration.unregister();
            jsonRpcHandlerRegistration = null;
            if (_logger.isDebugEnabled()) {
                _logger.debug("JSON RPC handler removed.");
            }
        }
    }

}
