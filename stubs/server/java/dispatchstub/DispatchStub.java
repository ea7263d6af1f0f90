package dispatchstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the taxi dispatch server (CARURL.NEWURL, NEWURL2, NEWURLIP, R.string.url_server):
 * a plain HTTP server on 127.0.0.1 that the app reaches through -Dhttp.proxyHost/-Dhttp.proxyPort.
 * It routes on the last segment of the request path, whatever host the app named, keeps its state
 * in memory (drivers from the data file, orders, messages, complaints, reports, positions), checks
 * each call's password hash and signature the way that call's sender makes them, and answers in
 * the format the app parses. Location reports ("*EX,...#") arrive over UDP on 127.0.0.1.
 */
public final class DispatchStub {

    /** Roots that the login reply hands back, as CARURL gives them. */
    static final String VURL = "http://v.example:81/voice/";
    static final String VURL2 = "http://oss.example/";
    static final String RWURL = "http://rw.example:81/task/";
    static final String APK_URL = "http://taxi.example:81/awzdrv/d/driver.apk";
    static final String SMS_UP_NUMBER = "1069012345";

    private final HttpServer server;
    private final ExecutorService pool;
    private final DatagramSocket udp;

    private final List<Driver> drivers = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>(); // by Tag
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Map<String, Set<String>> messageReaders = new HashMap<>(); // message ID -> uids
    private final List<Map<String, String>> complaints = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsCounts = new HashMap<>(); // mob|day -> count
    private int nextTid = 1;
    private long lastTag;
    private int nextMsgId = 1;

    private final Set<String> downHosts = new HashSet<>(); // hosts that answer 503, as a server that is down
    private boolean refuseVersion;
    private String currentVer;   // null: the version the app sends is the current one
    private String must = "0";
    private String mustDes = "";

    private final Map<String, byte[]> zips = new HashMap<>();
    private final Path data;
    private final List<String> zipParts = new ArrayList<>(); // "name bytes=a-b" of each ranged part served
    private volatile java.util.concurrent.CountDownLatch zipGate; // while set, parts after byte 0 wait

    // ------------------------------------------------------------------ start, stop

