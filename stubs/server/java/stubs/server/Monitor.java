// Stand-in for the app's server (APIConst.mainUrl); part of ApiServer.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ApiServer.*;

/*
 * Monitor data and the day / week / month reports (and the family list's dayData).
 * The mattress maker's analysis is unknown; this is a plain, deterministic one. Its rules:
 *
 * Records: F4 body samples (ofLeft, ofRight) and F2 environment samples (t, hpa, db), each kept per
 *   user under its device time; a record sent again with the same time replaces the old one. An
 *   upload with a malformed record is refused whole.
 * Windows: the night of date D runs from D-1 18:00 to D 12:00, the nap of D from D 12:00 to D 18:00.
 * Per minute of a window: load = mean of ofLeft+ofRight over the minute's samples; a minute without
 *   a sample repeats the last earlier sample when that is at most 10 minutes old, otherwise it
 *   counts as out of bed. movement = (max - min of the minute's sums and the sample before them) / load.
 * In bed: load >= 100. The period runs from the first to the last in-bed minute
 *   (periodStart = that first minute, periodEnd = the minute after the last one).
 * Each minute of the period is
 *   sober: out of bed, or movement > 20 %;
 *   light: movement above 5 % up to 20 %, or a still minute (movement <= 5 %) in a still run shorter than 10 minutes;
 *   deep:  a still minute in a run of 10 or more still minutes.
 *   leave = how many times the sleeper left the bed inside the period.
 * Times: sleepUnderTime = first minute that is not sober (else periodStart), getUpTime = periodEnd;
 *   sleepDuration = the period in seconds = sober + light + deep seconds; sleepingDuration = minutes
 *   asleep (light + deep). Week/month averages are in seconds, per-day arrays in minutes
 *   (sleepingTimes = minutes asleep at night, noonTimes = minutes asleep in the nap window).
 * Score = round(60 * min(asleep / 7 h, 1) + 30 * min(deep share of asleep / 25 %, 1) + 10 * (1 - sober share)),
 *   suggest text by band (>= 85, >= 70, >= 60, below); month sleepGrade 1 (>= 80), 2 (>= 60), 3 (below), 0 no night.
 * Environment, from the F2 samples inside the period (else the whole night window): noise = mean dB,
 *   dbGrade 安静 (<= 40) / 一般 (<= 60) / 嘈杂; temperatures and humiditys (hpa, shown by the app as %)
 *   = hourly means [{"HH:00": int}]. Week/month milieu: means and max of the nights' samples.
 * Segments [begin, end]: begin is one second before the segment's first minute, end is the minute after
 *   its last one, so the app's strict test (begin < minute < end, on "yyyy-MM-dd HH:mm") marks exactly
 *   the segment's minutes.
 * Weeks: weekNo of year is the ISO week (Monday to Sunday) of that week-based year, as the app sends it.
 * rspdata is {} when the day (night and nap windows), week or month holds no record at all.
 */
