// Part of the stand-in for the CA1510 logger (a device), for the tests and the launcher only.
package stubs.device;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the CA1510 device (a Bluetooth CO2, temperature and humidity logger), for tests and
 * the launcher; not a rebuild of its firmware. One simulated logger with its own EEPROM, clock,
 * readings and campaign files, answering the app's frames "CCC&lt;params&gt;" with "065CCC..." frames
 * built from that state.
 */
public class Ca1510Device {

    private static final String NO_TIME = "00000000000000";
    private static final int DISK_KIB = 7680;
    private static final int MAX_RECORDS = 1330;
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH'h'mm'm'ss's'");

    /** One file on the device's card: raw records {CO2 ppm, T 1/100 degC, RH 1/100 %}. */
    public static class Campaign {
        public final LocalDateTime start;
        public final int periodSeconds;
        public final int unit;
        public final List<int[]> records = new ArrayList<>();

        Campaign(LocalDateTime start, int periodSeconds, int unit) {
            this.start = start;
            this.periodSeconds = periodSeconds;
            this.unit = unit;
        }

        int length() {
            return 14 + 6 * records.size();
        }
    }

    public final String address;
    private final int co2Base;
    private final double phase;
    private final char[][] eeprom = new char[3][32];
    private final Map<String, Campaign> files = new LinkedHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private LocalDateTime clockBase = LocalDateTime.now().withNano(0);
    private long clockNanos = System.nanoTime();
    private LocalDateTime pendingRtc;

    private String precStart = NO_TIME, precStop = NO_TIME;
    private int times051;
    private Campaign prec;
    private String precName;
    private Campaign mrec;

    private int[] last, max, min;

    public Ca1510Device(String address, String name, String serial) {
        this.address = address;
        this.co2Base = 550 + Math.abs(serial.hashCode() % 400);
        this.phase = (serial.hashCode() & 0xff) / 40.0;
        write(0, 0, 6, serial);
        write(0, 6, 4, "1234");
        write(0, 20, 4, "1.05");
        write(1, 0, 16, name);
        write(1, 16, 16, "Office");
        write(2, 0, 1, "0");
        write(2, 6, 3, "060");
        write(2, 9, 1, "0");
        write(2, 10, 1, "0");
        write(2, 29, 1, "0");
        LocalDateTime day = clock().toLocalDate().atStartOfDay();
        LocalDateTime manual = day.minusDays(1).withHour(9).withMinute(30), programmed = day.minusDays(2).withHour(8);
        files.put(fileName("MREC", manual, ""), record(manual, 60, 90));
        files.put(fileName("PREC", programmed, "Office"), record(programmed, 600, 48));
    }

    // ---- state a test or the launcher may read or drive ----

    public synchronized String eeprom(int page, int adr, int size) {
        return new String(eeprom[page], adr, size);
    }

    /** EEPROM text up to its first NUL, e.g. the Bluetooth name at 1/0/16. */
    public synchronized String text(int page, int adr, int size) {
        String s = eeprom(page, adr, size);
        int nul = s.indexOf('\0');
        return nul < 0 ? s : s.substring(0, nul);
    }

    public String bluetoothName() {
        return text(1, 0, 16);
    }

    public synchronized Map<String, Campaign> files() {
        return new LinkedHashMap<>(files);
    }

    /** Every frame received, without CR LF, e.g. "056" once the app closed the link. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized LocalDateTime clock() {
        return clockBase.plusNanos(System.nanoTime() - clockNanos);
    }

    /** Moves the device's clock on, running any programmed campaign it passes. */
    public synchronized void advanceClock(Duration d) {
        clockBase = clockBase.plus(d);
        update();
    }

    /** The REC button on the device: starts or stops a manual recording (M_REC). */
    public synchronized void setManualRecording(boolean on) {
        char old = eeprom[2][10];
        write(2, 10, 1, on ? "1" : "0");
        mrecChanged(old);
    }

    // ---- protocol ----

