// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routes by HTTP method + path regex (capture groups reach the handler); the Host header is ignored. */
public final class Router {
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<>();

    public void add(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public void get(String pathRegex, Handler handler) {
        add("GET", pathRegex, handler);
    }

    public void post(String pathRegex, Handler handler) {
        add("POST", pathRegex, handler);
    }

    Response dispatch(Request req) {
        Response res = route(req);
        JsonObject entry = new JsonObject();
        entry.addProperty("method", req.method);
        entry.addProperty("host", req.host);
        entry.addProperty("path", req.path);
        entry.addProperty("status", res.status);
        State.record("requests", entry);
        return res;
    }

    private Response route(Request req) {
        for (Route r : routes) {
            Matcher m = r.path.matcher(req.path);
            if (r.method.equalsIgnoreCase(req.method) && m.matches()) {
                req.match(m);
                try {
                    Response res = r.handler.handle(req);
                    if (res != null) { // null: not this handler's request, try the next route
                        return res;
                    }
                } catch (Response.Halt h) {
                    return h.response;
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    return Response.error(500, "SERVER_ERROR", "Stand-in server failed: " + e);
                }
            }
        }
        return Response.error(404, "NOT_FOUND", "No route for " + req.method + " " + req.path);
    }
}
