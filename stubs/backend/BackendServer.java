/*
 * Stand-in for the app's web backend (http://app.backend-host.example/), which can't be had here.
 * It keeps registrations and contacts in memory and serves the four calls the app makes, in the
 * shapes the app reads:
 *   POST /Registrations/jsonRegister            new registration; a known mobile number is refused
 *   POST /Registrations/jsonUpdateRegistration  updates the registration with that mobile and PIN
 *   GET  /Contacts/jsonGetContacts/<id>         that registration's contacts
 *   POST /Contacts/jsonUpdateContacts           stores rows without an id, updates rows with one
 * Run alone: java backend.BackendServer [port] (see the README).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer implements HttpHandler {

    private final List<JSONObject> registrations = new ArrayList<>();
    private final Map<Integer, JSONObject> contacts = new LinkedHashMap<>();
    private HttpServer server;

    /**
     * Starts serving on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        int status = 200;
        try {
            if (path.equals("/Registrations/jsonRegister"))
                answer = register(body(exchange).getJSONObject("Registration"));
            else if (path.equals("/Registrations/jsonUpdateRegistration"))
                answer = updateRegistration(body(exchange).getJSONObject("Registration"));
            else if (path.startsWith("/Contacts/jsonGetContacts/"))
                answer = getContacts(path.substring("/Contacts/jsonGetContacts/".length()));
            else if (path.equals("/Contacts/jsonUpdateContacts"))
                answer = updateContacts(body(exchange).getJSONArray("Contact"));
            else {
                status = 404;
                answer = result(false, "Not found: " + path);
            }
        } catch (JSONException e) {
            status = 400;
            answer = result(false, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject register(JSONObject request) throws JSONException {
        if (findRegistration(request.getString("mobile_no"), null) != null)
            return result(false, "This mobile number is already registered");
        JSONObject registration = new JSONObject();
        registration.put("id", registrations.size() + 1);
        registration.put("mobile_no", request.getString("mobile_no"));
        registration.put("pin_no", request.getString("pin_no"));
        copyDetails(request, registration);
        registrations.add(registration);
        return withRegistration(result(true, "Registered successfully"), registration);
    }

    private JSONObject updateRegistration(JSONObject request) throws JSONException {
        JSONObject registration = findRegistration(request.getString("mobile_no"), request.getString("pin_no"));
        if (registration == null)
            return result(false, "No registration matches this mobile number and PIN");
        copyDetails(request, registration);
        return withRegistration(result(true, "Registration updated"), registration);
    }

    private JSONObject getContacts(String registrationId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject contact : contacts.values())
            if (contact.getString("registration_id").equals(registrationId))
                list.put(new JSONObject().put("Contact", contact));
        return result(true, list.length() + " contacts").put("Contacts", list);
    }

    private JSONObject updateContacts(JSONArray rows) throws JSONException {
        JSONArray updated = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            String id = row.optString("id");
            int contactId = id.isEmpty() || !contacts.containsKey(Integer.valueOf(id)) ? contacts.size() + 1 : Integer.parseInt(id);
            row.put("id", String.valueOf(contactId));
            contacts.put(contactId, row);
            updated.put(new JSONObject().put("Contact", new JSONObject().put("m_id", row.getString("m_id")).put("id", contactId)));
        }
        JSONObject answer = result(true, updated.length() + " contacts saved");
        answer.getJSONObject("Result").put("updatedContacts", updated);
        return answer;
    }

    /**
     * The registration with this mobile number, and with this PIN unless pin is null.
     */
    private JSONObject findRegistration(String mobile, String pin) throws JSONException {
        for (JSONObject registration : registrations)
            if (registration.getString("mobile_no").equals(mobile) && (pin == null || registration.getString("pin_no").equals(pin)))
                return registration;
        return null;
    }

    private static void copyDetails(JSONObject from, JSONObject to) throws JSONException {
        for (String key : new String[]{"name", "email", "dob", "uuid"})
            to.put(key, from.optString(key));
    }

    private static JSONObject withRegistration(JSONObject answer, JSONObject registration) throws JSONException {
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"id", "name", "mobile_no", "email", "dob", "pin_no"})
            shown.put(key, registration.get(key));
        return answer.put("Registration", new JSONObject().put("Registration", shown));
    }

    private static JSONObject result(boolean success, String message) {
        try {
            return new JSONObject().put("Result", new JSONObject().put("success", success).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + port
                + "; point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