    private DispatchStub(int port, Path data) throws IOException {
        this.data = data;
        load(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dispatchstub-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        DatagramSocket s;
        try {
            s = new DatagramSocket(new InetSocketAddress("127.0.0.1", server.getAddress().getPort()));
        } catch (IOException e) {
            s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        }
        udp = s;
        Thread t = new Thread(this::udpLoop, "dispatchstub-udp");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the default data file. */
    public static DispatchStub start(int port) {
        return start(port, defaultData());
    }

    public static DispatchStub start(int port, Path data) {
        try {
            return new DispatchStub(port, data);
        } catch (IOException e) {
            throw new IllegalStateException("dispatchstub: cannot start with data " + data.toAbsolutePath()
                    + " (set -Ddispatchstub.data or run from /work/main): " + e, e);
        }
    }

    /** System property dispatchstub.data, else stubs/server/drivers.txt under the working directory. */
    static Path defaultData() {
        String p = System.getProperty("dispatchstub.data");
        if (p != null && !p.isEmpty()) {
            return Paths.get(p);
        }
        Path a = Paths.get("stubs", "server", "drivers.txt");
        return Files.exists(a) ? a : Paths.get("drivers.txt");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        udp.close();
    }

    /** Args: [port] [data file]. Prints the port, then serves until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        DispatchStub s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(s.port());
        System.err.println("dispatchstub: http and udp on 127.0.0.1:" + s.port() + " (udp " + s.udpPort()
                + "), " + s.drivers.size() + " drivers");
    }

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Map<String, String> f = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
            }
            if ("driver".equals(parts[0].trim())) {
                drivers.add(Driver.from(f));
            } else if ("msg".equals(parts[0].trim())) {
                addMessage(f.getOrDefault("to", ""), f.getOrDefault("title", ""), f.getOrDefault("from", ""),
                        f.getOrDefault("text", ""), f.getOrDefault("date", Text.time(System.currentTimeMillis())));
            }
        }
    }

    // ------------------------------------------------------------------ Java API for tests

    /** A host that is down answers every call with 503. */
    public synchronized void setDown(String host, boolean down) {
        if (down) {
            downHosts.add(host);
        } else {
            downHosts.remove(host);
        }
    }

    /** The version check refuses the phone ("err"), as for a device the server does not accept. */
    public synchronized void refuseVersionCheck(boolean refuse) {
        refuseVersion = refuse;
    }

    /** Back to the data file as at start: drivers, messages, orders, reports, SMS codes, version answer. */
    public synchronized void reset() {
        drivers.clear();
        messages.clear();
        messageReaders.clear();
        orders.clear();
        complaints.clear();
        reports.clear();
        smsCodes.clear();
        smsCounts.clear();
        nextMsgId = 1;
        setVersion(null, null, null);
        downHosts.clear();
        refuseVersion = false;
        try {
            load(data);
        } catch (IOException e) {
            throw new IllegalStateException("dispatchstub: cannot reload: " + e, e);
        }
    }

    /** Sets the version the check answers; ver null = the version the app sends is current. */
    public synchronized void setVersion(String ver, String must, String mustDes) {
        this.currentVer = ver;
        this.must = must == null ? "0" : must;
        this.mustDes = mustDes == null ? "" : mustDes;
    }

    /**
     * Creates an order from the fields a push carries (Mob, Fee, Add, ToAdd, Lat, Lng, UseTime,
     * Tag, QX, fName, Dis, Grp, Fw, TID, mTag, oSs, fASt; also Mob2, PinChe, typ) and answers its
     * id, the Tag (pid). Tag defaults to now in ms, TID to the next number; TID 0, a pushed order's,
     * may repeat.
     */
    public synchronized String createOrder(Map<String, String> f) {
        Order o = new Order();
        long tag = Text.toLong(f.getOrDefault("Tag", ""), 0);
        if (tag <= 0 || orders.containsKey("" + tag)) {
            tag = Math.max(System.currentTimeMillis(), lastTag + 1);
        }
        lastTag = Math.max(lastTag, tag);
        o.tag = "" + tag;
        String tid = f.get("TID");
        if (tid == null || tid.isEmpty() || !"0".equals(tid) && findByTid(tid) != null) {
            tid = "" + nextTid;
        }
        nextTid = Math.max(nextTid, Text.toInt(tid, 0)) + 1;
        o.tid = tid;
        o.mob = Text.nz(f.get("Mob"), "0");
        o.mob2 = Text.nz(f.get("Mob2"), "0");
        o.fee = Text.nz(f.get("Fee"), "0");
        o.place = Text.nz(f.get("Add"), "0");
        o.toPlace = Text.nz(f.get("ToAdd"), "0");
        o.lat = Text.nz(f.get("Lat"), "0");
        o.lng = Text.nz(f.get("Lng"), "0");
        o.needTime = Text.nz(f.get("UseTime"), "0");
        o.qx = Text.nz(f.get("QX"), "0");
        o.fName = Text.nz(f.get("fName"), "0");
        o.dis = Text.nz(f.get("Dis"), "0");
        o.grp = Text.nz(f.get("Grp"), "0");
        o.fuwu = Text.nz(f.get("Fw"), "272");
        o.mTag = Text.nz(f.get("mTag"), "2".equals(o.needTime) ? "1" : "0");
        o.oSs = Text.nz(f.get("oSs"), "-1");
        o.fASt = Text.nz(f.get("fASt"), "1");
        o.pinChe = Text.nz(f.get("PinChe"), "0");
        o.typ = Text.nz(f.get("typ"), "0");
        orders.put(o.tag, o);
        log("order " + o.tag + " TID " + o.tid + " " + o.place);
        return o.tag;
    }

    /** The new-order push text ("aWz2179999-..."), as the push SDK would deliver it. */
    public synchronized String pushText(String id) {
        Order o = find(id);
        if (o == null) {
            return null;
        }
        // Add before ToAdd and ;Tag: before mTag: the app finds each key with indexOf.
        return "aWz2179999-Mob:" + o.mob + "Mob;Fee:" + o.fee + "Fee;Add:" + o.place + "Add;ToAdd:" + o.toPlace
                + "ToAdd;Lat:" + o.lat + "Lat;Lng:" + o.lng + "Lng;UseTime:" + o.needTime + "UseTime;Tag:" + o.tag
                + "Tag;QX:" + o.qx + "QX;fName:" + o.fName + "fName;Dis:" + o.dis + "Dis;Grp:" + o.grp
                + "Grp;Fw:" + o.fuwu + "Fw;TID:" + o.tid + "TID;mTag:" + o.mTag + "mTag;oSs:" + o.oSs
                + "oSs;fASt:" + o.fASt + "fASt;rEp:" + (o.resent ? "1" : "0") + "rEp;";
    }

    /**
     * The grab-result push ("aWz_p_q-aWz2224360-...") the other drivers get: the holder's taxi,
     * mobile and uid, or Taxi "-1" when the passenger cancelled, or Taxi "0" while nobody holds it.
     */
    public synchronized String resultPushText(String id) {
        Order o = find(id);
        if (o == null) {
            return null;
        }
        String taxi = "0", taxiMob = "0", uid = "0";
        if (Order.CANCELLED.equals(o.status)) {
            taxi = "-1";
        } else if (!o.holderUid.isEmpty()) {
            Driver h = byUid(o.holderUid);
            taxi = h.plate;
            taxiMob = h.mob;
            uid = h.uid;
        }
        return "aWz_p_q-aWz2224360-;Tag:" + o.tag + "Tag;Taxi:" + taxi + "Taxi;TaxiMob:" + taxiMob + "TaxiMob;QX:"
                + o.qx + "QX;UID:" + uid + "UID;TID:" + o.tid + "TID;Lat:" + o.qdLat + "Lat;Lng:" + o.qdLng + "Lng;";
    }

    /** The passenger cancels: later grabs answer "5" and the order leaves the lists. */
    public synchronized void cancelByPassenger(String id) {
        Order o = find(id);
        if (o != null) {
            o.status = Order.CANCELLED;
            o.records.add(hms() + " 乘客取消订单");
        }
    }

    /** Driver uid gets the order, as a grab of theirs that the server accepts would. */
    public synchronized void grabFor(String id, String uid) {
        Order o = find(id);
        Driver d = byUid(uid);
        if (o != null && d != null && o.holderUid.isEmpty() && Order.OPEN.equals(o.status)) {
            o.holderUid = d.uid;
            o.status = Order.HELD;
            o.grabTime = System.currentTimeMillis();
            o.qdLat = "" + d.bdLat;
            o.qdLng = "" + d.bdLng;
            o.records.add(hms() + " " + d.plate + " 抢单成功");
        }
    }

    /** Moves the moment the order was grabbed (ms): how long ago, for dd_ok.php and the list periods. */
    public synchronized void setGrabTime(String id, long ms) {
        find(id).grabTime = ms;
    }

    /**
     * Another driver grabs order id from his phone at (bdLat, bdLng), as his fuwu_qiang_push.php
     * call would: he holds it when nobody does, else a failed grab is recorded.
     */
    public synchronized void grabAs(String uid, String id, int bdLat, int bdLng) {
        Driver d = byUid(uid);
        Order o = find(id);
        String t = "" + System.currentTimeMillis();
        grab("fuwu_qiang_push.php", Text.row("userid", uid, "pid", o.tag, "tid", o.tid, "t", t, "Mima", d.passMd5,
                "mob", d.mob, "bdlat", "" + bdLat, "bdlng", "" + bdLng,
                "sig", Text.md5(d.passMd5 + t + uid + d.fuwu).substring(0, 5)));
    }

    /** Tag, TID, status, holderUid, holderTaxi, isOK, resent, the push fields, okLat/okLng (dd_ok.php). */
    public synchronized Map<String, String> order(String id) {
        Order o = find(id);
        return o == null ? null : orderState(o);
    }

    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Order o : orders.values()) {
            l.add(orderState(o));
        }
        return l;
    }

    /** A driver by uid or login mobile: account, session and last position. */
    public synchronized Map<String, String> driver(String uidOrMob) {
        Driver d = byUid(uidOrMob);
        if (d == null) {
            d = byMob(uidOrMob);
        }
        if (d == null) {
            return null;
        }
        return Text.row("uid", d.uid, "mob", d.mob, "mobile", d.mobile, "name", d.name, "plate", d.plate,
                "area", d.area, "nick", d.nick, "qianming", d.qianming, "passMd5", d.passMd5, "imei", d.imei,
                "balance", "" + d.balance, "points", "" + d.points, "earnings", "" + d.earnings,
                "loginTime", "" + d.loginTime, "device", d.device, "appVer", d.appVer,
                "listening", "" + d.listening, "bdLat", "" + d.bdLat, "bdLng", "" + d.bdLng,
                "gpsLat", "" + d.gpsLat, "gpsLng", "" + d.gpsLng, "speed", "" + d.speed,
                "direct", "" + d.direct, "posTime", "" + d.posTime);
    }

    public synchronized void setAccount(String uid, int balance, int points, int earnings) {
        Driver d = byUid(uid);
        d.balance = balance;
        d.points = points;
        d.earnings = earnings;
    }

    /** As a location report of that driver would set it (Baidu coordinates, degrees times 1e6). */
    public synchronized void setPosition(String uid, int bdLat, int bdLng) {
        Driver d = byUid(uid);
        d.bdLat = bdLat;
        d.bdLng = bdLng;
        d.gpsLat = bdLat;
        d.gpsLng = bdLng;
        d.posTime = System.currentTimeMillis();
    }