    /** Answers one frame (without CR LF); the returned frames are sent in order, each + CR LF. */
    public synchronized List<String> handle(String frame) {
        received.add(frame);
        update();
        List<String> out = new ArrayList<>();
        if (frame.length() < 3) {
            return out;
        }
        String code = frame.substring(0, 3);
        String p = frame.substring(3);
        String ok = "065" + code + "000", ko = "065" + code + "001";
        switch (code) {
            case "059": {
                int[] a = eepromAddress(p);
                if (a != null) {
                    out.add("065059" + p.substring(0, 9) + eeprom(a[0], a[1], a[2]));
                }
                break;
            }
            case "058": {
                int[] a = eepromAddress(p);
                int end = p.indexOf('^');
                if (a == null || end < 9) {
                    out.add(ko);
                } else {
                    char oldMrec = eeprom[2][10];
                    write(a[0], a[1], a[2], p.substring(9, end));
                    mrecChanged(oldMrec);
                    out.add(ok);
                }
                break;
            }
            case "013":
                try {
                    pendingRtc = LocalDateTime.of(2000 + num(p, 12), num(p, 10), num(p, 8),
                            num(p, 4), num(p, 2), num(p, 0));
                    out.add(ok);
                } catch (RuntimeException e) {
                    out.add(ko);
                }
                break;
            case "014":
                if (pendingRtc == null) {
                    out.add(ko);
                } else {
                    clockBase = pendingRtc;
                    clockNanos = System.nanoTime();
                    pendingRtc = null;
                    update();
                    out.add(ok);
                }
                break;
            case "012": {
                LocalDateTime t = clock();
                out.add(ok + b(t.getSecond()) + b(t.getMinute()) + b(t.getHour())
                        + b(t.getDayOfWeek().getValue() % 7) + b(t.getDayOfMonth())
                        + b(t.getMonthValue()) + b(t.getYear() % 100));
                break;
            }
            case "020": {
                int free = DISK_KIB;
                for (Campaign c : files.values()) {
                    free -= (c.length() + 1023) / 1024;
                }
                out.add(ok + String.format("%04d%04d", Math.max(free, 0), DISK_KIB));
                break;
            }
            case "070":
                out.add("065070" + status());
                break;
            case "050":
                precStart = precStop = NO_TIME;
                times051 = 0;
                prec = null;
                write(2, 0, 1, "0");
                out.add(ok);
                break;
            case "051":
                if (p.length() < 14 || time051(p.substring(0, 14)) == null) {
                    out.add(ko);
                } else {
                    if (times051++ % 2 == 0) {
                        precStart = p.substring(0, 14);
                    } else {
                        precStop = p.substring(0, 14);
                    }
                    out.add(ok);
                }
                break;
            case "052": {
                LocalDateTime start = time051(precStart), stop = time051(precStop);
                if (start == null || stop == null || !stop.isAfter(start) || isRecording()) {
                    out.add(ko);
                } else {
                    prec = new Campaign(start, periodSeconds(), unit());
                    precName = text(1, 16, 16);
                    write(2, 0, 1, "2");
                    update();
                    out.add(ok);
                }
                break;
            }
            case "053":
                out.add("065053" + precStart + "065053" + precStop);
                break;
            case "057":
                if (prec != null && eeprom[2][0] == '3') {
                    closePrec(clock());
                }
                prec = null;
                write(2, 0, 1, "0");
                out.add(ok);
                break;
            case "060":
                if (isRecording()) {
                    out.add(ko);
                    break;
                }
                out.add(ok);
                for (String name : files.keySet()) {
                    out.add("065060" + name);
                }
                out.add("065060EOF");
                break;
            case "061": {
                Campaign c = files.get(p);
                if (isRecording() || c == null) {
                    out.add(ko);
                    break;
                }
                int len = c.length();
                out.add(ok + b(len) + b(len >> 8) + b(len >> 16) + b(len >> 24));
                long stop = c.start.plusSeconds((long) c.periodSeconds * Math.max(0, c.records.size() - 1))
                        .toEpochSecond(ZoneOffset.UTC) - 946684800L;
                int[] h1 = {c.periodSeconds, c.periodSeconds >> 8, (int) stop, (int) (stop >> 8), (int) (stop >> 16), (int) (stop >> 24)};
                int[] h2 = {c.unit, 0, 0, 0, 0, 0};
                out.add(header(h1));
                out.add(header(h2));
                for (int[] r : c.records) {
                    out.add("065062000" + b(r[0]) + b(r[0] >> 8) + b(r[1]) + b(r[1] >> 8) + b(r[2]) + b(r[2] >> 8) + "000");
                }
                out.add("065063000EOF");
                break;
            }
            case "064":
                out.add(!isRecording() && files.remove(p) != null ? ok : ko);
                break;
            case "056":
            case "062":
            case "063":
                break;
            default:
                out.add(ko);
        }
        return out;
    }

