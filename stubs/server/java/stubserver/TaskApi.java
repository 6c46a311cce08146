/*
 * Part of the backend stand-in (see StubServer): the daily tasks (videos and pages to browse)
 * and the seven-day sign-in with its points, red packet and day-7 draw.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Reply.obj;

public class TaskApi {
    /** Tasks: id, type ("1" video, "2" browse), times a day, points each time. */
    static final String[][] TASKS = {
            {"1", "1", "5", "10"},
            {"2", "1", "3", "20"},
            {"3", "2", "3", "10"},
            {"4", "2", "2", "15"},
    };
    /** Points that a day's sign-in gives when claimed. */
    static final int SIGN_POINTS = 10;
    static final int CYCLE = 7;
    /** Days added to today's date: lets a test move to another day. */
    public int dayOffset;

    private final Random random = new Random();
    /** Times done, by userID/taskId/date. */
    private final Map<String, Integer> done = new HashMap<>();
    private final Map<String, Sign> signs = new HashMap<>();

    /** One user's sign-in: the days signed, the run in the current seven-day cycle, what was claimed. */
    private static class Sign {
        final Set<LocalDate> days = new HashSet<>();
        LocalDate last;
        int run;
        LocalDate pointsClaimed, packetClaimed;
        boolean drawClaimed;
    }

    TaskApi(StubServer s) {
        s.route("task/list", c -> {
            UserRecord u = c.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] t : TASKS) {
                if (t[1].equals(c.p("type"))) {
                    list.add(obj("id", t[0], "type", t[1], "num", t[2], "taskCompNum", String.valueOf(done(u, t[0])),
                            "integral", t[3], "url", "2".equals(t[1]) ? s.baseUrl() + "page/task/browse" + t[0] : ""));
                }
            }
            return Reply.ok("获取成功", list);
        });
        s.route("task/complete", c -> {
            UserRecord u = c.user();
            String[] task = null;
            for (String[] t : TASKS) {
                if (t[0].equals(c.p("id"))) {
                    task = t;
                }
            }
            if (task == null) {
                throw Reply.fail("任务不存在");
            }
            int times = done(u, task[0]);
            if (times >= Integer.parseInt(task[2])) {
                throw Reply.fail("今日该任务已完成");
            }
            // second 为上报时已完成的次数：同一次完成只算一回
            if (!String.valueOf(times).equals(c.p("second"))) {
                throw Reply.fail("本次任务已上报");
            }
            done.put(u.userID + "/" + task[0] + "/" + today(), times + 1);
            u.integral += Integer.parseInt(task[3]);
            return Reply.ok("任务完成，获得" + task[3] + "福币");
        });
        s.route("sign/info", c -> {
            UserRecord u = c.user();
            Sign sign = sign(u);
            LocalDate today = today();
            boolean signed = today.equals(sign.last);
            // 昨天签满一轮、今天未签到时，新一轮从第 0 天算起
            int run = signed || today.minusDays(1).equals(sign.last) && sign.run < CYCLE ? sign.run : 0;
            int month = 0;
            for (LocalDate day : sign.days) {
                if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                    month++;
                }
            }
            return Reply.ok("获取成功", obj("integral", String.valueOf(u.integral), "continueSignMonth", String.valueOf(month),
                    "signToday", signed ? "1" : "0", "remainder", String.valueOf(run),
                    "integralReceive", !signed ? "0" : today.equals(sign.pointsClaimed) ? "2" : "1",
                    "redPacketReceive", !signed ? "0" : today.equals(sign.packetClaimed) ? "2" : "1",
                    "drawReceive", run < CYCLE ? "0" : sign.drawClaimed ? "2" : "1",
                    "realNameStatus", u.realName.isEmpty() ? "1" : "2", "wxBindStatus", u.openId.isEmpty() ? "1" : "2",
                    "explain", "1. 每天签到一次，签到后可领取" + SIGN_POINTS + "福币和一个现金红包；\n2. 连续签到" + CYCLE
                            + "天可领取一次抽奖机会，之后重新计算；\n3. 中断签到则从第1天重新开始。"));
        });
        s.route("sign/in", c -> {
            Sign sign = sign(c.user());
            LocalDate today = today();
            if (today.equals(sign.last)) {
                throw Reply.fail("今日已签到");
            }
            sign.run = today.minusDays(1).equals(sign.last) && sign.run < CYCLE ? sign.run + 1 : 1;
            if (sign.run == 1) {
                sign.drawClaimed = false;
            }
            sign.last = today;
            sign.days.add(today);
            return Reply.ok("签到成功");
        });
        s.route("sign/integral/receive", c -> {
            UserRecord u = c.user();
            Sign sign = signedToday(u);
            if (today().equals(sign.pointsClaimed)) {
                throw Reply.fail("今日福币已领取");
            }
            sign.pointsClaimed = today();
            u.integral += SIGN_POINTS;
            return Reply.ok("领取成功，获得" + SIGN_POINTS + "福币");
        });
        s.route("sign/redPackage/receive", c -> {
            UserRecord u = c.user();
            Sign sign = signedToday(u);
            if (today().equals(sign.packetClaimed)) {
                throw Reply.fail("今日红包已领取");
            }
            sign.packetClaimed = today();
            BigDecimal amount = BigDecimal.valueOf(10 + random.nextInt(91), 2);
            s.home.profit(u, "签到红包", amount);
            return Reply.ok("领取成功", obj("redPackage", amount.toPlainString()));
        });
        s.route("sign/draw/receive", c -> {
            UserRecord u = c.user();
            Sign sign = sign(u);
            LocalDate today = today();
            if (sign.run < CYCLE || !(today.equals(sign.last) || today.minusDays(1).equals(sign.last))) {
                throw Reply.fail("连续签到" + CYCLE + "天才能领取");
            }
            if (sign.drawClaimed) {
                throw Reply.fail("本轮抽奖机会已领取");
            }
            sign.drawClaimed = true;
            u.drawNum++;
            return Reply.ok("领取成功，获得1次抽奖机会");
        });
        for (String[] t : TASKS) {
            if ("2".equals(t[1])) {
                s.page("page/task/browse" + t[0], "浏览任务", "<p>浏览本页即完成一次任务，可获得" + t[3] + "福币。</p>");
            }
        }
    }

    private LocalDate today() {
        return LocalDate.now().plusDays(dayOffset);
    }

    private int done(UserRecord u, String taskId) {
        return done.getOrDefault(u.userID + "/" + taskId + "/" + today(), 0);
    }

    private Sign sign(UserRecord u) {
        return signs.computeIfAbsent(u.userID, k -> new Sign());
    }

    private Sign signedToday(UserRecord u) {
        Sign sign = sign(u);
        if (!today().equals(sign.last)) {
            throw Reply.fail("请先签到");
        }
        return sign;
    }
}
