package com.ge.dspmicro.webconsole.validateroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ge.dspmicro.validateroute.api.ValidateRouteException;
import com.ge.dspmicro.validateroute.stubs.HttpRoute;
import com.ge.dspmicro.validateroute.stubs.LoopbackRoute;
import com.ge.dspmicro.webconsole.validateroute.model.PingRequest;
import com.ge.dspmicro.webconsole.validateroute.model.PingStatus;
import com.ge.dspmicro.webconsole.validateroute.model.PongMsg;
import com.ge.dspmicro.webconsole.validateroute.model.Route;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.felix.framework.FrameworkFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

/**
 * The plug-in, run as the container joins it: the Activator started on a real framework, the
 * ValidateRouteCheck component registered as SCR registers it, and the calls made on the registered JsonRpcHandler.
 */
public class ValidateRouteCheckTest {
    private Framework framework;
    private BundleContext context;
    /**
     * Started and stopped directly by start() and stop() rather than installed as a bundle, so it
     * shares the framework's system bundle context.
     */
    private Activator activator = new Activator();
    /**
     * Created outside SCR: start() calls activate, addValidateRoute and registerService itself, in
     * the order SCR would.
     */
    private ValidateRouteCheck check = new ValidateRouteCheck();
    private ServiceRegistration<IValidateRouteCheck> checkRegistration;
    /**
     * Kept in a field so listRoutesFollowsTheRouteServices can compare its route id and later
     * remove it.
     */
    private LoopbackRoute loopback = new LoopbackRoute();

    @Before
    public void start() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        // A fresh temporary storage directory per test, together with the "onFirstInit" clean
        // setting below, gives every test an empty framework cache.
        config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        context = framework.getBundleContext();
        activator.start(context);

