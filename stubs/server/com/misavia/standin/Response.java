// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** A reply; handlers may also throw {@link Halt} to end a request early (e.g. a failed auth check). */
public final class Response {
    final int status;
    final String type;
    final byte[] body;

    private Response(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Response json(int status, JsonElement body) {
        return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Plain text (the reprint service). */
    public static Response text(int status, String body) {
        return new Response(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Raw bytes of a content type (e.g. an image). */
    public static Response bytes(int status, String type, byte[] body) {
        return new Response(status, type, body);
    }

    /** {"data": data} */
    public static Response ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(200, o);
    }

    /** {"success_message": message} */
    public static Response success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success_message", message);
        return json(200, o);
    }

    public static Response error(int status, String code, String message) {
        return error(status, code, message, null);
    }

    /** {"status":"error","error_code":code,"error_message":message[,"validation_errors":{…}]} */
    public static Response error(int status, String code, String message, JsonObject validationErrors) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        if (validationErrors != null) {
            o.add("validation_errors", validationErrors);
        }
        return json(status, o);
    }

    public Halt halt() {
        return new Halt(this);
    }

    /** Thrown to answer with {@code response} at once. */
    public static final class Halt extends RuntimeException {
        final Response response;

        Halt(Response response) {
            super(null, null, false, false);
            this.response = response;
        }
    }
}
