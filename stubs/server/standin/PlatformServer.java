// Stand-in for the GPS platform's SOAP 1.1 web service (openapiv3.asmx), for the tests and the start
// command. It answers every method that the app calls from the accounts, devices, positions, alarms,
// fences and violation records in stubs/server/platform-data.json, keeping changes in memory only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlatformServer {
    public static final String DATA_FILE = "stubs/server/platform-data.json";
    private static final String HOST = "127.0.0.1";
    private static final String PATH = "/openapiv3.asmx";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String METHOD_NS = "http://tempuri.org/";
    /** Alarm types that GetDeviceStatus's FilterWarn can filter out, by character position. */
    private static final String[] FILTER_TYPES = {"vibration", "offline", "displacement", "speeding"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Reply states (besides 0 = success) that are not fixed by the app.
    static final int BAD_LOGIN = 1001, NO_DEVICE = 1002, NO_ACCOUNT = 1003, NO_POSITION = 2004,
            BAD_PARAMETER = 4001, UNKNOWN_METHOD = 9001;

    private final HttpServer http;
    private final JSONObject data;
    /** The methods called so far, oldest first, so that tests can tell whether a request was sent. */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** Loads the data file fresh (relative to the working directory) and serves on a free port. */
    public static PlatformServer start() throws IOException, JSONException {
        return start(0);
    }

    public static PlatformServer start(int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        return new PlatformServer(new JSONObject(text), port);
    }

    private PlatformServer(JSONObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    public String url() {
        return "http://" + HOST + ":" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** Start command: java standin.PlatformServer [port]; prints the endpoint and serves until killed. */
    public static void main(String[] args) throws Exception {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("GPS platform stand-in at " + s.url());
    }

    // ---- SOAP over HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, fault("soap:Client", "POST a SOAP 1.1 envelope to " + PATH));
                return;
            }
            Element call;
            try {
                call = bodyContent(ex.getRequestBody().readAllBytes());
            } catch (SAXException | IOException e) {
                call = null;
            }
            if (call == null) {
                send(ex, 500, fault("soap:Client", "no SOAP 1.1 envelope with a method in its Body"));
                return;
            }
            String method = call.getLocalName();
            calls.add(method);
            Map<String, String> p = new HashMap<String, String>();
            for (Node c = call.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.ELEMENT_NODE) {
                    p.put(c.getLocalName(), c.getTextContent());
                }
            }
            String result;
            synchronized (this) {
                result = dispatch(method, p);
            }
            send(ex, 200, envelope("<" + method + "Response xmlns=\"" + METHOD_NS + "\"><" + method + "Result>"
                    + escape(result) + "</" + method + "Result></" + method + "Response>"));
        } catch (Exception e) {
            send(ex, 500, fault("soap:Server", String.valueOf(e)));
        }
    }

    private static Element bodyContent(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception notSupported) {
            // other parsers don't fetch external DTDs anyway
        }
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // throw on fatal errors without printing them
        Document doc = b.parse(new ByteArrayInputStream(xml));
        Node body = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        for (Node c = body == null ? null : body.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) c;
            }
        }
        return null;
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String text) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- the methods ----

    String dispatch(String method, Map<String, String> p) throws JSONException {
        String dev = p.get("DeviceID");
        try {
            switch (method) {
                case "LoginByIphone2": return login(p.get("Name"), p.get("Pass"));
                case "GetDeviceList": return deviceList(p);
                case "GetDeviceStatus": return deviceStatus(device(dev), p.get("FilterWarn"));
                case "UpdateDeviceStatus": return updateDeviceStatus(device(dev), p.get("Type"));
                case "SetWarn": return setWarn(p);
                case "GetUserInfo":
                    return fields(account(p.get("UserID")), "name", "loginName", "contact", "phone", "email", "address");
                case "GetDeviceDetail":
                    return fields(device(dev), "name", "sn", "hireExpireTime", "carNum", "type", "phone", "userName",
                            "cellPhone");
                case "UpdateDevice": return updateDevice(device(dev), p);
                case "GetDevicesHistory": return history(device(dev), p);
                case "GetTracking": return tracking(device(dev));
                case "GetWarnList": return warnList(device(dev), p);
                case "SendCommand": return sendCommand(device(dev), p.get("CommandType"));
                case "GetGeofence": return geofence(device(dev));
                case "SaveGeofence": return saveGeofence(device(dev), p);
                case "GetWeizhangCitys": return weizhangCitys();
                case "GetWeizhangByCar": return weizhangByCar(p);
                default: return err(UNKNOWN_METHOD, "unknown method " + method);
            }
        } catch (NotFound e) {
            return err(e.state, e.getMessage());
        } catch (NumberFormatException | DateTimeParseException e) { // a missing or malformed property
            return err(BAD_PARAMETER, "bad parameter: " + e.getMessage());
        }
    }

    private String login(String name, String pass) throws JSONException {
        for (JSONObject a : list(data.getJSONArray("accounts"))) {
            if (a.getString("loginName").equals(name) && a.getString("password").equals(pass)) {
                JSONObject info = new JSONObject().put("userID", a.getInt("userID"))
                        .put("timeZone", a.getString("timeZone")).put("warnStr", a.getString("warnStr"));
                return ok().put("userInfo", info).toString();
            }
        }
        for (JSONObject d : list(data.getJSONArray("devices"))) {
            if (d.getString("sn").equals(name) && d.getString("password").equals(pass)) {
                JSONObject info = new JSONObject().put("deviceID", d.getInt("id")).put("deviceName", d.getString("name"))
                        .put("sendCommand", d.getString("sendCommand")).put("timeZone", d.getString("timeZone"))
                        .put("warnStr", d.getString("warnStr"));
                return ok().put("deviceInfo", info).toString();
            }
        }
        return err(BAD_LOGIN, "wrong name or password");
    }

    private String deviceList(Map<String, String> p) throws JSONException {
        int userID = account(p.get("ID")).getInt("userID");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject d : list(data.getJSONArray("devices"))) {
            if (d.getInt("userID") == userID) {
                mine.add(d);
            }
        }
        if (mine.isEmpty()) {
            return err(2002, "the account has no device");
        }
        JSONArray arr = new JSONArray();
        for (JSONObject d : page(mine, p)) {
            arr.put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name"))
                    .put("sendCommand", d.getString("sendCommand")));
        }
        return ok().put("arr", arr).toString();
    }

    private String deviceStatus(JSONObject d, String filterWarn) throws JSONException {
        String status;
        List<JSONArray> pos = positions(d);
        if (d.optBoolean("offline")) {
            status = "3-";
        } else if (pos.isEmpty()) {
            status = "0-";
        } else {
            JSONArray last = pos.get(pos.size() - 1);
            status = last.getInt(5) == 0 ? "1-" + num(last.getDouble(4)) + "km/h" : "2-";
        }
        String filter = filterWarn == null ? "" : filterWarn;
        String warnTime = "", warnTxt = "";
        for (JSONObject a : alarmsNewestFirst(d)) {
            int i = Arrays.asList(FILTER_TYPES).indexOf(a.getString("type"));
            if (i < 0 || i >= filter.length() || filter.charAt(i) != '1') {
                warnTime = a.getString("time");
                warnTxt = a.getString("text");
                break;
            }
        }
        return ok().put("status", status).put("yinshen", d.getString("yinshen"))
                .put("warnTime", warnTime).put("warnTxt", warnTxt).toString();
    }

    private String updateDeviceStatus(JSONObject d, String type) throws JSONException {
        if (!"0".equals(type) && !"1".equals(type)) {
            return err(BAD_PARAMETER, "Type must be 0 or 1");
        }
        d.put("yinshen", type);
        return "1";
    }

    private String setWarn(Map<String, String> p) throws JSONException {
        String warn = p.get("WarnStr");
        if (warn == null || !warn.matches("[01](-[01]){12}")) {
            return err(BAD_PARAMETER, "WarnStr must be 13 dash-separated 0/1 fields");
        }
        JSONObject target = "0".equals(p.get("TypeID")) ? account(p.get("ID")) : device(p.get("ID"));
        target.put("warnStr", warn);
        return ok().toString();
    }

    /** {"state":0} plus the given fields of an account or device. */
    private static String fields(JSONObject from, String... keys) throws JSONException {
        JSONObject r = ok();
        for (String k : keys) {
            r.put(k, from.getString(k));
        }
        return r.toString();
    }

    private String updateDevice(JSONObject d, Map<String, String> p) throws JSONException {
        String carNum = p.get("CarNum");
        if (carNum != null && carNum.length() > 0) {
            for (JSONObject other : list(data.getJSONArray("devices"))) {
                if (other.getInt("id") != d.getInt("id") && other.getString("carNum").equals(carNum)) {
                    return err(2003, "car number already used by another device");
                }
            }
        }
        String[][] fields = {{"DeviceName", "name"}, {"CarNum", "carNum"}, {"PhoneNumbe", "phone"},
                {"CarUserName", "userName"}, {"CellPhone", "cellPhone"}};
        for (String[] f : fields) {
            if (p.containsKey(f[0])) {
                d.put(f[1], p.get(f[0]));
            }
        }
        return new JSONObject().put("state", 2005).toString();
    }

    private String history(JSONObject d, Map<String, String> p) throws JSONException {
        LocalDateTime start = time(p.get("StartTime")), end = time(p.get("EndTime"));
        boolean showLbs = !"0".equals(p.get("ShowLBS"));
        int max = p.containsKey("SelectCount") ? Integer.parseInt(p.get("SelectCount").trim()) : Integer.MAX_VALUE;
        JSONArray out = new JSONArray();
        for (JSONArray r : positions(d)) {
            LocalDateTime t = time(r.getString(0));
            if (t.isBefore(start) || t.isAfter(end) || (!showLbs && r.getInt(6) == 0)) {
                continue;
            }
            if (out.length() >= max) {
                break;
            }
            out.put(new JSONObject().put("pt", r.getString(0)).put("lat", r.getDouble(1)).put("lng", r.getDouble(2))
                    .put("c", String.valueOf(r.getInt(3))).put("s", r.getDouble(4)).put("stop", r.getInt(5))
                    .put("g", r.getInt(6)).put("stm", String.valueOf(r.getInt(7))));
        }
        return ok().put("devices", out).toString();
    }

    private String tracking(JSONObject d) throws JSONException {
        List<JSONArray> pos = positions(d);
        if (pos.isEmpty()) {
            return err(NO_POSITION, "the device has no position");
        }
        JSONArray r = pos.get(pos.size() - 1);
        return ok().put("positionTime", r.getString(0)).put("lat", r.getDouble(1)).put("lng", r.getDouble(2))
                .put("course", r.getInt(3)).put("speed", r.getDouble(4)).put("isStop", r.getInt(5))
                .put("isGPS", r.getInt(6)).toString();
    }

    private String warnList(JSONObject d, Map<String, String> p) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject a : page(alarmsNewestFirst(d), p)) {
            arr.put(new JSONObject().put("warnTime", a.getString("time")).put("warnTxt", a.getString("text")));
        }
        return ok().put("arr", arr).toString();
    }

    private String sendCommand(JSONObject d, String type) throws JSONException {
        String wanted = trim(type);
        for (String c : d.getString("sendCommand").split(",")) {
            if (wanted.length() > 0 && c.trim().equals(wanted)) {
                return ok().toString();
            }
        }
        return err(3001, "the device does not take this command");
    }

    private String geofence(JSONObject d) throws JSONException {
        JSONObject g = d.optJSONObject("geofence");
        if (g == null) {
            return err(2001, "no fence");
        }
        return ok().put("lat", g.getDouble("lat")).put("lng", g.getDouble("lng")).put("radius", g.getDouble("radius"))
                .toString();
    }

    private String saveGeofence(JSONObject d, Map<String, String> p) throws JSONException {
        double lat = Double.parseDouble(trim(p.get("Lat"))), lng = Double.parseDouble(trim(p.get("Lng")));
        double radius = Double.parseDouble(trim(p.get("Radius")));
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || radius <= 0) {
            return err(BAD_PARAMETER, "fence out of range");
        }
        d.put("geofence", new JSONObject().put("lat", lat).put("lng", lng).put("radius", radius));
        return ok().toString();
    }

    private String weizhangCitys() throws JSONException {
        JSONArray fields = data.getJSONArray("cityFields");
        JSONObject provinces = data.getJSONObject("provinces"), result = new JSONObject();
        for (Iterator<String> it = provinces.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONArray rows = provinces.getJSONArray(key), citys = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject city = new JSONObject();
                for (int f = 0; f < fields.length(); f++) {
                    city.put(fields.getString(f), rows.getJSONArray(i).get(f));
                }
                citys.put(city);
            }
            result.put(key, new JSONObject().put("citys", citys).toString());
        }
        return new JSONObject().put("resultcode", 200).put("reason", "查询成功").put("result", result).toString();
    }

    private String weizhangByCar(Map<String, String> p) throws JSONException {
        String hphm = trim(p.get("Hphm")).toUpperCase();
        String engine = trim(p.get("Engineno")).toUpperCase(), frame = trim(p.get("Classno")).toUpperCase();
        for (JSONObject car : list(data.getJSONArray("violationCars"))) {
            if (car.getString("hphm").toUpperCase().equals(hphm)
                    && car.getString("engine").toUpperCase().endsWith(engine)
                    && car.getString("frame").toUpperCase().endsWith(frame)) {
                JSONObject result = new JSONObject().put("city", trim(p.get("City")))
                        .put("hphm", car.getString("hphm")).put("lists", car.getJSONArray("records"));
                return new JSONObject().put("resultcode", 200).put("reason", "查询成功").put("result", result).toString();
            }
        }
        return new JSONObject().put("resultcode", 203).put("reason", "车辆信息有误").toString();
    }

    // ---- helpers ----

    /** Thrown for an unknown account or device id; becomes a JSON reply with its state. */
    private static class NotFound extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;

        NotFound(int state, String message) {
            super(message);
            this.state = state;
        }
    }

    private JSONObject device(String id) throws JSONException {
        return find("devices", "id", id, NO_DEVICE);
    }

    private JSONObject account(String id) throws JSONException {
        return find("accounts", "userID", id, NO_ACCOUNT);
    }

    private JSONObject find(String table, String idKey, String id, int notFoundState) throws JSONException {
        int n = Integer.parseInt(trim(id));
        for (JSONObject o : list(data.getJSONArray(table))) {
            if (o.getInt(idKey) == n) {
                return o;
            }
        }
        throw new NotFound(notFoundState, "no " + idKey + " " + n);
    }

    /** The device's positions, oldest first. */
    private static List<JSONArray> positions(JSONObject d) throws JSONException {
        JSONArray rows = d.optJSONArray("positions");
        List<JSONArray> out = new ArrayList<JSONArray>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            out.add(rows.getJSONArray(i));
        }
        out.sort((a, b) -> a.optString(0).compareTo(b.optString(0)));
        return out;
    }

    private static List<JSONObject> alarmsNewestFirst(JSONObject d) throws JSONException {
        List<JSONObject> out = d.has("alarms") ? list(d.getJSONArray("alarms")) : new ArrayList<JSONObject>();
        out.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return out;
    }

    private static List<JSONObject> list(JSONArray arr) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    /** PageNo (from 1) and PageCount of a list; missing or non-positive values mean the first page / all. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int no = p.containsKey("PageNo") ? Integer.parseInt(p.get("PageNo").trim()) : 1;
        int count = p.containsKey("PageCount") ? Integer.parseInt(p.get("PageCount").trim()) : 0;
        if (count <= 0) {
            return all;
        }
        int from = (int) Math.min(all.size(), (long) (Math.max(no, 1) - 1) * count);
        return all.subList(from, (int) Math.min(all.size(), (long) from + count));
    }

    /** "yyyy-MM-dd HH:mm" (requests) or "yyyy-MM-dd HH:mm:ss" (data). */
    private static LocalDateTime time(String s) {
        String t = trim(s);
        return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, TIME);
    }

    /** A number without a needless ".0": 42.0 gives "42", 36.5 gives "36.5". */
    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("state", 0);
    }

    private static String err(int state, String message) throws JSONException {
        return new JSONObject().put("state", state).put("error", message).toString();
    }
}
