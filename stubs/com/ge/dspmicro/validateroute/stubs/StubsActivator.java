// Stand-in for the gateway container: registers its routes and its JSON-RPC bridge, which cannot be had here.
package com.ge.dspmicro.validateroute.stubs;

import com.ge.dspmicro.validateroute.api.IValidateRoute;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the HTTP and Loopback routes as IValidateRoute services, and the JSON-RPC bridge at /jsonrpc on every
 * HttpService that comes.
 */
public class StubsActivator implements BundleActivator {
    private static Logger _logger = LoggerFactory.getLogger(StubsActivator.class);

    private static final String JSONRPC_ALIAS = "/jsonrpc";

    private ServiceTracker<HttpService, HttpService> httpServiceTracker;

    @Override
    public void start(final BundleContext context) throws Exception {
        context.registerService(IValidateRoute.class, new HttpRoute(), null);
        context.registerService(IValidateRoute.class, new LoopbackRoute(), null);

        httpServiceTracker = new ServiceTracker<HttpService, HttpService>(context, HttpService.class, null) {
            @Override
            public HttpService addingService(ServiceReference<HttpService> reference) {
                HttpService httpService = super.addingService(reference);
                try {
                    httpService.registerServlet(JSONRPC_ALIAS, new JsonRpcServlet(context), null, null);
                } catch (Exception e) {
                    _logger.error("The JSON-RPC bridge could not be registered.", e);
                }
                return httpService;
            }

            @Override
            public void removedService(ServiceReference<HttpService> reference, HttpService httpService) {
                httpService.unregister(JSONRPC_ALIAS);
                super.removedService(reference, httpService);
            }
        };
        httpServiceTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        httpServiceTracker.close();
    }
}
