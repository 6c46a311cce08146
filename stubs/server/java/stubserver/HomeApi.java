/*
 * Part of the backend stand-in (see StubServer): the lucky draw, composing cards, the card
 * catalogue and ranking, the profit marquee, customer service, WeChat login, the device check,
 * the version check and the app's pages.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Reply.obj;

public class HomeApi {
    /** The draw's prizes: id, name, what it gives (integral, card, profit, draw), how much, weight. */
    static final String[][] PRIZES = {
            {"1", "5福币", "integral", "5", "30"},
            {"2", "福卡", "card", "1", "20"},
            {"3", "20福币", "integral", "20", "15"},
            {"4", "0.5元红包", "profit", "0.50", "5"},
            {"5", "再抽一次", "draw", "1", "10"},
            {"6", "福卡", "card", "1", "15"},
            {"7", "100福币", "integral", "100", "4"},
            {"8", "8.8元红包", "profit", "8.80", "1"},
    };
    private static final int[] PRIZE_COLORS = {0xF2C94C, 0xE5483F, 0xF2994A, 0xEB5757, 0x9B51E0, 0xE5483F, 0x27AE60, 0xD9443A};
    /** A draw without a chance left costs this many points (the home tab says so). */
    public static final int DRAW_COST = 20;
    /** The catalogue's words on each card kind (CardApi.IDS). */
    static final String[] CARD_REMARKS = {"福气满满", "加官进禄", "福寿安康", "喜上眉梢", "财源广进", "吉祥如意"};
    /** Six different cards compose into this much cash. */
    static final BigDecimal COMPOSE_PRIZE = new BigDecimal("8.88");
    static final String QQ = "800012345";
    /** The newest app version that common/version offers. */
    public String latestVersion = "1.0.0";
    /** The prize id of the latest draw. */
    public String lastPrizeId;

    private final Random random = new Random();
    private final Map<String, String> prizeImgs = new HashMap<>();
    /** Times each user (by userID) composed cards. */
    private final Map<String, Integer> composed = new HashMap<>();
    /** Devices (Wi-Fi BSSID) each user was seen on. */
    public final Map<String, String> macs = new HashMap<>();
    /** The profit marquee, newest first. */
    private final LinkedList<Map<String, Object>> feed = new LinkedList<>();

    HomeApi(StubServer s) {
        Accounts a = s.accounts;
        for (int i = 0; i < PRIZES.length; i++) {
            prizeImgs.put(PRIZES[i][0], s.image("prize" + PRIZES[i][0] + ".png", StubServer.png(PRIZE_COLORS[i])));
        }
        String composeImg = s.image("compose.png", StubServer.png(0xD9443A));
        feed.add(obj("phone", "138****2211", "getWay", "抽奖", "amount", "8.80"));
        feed.add(obj("phone", "139****0520", "getWay", "合成福卡", "amount", "8.88"));
        feed.add(obj("phone", "137****6688", "getWay", "签到红包", "amount", "0.35"));

        s.route("draw/prize/list", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] p : PRIZES) {
                list.add(obj("id", p[0], "name", p[1], "img", prizeImgs.get(p[0])));
            }
            return Reply.ok("获取成功", list);
        });
        s.route("draw/prize/draw", c -> {
            UserRecord u = c.user();
            if (u.drawNum > 0) {
                u.drawNum--;
            } else if (u.integral >= DRAW_COST) {
                u.integral -= DRAW_COST;
            } else {
                throw Reply.fail("抽奖次数已用完，福币不足" + DRAW_COST);
            }
            String[] p = draw();
            lastPrizeId = p[0];
            String name = p[1];
            if ("integral".equals(p[2])) {
                u.integral += Integer.parseInt(p[3]);
            } else if ("card".equals(p[2])) {
                int kind = random.nextInt(CardApi.NAMES.length);
                u.cards.merge(String.valueOf(kind + 1), 1, Integer::sum);
                name = CardApi.NAMES[kind];
            } else if ("profit".equals(p[2])) {
                profit(u, "抽奖", new BigDecimal(p[3]));
            } else {
                u.drawNum += Integer.parseInt(p[3]);
            }
            return Reply.ok("恭喜获得" + name, obj("prizeId", p[0], "img", prizeImgs.get(p[0])));
        });
        s.route("card/compose", c -> {
            UserRecord u = c.user();
            for (int i = 1; i <= CardApi.NAMES.length; i++) {
                if (u.cards.getOrDefault(String.valueOf(i), 0) < 1) {
                    throw Reply.fail("集齐六张不同的福卡才能合成");
                }
            }
            for (int i = 1; i <= CardApi.NAMES.length; i++) {
                u.cards.merge(String.valueOf(i), -1, Integer::sum);
            }
            composed.merge(u.userID, 1, Integer::sum);
            profit(u, "合成福卡", COMPOSE_PRIZE);
            return Reply.ok("合成成功，获得" + COMPOSE_PRIZE + "元现金", obj("prizeImg", composeImg,
                    "share", obj("title", u.nickName + "集齐了六张福卡", "content", "合成福卡赢得" + COMPOSE_PRIZE
                            + "元现金，快来一起集福卡吧", "url", s.baseUrl() + "page/invite/friend")));
        });
        s.route("service/book", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < CardApi.NAMES.length; i++) {
                list.add(obj("name", CardApi.NAMES[i], "remark", CARD_REMARKS[i],
                        "img", s.cards.imgs[i]));
            }
            return Reply.ok("获取成功", list);
        });
        s.route("service/rank", c -> {
            List<UserRecord> users = new ArrayList<>(a.users);
            users.sort((x, y) -> y.cardCount() - x.cardCount());
            List<Map<String, Object>> list = new ArrayList<>();
            for (UserRecord u : users.subList(0, Math.min(20, users.size()))) {
                list.add(obj("userName", u.nickName, "cardStatus", composed.containsKey(u.userID) ? "2" : "1",
                        "num", String.valueOf(u.cardCount()), "headImg", u.headImg));
            }
            return Reply.ok("获取成功", list);
        });
        s.route("service/profit/carousel", c -> Reply.ok("获取成功", new ArrayList<>(feed.subList(0, Math.min(10, feed.size())))));
        s.route("service/contact", c -> Reply.ok("获取成功", obj("qq", QQ)));
        s.route("user/safe/check", c -> {
            macs.put(c.user().userID, c.p("mac"));
            return Reply.ok("检测通过");
        });
        s.route("user/wx/check", c -> {
            String openId = c.need("openId", "微信授权失败");
            for (UserRecord u : a.users) {
                if (openId.equals(u.openId)) {
                    return Reply.ok("登录成功", obj("token", a.login(u)));
                }
            }
            throw new Reply("1021", "请先完善资料", null);
        });
        s.route("user/wx/register", c -> {
            String phone = c.need("phone", "手机号不能为空");
            String openId = c.need("openId", "微信授权失败");
            if (a.byPhone(phone) != null) {
                throw Reply.fail("该手机号已注册");
            }
            for (UserRecord u : a.users) {
                if (openId.equals(u.openId)) {
                    throw Reply.fail("该微信已绑定其他账号");
                }
            }
            String password = c.need("password", "密码不能为空");
            UserRecord inviter = AccountApi.inviter(a, c.p("inviteCode"));
            a.useCode(phone, Accounts.REGISTER, c);
            UserRecord user = a.addUser(phone, password);
            user.openId = openId;
            user.headImg = c.p("headImg");
            if (!c.p("nickName").trim().isEmpty()) {
                user.nickName = c.p("nickName").trim();
            }
            if (inviter != null) {
                user.inviter = inviter.userID;
            }
            return Reply.ok("注册成功", obj("token", a.login(user)));
        });
        s.route("common/version", c -> Reply.ok("获取成功", obj("version", latestVersion,
                "update", newer(latestVersion, c.p("version")) ? "1" : "0",
                "content", "修复已知问题，提升稳定性", "url", s.baseUrl() + "page/download")));

        s.page("page/user/service/agreement", "用户协议", "<p>欢迎使用积分商城。注册即表示您同意遵守本协议："
                + "账号仅限本人使用，福币、福卡不得买卖，违规获取的奖励将被收回。</p>");
        s.page("page/privacy/protocol", "隐私协议", "<p>我们仅收集提供服务所需的手机号、设备信息与任务记录，"
                + "不会向第三方出售您的个人信息。</p>");
        s.page("page/about", "关于我们", "<p>积分商城：做任务、签到、抽奖赚福币，用福币兑换好物。</p>");
        s.page("page/strategy", "攻略", "<p>每日签到领福币，连续签到7天可领抽奖机会；看视频、浏览网页赚福币；"
                + "抽奖次数用完后每次消耗" + DRAW_COST + "福币；集齐六张不同福卡可合成" + COMPOSE_PRIZE + "元现金。</p>");
        s.page("page/invite/friend", "邀请好友", "<p>把您的邀请码发给好友，好友注册时填写即可。</p>");
        s.page("page/novice/course", "新手教程", "<p>首页抽奖、集福卡，任务页签到做任务，商城用福币兑换商品。</p>");
        s.page("page/download", "下载新版本", "<p>积分商城新版本安装包。</p>");
    }

    /** Adds cash to a user and tells the marquee. */
    void profit(UserRecord u, String way, BigDecimal amount) {
        u.profit = u.profit.add(amount);
        feed.addFirst(obj("phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "getWay", way,
                "amount", amount.toPlainString()));
    }

    /** A prize by the weights. */
    private String[] draw() {
        int total = 0;
        for (String[] p : PRIZES) {
            total += Integer.parseInt(p[4]);
        }
        int n = random.nextInt(total);
        for (String[] p : PRIZES) {
            n -= Integer.parseInt(p[4]);
            if (n < 0) {
                return p;
            }
        }
        return PRIZES[0];
    }

    /** Whether version a is newer than b, compared part by part ("1.0.10" > "1.0.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Call.intOr(x[i], 0) : 0) - (i < y.length ? Call.intOr(y[i], 0) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
