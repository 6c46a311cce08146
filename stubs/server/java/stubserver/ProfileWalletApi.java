/*
 * Part of the backend stand-in (see StubServer): profile edits, avatar upload, WeChat binding,
 * real-name verification, withdrawals and income records.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.Reply.obj;

public class ProfileWalletApi {
    /** 可提现金额（元），第一项仅限首次提现 */
    public static final List<String> AMOUNTS = Arrays.asList("1", "10", "30", "50", "100");
    static final String NOTES = "1. 提现前须完成实名认证；\n2. 1元仅限首次提现；\n3. 提现申请提交后1-3个工作日内到账。";
    /** Income records by userID, newest first. */
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private int uploads;

    ProfileWalletApi(StubServer s) {
        Accounts a = s.accounts;
        s.route("user/info/update", c -> {
            UserRecord user = c.user();
            user.nickName = c.need("nickName", "昵称不能为空");
            user.headImg = c.p("headImg");
            return Reply.ok("保存成功");
        });
        s.route("common/base64Img/upload", c -> {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(c.need("base64String", "请选择图片"));
                if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                    throw Reply.fail("图片格式不正确");
                }
            } catch (IllegalArgumentException | IOException e) {
                throw Reply.fail("图片格式不正确");
            }
            return Reply.ok("上传成功", obj("url", s.image("upload" + (++uploads), bytes)));
        });
        s.route("user/wx/bind", c -> {
            UserRecord user = c.user();
            String openId = c.need("openId", "微信授权失败");
            for (UserRecord other : a.users) {
                if (other != user && other.openId.equals(openId)) {
                    throw Reply.fail("该微信已绑定其他账号");
                }
            }
            user.openId = openId;
            return Reply.ok("微信绑定成功");
        });
        s.route("user/wx/unbind", c -> {
            c.user().openId = "";
            return Reply.ok("微信已解除绑定");
        });
        s.route("user/real/name", c -> {
            UserRecord user = c.user();
            String name = c.need("cardName", "姓名不能为空");
            String cardNo = c.need("cardNo", "身份证号不能为空").toUpperCase();
            if (!cardNo.matches("\\d{17}[\\dX]")) {
                throw Reply.fail("身份证号格式不正确");
            }
            user.realName = name;
            user.cardNo = cardNo;
            return Reply.ok("实名认证成功");
        });
        s.route("user/profit/amount/list", c -> {
            UserRecord user = c.user();
            return Reply.ok("获取成功", obj("content", NOTES, "oneStatus", withdrawn(user) ? "2" : "1",
                    "amounts", AMOUNTS));
        });
        s.route("user/profit/pick", c -> {
            UserRecord user = c.user();
            String amount = c.p("amount");
            if (!AMOUNTS.contains(amount)) {
                throw Reply.fail("请选择提现金额");
            }
            if (AMOUNTS.get(0).equals(amount) && withdrawn(user)) {
                throw Reply.fail("该金额仅限首次提现");
            }
            if (user.realName.isEmpty()) {
                throw Reply.fail("请先完成实名认证");
            }
            if (user.profit.compareTo(new BigDecimal(amount)) < 0) {
                throw Reply.fail("余额不足");
            }
            user.profit = user.profit.subtract(new BigDecimal(amount));
            record(user, "2", amount, "1", "提现");
            return Reply.ok("提现申请已提交，请等待到账");
        });
        s.route("user/profit/record", c -> {
            return Reply.ok("获取成功", c.page(list(c.user())));
        });
    }

    /** Adds a record: type "1" income, "2" withdrawal with status 1 pending, 2 paid, 3 failed. */
    public void record(UserRecord user, String type, String amount, String status, String msg) {
        list(user).add(0, obj("type", type, "amount", amount, "status", status, "msg", msg,
                "applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    private List<Map<String, Object>> list(UserRecord user) {
        return records.computeIfAbsent(user.userID, k -> new ArrayList<>());
    }

    private boolean withdrawn(UserRecord user) {
        for (Map<String, Object> r : list(user)) {
            if ("2".equals(r.get("type"))) {
                return true;
            }
        }
        return false;
    }
}