    /**
     * Holds back (true) the ranged parts of the offline-map zips that do not start at byte 0, as a
     * slow line would, or lets them go (false).
     */
    public void holdZipParts(boolean hold) {
        java.util.concurrent.CountDownLatch g = zipGate;
        zipGate = hold ? new java.util.concurrent.CountDownLatch(1) : null;
        if (g != null) {
            g.countDown();
        }
    }

    /** The ranged zip parts served so far, oldest first, as "name bytes=a-b". */
    public List<String> zipParts() {
        synchronized (zipParts) {
            return new ArrayList<>(zipParts);
        }
    }

    /** A system message; to = "" for every driver, or a uid, taxi or login mobile. Answers its ID. */
    public synchronized int addMessage(String to, String title, String from, String text) {
        return addMessage(to, title, from, text, Text.time(System.currentTimeMillis()));
    }

    private int addMessage(String to, String title, String from, String text, String date) {
        int id = nextMsgId++;
        messages.add(Text.row("ID", "" + id, "to", to, "Title", title, "From", from, "Msg", text,
                "MsgDate", date, "Click", "0"));
        return id;
    }

    public synchronized List<Map<String, String>> messages() {
        return copy(messages);
    }

    /** No-show complaints (tousu.php). */
    public synchronized List<Map<String, String>> complaints() {
        return copy(complaints);
    }

    /** Reports of other taxis (jb.php) and of other drivers' grabs (qd_jubao.php). */
    public synchronized List<Map<String, String>> reports() {
        return copy(reports);
    }

    /** The last code sendsms.php sent to that mobile, or null. */
    public synchronized String lastSmsCode(String mob) {
        return smsCodes.get(mob);
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> l) {
        List<Map<String, String>> c = new ArrayList<>();
        for (Map<String, String> m : l) {
            c.add(new LinkedHashMap<>(m));
        }
        return c;
    }

    private Map<String, String> orderState(Order o) {
        Driver h = o.holderUid.isEmpty() ? null : byUid(o.holderUid);
        return Text.row("Tag", o.tag, "TID", o.tid, "status", o.status, "holderUid", o.holderUid,
                "holderTaxi", h == null ? "" : h.plate, "isOK", o.isOK(), "resent", "" + o.resent,
                "Mob", o.mob, "Fee", o.fee, "Add", o.place, "ToAdd", o.toPlace, "Lat", o.lat, "Lng", o.lng,
                "UseTime", o.needTime, "QX", o.qx, "fName", o.fName, "Fw", o.fuwu, "mTag", o.mTag,
                "qdlat", o.qdLat, "qdlng", o.qdLng, "records", String.join("$", o.records),
                "okLat", o.okLat, "okLng", o.okLng);
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        int code = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(String s) {
        return new Reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(List<Map<String, String>> rows) {
        return new Reply("text/xml; charset=utf-8", Text.resultBacks(rows).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        Reply r = new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        r.code = code;
        return r;
    }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        Reply r;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            Text.decodeForm(uri.getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            Text.decodeForm(new String(body, StandardCharsets.ISO_8859_1), p);
            synchronized (this) {
                r = downHosts.contains(uri.getHost()) ? text(503, "dispatchstub: host down") : null;
            }
            if (r == null) {
                r = route(method, path, p, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "dispatchstub: " + e);
        }
        log(method + " " + path + " -> " + r.code);
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", "" + r.body.length);
                ex.sendResponseHeaders(r.code, -1);
            } else {
                ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(r.body);
                }
            }
        } catch (IOException e) {
            log("reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> p, Headers h) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/stub/")) {
            return stubCall(name, p);
        }
        if (name.endsWith(".zip")) {
            return mapZip(name, h);
        }
        if (name.endsWith(".apk")) {
            return new Reply("application/vnd.android.package-archive",
                    ("dispatchstub apk for version " + currentVer).getBytes(StandardCharsets.UTF_8));
        }
        synchronized (this) {
            switch (name) {
                case "ver.php": return version(p);
                case "login.php": return login(p);
                case "UserResetIMEI.php": return resetImei(p);
                case "syncInfo.php": return syncInfo(p);
                case "user_chg_info.php": return chgInfo(p);
                case "UserChgMob.php": return chgMob(p);
                case "sendsms.php": return sendSms(p);
                case "GetDriverPost.php": return driverPost(p);
                case "StartPushV4.php": return startPushV4(p);
                case "StartPushV3.php": return startPushV3(p);
                case "GetSysMsg.asp": return sysMsg(p, false);
                case "GetSysMsgNew.php": return sysMsg(p, true);
                case "GetComAddList.asp": return comAddList(p);
                case "fuwu_qiang_v4.php":
                case "fuwu_qiang_v4_notget.php":
                case "fuwu_qiang_push.php":
                case "fuwu_qiang_v2.php":
                case "fuwu_qiang_ad_v2.php": return grab(name, p);
                case "tousu.php":
                case "dd_ok.php":
                case "cancel.php":
                case "dd_ad_ok.php": return orderAction(name, p);
                case "dingdaninfo_list.php":
                case "dingdan_pc_list.php":
                case "dingdan_sd_list.php": return myOrders(name, p);
                case "GetDDMyPush.php": return myPushOrders(p);
                case "dd_notget.php": return notGet(p);
                case "GetNearCarPos.php": return nearCars(p);
                case "GetMyCarPos.php": return myCar(p);
                case "jb.php": return jb(p);
                case "qd_jubao.php": return qdJubao(p);
                case "qd_rec.php": return qdRec(p);
                case "geocoder": return geocoder(p);
                default: return text(404, "dispatchstub: not served: " + path);
            }
        }
    }

    /** POST /stub/order (push fields) answers the new order's id; /stub/push and /stub/result?id=. */
    private Reply stubCall(String name, Map<String, String> p) {
        switch (name) {
            case "order": return text(200, createOrder(p));
            case "push": return orText(pushText(p.getOrDefault("id", "")));
            case "result": return orText(resultPushText(p.getOrDefault("id", "")));
            default: return text(404, "dispatchstub: no such stub call: " + name);
        }
    }

    private static Reply orText(String s) {
        return s == null ? text(404, "no such order") : text(200, s);
    }