    // ---- internals ----

    private boolean isRecording() {
        return eeprom[2][0] != '0' || eeprom[2][10] != '0';
    }

    /** Starts the armed campaign when the clock reaches its start, files it when it reaches its stop. */
    private void update() {
        LocalDateTime now = clock();
        if (prec != null && eeprom[2][0] == '2' && !now.isBefore(prec.start)) {
            write(2, 0, 1, "3");
        }
        LocalDateTime stop = time051(precStop);
        if (prec != null && eeprom[2][0] == '3' && stop != null && !now.isBefore(stop)) {
            closePrec(stop);
            write(2, 0, 1, "0");
        }
    }

    private void closePrec(LocalDateTime stop) {
        sample(prec, stop);
        files.put(fileName("PREC", prec.start, precName), prec);
        prec = null;
    }

    private void mrecChanged(char old) {
        char now = eeprom[2][10];
        if (old == '0' && now != '0') {
            mrec = new Campaign(clock().withNano(0), periodSeconds(), unit());
        } else if (old != '0' && now == '0' && mrec != null) {
            sample(mrec, clock());
            files.put(fileName("MREC", mrec.start, ""), mrec);
            mrec = null;
        }
    }

    /** The P_REC period (EEPROM, in tens of seconds), also used by manual recordings. */
    private int periodSeconds() {
        try {
            return 10 * Math.max(1, Integer.parseInt(text(2, 6, 3)));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    private int unit() {
        return eeprom[2][29] == '1' ? 1 : 0;
    }

    private Campaign record(LocalDateTime start, int period, int count) {
        Campaign c = new Campaign(start, period, 0);
        sample(c, start.plusSeconds((long) period * (count - 1)));
        return c;
    }

    private void sample(Campaign c, LocalDateTime stop) {
        double span = Math.max(1, Duration.between(c.start, stop).getSeconds());
        for (LocalDateTime t = c.start; !t.isAfter(stop) && c.records.size() < MAX_RECORDS; t = t.plusSeconds(c.periodSeconds)) {
            int[] r = air(t);
            r[0] += occupants(Duration.between(c.start, t).getSeconds() / span);
            c.records.add(r);
        }
    }

    /**
     * CO2 ppm breathed out into the room, at share x (0 to 1) of a recording: people are in from a
     * quarter to half of it (up to 1600 ppm more, above 1000 and 1700 ppm), then the room airs out.
     */
    private static int occupants(double x) {
        return (int) (x < 0.25 ? 0 : x < 0.5 ? 6400 * (x - 0.25) : 1600 * Math.exp(-20 * (x - 0.5)));
    }

    private static String fileName(String kind, LocalDateTime start, String name) {
        return kind + " " + FILE_TIME.format(start) + (name.isEmpty() ? "" : "_" + name) + ".TXT";
    }

    /** The air around the device at time t: slowly varying CO2 ppm, T in 1/100 degC, RH in 1/100 %. */
    private int[] air(LocalDateTime t) {
        // Readings are not taken from sensors as on the real logger; they come from fixed sine
        // curves of the clock time. CO2 follows 3600 s and 317 s periods around a baseline of 550
        // to 949 ppm taken from the serial's hash, temperature a 7200 s period and humidity a 5400
        // s period. So on one device the same instant always gives the same values.
        double s = t.toEpochSecond(ZoneOffset.UTC);
        int co2 = (int) (co2Base + 250 * Math.sin(s * 2 * Math.PI / 3600 + phase) + 30 * Math.sin(s * 2 * Math.PI / 317));
        int temp = (int) (2150 + 150 * Math.sin(s * 2 * Math.PI / 7200 + phase));
        int rh = (int) (4500 + 600 * Math.sin(s * 2 * Math.PI / 5400 + phase + 1));
        return new int[]{co2, temp, rh};
    }

    /** The 90-digit 070 payload (30 three-digit fields). */
    private String status() {
        int[] now = air(clock());
        int[] prev = last == null ? now : last;
        if (max == null) {
            max = now.clone();
            min = now.clone();
        }
        for (int i = 0; i < 3; i++) {
            max[i] = Math.max(max[i], now[i]);
            min[i] = Math.min(min[i], now[i]);
        }
        last = now;
        int co2 = now[0];
        int small = (eeprom[2][9] == '1' ? 128 : 0) | 2 | 1;
        int big = 16 | (eeprom[2][10] != '0' ? 64 : 0) | (eeprom[2][0] == '3' ? 32 : 0)
                | (co2 < 800 ? 2 : co2 < 1200 ? 4 : 8);
        int trends = (now[2] > prev[2] ? 128 : 0) | (now[2] < prev[2] ? 32 : 0)
                | (now[1] > prev[1] ? 8 : 0) | (now[1] < prev[1] ? 4 : 0) | (co2 < prev[0] ? 1 : 0);
        int co2Icons = 128 | (co2 > prev[0] ? 64 : 0) | (co2 >= 2000 ? 32 : 0);
        int light = co2 >= 1500 ? 64 : co2 >= 1000 ? 128 : 0;
        StringBuilder sb = new StringBuilder();
        sb.append(w(now[0])).append(w(now[1])).append(w(now[2]));
        sb.append(b(small)).append(b(big)).append(b(trends)).append(b(co2Icons)).append(b(0)).append(b(light));
        for (int i = 0; i < 3; i++) {
            // hold: the reading shown before this one
            sb.append(w(prev[i])).append(w(max[i])).append(w(min[i]));
        }
        return sb.toString();
    }

    private static String header(int[] bytes) {
        int sum = 0;
        StringBuilder sb = new StringBuilder("065062000");
        for (int v : bytes) {
            sb.append(b(v));
            sum += v & 255;
        }
        return sb.append(b(sum)).toString();
    }

    /** page, address, size from "PPPAAASSS", or null if outside the EEPROM. */
    private static int[] eepromAddress(String p) {
        try {
            int[] a = {num3(p, 0), num3(p, 3), num3(p, 6)};
            return a[0] < 3 && a[1] + a[2] <= 32 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(int page, int adr, int size, String data) {
        for (int i = 0; i < size; i++) {
            eeprom[page][adr + i] = i < data.length() ? data.charAt(i) : '\0';
        }
    }

    /** "yyMMddWWHHmmss" as sent by 051, or null. */
    private static LocalDateTime time051(String s) {
        try {
            return LocalDateTime.of(2000 + num(s, 0), num(s, 2), num(s, 4), num(s, 8), num(s, 10), num(s, 12));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int num(String s, int i) {
        return Integer.parseInt(s.substring(i, i + 2));
    }

    private static int num3(String s, int i) {
        return Integer.parseInt(s.substring(i, i + 3));
    }

    private static String b(int v) {
        return String.format("%03d", v & 255);
    }

    private static String w(int v) {
        return b(v) + b(v >> 8);
    }
}
