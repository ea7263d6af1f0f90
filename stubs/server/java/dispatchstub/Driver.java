package dispatchstub;

import java.util.Map;

/** One driver account of the stand-in: what the data file gives, plus session and position. */
final class Driver {
    // account (data file; some change through the app's calls)
    String mob;          // login name, a mobile number ("u" of login.php, "mUser" in the app)
    String mobile;       // contact mobile shown to others
    String password;     // plain password from the data file; null once the app changes it
    String passMd5;      // md5 of the password, as the app sends it
    String uid;
    String name;         // driver's real name (DriverName, Driver)
    String plate;        // carno / Taxi
    String area;         // quxian / QuXian
    String qxName;
    String qxLat;
    String qxLng;
    String comId;        // "tid" of the login reply (CARURL.COM)
    String company;
    String fuwu;         // service tag (CARURL.TAG), part of several signatures
    String group;
    String pushid;
    String chezhu;
    String nick;         // qdname
    String qianming;
    String star;
    String banci;
    String imei;         // bound device id, "" = bind at the next login
    String delay;
    String showJF;
    String dailAuto;
    String usSMS;
    String openDis;
    String areaMap;
    String hackApk;
    String logo;
    String txt;
    String readad;
    String smsad;
    int balance;         // leftMoney, cents
    int points;          // jifen
    int earnings;        // earnMoney, cents

    // session
    long loginTime;
    String device = "";
    String appVer = "";
    boolean listening;

    // last position (UDP report), degrees times 1e6, Baidu and WGS-84
    int bdLat;
    int bdLng;
    int gpsLat;
    int gpsLng;
    int speed;
    int direct;
    long posTime;        // ms, 0 = never reported

    static Driver from(Map<String, String> f) {
        Driver d = new Driver();
        d.mob = f.getOrDefault("mob", "");
        d.mobile = Text.nz(f.get("mobile"), d.mob);
        d.password = f.getOrDefault("password", "");
        d.passMd5 = Text.md5(d.password);
        d.uid = f.getOrDefault("uid", "");
        d.name = f.getOrDefault("name", "");
        d.plate = f.getOrDefault("plate", "");
        d.area = f.getOrDefault("area", "0");
        d.qxName = f.getOrDefault("qxName", "");
        d.qxLat = f.getOrDefault("qxLat", "0");
        d.qxLng = f.getOrDefault("qxLng", "0");
        d.comId = f.getOrDefault("tid", "0");
        d.company = f.getOrDefault("company", "");
        d.fuwu = f.getOrDefault("fuwu", "272");
        d.group = f.getOrDefault("group", "0");
        d.pushid = f.getOrDefault("pushid", "1");
        d.chezhu = f.getOrDefault("chezhu", "0");
        d.nick = f.getOrDefault("nick", "");
        d.qianming = f.getOrDefault("qianming", "");
        d.star = f.getOrDefault("star", "5");
        d.banci = f.getOrDefault("banci", "");
        d.imei = f.getOrDefault("imei", "");
        d.delay = f.getOrDefault("delay", "0");
        d.showJF = f.getOrDefault("showJF", "1");
        d.dailAuto = f.getOrDefault("dailAuto", "1");
        d.usSMS = f.getOrDefault("usSMS", "0");
        d.openDis = f.getOrDefault("openDis", "0");
        d.areaMap = f.getOrDefault("areaMap", "");
        d.hackApk = f.getOrDefault("hackApk", "com.zidongdianji");
        d.logo = f.getOrDefault("logo", "");
        d.txt = f.getOrDefault("txt", "");
        d.readad = f.getOrDefault("readad", "");
        d.smsad = f.getOrDefault("smsad", "");
        d.balance = Text.toInt(f.getOrDefault("balance", "0"), 0);
        d.points = Text.toInt(f.getOrDefault("points", "0"), 0);
        d.earnings = Text.toInt(f.getOrDefault("earnings", "0"), 0);
        return d;
    }
}