final class Monitor {
    static final int IN_BED = 100, CARRY_MIN = 10, DEEP_RUN = 10;
    static final double MOVE_SOBER = 0.20, MOVE_LIGHT = 0.05;
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), HM = DateTimeFormatter.ofPattern("HH:mm");
    static final String[] WEEK_LABELS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final ApiServer s;
    private final Map<String, TreeMap<LocalDateTime, int[]>> body = new HashMap<>(), env = new HashMap<>();

    Monitor(ApiServer s) { this.s = s; }

    void routes() {
        s.on("POST monitor-data", true, this::upload);
        s.on("GET monitor-data-day", true, r -> day(target(r), date(r.need("date", "请选择日期"))));
        s.on("GET monitor-data-week", true, this::week);
        s.on("GET monitor-data-month", true, this::month);
    }

    // ---- upload ----

    private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{1,2}):(\\d{1,2})");

    private Out upload(Req r) {
        JSONObject j = (JSONObject) r.json;
        TreeMap<LocalDateTime, int[]> e = records(j, "dataBasicBean", "t", "hpa", "db"), b = records(j, "dataOfBean", "ofLeft", "ofRight");
        env.computeIfAbsent(r.user.userId, x -> new TreeMap<>()).putAll(e);
        body.computeIfAbsent(r.user.userId, x -> new TreeMap<>()).putAll(b);
        return new Out("同步成功", null);
    }

    /** One list of records by device time, each as its fields' values (e.g. dataOfBean as {ofLeft, ofRight}). */
    private static TreeMap<LocalDateTime, int[]> records(JSONObject j, String list, String... fields) {
        TreeMap<LocalDateTime, int[]> out = new TreeMap<>();
        for (JSONObject rec : j.containsKey(list) ? j.getJSONArray(list).toJavaList(JSONObject.class) : List.<JSONObject>of()) {
            Matcher m = TIME.matcher(rec.getString("time"));
            if (!m.matches()) throw fail("数据格式错误");
            int[] v = new int[fields.length];
            for (int i = 0; i < fields.length; i++) v[i] = Integer.parseInt(rec.getString(fields[i]));
            out.put(LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6))), v);
        }
        return out;
    }

    // ---- access and parameters ----

    private String target(Req r) {
        String id = r.p("userId");
        if (blank(id)) return r.user.userId;
        if (!s.accounts.mayView(r.user, id.trim())) throw fail("无权查看该用户的数据");
        return id.trim();
    }

    /** yyyy/MM/dd */
    private static LocalDate date(String d) {
        String[] p = d.split("/");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    // ---- analysis ----

    /** One analysed window: per-minute classes 0 sober, 1 light, 2 deep from start for n minutes. */
    static final class Sleep {
        LocalDateTime start; int[] cls; int leave;
        LocalDateTime end() { return start.plusMinutes(cls.length); }
        int secs(int c) { int n = 0; for (int x : cls) if (x == c) n++; return n * 60; }
        int asleep() { return secs(1) + secs(2); }
        LocalDateTime fellAsleep() {
            for (int i = 0; i < cls.length; i++) if (cls[i] != 0) return start.plusMinutes(i);
            return start;
        }
        int score() {
            double asleep = asleep(), total = cls.length * 60.0;
            double deepShare = asleep == 0 ? 0 : secs(2) / asleep;
            return (int) Math.round(60 * Math.min(asleep / (7 * 3600), 1) + 30 * Math.min(deepShare / 0.25, 1)
                    + 10 * (1 - secs(0) / total));
        }
    }

    private TreeMap<LocalDateTime, int[]> of(Map<String, TreeMap<LocalDateTime, int[]>> m, String uid) {
        return m.getOrDefault(uid, new TreeMap<>());
    }

    private boolean any(String uid, LocalDateTime from, LocalDateTime to) {
        return !of(body, uid).subMap(from, to).isEmpty() || !of(env, uid).subMap(from, to).isEmpty();
    }

    private Sleep analyse(String uid, LocalDateTime from, LocalDateTime to) {
        TreeMap<LocalDateTime, int[]> b = of(body, uid);
        if (b.subMap(from.minusMinutes(CARRY_MIN), to).isEmpty()) return null;
        int n = (int) ChronoUnit.MINUTES.between(from, to);
        boolean[] in = new boolean[n];
        double[] move = new double[n];
        for (int i = 0; i < n; i++) {
            LocalDateTime m = from.plusMinutes(i);
            Map.Entry<LocalDateTime, int[]> prev = b.lowerEntry(m);
            boolean prevOk = prev != null && !prev.getKey().isBefore(m.minusMinutes(CARRY_MIN));
            Collection<int[]> cur = b.subMap(m, m.plusMinutes(1)).values();
            if (cur.isEmpty()) { in[i] = prevOk && prev.getValue()[0] + prev.getValue()[1] >= IN_BED; continue; }
            double sum = 0, max = -1, min = Double.MAX_VALUE;
            for (int[] v : cur) { sum += v[0] + v[1]; max = Math.max(max, v[0] + v[1]); min = Math.min(min, v[0] + v[1]); }
            if (prevOk) { int p = prev.getValue()[0] + prev.getValue()[1]; max = Math.max(max, p); min = Math.min(min, p); }
            double load = sum / cur.size();
            in[i] = load >= IN_BED;
            move[i] = (max - min) / Math.max(load, 1);
        }
        int first = -1, last = -1;
        for (int i = 0; i < n; i++) if (in[i]) { if (first < 0) first = i; last = i; }
        if (first < 0) return null;
        Sleep sl = new Sleep();
        sl.start = from.plusMinutes(first);
        sl.cls = new int[last - first + 1];
        for (int i = first; i <= last; i++) {
            sl.cls[i - first] = !in[i] || move[i] > MOVE_SOBER ? 0 : move[i] > MOVE_LIGHT ? 1 : 2;
            if (i > first && in[i - 1] && !in[i]) sl.leave++;
        }
        for (int i = 0; i < sl.cls.length; ) {          // still runs shorter than DEEP_RUN are light
            int j = i;
            while (j < sl.cls.length && sl.cls[j] == 2) j++;
            if (j > i && j - i < DEEP_RUN) Arrays.fill(sl.cls, i, j, 1);
            i = Math.max(j, i + 1);
        }
        return sl;
    }

    /** Segments of one class as [[begin, end], ...] (see the rules above). */
    private static JSONArray segments(Sleep sl, int c) {
        JSONArray out = new JSONArray();
        if (sl == null) return out;
        for (int i = 0; i < sl.cls.length; i++) {
            if (sl.cls[i] != c) continue;
            int j = i;
            while (j + 1 < sl.cls.length && sl.cls[j + 1] == c) j++;
            out.add(new JSONArray(new ArrayList<>(List.of(sl.start.plusMinutes(i).minusSeconds(1).format(SEC), sl.start.plusMinutes(j + 1).format(MIN)))));
            i = j;
        }
        return out;
    }

    private static String suggest(int score) {
        if (score >= 85) return "睡眠质量很好，深睡充足，请继续保持规律作息。";
        if (score >= 70) return "睡眠质量良好，睡前少看手机，可以睡得更好。";
        if (score >= 60) return "睡眠质量一般，建议固定作息时间，睡前避免剧烈运动和咖啡因。";
        return "睡眠质量较差，建议保证7小时以上的睡眠，减少夜间离床，必要时咨询医生。";
    }

    private static String dbGrade(double db) { return db <= 40 ? "安静" : db <= 60 ? "一般" : "嘈杂"; }

    /** Environment samples of a night: inside the period when it has some, else the whole window. */
    private NavigableMap<LocalDateTime, int[]> nightEnv(String uid, LocalDate d, Sleep sl) {
        TreeMap<LocalDateTime, int[]> e = of(env, uid);
        if (sl != null && !e.subMap(sl.start, sl.end()).isEmpty()) return e.subMap(sl.start, true, sl.end(), false);
        return e.subMap(d.minusDays(1).atTime(18, 0), true, d.atTime(12, 0), false);
    }

    private JSONObject night(String uid, LocalDate d) {
        Sleep sl = analyse(uid, d.minusDays(1).atTime(18, 0), d.atTime(12, 0));
        NavigableMap<LocalDateTime, int[]> e = nightEnv(uid, d, sl);
        JSONObject score = sl == null ? null : obj("fraction", sl.score(), "suggest", suggest(sl.score()),
                "periodStart", sl.start.format(MIN), "periodEnd", sl.end().format(MIN));
        JSONObject analysis = obj("sober", segments(sl, 0), "deepSleep", segments(sl, 2), "lightSleep", segments(sl, 1),
                "leave", sl == null ? 0 : sl.leave);
        JSONObject time = obj("sleepUnderTime", sl == null ? "" : sl.fellAsleep().format(HM),
                "getUpTime", sl == null ? "" : sl.end().format(HM), "sleepingDuration", sl == null ? 0 : sl.asleep() / 60,
                "sleepDuration", sl == null ? 0 : sl.cls.length * 60, "deepSleepDuration", sl == null ? 0 : sl.secs(2),
                "lightSleepDuration", sl == null ? 0 : sl.secs(1), "soberDuration", sl == null ? 0 : sl.secs(0));
        double noise = e.values().stream().mapToInt(v -> v[2]).average().orElse(0);
        Map<String, int[]> hours = new LinkedHashMap<>();           // "HH:00" -> {sum t, sum hpa, count}
        e.forEach((t, v) -> {
            int[] h = hours.computeIfAbsent(String.format("%02d:00", t.getHour()), k -> new int[3]);
            h[0] += v[0]; h[1] += v[1]; h[2]++;
        });
        JSONArray temps = new JSONArray(), hums = new JSONArray();
        hours.forEach((k, h) -> {
            temps.add(obj(k, Math.round((float) h[0] / h[2])));
            hums.add(obj(k, Math.round((float) h[1] / h[2])));
        });
        JSONObject milieu = obj("noise", (int) Math.round(noise), "dbGrade", e.isEmpty() ? "" : dbGrade(noise),
                "humiditys", hums, "temperatures", temps);
        return obj("score", score, "dataAnalysis", analysis, "time", time, "milieu", milieu);
    }

    private Object day(String uid, LocalDate d) {
        if (!any(uid, d.minusDays(1).atTime(18, 0), d.atTime(18, 0))) return new JSONObject();
        Sleep nap = analyse(uid, d.atTime(12, 0), d.atTime(18, 0));
        JSONObject noon = obj("periodStart", nap == null ? "" : nap.start.format(MIN), "periodEnd", nap == null ? "" : nap.end().format(MIN),
                "sober", segments(nap, 0), "deepSleep", segments(nap, 2), "lightSleep", segments(nap, 1), "leave", nap == null ? 0 : nap.leave);
        return obj("nightSituation", night(uid, d), "noonSituation", obj("dataAnalysis", noon));
    }

    /** A family member's dayData: last night (the night of today) or null when it holds no record. */
    JSONObject lastNight(String uid) {
        LocalDate d = LocalDate.now();
        return any(uid, d.minusDays(1).atTime(18, 0), d.atTime(12, 0)) ? night(uid, d) : null;
    }

    // ---- week and month ----

    private final class Day {
        final Sleep night, nap; final NavigableMap<LocalDateTime, int[]> env; final boolean any;
        Day(String uid, LocalDate d) {
            any = any(uid, d.minusDays(1).atTime(18, 0), d.atTime(18, 0));
            night = any ? analyse(uid, d.minusDays(1).atTime(18, 0), d.atTime(12, 0)) : null;
            nap = any ? analyse(uid, d.atTime(12, 0), d.atTime(18, 0)) : null;
            env = nightEnv(uid, d, night);
        }
    }

    private List<Day> days(String uid, LocalDate from, int n) {
        List<Day> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(new Day(uid, from.plusDays(i)));
        return out;
    }

    private static JSONObject averages(List<Day> days) {
        List<Sleep> nights = days.stream().map(d -> d.night).filter(Objects::nonNull).toList();
        return obj("avgSleepDuration", (int) Math.round(nights.stream().mapToInt(x -> x.cls.length * 60).average().orElse(0)),
                "avgSleepingDuration", (int) Math.round(nights.stream().mapToInt(Sleep::asleep).average().orElse(0)),
                "avgDeepSleepDuration", (int) Math.round(nights.stream().mapToInt(x -> x.secs(2)).average().orElse(0)),
                "avgScore", (int) Math.round(nights.stream().mapToInt(Sleep::score).average().orElse(0)));
    }

    private static JSONObject report(List<Day> days, List<String> labels, String span) {
        JSONArray score = new JSONArray(), under = new JSONArray(), sleeping = new JSONArray(), up = new JSONArray(), noon = new JSONArray();
        List<int[]> envs = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            Day d = days.get(i);
            String k = labels.get(i);
            score.add(obj(k, d.night == null ? new JSONObject() : obj("score", d.night.score())));
            under.add(obj(k, d.night == null ? "" : d.night.fellAsleep().format(HM)));
            sleeping.add(obj(k, d.night == null ? 0 : d.night.asleep() / 60));
            up.add(obj(k, d.night == null ? "" : d.night.end().format(HM)));
            noon.add(obj(k, d.nap == null ? 0 : d.nap.asleep() / 60));
            envs.addAll(d.env.values());
        }
        JSONObject avg = averages(days);
        boolean nights = days.stream().anyMatch(d -> d.night != null);
        double t = envs.stream().mapToInt(v -> v[0]).average().orElse(0), h = envs.stream().mapToInt(v -> v[1]).average().orElse(0),
                db = envs.stream().mapToInt(v -> v[2]).average().orElse(0);
        String info = envs.isEmpty() ? span + "暂无环境数据" : span + "睡眠环境" + dbGrade(db) + "，温度"
                + (t < 18 ? "偏低" : t > 26 ? "偏高" : "适宜") + "，湿度" + (h < 40 ? "偏干" : h > 70 ? "偏湿" : "适宜") + "。";
        return obj("suggest", nights ? suggest(avg.getIntValue("avgScore")) : span + "暂无完整的夜间睡眠记录，请睡前连接床垫并同步数据。",
                "avg", avg, "sleepScore", score, "sleepUnderTimes", under, "sleepingTimes", sleeping, "getUpTimes", up, "noonTimes", noon,
                "milieu", obj("avgNoise", (int) Math.round(db), "maxNoise", envs.stream().mapToInt(v -> v[2]).max().orElse(0),
                        "avgTemperature", (int) Math.round(t), "avgHumidity", (int) Math.round(h), "info", info));
    }

    private Object week(Req r) {
        String uid = target(r);
        LocalDate monday = LocalDate.of(Integer.parseInt(r.need("year", "年份不正确")), 1, 4)
                .with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, Integer.parseInt(r.need("weekNo", "周数不正确"))).with(DayOfWeek.MONDAY);
        List<Day> days = days(uid, monday, 7);
        if (days.stream().noneMatch(d -> d.any)) return new JSONObject();
        JSONObject rep = report(days, List.of(WEEK_LABELS), "本周");
        JSONObject out = obj("avgThisWeek", rep.remove("avg"), "avgLastWeek", averages(days(uid, monday.minusDays(7), 7)));
        out.putAll(rep);
        return out;
    }

    private Object month(Req r) {
        String uid = target(r);
        YearMonth ym = YearMonth.of(Integer.parseInt(r.need("year", "年份不正确")), Integer.parseInt(r.need("month", "月份不正确")));
        List<Day> days = days(uid, ym.atDay(1), ym.lengthOfMonth());
        if (days.stream().noneMatch(d -> d.any)) return new JSONObject();
        List<String> labels = new ArrayList<>();
        JSONArray grade = new JSONArray();
        for (int i = 1; i <= days.size(); i++) {
            labels.add(String.valueOf(i));
            Sleep n = days.get(i - 1).night;
            grade.add(obj(String.valueOf(i), n == null ? 0 : n.score() >= 80 ? 1 : n.score() >= 60 ? 2 : 3));
        }
        JSONObject rep = report(days, labels, "本月");
        JSONObject out = obj("avgThisMonth", rep.remove("avg"));
        out.putAll(rep);
        out.put("sleepGrade", grade);
        return out;
    }
}
