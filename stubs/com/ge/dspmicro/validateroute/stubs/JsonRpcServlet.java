// Stand-in for the gateway container's JSON-RPC bridge, which cannot be had here.
package com.ge.dspmicro.validateroute.stubs;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Answers JSON-RPC 2.0 calls: the method is looked up among the services whose remote.exported.methods lists it, the
 * params are converted to the Java method's parameter types and the result is serialised, with Jackson.
 */
@SuppressWarnings("serial")
public class JsonRpcServlet extends HttpServlet {
    private static final String REMOTE_EXPORTED_METHODS = "remote.exported.methods";

    private final BundleContext context;
    private final ObjectMapper mapper = new ObjectMapper();

    public JsonRpcServlet(BundleContext context) {
        this.context = context;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("jsonrpc", "2.0");
        try {
            Map<?, ?> call = mapper.readValue(request.getInputStream(), Map.class);
            answer.put("id", call.get("id"));
            List<?> params = call.get("params") == null ? Collections.emptyList() : (List<?>)call.get("params");
            answer.put("result", invoke(String.valueOf(call.get("method")), params));
        } catch (NoSuchMethodException e) {
            answer.put("error", error(-32601, "Method not found: " + e.getMessage()));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            answer.put("error", error(-32000, cause.getMessage()));
        }
        response.setContentType("application/json");
        mapper.writeValue(response.getOutputStream(), answer);
    }

    private Object invoke(String name, List<?> params) throws Exception {
        String filter = "(" + REMOTE_EXPORTED_METHODS + "=" + name.replaceAll("([\\\\*()])", "\\\\$1") + ")";
        ServiceReference<?>[] references = context.getServiceReferences((String)null, filter);
        if (references == null) {
            throw new NoSuchMethodException(name);
        }
        Object service = context.getService(references[0]);
        try {
            String methodName = name.substring(name.indexOf('/') + 1);
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == params.size()) {
                    Object[] args = new Object[params.size()];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = mapper.convertValue(params.get(i),
                            mapper.getTypeFactory().constructType(method.getGenericParameterTypes()[i]));
                    }
                    return method.invoke(service, args);
                }
            }
            throw new NoSuchMethodException(name);
        } finally {
            context.ungetService(references[0]);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }
}