        check.activate(null);
        // HTTP is added before Loopback, and that order is what listRoutesFollowsTheRouteServices
        // expects at indexes 0 and 1.
        check.addValidateRoute(new HttpRoute());
        check.addValidateRoute(loopback);
        // This registration is what makes a JsonRpcHandler service appear, as
        // handlerIsRegisteredWhileACheckIsThere checks; it carries no service properties.
        checkRegistration = context.registerService(IValidateRouteCheck.class, check, null);
    }

    @After
    public void stop() throws Exception {
        check.deactivate(null);
        activator.stop(context);
        framework.stop();
        // Waits up to 10000 ms for the framework to finish stopping before the next test builds a
        // new one.
        framework.waitForStop(10000);
    }

    private JsonRpcHandler handler() {
        // Resolved on every call instead of cached, so tests that unregister and re-register the
        // check still reach the current handler.
        return context.getService(context.getServiceReference(JsonRpcHandler.class));
    }

    /**
     * Returns the message of the ValidateRouteException thrown by the call and fails the test if
     * the call returns normally; any other exception propagates unchanged.
     */
    private static String errorOf(Runnable call) {
        try {
            call.run();
        } catch (ValidateRouteException e) {
            return e.getMessage();
        }
        fail("no ValidateRouteException");
        // Never reached, because fail throws AssertionError.
        return null;
    }

    /**
     * Polls up to 100 times with 50 ms pauses, about 5 seconds in all, and returns the first
     * status that holds at least one pong.
     */
    private PingStatus waitForPongs(String uuid) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            PingStatus status = handler().getPingStatus(uuid);
            if (!status.getPongMessages().isEmpty()) {
                return status;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no pong for " + uuid);
    }

    @Test
    public void pageRendersItsTemplate() throws Exception {
        final StringWriter body = new StringWriter();
        // Every method of the proxy answers with a new PrintWriter on body, so whatever getWriter
        // returns writes straight into the StringWriter. PrintWriter(Writer) adds no buffer, so no
        // flush is needed before reading body.
        HttpServletResponse response = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> new PrintWriter(body));
        new RouteValidationPlugin().renderContent(null, response);
        // The rendered page must name the /jsonrpc alias at which StubsActivator registers the
        // JSON-RPC bridge.
        assertTrue(body.toString().contains("/jsonrpc"));
    }

    @Test
    public void listRoutesFollowsTheRouteServices() {
        List<Route> routes = handler().listValidateRoute();
        assertEquals(2, routes.size());
        assertEquals("HTTP", routes.get(0).getName());
        assertEquals(loopback.getRouteId().toString(), routes.get(1).getId());

        // Removing the route must also remove it from the next listing, leaving only HTTP.
        check.removeValidateRoute(loopback);
        routes = handler().listValidateRoute();
        assertEquals(1, routes.size());
        assertEquals("HTTP", routes.get(0).getName());
    }

    @Test
    public void routeSchemaIsJsonSchemaOfTheParameters() throws Exception {
        String schema = handler().getRouteSchema("HTTP");
        JsonNode node = new ObjectMapper().readTree(schema);
        assertEquals("http://json-schema.org/draft-04/schema#", node.get("$schema").getTextValue());
        assertEquals("HTTP", node.get("title").getTextValue());
        JsonNode properties = node.get("properties");
        assertEquals("string", properties.get("url").get("type").getTextValue());
        assertEquals("URL", properties.get("url").get("title").getTextValue());
        assertEquals("[\"GET\",\"HEAD\"]", properties.get("method").get("enum").toString());
        assertEquals("GET", properties.get("method").get("default").getTextValue());
        assertEquals("integer", properties.get("timeout").get("type").getTextValue());
        assertEquals("[\"url\"]", node.get("required").toString());
        // assertSame, not assertEquals: the second call must return the very same String, so the
        // schema is built once per route and then reused.
        assertSame(schema, handler().getRouteSchema("HTTP"));

        // Loopback declares no parameters, yet its schema still holds exactly one property, named
        // EMPTY.
        JsonNode empty = new ObjectMapper().readTree(handler().getRouteSchema("Loopback")).get("properties");
        assertEquals(1, empty.size());
        assertNotNull(empty.get("EMPTY"));

        assertEquals("No validate route named Nowhere was found.", errorOf(() -> handler().getRouteSchema("Nowhere")));
    }

    @Test
    public void pingLandsItsPongsInThePingStatus() throws Exception {
        PingRequest request = handler().pingRoute("Loopback", Collections.<String, Object>emptyMap());
        assertEquals("Loopback", request.getRouteName());
        // The timestamp must be the time of the ping, within 5000 ms of now.
        assertTrue(System.currentTimeMillis() - request.getTimestamp() < 5000);

        PingStatus status = waitForPongs(request.getUuid());
        assertEquals(request.getUuid(), status.getPingUuid());
        assertTrue(status.getPingSchema().contains("EMPTY"));
        PongMsg pong = status.getPongMessages().get(0);
        assertEquals("Loopback", pong.getHopName());
        assertEquals("SUCCESS", pong.getPongStatus());
        // LoopbackRoute puts its ping id into the pong text, so this shows that the uuid the
        // handler returns is the route's ping id.
        assertTrue(pong.getPongMessage().contains(request.getUuid()));

        // An unknown uuid gives null rather than an exception.
        assertNull(handler().getPingStatus("no-such-ping"));
        assertEquals("No validate route named Nowhere was found.",
            errorOf(() -> handler().pingRoute("Nowhere", Collections.<String, Object>emptyMap())));
    }

    @Test
    public void pingsAreListedNewestFirstRepingedAndDeleted() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // The test never waits for this ping's pongs, so it does not matter whether the HTTP
        // request succeeds.
        params.put("url", "http://localhost:1/");
        PingRequest first = handler().pingRoute("HTTP", params);
        // The 5 ms pause gives the reping a later timestamp than the first ping, and the
        // newest-first order asserted below depends on that.
        Thread.sleep(5);
        PingRequest again = handler().reping(first.getUuid());
        assertNotEquals(first.getUuid(), again.getUuid());
        assertEquals("HTTP", again.getRouteName());
        // The reping must carry the original ping's params.
        assertEquals(params, handler().getPingStatus(again.getUuid()).getPingParams());

        List<PingRequest> pings = handler().listPingRequests();
        assertEquals(2, pings.size());
        assertEquals(again.getUuid(), pings.get(0).getUuid());
        assertEquals(first.getUuid(), pings.get(1).getUuid());

        // Deleting returns the uuid it removed; deleting the same uuid again returns null, while
        // repinging it throws.
        assertEquals(first.getUuid(), handler().deletePingRequest(first.getUuid()));
        assertEquals(1, handler().listPingRequests().size());
        assertNull(handler().getPingStatus(first.getUuid()));
        assertNull(handler().deletePingRequest(first.getUuid()));
        assertEquals("No ping request with id " + first.getUuid() + " was found.",
            errorOf(() -> handler().reping(first.getUuid())));
    }

    @Test
    public void oldPingsAreDroppedFromTheHistory() throws Exception {
        // Set directly through package access; with a timeout of 0 every ping is already expired
        // when it is made.
        check.pingHistoryTimeout = 0;
        String uuid = handler().pingRoute("Loopback", Collections.<String, Object>emptyMap()).getUuid();
        // Waits up to 150 times 50 ms, 7.5 seconds in all, for the history to drop the expired
        // ping by itself.
        for (int i = 0; i < 150 && !handler().listPingRequests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(handler().listPingRequests().isEmpty());
        assertNull(handler().getPingStatus(uuid));
    }

    @Test
    public void handlerIsRegisteredWhileACheckIsThere() {
        assertNotNull(context.getServiceReference(JsonRpcHandler.class));
        // A second check is registered before the first is unregistered, so at least one check
        // stays registered throughout and the handler must stay.
        ServiceRegistration<IValidateRouteCheck> second = context.registerService(IValidateRouteCheck.class,
            new ValidateRouteCheck(), null);
        checkRegistration.unregister();
        assertNotNull(context.getServiceReference(JsonRpcHandler.class));
        second.unregister();
        // With no check registered the handler service must be gone.
        assertNull(context.getServiceReference(JsonRpcHandler.class));
        // Re-registered so the field again holds a live registration, and the restored handler
        // must carry the service.pid "PING".
        checkRegistration = context.registerService(IValidateRouteCheck.class, check, null);
        assertEquals("PING", context.getServiceReference(JsonRpcHandler.class).getProperty("service.pid"));
    }

    @Test
    public void stringInputsAreHtmlEscaped() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both the key and the String value contain HTML characters; the Integer value 5 below
        // must come back unchanged.
        params.put("<b>", "a&b");
        params.put("count", 5);
        String uuid = handler().pingRoute("Loopback", params).getUuid();
        Map<String, Object> escaped = handler().getPingStatus(uuid).getPingParams();
        assertEquals("a&amp;b", escaped.get("&lt;b&gt;"));
        assertEquals(5, escaped.get("count"));

        // Names echoed in error messages are escaped as well: "<i>" appears as "&lt;i&gt;" and the
        // quotes of "\"x\"" appear as "&quot;".
        assertEquals("No validate route named &lt;i&gt; was found.", errorOf(() -> handler().getRouteSchema("<i>")));
        assertEquals("No ping request with id &quot;x&quot; was found.", errorOf(() -> handler().reping("\"x\"")));
    }
}