    private static String g(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static String result(String result, String msg) {
        return Text.obj("result", result, "msg", msg);
    }

    // ------------------------------------------------------------------ account calls

    /** R.string.url_server / url_server2 (Loading, Info, EActivity). */
    private Reply version(Map<String, String> p) {
        String imei = g(p, "imei"), t = g(p, "t"), v = g(p, "v"), s = g(p, "sig");
        String t5 = t.length() >= 5 ? t.substring(t.length() - 5) : null;
        boolean ok = t5 != null && (Text.sig(s, imei + t5, 5, 32)
                || v.length() >= 2 && Text.sig(s, v.substring(0, 2) + imei + t5, 5, 32));
        if (!ok || refuseVersion) {
            return json(Text.obj("result", "err", "msg", "校验失败", "url", "", "ver", "", "must", "0", "mustDes", ""));
        }
        String appVer = v.replaceFirst("-v[0-9.]+$", "");
        String ver = currentVer == null ? appVer : currentVer;
        String msg = ver.equals(appVer) ? "当前已是最新版本" : "发现新版本" + ver + (mustDes.isEmpty() ? "" : "$" + mustDes);
        return json(Text.obj("result", "ok", "msg", msg, "url", APK_URL, "ver", ver, "must", must, "mustDes", mustDes));
    }

    private Reply login(Map<String, String> p) {
        String u = g(p, "u"), imei = g(p, "IMEI");
        if (!Text.sig(g(p, "sig"), imei + g(p, "t") + u, 0, 5)) {
            return json(result("err", "校验失败"));
        }
        Driver d = byMob(u);
        if (d == null || !d.passMd5.equals(g(p, "Mima"))) {
            return json(result("err", "账号或密码错误"));
        }
        String imeiState;
        if (d.imei.isEmpty()) {
            d.imei = imei;
            imeiState = "ok";
        } else {
            imeiState = d.imei.equals(imei) ? "ok" : "err";
        }
        d.loginTime = System.currentTimeMillis();
        d.device = g(p, "BRAND") + " " + g(p, "MODEL") + " " + g(p, "RELEASE");
        d.appVer = g(p, "V");
        Map<String, String> n = null;
        for (Map<String, String> m : messages) {
            if (isFor(m, d)) {
                n = m;
            }
        }
        Map<String, String> r = Text.row("result", "ok", "msg", "登录成功",
                "tid", d.comId, "uid", d.uid, "mob", d.mob, "Mobile", d.mobile, "logo", d.logo, "fuwu", d.fuwu,
                "carno", d.plate, "chezhu", d.chezhu, "quxian", d.area, "AreaMap", d.areaMap, "qdname", d.nick,
                "readad", d.readad, "smsad", d.smsad, "p_p_url", "0", "vurl", VURL, "vurl2", VURL2,
                "rwurl", RWURL, "p_p_ip", "127.0.0.1", "group", d.group, "p_p_port", "" + udpPort(),
                "pushid", d.pushid, "jifen", "" + d.points, "IMEI", imeiState, "txt", d.txt,
                "showJF", d.showJF, "qxLng", d.qxLng, "qxLat", d.qxLat, "qxName", d.qxName, "Delay", d.delay,
                "hackApk", d.hackApk, "UsSMS", d.usSMS, "OpenDis", d.openDis,
                "leftMoney", "" + d.balance, "earnMoney", "" + d.earnings, "DailAuTo", d.dailAuto,
                "nMsg", n == null ? "0" : n.get("ID"), "nStr", n == null ? "" : n.get("Msg"),
                "MsgURL", "", "nTit", n == null ? "" : n.get("Title"));
        return json(Text.obj(r));
    }

    /** IMEI / IMEIVoice: binds the phone the driver now uses. */
    private Reply resetImei(Map<String, String> p) {
        Driver d = byMob(g(p, "Mob"));
        if (d == null || !d.passMd5.equals(g(p, "Mima"))) {
            return json(result("0", "账号或密码错误"));
        }
        if (g(p, "IMEI").isEmpty()) {
            return json(result("-1", "没有收到设备识别码"));
        }
        d.imei = g(p, "IMEI");
        return json(result("1", "新终端绑定成功"));
    }

    /** User_Info: sig = md5(mob + t + "YOUR_SIGN_SALT")[0,5). */
    private Reply syncInfo(Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        if (d == null || !d.mob.equalsIgnoreCase(g(p, "mob")) || !d.passMd5.equals(g(p, "p"))
                || !Text.sig(g(p, "sig"), g(p, "mob") + g(p, "t") + "YOUR_SIGN_SALT", 0, 5)) {
            return json(result("err", "身份验证失败"));
        }
        return json(Text.obj("result", "ok", "msg", "同步成功", "leftMoney", "" + d.balance, "jifen", "" + d.points,
                "earnMoney", "" + d.earnings));
    }

    /** User_Info_Edit: u and MimaOld identify; mima is the new password's md5. */
    private Reply chgInfo(Map<String, String> p) {
        Driver d = byMob(g(p, "u"));
        if (d == null || !d.passMd5.equals(g(p, "MimaOld"))) {
            return json(result("err", "原密码错误"));
        }
        String mima = g(p, "mima");
        if (mima.length() != 32 || mima.equals(Text.md5(""))) {
            return json(result("err", "新密码不能为空"));
        }
        if (!mima.equals(d.passMd5)) {
            d.passMd5 = mima;
            d.password = null;
        }
        d.nick = g(p, "Nicheng");
        d.qianming = g(p, "Qianming");
        if (g(p, "Area").matches("\\d+")) {
            d.area = g(p, "Area");
        }
        if (!g(p, "Mob").isEmpty()) {
            d.mobile = g(p, "Mob");
        }
        return json(result("ok", "个人信息已保存"));
    }

    /** User_Info_ChgMob: sig = md5(Mob + Mima + "ajh" + t + IMEI)[5,10). */
    private Reply chgMob(Map<String, String> p) {
        Driver d = byMob(g(p, "Mob"));
        if (d == null || !d.passMd5.equals(g(p, "Mima"))) {
            return json(result("0", "账号或密码错误"));
        }
        if (!Text.sig(g(p, "sig"), g(p, "Mob") + g(p, "Mima") + "ajh" + g(p, "t") + g(p, "IMEI"), 5, 10)) {
            return json(result("0", "校验失败"));
        }
        String nm = g(p, "newMob");
        if (!nm.matches("\\d{11}")) {
            return json(result("0", "手机号码有误"));
        }
        Driver o = byMob(nm);
        if (o != null && o != d) {
            return json(result("0", "该号码已被其他账号使用"));
        }
        if (d.mobile.equals(d.mob)) {
            d.mobile = nm;
        }
        d.mob = nm;
        return json(result("1", "登陆号码已更换"));
    }

    /** com.Utils.teleSms: sig = md5(mob + code + "ajh" + t)[5,10); at most two codes a day. */
    private Reply sendSms(Map<String, String> p) {
        String mob = g(p, "mob"), code = g(p, "code");
        if (!Text.sig(g(p, "sig"), mob + code + "ajh" + g(p, "t"), 5, 10)) {
            return json(Text.obj("code", "err", "retcode", "", "upnum", "", "msg", "校验失败"));
        }
        if (byPhone(mob) == null) {
            return json(Text.obj("code", "err", "retcode", "", "upnum", "", "msg", "该手机号未注册"));
        }
        int n = smsCounts.merge(mob + "|" + LocalDate.now(), 1, Integer::sum);
        if (n > 2) {
            return json(Text.obj("code", "upmsg", "retcode", code, "upnum", SMS_UP_NUMBER,
                    "msg", "今日验证码次数已用完,请发送短信" + code + "到" + SMS_UP_NUMBER + "完成验证"));
        }
        smsCodes.put(mob, code);
        log("sms to " + mob + ": " + code);
        return json(Text.obj("code", "OK", "retcode", "", "upnum", "", "msg", "验证码已发送"));
    }

    /** Driver_Info: one ResultBack for the driver with that telephone. */
    private Reply driverPost(Map<String, String> p) {
        Driver d = byPhone(g(p, "telephone"));
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(d == null ? Text.row("Result", "-1") : driverRow(d));
        return xml(rows);
    }

    private static Map<String, String> driverRow(Driver d) {
        return Text.row("Result", "1", "DriverName", d.name, "CarNo", d.plate, "Star", d.star, "Tel", d.mobile,
                "BanCi", d.banci, "Company", d.company);
    }

    /** TXLActivity / TXLSearch: the drivers of the company of the taxi u. */
    private Reply comAddList(Map<String, String> p) {
        Driver d = byPlate(g(p, "u"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (d == null) {
            rows.add(Text.row("Result", "-1"));
        } else {
            for (Driver o : drivers) {
                if (o.comId.equals(d.comId)) {
                    rows.add(driverRow(o));
                }
            }
        }
        return xml(rows);
    }

    /** MainActivity: sig = md5(t + IME + md5(pw) + uid + "YOUR_SIGN_SALT")[0,5). Starts listening. */
    private Reply startPushV4(Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        if (d == null || !d.mob.equalsIgnoreCase(g(p, "mob")) || !d.passMd5.equals(g(p, "mima"))) {
            return json(result("err", "账号或密码错误"));
        }
        if (!Text.sig(g(p, "sig"), g(p, "t") + g(p, "IME") + g(p, "mima") + g(p, "uid") + "YOUR_SIGN_SALT", 0, 5)) {
            return json(result("err", "校验失败"));
        }
        d.listening = true;
        return json(result("ok", "开始接单"));
    }

    /**
     * PubPush (POST: mima, sig = md5(t + md5(pw) + uid + "YOUR_SIG_SALT")[0,5)) and MainActivity
     * (GET: Mima, sig = md5(uid + t + mob)[0,5)).
     */
    private Reply startPushV3(Map<String, String> p) {
        String mima = p.containsKey("mima") ? g(p, "mima") : g(p, "Mima");
        Driver d = byUid(g(p, "uid"));
        if (d == null || !d.mob.equalsIgnoreCase(g(p, "mob")) || !d.passMd5.equals(mima)) {
            return json(result("err", "账号或密码错误"));
        }
        String s = g(p, "sig"), t = g(p, "t");
        if (!Text.sig(s, t + mima + g(p, "uid") + "YOUR_SIG_SALT", 0, 5)
                && !Text.sig(s, g(p, "uid") + t + g(p, "mob"), 0, 5)) {
            return json(result("err", "校验失败"));
        }
        d.listening = true;
        return json(result("ok", "听单服务已同步"));
    }

    // ------------------------------------------------------------------ messages

    private boolean isFor(Map<String, String> m, Driver d) {
        String to = m.get("to");
        return to.isEmpty() || to.equals(d.uid) || to.equalsIgnoreCase(d.plate) || to.equalsIgnoreCase(d.mob);
    }

    /**
     * GetSysMsg.asp?u=&ID= (MsgActivity): messages from ID on (all when ID is not a number);
     * GetSysMsgNew.php?u=&MaxID= (CCActivity): messages after MaxID. u is the taxi or login mobile.
     */
    private Reply sysMsg(Map<String, String> p, boolean newOnly) {
        Driver d = byPlate(g(p, "u"));
        if (d == null) {
            d = byMob(g(p, "u"));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        if (d != null) {
            int from = newOnly ? Text.toInt(g(p, "MaxID"), 0) + 1 : Text.toInt(g(p, "ID"), 0);
            for (Map<String, String> m : messages) {
                if (isFor(m, d) && Text.toInt(m.get("ID"), 0) >= from) {
                    Set<String> readers = messageReaders.computeIfAbsent(m.get("ID"), k -> new HashSet<>());
                    if (!newOnly) {
                        m.put("Click", "" + (Text.toInt(m.get("Click"), 0) + 1));
                    }
                    rows.add(Text.row("Result", "1", "Title", m.get("Title"), "From", m.get("From"),
                            "Msg", m.get("Msg"), "MsgDate", m.get("MsgDate"), "Click", m.get("Click"),
                            "ID", m.get("ID"), "Read", readers.contains(d.uid) ? "1" : "0"));
                    if (!newOnly) {
                        readers.add(d.uid);
                    }
                }
            }
        }
        if (rows.isEmpty()) {
            rows.add(Text.row("Result", "-1", "Title", "-1", "ID", "-1"));
        }
        return xml(rows);
    }

    // ------------------------------------------------------------------ orders

    private Order find(String id) {
        Order o = orders.get(id);
        return o != null ? o : findByTid(id);
    }

    private Order findByTid(String tid) {
        for (Order o : orders.values()) {
            if (o.tid.equals(tid)) {
                return o;
            }
        }
        return null;
    }

    /** By pid (Tag) when one is sent, else by tid; a tid sent beside a pid must match. */
    private Order find(String pid, String tid) {
        Order o = pid.isEmpty() || "0".equals(pid) ? findByTid(tid) : orders.get(pid);
        if (o != null && !tid.isEmpty() && !"0".equals(tid) && !o.tid.equals(tid)) {
            return null;
        }
        return o;
    }

    private static String hms() {
        return Text.time(System.currentTimeMillis()).substring(11);
    }

    /**
     * The grab calls. Signatures: fuwu_qiang_v4(_notget) md5(md5(pw) + uid + "anwz" + TAG + t),
     * fuwu_qiang_push md5(md5(pw) + t + uid + TAG), fuwu_qiang_(ad_)v2 md5(md5(pw) + uid + "an" +
     * TAG + t), each [0,5); TAG is the driver's fuwu. result "1" got it, "5" cancelled, "2" another
     * driver holds it, "0" no such order, "-1" identity not confirmed.
     */
    private Reply grab(String name, Map<String, String> p) {
        String uid = g(p, "userid"), pid = g(p, "pid"), tid = g(p, "tid"), t = g(p, "t"), mima = g(p, "Mima");
        Driver d = byUid(uid);
        boolean ok = d != null && d.mob.equalsIgnoreCase(g(p, "mob")) && d.passMd5.equals(mima);
        if (ok) {
            String base;
            if (name.startsWith("fuwu_qiang_v4")) {
                base = mima + uid + "anwz" + d.fuwu + t;
            } else if (name.equals("fuwu_qiang_push.php")) {
                base = mima + t + uid + d.fuwu;
            } else {
                base = mima + uid + "an" + d.fuwu + t;
            }
            ok = Text.sig(g(p, "sig"), base, 0, 5);
        }
        if (!ok) {
            return grabReply("-1", "身份验证失败,请重新登录", tid, "0", "0", "0", "0");
        }
        Order o = find(pid, tid);
        if (o == null) {
            return grabReply("0", "订单不存在", tid, "0", "0", "0", "0");
        }
        if (Order.CANCELLED.equals(o.status)) {
            o.records.add(hms() + " " + d.plate + " 抢单失败:订单已取消");
            return grabReply("5", "订单已被乘客取消", o.tid, "0", "0", "0", "0");
        }
        if (!o.holderUid.isEmpty() && !o.holderUid.equals(d.uid)) {
            Driver h = byUid(o.holderUid);
            o.records.add(hms() + " " + d.plate + " 抢单失败");
            return grabReply("2", "订单已被" + h.plate + "抢走", o.tid, h.plate, h.uid, o.qdLat, o.qdLng);
        }
        if (o.holderUid.isEmpty()) {
            o.holderUid = d.uid;
            o.status = Order.HELD;
            o.grabTime = System.currentTimeMillis();
            o.qdLat = Text.nz(g(p, "bdlat"), "0");
            o.qdLng = Text.nz(g(p, "bdlng"), "0");
            o.records.add(hms() + " " + d.plate + " 抢单成功");
        }
        return grabReply("1", "抢单成功", o.tid, d.plate, d.uid, o.qdLat, o.qdLng);
    }

    private static Reply grabReply(String result, String msg, String tid, String carno, String uid, String lat,
            String lng) {
        return json(Text.obj("result", result, "msg", msg, "tid", tid, "QDcarno", carno, "uid", uid,
                "qdlat", lat, "qdlng", lng));
    }

    /**
     * tousu.php (sig md5(md5(pw) + t + uid + taxi)[0,5)), dd_ok.php, cancel.php, dd_ad_ok.php
     * (sig md5(md5(pw) + t + uid + taxi + pid)[0,5)): only the driver holding the order.
     */
    private Reply orderAction(String name, Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        String mima = g(p, "mima"), pid = g(p, "pid");
        if (d == null || !d.passMd5.equals(mima)) {
            return json(result("err", "身份验证失败,请重新登录"));
        }
        String base = mima + g(p, "t") + d.uid + d.plate + ("tousu.php".equals(name) ? "" : pid);
        if (!Text.sig(g(p, "sig"), base, 0, 5)) {
            return json(result("err", "校验失败"));
        }
        Order o = find(pid, g(p, "tid"));
        if (o == null) {
            return json(result("err", "订单不存在"));
        }
        if (Order.CANCELLED.equals(o.status)) {
            return json(result("err", "订单已被乘客取消"));
        }
        if (!d.uid.equals(o.holderUid)) {
            return json(result("err", "这不是您抢到的订单"));
        }
        switch (name) {
            case "tousu.php":
                if (Order.DONE.equals(o.status)) {
                    return json(result("err", "已完成的订单无法投诉"));
                }
                o.status = Order.COMPLAINED;
                complaints.add(Text.row("uid", d.uid, "taxi", g(p, "taxi"), "mob", g(p, "mob"), "pid", o.tag,
                        "tid", o.tid, "usermob", g(p, "usermob"), "fuwu", g(p, "fuwu"),
                        "time", Text.time(System.currentTimeMillis())));
                return json(result("ok", "投诉已提交,感谢反馈"));
            case "dd_ok.php":
                if (Order.COMPLAINED.equals(o.status)) {
                    return json(result("err", "已投诉的订单无法确认"));
                }
                if (System.currentTimeMillis() - o.grabTime < 60000) {
                    return json(result("err", "抢单成功一分钟后，才能确认订单"));
                }
                o.status = Order.DONE;
                o.okLat = g(p, "lat");
                o.okLng = g(p, "lng");
                return json(result("ok", "确认成功,已接到乘客"));
            case "cancel.php":
                if (!Order.HELD.equals(o.status)) {
                    return json(result("err", "已确认或已投诉的订单无法取消"));
                }
                release(o, d, "取消订单");
                return json(result("ok", "订单已取消"));
            default: // dd_ad_ok.php
                if ("1".equals(g(p, "ok"))) {
                    o.status = Order.DONE;
                    return json(result("ok", "已确认接单"));
                }
                release(o, d, "放弃订单");
                return json(result("ok", "已放弃该订单"));
        }
    }

    private void release(Order o, Driver d, String what) {
        o.holderUid = "";
        o.status = Order.OPEN;
        o.resent = true;
        o.qdLat = "0";
        o.qdLng = "0";
        o.records.add(hms() + " " + d.plate + " " + what);
    }

    private boolean inPeriod(long ms, int schType) {
        LocalDate day = java.time.Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate now = LocalDate.now();
        switch (schType) {
            case 0: return day.equals(now);
            case 1: return day.getYear() == now.getYear() && day.getMonth() == now.getMonth();
            case 2:
                LocalDate last = now.minusMonths(1);
                return day.getYear() == last.getYear() && day.getMonth() == last.getMonth();
            default: return true;
        }
    }

    private List<Order> heldBy(Driver d) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (d.uid.equals(o.holderUid) && !Order.OPEN.equals(o.status) && !Order.CANCELLED.equals(o.status)) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparingLong((Order o) -> o.grabTime).reversed());
        return l;
    }

    private static String deg(String e6) {
        return String.format(Locale.ROOT, "%.6f", Text.toLong(e6, 0) / 1e6);
    }

    /**
     * DD_My, DD_My_Lock, DD_NotGet_Lock (dingdaninfo_list), DD_My_Pc (dingdan_pc_list), DD_My_Sd
     * (dingdan_sd_list): the orders the driver holds, of the fuwu sent, in schType's period.
     */
    private Reply myOrders(String name, Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (d == null || !d.mob.equalsIgnoreCase(g(p, "mob"))) {
            return json("[]");
        }
        int sch = Text.toInt(g(p, "schType"), -1);
        boolean sd = "dingdan_sd_list.php".equals(name);
        for (Order o : heldBy(d)) {
            if (!g(p, "fuwu").isEmpty() && !g(p, "fuwu").equals(o.fuwu) || !inPeriod(o.grabTime, sch)) {
                continue;
            }
            Map<String, String> r = Text.row("Tag", o.tag, "ID", o.tid, "Mob", o.mob);
            if (sd) {
                r.put("Mob2", o.mob2);
            }
            r.putAll(Text.row("Place", o.place, "GotoPlace", o.toPlace, "NeedTime", o.needTime, "Fee", o.fee,
                    "iLAT", deg(o.lat), "iLNG", deg(o.lng), "iLAT2", deg(o.lat2), "iLNG2", deg(o.lng2)));
            r.put(sd ? "typ" : "PinChe", sd ? o.typ : o.pinChe);
            r.put("YuYin", o.fName);
            r.put("isOK", o.isOK());
            rows.add(r);
        }
        return json(Text.array(rows));
    }

    /** DD_My_Push: GetDDMyPush.php?u=taxi&MaxTag=&mob=, the held orders with ID above MaxTag. */
    private Reply myPushOrders(Map<String, String> p) {
        Driver d = byMob(g(p, "mob"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (d != null && d.plate.equalsIgnoreCase(g(p, "u"))) {
            int max = Text.toInt(g(p, "MaxTag"), 0);
            for (Order o : heldBy(d)) {
                if (Text.toInt(o.tid, 0) > max) {
                    rows.add(Text.row("Result", "1", "Tag", o.tag, "ID", o.tid, "Mob", o.mob, "Place", o.place,
                            "GotoPlace", o.toPlace, "NeedTime", o.needTime, "Fee", o.fee, "iLAT", o.lat,
                            "iLNG", o.lng, "iLAT2", o.lat2, "iLNG2", o.lng2, "PinChe", o.pinChe,
                            "isOK", o.isOK(), "YuYin", o.fName));
                }
            }
        }
        if (rows.isEmpty()) {
            rows.add(Text.row("Result", "-1", "Tag", "-1"));
        }
        return xml(rows);
    }

    /** DD_NotGet: the orders nobody holds in the driver's district; sig = md5(quxian + "anjhaks" + t + uid)[0,5). */
    private Reply notGet(Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (d != null && d.mob.equalsIgnoreCase(g(p, "mob"))
                && Text.sig(g(p, "sig"), g(p, "quxian") + "anjhaks" + g(p, "t") + g(p, "uid"), 0, 5)) {
            String qx = g(p, "quxian").isEmpty() || "0".equals(g(p, "quxian")) ? d.area : g(p, "quxian");
            for (Order o : orders.values()) {
                if (Order.OPEN.equals(o.status) && ("0".equals(o.qx) || o.qx.equals(qx))) {
                    rows.add(Text.row("pid", o.tag, "addr1", o.place, "addr2", o.toPlace, "wav", o.fName,
                            "time", o.tag, "mob", o.mob, "lat", o.lat, "lng", o.lng, "tid", o.tid, "mTag", o.mTag));
                }
            }
        }
        return json(Text.array(rows));
    }

    // ------------------------------------------------------------------ positions and reports

    private Map<String, String> carRow(Driver d, int lat, int lng, long time, int dis) {
        return Text.row("Result", "1", "CarNo", d.plate, "Driver", d.name, "Tel", d.mobile, "Lat", "" + lat,
                "Lon", "" + lng, "LastTime", Text.time(time), "Dis", "" + dis, "Speed", "" + d.speed,
                "Direct", "" + d.direct, "ver", "1");
    }

    /**
     * Plc_Around (sig md5(mUser + t)[0,5)) and Plc_Around_Taxi (md5(mUser + t + uid + TAG)[0,5)):
     * the asking driver first, then the other drivers of the district with a known position,
     * nearest first. uid is the login mobile; Lat/Lon the asking point (degrees times 1e6).
     */
    private Reply nearCars(Map<String, String> p) {
        Driver d = byMob(g(p, "uid"));
        List<Map<String, String>> rows = new ArrayList<>();
        String s = g(p, "sig"), t = g(p, "t");
        if (d == null || !Text.sig(s, g(p, "uid") + t, 0, 5) && !Text.sig(s, g(p, "uid") + t + d.uid + d.fuwu, 0, 5)) {
            rows.add(Text.row("Result", "-1"));
            return xml(rows);
        }
        int lat = Text.toInt(g(p, "Lat"), 0), lng = Text.toInt(g(p, "Lon"), 0);
        if (lat == 0 || lng == 0) {
            lat = d.bdLat;
            lng = d.bdLng;
        }
        String qx = g(p, "quxian").isEmpty() || "0".equals(g(p, "quxian")) ? d.area : g(p, "quxian");
        if (d.posTime > 0) {
            rows.add(carRow(d, d.bdLat, d.bdLng, d.posTime, Text.distance(lat, lng, d.bdLat, d.bdLng)));
        } else {
            rows.add(carRow(d, lat, lng, System.currentTimeMillis(), 0));
        }
        List<Driver> others = new ArrayList<>();
        for (Driver o : drivers) {
            if (o != d && o.posTime > 0 && o.area.equals(qx)) {
                others.add(o);
            }
        }
        final int cLat = lat, cLng = lng;
        others.sort(Comparator.comparingInt(o -> Text.distance(cLat, cLng, o.bdLat, o.bdLng)));
        for (Driver o : others) {
            rows.add(carRow(o, o.bdLat, o.bdLng, o.posTime, Text.distance(cLat, cLng, o.bdLat, o.bdLng)));
        }
        return xml(rows);
    }

    /** Plc_MyCar: sig = md5(mob + t + md5(pw))[0,5); the driver's own last position. */
    private Reply myCar(Map<String, String> p) {
        Driver d = byUid(g(p, "u"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (d == null || !d.mob.equalsIgnoreCase(g(p, "m")) || !d.passMd5.equals(g(p, "p"))
                || !Text.sig(g(p, "sig"), g(p, "m") + g(p, "t") + g(p, "p"), 0, 5)) {
            rows.add(Text.row("Result", "-1"));
        } else if (d.posTime > 0) {
            rows.add(carRow(d, d.bdLat, d.bdLng, d.posTime, 0));
        }
        return xml(rows);
    }

    /** ClickMapTaxi: report a taxi; sig = md5(md5(pw) + t + uid + Taxi)[0,5). */
    private Reply jb(Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        if (d == null || !d.passMd5.equals(g(p, "mima"))
                || !Text.sig(g(p, "sig"), g(p, "mima") + g(p, "t") + g(p, "uid") + g(p, "Taxi"), 0, 5)) {
            return json(result("err", "身份验证失败"));
        }
        if (byPlate(g(p, "Taxi")) == null) {
            return json(result("err", "没有找到车辆" + g(p, "Taxi")));
        }
        reports.add(Text.row("kind", "jb", "uid", d.uid, "mytaxi", d.plate, "taxi", g(p, "Taxi"), "mob", g(p, "Mob"),
                "LatLon", g(p, "LatLon"), "quxian", g(p, "quxian"), "time", Text.time(System.currentTimeMillis())));
        return json(result("ok", "举报已提交"));
    }

    /** Plc_QdMap(Rec): report another driver's grab; sig = md5(md5(pw) + t + uid + mytaxi + taxi)[0,5). */
    private Reply qdJubao(Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        if (d == null || !d.passMd5.equals(g(p, "mima"))
                || !Text.sig(g(p, "sig"), g(p, "mima") + g(p, "t") + d.uid + d.plate + g(p, "taxi"), 0, 5)) {
            return json(result("err", "身份验证失败"));
        }
        Order o = orders.get(g(p, "pid"));
        if (o == null) {
            return json(result("err", "订单不存在"));
        }
        reports.add(Text.row("kind", "qd_jubao", "uid", d.uid, "mytaxi", d.plate, "taxi", g(p, "taxi"),
                "pid", o.tag, "tid", o.tid, "typ", g(p, "typ"), "addr1", g(p, "addr1"),
                "mylat", g(p, "mylat"), "mylng", g(p, "mylng"), "quxian", g(p, "quxian"),
                "time", Text.time(System.currentTimeMillis())));
        return json(result("ok", "举报已提交,我们将尽快核实"));
    }

    /** Plc_QdMapRec: the grab record of order tid; sig = md5(md5(pw) + t + tid + uid + taxi)[0,5). */
    private Reply qdRec(Map<String, String> p) {
        Driver d = byUid(g(p, "uid"));
        if (d == null || !d.passMd5.equals(g(p, "mima"))
                || !Text.sig(g(p, "sig"), g(p, "mima") + g(p, "t") + g(p, "tid") + d.uid + d.plate, 0, 5)) {
            return json(result("err", "身份验证失败"));
        }
        Order o = findByTid(g(p, "tid"));
        if (o == null) {
            return json(result("err", "订单不存在"));
        }
        if (o.records.isEmpty()) {
            return json(result("ok", "暂无抢单记录"));
        }
        return json(result("recok", String.join("$", o.records)));
    }

    /** The reverse geocoder Plc_MyCar asks: location=lat,lng (degrees) -> <formatted_address>. */
    private Reply geocoder(Map<String, String> p) {
        String[] ll = g(p, "location").split(",");
        double lat = ll.length == 2 ? Double.parseDouble(ll[0]) : 0;
        double lng = ll.length == 2 ? Double.parseDouble(ll[1]) : 0;
        String addr = String.format(Locale.ROOT, "纬度%.6f,经度%.6f附近", lat, lng);
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocoderSearchResponse><status>OK</status><result>"
                + "<location><lat>" + lat + "</lat><lng>" + lng + "</lng></location>"
                + "<formatted_address>" + Text.x(addr) + "</formatted_address></result></GeocoderSearchResponse>\n";
        return new Reply("text/xml; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ offline map zip

    /** DownLoadMap: a small real zip, whole or by Range: bytes=a-b (206 with Content-Range). */
    private Reply mapZip(String name, Headers h) {
        byte[] zip;
        synchronized (zips) {
            zip = zips.computeIfAbsent(name, DispatchStub::makeZip);
        }
        String range = h.getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            Reply r = new Reply("application/zip", zip);
            r.headers.put("Accept-Ranges", "bytes");
            return r;
        }
        String spec = range.substring(6).split(",")[0].trim();
        int dash = spec.indexOf('-');
        long total = zip.length, from, to;
        if (dash == 0) {
            from = Math.max(0, total - Text.toLong(spec.substring(1), 0));
            to = total - 1;
        } else {
            from = Text.toLong(spec.substring(0, dash), -1);
            to = dash == spec.length() - 1 ? total - 1 : Math.min(total - 1, Text.toLong(spec.substring(dash + 1), -1));
        }
        if (from < 0 || from >= total || to < from) {
            Reply r = text(416, "");
            r.body = new byte[0];
            r.headers.put("Content-Range", "bytes */" + total);
            return r;
        }
        java.util.concurrent.CountDownLatch gate = zipGate;
        try {
            if (from > 0 && gate != null) {
                gate.await(20, java.util.concurrent.TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (zipParts) {
            zipParts.add(name + " bytes=" + from + "-" + to);
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(zip, (int) from, part, 0, part.length);
        Reply r = new Reply("application/zip", part);
        r.code = 206;
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
        return r;
    }

    private static byte[] makeZip(String name) {
        try {
            String base = name.substring(0, name.length() - 4);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("vmp/" + base + "/readme.txt"));
                z.write(("offline map " + base + " from dispatchstub\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
                byte[] data = new byte[64 * 1024];
                new Random(base.hashCode()).nextBytes(data);
                ZipEntry e = new ZipEntry("vmp/" + base + "/" + base + ".dat");
                z.putNextEntry(e);
                z.write(data);
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ UDP location reports

    /**
     * keepLiveService.LocService: DataOutputStream.writeUTF("*EX,taxi,hash,mob,tag,bdlat,gpslat,
     * bdlng,gpslng,speed,direction,t,0FFFFFFF#"); hash = md5(pw)[5,10) or md5(pw + t)[5,10).
     */
    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket pk = new DatagramPacket(buf, buf.length);
                udp.receive(pk);
                String msg = new DataInputStream(new ByteArrayInputStream(pk.getData(), 0, pk.getLength())).readUTF();
                log("udp " + msg + " -> " + position(msg));
            } catch (Exception e) {
                if (!udp.isClosed()) {
                    log("udp: " + e);
                }
            }
        }
    }

    private synchronized String position(String msg) {
        if (!msg.startsWith("*EX,") || !msg.endsWith("#")) {
            return "not a report";
        }
        String[] f = msg.substring(4, msg.length() - 1).split(",");
        if (f.length < 12) {
            return "short report";
        }
        Driver d = byPlate(f[0]);
        if (d == null || !d.mob.equalsIgnoreCase(f[2])) {
            return "unknown driver";
        }
        boolean ok = f[1].equals(d.passMd5.substring(5, 10))
                || d.password != null && f[1].equals(Text.md5(d.password + f[10]).substring(5, 10));
        if (!ok) {
            return "bad hash";
        }
        d.bdLat = Text.toInt(f[4], 0);
        d.gpsLat = Text.toInt(f[5], 0);
        d.bdLng = Text.toInt(f[6], 0);
        d.gpsLng = Text.toInt(f[7], 0);
        d.speed = (int) Double.parseDouble(f[8]);
        d.direct = (int) Double.parseDouble(f[9]);
        d.posTime = System.currentTimeMillis();
        return "kept for " + d.uid;
    }

    // ------------------------------------------------------------------ lookups

    private Driver byUid(String uid) {
        for (Driver d : drivers) {
            if (d.uid.equals(uid)) {
                return d;
            }
        }
        return null;
    }

    private Driver byMob(String mob) {
        for (Driver d : drivers) {
            if (d.mob.equalsIgnoreCase(mob)) {
                return d;
            }
        }
        return null;
    }

    private Driver byPhone(String tel) {
        Driver d = byMob(tel);
        if (d != null) {
            return d;
        }
        for (Driver o : drivers) {
            if (o.mobile.equals(tel)) {
                return o;
            }
        }
        return null;
    }

    private Driver byPlate(String plate) {
        for (Driver d : drivers) {
            if (d.plate.equalsIgnoreCase(plate)) {
                return d;
            }
        }
        return null;
    }

    private static void log(String s) {
        System.err.println("dispatchstub: " + s);
    }
}
