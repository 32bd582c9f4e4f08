/*
 * Stand-in for the app's web backend (https://app.backend-host.example/), which can't be had here.
 * It keeps registrations and contacts in memory and serves the four calls the app makes over HTTPS,
 * with a self-signed certificate for that host name, in the shapes the app reads:
 *   POST /Registrations/jsonRegister            new registration; a known mobile number is refused
 *   POST /Registrations/jsonUpdateRegistration  updates the registration with that mobile and PIN
 *   GET  /Contacts/jsonGetContacts/<id>         that registration's contacts
 *   POST /Contacts/jsonUpdateContacts           stores rows without an id, updates rows with one
 * Clients reach it through its proxy port, which tunnels CONNECT requests to it, and trust it
 * through clientContext() or the key store that main prints.
 * Run alone: java backend.BackendServer [port] (see the README).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer implements HttpHandler {

    private static final String HOST = "app.backend-host.example";
    private static final String STORE_PASSWORD = "backend";
    private static File storeFile;
    private static KeyStore store;
    private final List<JSONObject> registrations = new ArrayList<>();
    private final Map<Integer, JSONObject> contacts = new LinkedHashMap<>();
    private HttpsServer server;
    private ServerSocket proxy;

    /**
     * Starts serving on the loopback address, behind a proxy port that takes CONNECT requests;
     * port 0 takes a free one. Returns the proxy's port.
     */
    public int start(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this);
        server.start();
        proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        daemon(new Runnable() {
            public void run() {
                while (!proxy.isClosed()) {
                    try {
                        final Socket client = proxy.accept();
                        daemon(new Runnable() {
                            public void run() {
                                tunnel(client);
                            }
                        });
                    } catch (IOException e) {
                        // stop() closed the proxy
                    }
                }
            }
        });
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /**
     * A context that trusts the stand-in's certificate, for the clients that talk to it.
     */
    public static SSLContext clientContext() throws IOException, GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /**
     * The key and self-signed certificate for HOST, made and loaded once with the JDK's keytool.
     */
    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (storeFile == null) {
            File file = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
            // Deleted in the reverse order of these calls: the file, then its folder.
            file.getParentFile().deleteOnExit();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", STORE_PASSWORD).inheritIO().start();
            try {
                if (keytool.waitFor() != 0)
                    throw new IOException("keytool could not make the key store");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file.toPath())) {
                store.load(in, STORE_PASSWORD.toCharArray());
            }
            storeFile = file;
        }
        return store;
    }

    /**
     * Reads a CONNECT request's head, answers it and then relays bytes both ways between the
     * client and the HTTPS server, whatever host the request names.
     */
    private void tunnel(final Socket client) {
        try {
            InputStream in = client.getInputStream();
            for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b)
                if ((b = in.read()) < 0)
                    throw new IOException("the request ended in its head");
            final Socket backend = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            daemon(new Runnable() {
                public void run() {
                    relay(backend, client);
                }
            });
            relay(client, backend);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /**
     * Copies from one socket to the other until either closes, then closes both.
     */
    private static void relay(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            // the other side closed
        }
        closeQuietly(from);
        closeQuietly(to);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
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

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + port + "; point the app's JVM at it with"
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port + " -Djavax.net.ssl.trustStore=" + storeFile
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }
}
