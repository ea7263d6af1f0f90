package dispatchstub;

import java.util.ArrayList;
import java.util.List;

/** One order: the fields its push message carries, and who holds it. */
final class Order {
    static final String OPEN = "open";           // waiting for a driver
    static final String HELD = "held";           // grabbed, pick-up not confirmed (isOK 0)
    static final String DONE = "done";           // pick-up confirmed (isOK 1)
    static final String COMPLAINED = "complained"; // the driver filed a no-show complaint (isOK 2)
    static final String CANCELLED = "cancelled"; // cancelled by the passenger

    String tag;          // pid: epoch ms, the push's Tag
    String tid;          // the order's number, the push's TID
    String mob;          // passenger mobile
    String mob2 = "0";
    String fee;
    String place;        // Add
    String toPlace;      // ToAdd
    String lat;          // degrees times 1e6
    String lng;
    String lat2 = "0";
    String lng2 = "0";
    String needTime;     // UseTime
    String qx;
    String fName;        // voice file, "0" = text order
    String dis;
    String grp;
    String fuwu;         // Fw
    String mTag;
    String oSs;
    String fASt;
    String pinChe = "0";
    String typ = "0";
    boolean resent;      // released by a driver and offered again (rEp:1 in its push)

    String status = OPEN;
    String holderUid = "";
    long grabTime;
    String qdLat = "0";
    String qdLng = "0";
    String okLat = "0";  // the position dd_ok.php sent (degrees times 1e6, 0 = none)
    String okLng = "0";
    final List<String> records = new ArrayList<>(); // grab record lines for qd_rec.php

    String isOK() {
        if (DONE.equals(status)) {
            return "1";
        }
        if (COMPLAINED.equals(status)) {
            return "2";
        }
        return "0";
    }
}
