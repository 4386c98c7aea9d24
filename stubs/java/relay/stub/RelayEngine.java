/*
 * Stand-in of the native relay engine behind libremorelay (stubs/native/remorelay.c forwards each
 * RelayNative.nativeXxx call here, UTF-8 byte arrays in and out). It keeps the state the calls
 * give it: running flag and start time, relay name, network facts pushed through updateNetwork,
 * a random pairing secret (kept in configDir/secret), the 30-minute trial counted from the first
 * start (configDir/trial_start), refresh count, and a timestamped log that is also appended to
 * logDir/relay.log. On start and on each refresh while running it sends the console discovery
 * probe (UDP 9302) to the LAN's broadcast address, or to the address that the system property
 * remorelay.discoveryAddress names, and lists each console that answers. It forwards no traffic,
 * so the traffic counters stay zero, and serves no LAN activation page at lanActivateURL.
 * activateLicense always refuses.
 */
package relay.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RelayEngine {
    static final long TRIAL_SECONDS = 30 * 60;
    static final int RELAY_PORT = 49295;
    static final int WEB_UI_PORT = 49296;
    static final int DISCOVERY_PORT = 9302;
    /** System property naming the address that the discovery probe goes to instead of the broadcast. */
    static final String DISCOVERY_ADDRESS_PROPERTY = "remorelay.discoveryAddress";
    private static final int DISCOVERY_WAIT_MS = 150;
    private static final int MAX_LOG_LINES = 5000;
    /** Payload keys that are copied into the snapshot under the same name. */
    private static final String[] NETWORK_KEYS = {"lanIPv4", "boundInterface", "globalIPv6s", "externalIPv4",
            "routerBrand", "routerAdminURL", "routerDescription", "isDoubleNAT", "natSymmetric"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> logLines = new ArrayList<>();

    private static boolean running;
    private static long startedAtMs;
    private static long trialStartMs;
    private static int flags;
    private static String configDir;
    private static String logDir;
    private static String relayName = "";
    private static String secret;
    private static long refreshCount;
    private static long lastRefreshMs;
    private static JSONObject network = new JSONObject();
    private static JSONArray hosts = new JSONArray();

    private RelayEngine() {
    }

    // ---- entry points called from JNI (byte[] is UTF-8 text) ----

    public static synchronized byte[] start(byte[] configDirBytes, byte[] logDirBytes, byte[] deviceNameBytes, int startFlags) {
        configDir = str(configDirBytes);
        logDir = str(logDirBytes);
        flags = startFlags;
        new File(configDir).mkdirs();
        new File(logDir).mkdirs();
        // A name set through updateDeviceName survives restarts; otherwise the caller's device name.
        String stored = readFile("relay_name");
        String given = str(deviceNameBytes).trim();
        relayName = stored != null && !stored.isEmpty() ? stored : given;
        secret = readFile("secret");
        if (secret == null || secret.isEmpty()) {
            secret = newSecret();
            writeFile("secret", secret);
        }
        String trial = readFile("trial_start");
        long now = System.currentTimeMillis();
        try {
            trialStartMs = trial != null ? Long.parseLong(trial.trim()) : 0L;
        } catch (NumberFormatException e) {
            trialStartMs = 0L;
        }
        if (trialStartMs <= 0 || trialStartMs > now) {
            trialStartMs = now;
            writeFile("trial_start", Long.toString(trialStartMs));
        }
        if (!running) {
            startedAtMs = now;
        }
        running = true;
        log("start: relay \"" + relayName + "\" flags=" + flags + " port " + RELAY_PORT
                + " trial remaining " + trialRemainingSec(now) + "s");
        hosts = discover();
        return bytes(snapshotJson().toString());
    }

    public static synchronized void stop() {
        if (running) {
            log("stop: relay stopped after " + (System.currentTimeMillis() - startedAtMs) / 1000 + "s");
        } else {
            log("stop: relay was not running");
        }
        running = false;
        startedAtMs = 0L;
        hosts = new JSONArray();
    }

    public static synchronized void refresh() {
        refreshCount++;
        lastRefreshMs = System.currentTimeMillis();
        if (running) hosts = discover();
        log("refresh #" + refreshCount + ": " + (running ? "running" : "stopped")
                + ", lan " + network.optString("lanIPv4", "-") + ", hosts " + hosts.length());
    }

    public static synchronized byte[] snapshot() {
        return bytes(snapshotJson().toString());
    }

    public static synchronized byte[] updateNetwork(byte[] payloadBytes) {
        String payload = str(payloadBytes);
        JSONObject in;
        try {
            in = payload.trim().isEmpty() ? new JSONObject() : new JSONObject(payload);
        } catch (JSONException e) {
            log("updateNetwork: ignored unparsable payload (" + e.getMessage() + ")");
            return bytes(snapshotJson().toString());
        }
        JSONObject next = new JSONObject();
        try {
            for (String key : NETWORK_KEYS) {
                if (in.has(key) && !in.isNull(key)) next.put(key, in.get(key));
            }
            // Alternative spellings a payload may use.
            alias(in, next, "lanIPv4", "ipv4", "lanIp", "localIPv4");
            alias(in, next, "boundInterface", "interface", "iface", "interfaceName");
            alias(in, next, "globalIPv6s", "ipv6s", "ipv6");
            if (!next.has("routerAdminURL")) {
                String gw = firstString(in, "gateway", "gatewayIPv4", "routerIPv4");
                if (gw != null) next.put("routerAdminURL", "http://" + gw + "/");
            }
            Object v6 = next.opt("globalIPv6s");
            if (v6 instanceof String) {
                JSONArray arr = new JSONArray();
                for (String s : ((String) v6).split("[,\\s]+")) if (!s.isEmpty()) arr.put(s);
                next.put("globalIPv6s", arr);
            }
            // Keep anything else the payload carried, e.g. transport or ssid, for the record.
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!next.has(key)) next.put(key, in.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!next.toString().equals(network.toString())) {
            log("network: lan " + next.optString("lanIPv4", "-") + " on " + next.optString("boundInterface", "-")
                    + ", " + countV6(next) + " global IPv6");
        }
        network = next;
        return bytes(snapshotJson().toString());
    }

    public static synchronized byte[] updateDeviceName(byte[] nameBytes) {
        String name = str(nameBytes).trim();
        if (name.isEmpty()) {
            log("rename: empty name refused");
            return bytes(reply(false, "名称不能为空").toString());
        }
        relayName = name;
        writeFile("relay_name", name);
        log("rename: relay is now \"" + name + "\"");
        return bytes(reply(true, null).toString());
    }

    public static synchronized byte[] regenerateSecret() {
        secret = newSecret();
        writeFile("secret", secret);
        log("secret regenerated; earlier pairings are void");
        return bytes(reply(true, null).toString());
    }

    public static synchronized byte[] activateLicense(byte[] keyBytes) {
        String key = str(keyBytes).trim();
        String error = key.isEmpty() ? "请输入激活码" : "激活码无效或无法验证，未激活";
        log("activate: refused (" + (key.isEmpty() ? "empty code" : "code of " + key.length() + " chars") + ")");
        return bytes(reply(false, error).toString());
    }

    public static synchronized byte[] deactivateLicense() {
        log("deactivate: no licence was active");
        return bytes(reply(true, null).toString());
    }

    public static synchronized byte[] exportLogs() {
        StringBuilder sb = new StringBuilder();
        for (String line : logLines) sb.append(line).append('\n');
        return bytes(sb.toString());
    }

    // ---- state to JSON ----

    static JSONObject snapshotJson() {
        long now = System.currentTimeMillis();
        JSONObject o = new JSONObject();
        try {
            o.put("isRunning", running);
            o.put("relayName", relayName);
            o.put("deviceName", relayName);
            o.put("startedAt", running ? startedAtMs : 0L);
            o.put("serviceUptimeSec", running ? (now - startedAtMs) / 1000 : 0L);
            o.put("flags", flags);
            o.put("lanIPv4", network.optString("lanIPv4", ""));
            o.put("boundInterface", network.optString("boundInterface", ""));
            o.put("boundPort", RELAY_PORT);
            o.put("webUIPort", WEB_UI_PORT);
            JSONArray v6 = network.optJSONArray("globalIPv6s");
            o.put("globalIPv6s", v6 != null ? v6 : new JSONArray());
            o.put("externalIPv4", network.optString("externalIPv4", ""));
            o.put("routerBrand", network.optString("routerBrand", "other"));
            o.put("routerAdminURL", network.optString("routerAdminURL", ""));
            o.put("routerDescription", network.optString("routerDescription", ""));
            o.put("isDoubleNAT", network.optBoolean("isDoubleNAT", false));
            o.put("natSymmetric", network.optBoolean("natSymmetric", false));
            o.put("upnpIPv4Mapped", false);
            o.put("tunProxyActive", false);
            o.put("pairingURL", pairingUrl());
            long remaining = trialRemainingSec(now);
            boolean expired = trialStartMs > 0 && remaining == 0;
            o.put("trialRemainingSec", remaining);
            o.put("trialExpired", expired);
            o.put("licenseActivated", false);
            o.put("discoveredHosts", hosts);
            String lan = network.optString("lanIPv4", "");
            o.put("lanActivateURL", lan.isEmpty() ? "" : "http://" + lan + ":" + WEB_UI_PORT + "/");
            o.put("activeClientName", "");
            o.put("activeSessionSec", 0L);
            o.put("lastError", "");
            o.put("bytesForwarded", 0L);
            o.put("currentBytesPerSecond", 0L);
            o.put("knocksReceived", 0L);
            o.put("knocksDroppedClock", 0L);
            o.put("punchesSent", 0L);
            o.put("refreshCount", refreshCount);
            o.put("lastRefreshAt", lastRefreshMs);
            o.put("signalingStatus", "未配置信令");
            JSONObject health = new JSONObject();
            health.put("sigState", "disabled");
            o.put("health", health);
            // Same order of checks as MainActivity's own fallback.
            String tier;
            String code;
            String scenario = "";
            if (!running) {
                tier = "blocked";
                code = "#RELAY_STOPPED";
            } else if (expired) {
                tier = "blocked";
                code = "#TRIAL_EXPIRED";
            } else if (hosts.length() == 0) {
                tier = "actionNeeded";
                code = "#NO_HOST";
                scenario = "crossSubnetNoPS5";
            } else if (countV6(network) == 0) {
                // Anything but the named scenarios leads the router guide to its per-brand steps.
                tier = "advisory";
                code = "#NO_IPV6";
                scenario = network.optBoolean("isDoubleNAT", false) ? "doubleNATNoIPv6" : "noIPv6";
            } else {
                tier = "great";
                code = "#RELAY_OK";
            }
            o.put("healthTier", tier);
            o.put("triageCode", code);
            o.put("triageScenario", scenario);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /**
     * Sends the discovery probe once and lists each console that answers within the wait, one
     * entry per sender: name, state ("ready" for 200, "standby" for 620), ip and runningAppName.
     */
    private static JSONArray discover() {
        JSONArray found = new JSONArray();
        InetAddress target = discoveryTarget();
        if (target == null) {
            log("discovery: no LAN broadcast address, no probe sent");
            return found;
        }
        List<String> seen = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] probe = bytes("SRCH * HTTP/1.1\ndevice-discovery-protocol-version:00030010\n");
            socket.send(new DatagramPacket(probe, probe.length, target, DISCOVERY_PORT));
            long deadline = System.currentTimeMillis() + DISCOVERY_WAIT_MS;
            byte[] buf = new byte[2048];
            for (long left = DISCOVERY_WAIT_MS; left > 0; left = deadline - System.currentTimeMillis()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String ip = packet.getAddress().getHostAddress();
                JSONObject host = parseAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), ip);
                if (host != null && !seen.contains(ip)) {
                    seen.add(ip);
                    found.put(host);
                    log("discovery: " + host.optString("name") + " (" + host.optString("state") + ") at " + ip);
                }
            }
        } catch (IOException | JSONException e) {
            log("discovery: probe to " + target.getHostAddress() + " failed (" + e.getMessage() + ")");
        }
        log("discovery: " + found.length() + " console(s) found");
        return found;
    }

    /** The address that the system property names, else the broadcast address of the LAN IPv4. */
    private static InetAddress discoveryTarget() {
        try {
            String given = System.getProperty(DISCOVERY_ADDRESS_PROPERTY, "").trim();
            if (!given.isEmpty()) return InetAddress.getByName(given);
            String lan = network.optString("lanIPv4", "");
            if (lan.isEmpty()) return null;
            InetAddress address = InetAddress.getByName(lan);
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            if (ni == null) return null;
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (address.equals(ia.getAddress())) return ia.getBroadcast();
            }
        } catch (IOException e) {
            log("discovery: no probe address (" + e.getMessage() + ")");
        }
        return null;
    }

    /** One discoveredHosts entry from a console's answer, or null when it is not one. */
    private static JSONObject parseAnswer(String answer, String ip) throws JSONException {
        String[] lines = answer.split("\r?\n");
        String state;
        if (lines[0].startsWith("HTTP/1.1 200")) {
            state = "ready";
        } else if (lines[0].startsWith("HTTP/1.1 620")) {
            state = "standby";
        } else {
            return null;
        }
        JSONObject host = new JSONObject();
        host.put("state", state);
        host.put("ip", ip);
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            String value = line.substring(colon + 1).trim();
            String field = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            if (field.equals("host-name")) host.put("name", value);
            if (field.equals("running-app-name")) host.put("runningAppName", value);
        }
        return host;
    }

    /** The reply shape of the state-changing calls: ok, an error when refused, and the snapshot. */
    private static JSONObject reply(boolean ok, String error) {
        JSONObject o = new JSONObject();
        try {
            o.put("ok", ok);
            o.put("success", ok);
            if (error != null) {
                o.put("error", error);
                o.put("message", error);
            }
            o.put("state", snapshotJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static long trialRemainingSec(long now) {
        if (trialStartMs <= 0) return TRIAL_SECONDS;
        long used = Math.max(0L, (now - trialStartMs) / 1000);
        return Math.max(0L, TRIAL_SECONDS - used);
    }

    /** remostation://relay?... with the secret in d; empty until start has made a secret. */
    private static String pairingUrl() {
        if (secret == null || secret.isEmpty()) return "";
        StringBuilder sb = new StringBuilder("remostation://relay?v=1");
        sb.append("&name=").append(enc(relayName));
        String lan = network.optString("lanIPv4", "");
        if (!lan.isEmpty()) sb.append("&host=").append(enc(lan));
        JSONArray v6 = network.optJSONArray("globalIPv6s");
        if (v6 != null && v6.length() > 0) sb.append("&v6=").append(enc(v6.optString(0)));
        sb.append("&port=").append(RELAY_PORT);
        sb.append("&d=").append(secret);
        return sb.toString();
    }

    private static String newSecret() {
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }

    // ---- log and files ----

    private static void log(String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message;
        logLines.add(line);
        if (logLines.size() > MAX_LOG_LINES) logLines.remove(0);
        if (logDir != null) {
            try (OutputStream out = new FileOutputStream(new File(logDir, "relay.log"), true)) {
                out.write(bytes(line + "\n"));
            } catch (IOException ignored) {
                // The in-memory log still has the line.
            }
        }
    }

    private static String readFile(String name) {
        if (configDir == null) return null;
        File f = new File(configDir, name);
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeFile(String name, String value) {
        if (configDir == null) return;
        try {
            Files.write(new File(configDir, name).toPath(), bytes(value));
        } catch (IOException e) {
            log("could not write " + name + ": " + e.getMessage());
        }
    }

    // ---- helpers ----

    private static void alias(JSONObject in, JSONObject out, String key, String... alternatives) throws JSONException {
        if (out.has(key)) return;
        for (String alt : alternatives) {
            if (in.has(alt) && !in.isNull(alt)) {
                out.put(key, in.get(alt));
                return;
            }
        }
    }

    private static String firstString(JSONObject in, String... keys) {
        for (String k : keys) {
            String v = in.optString(k, "");
            if (!v.isEmpty()) return v;
        }
        return null;
    }

    private static int countV6(JSONObject o) {
        JSONArray a = o.optJSONArray("globalIPv6s");
        return a != null ? a.length() : 0;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
