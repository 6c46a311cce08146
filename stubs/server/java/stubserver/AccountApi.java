/*
 * Part of the backend stand-in (see StubServer): sign-up, login, passwords, phone, user info
 * and feedback.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Reply.obj;

public class AccountApi {
    /** Feedback as it arrived, for whoever reads it. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();

    AccountApi(StubServer s) {
        Accounts a = s.accounts;
        s.route("common/sendCode", c -> {
            String phone = c.need("phone", "手机号不能为空");
            String type = c.p("type");
            UserRecord user = a.byPhone(phone);
            if (Accounts.REGISTER.equals(type) && user != null) {
                throw Reply.fail("该手机号已注册");
            }
            if ((Accounts.LOGIN.equals(type) || Accounts.RESET.equals(type)) && user == null) {
                throw Reply.fail("该手机号未注册");
            }
            if ((Accounts.PHONE.equals(type) || Accounts.GIVE_CARD.equals(type)) && c.user() != user) {
                throw Reply.fail("手机号与当前账号不符");
            }
            return Reply.ok("验证码已发送", obj("bizId", a.sendCode(phone, type)));
        });
        s.route("user/register", c -> {
            String phone = c.need("phone", "手机号不能为空");
            if (a.byPhone(phone) != null) {
                throw Reply.fail("该手机号已注册");
            }
            String password = c.need("password", "密码不能为空");
            UserRecord inviter = inviter(a, c.p("inviteCode"));
            a.useCode(phone, Accounts.REGISTER, c);
            UserRecord user = a.addUser(phone, password);
            if (inviter != null) {
                user.inviter = inviter.userID;
            }
            return Reply.ok("注册成功", obj("token", a.login(user)));
        });
        s.route("user/login/password", c -> {
            UserRecord user = a.byPhone(c.p("phone"));
            if (user == null || !user.password.equals(c.p("password"))) {
                throw Reply.fail("手机号或密码错误");
            }
            return Reply.ok("登录成功", obj("token", a.login(user)));
        });
        s.route("user/login/phone", c -> {
            UserRecord user = a.byPhone(c.p("phone"));
            if (user == null) {
                throw Reply.fail("该手机号未注册");
            }
            a.useCode(user.phone, Accounts.LOGIN, c);
            return Reply.ok("登录成功", obj("token", a.login(user)));
        });
        s.route("user/forget/password", c -> {
            UserRecord user = a.byPhone(c.p("phone"));
            if (user == null) {
                throw Reply.fail("该手机号未注册");
            }
            String password = c.need("password", "新密码不能为空");
            a.useCode(user.phone, Accounts.RESET, c);
            user.password = password;
            return Reply.ok("密码已重置，请重新登录");
        });
        s.route("user/update/password", c -> {
            UserRecord user = c.user();
            if (!user.password.equals(c.p("oldPassword"))) {
                throw Reply.fail("原密码错误");
            }
            user.password = c.need("password", "新密码不能为空");
            return Reply.ok("密码修改成功");
        });
        s.route("user/phone/update", c -> {
            UserRecord user = c.user();
            if (!user.phone.equals(c.p("phone"))) {
                throw Reply.fail("手机号与当前账号不符");
            }
            String newPhone = c.need("newPhone", "新手机号不能为空");
            if (a.byPhone(newPhone) != null) {
                throw Reply.fail("该手机号已注册");
            }
            a.useCode(user.phone, Accounts.PHONE, c);
            user.phone = newPhone;
            return Reply.ok("手机号修改成功");
        });
        s.route("user/logout", c -> {
            c.user();
            a.logout(c.p("token"));
            return Reply.ok("已退出登录");
        });
        s.route("user/info", c -> {
            UserRecord u = c.user();
            return Reply.ok("获取成功", obj("phone", u.phone, "headImg", u.headImg, "nickName", u.nickName,
                    "level", u.level, "invateCode", u.invateCode, "integral", String.valueOf(u.integral),
                    "profit", u.profit.toPlainString(), "userID", u.userID,
                    "cardNum", String.valueOf(u.cardCount()), "wxBindStatus", u.openId.isEmpty() ? "1" : "2",
                    "realNameStatus", u.realName.isEmpty() ? "1" : "2", "realName", u.realName,
                    "drawNum", String.valueOf(u.drawNum)));
        });
        s.route("service/feedback", c -> {
            UserRecord user = c.user();
            feedback.add(obj("userID", user.userID, "type", c.need("type", "请选择意见分类"),
                    "content", c.need("content", "反馈内容不能为空"), "contact", c.p("contact")));
            return Reply.ok("感谢您的反馈");
        });
    }

    static UserRecord inviter(Accounts a, String inviteCode) {
        if (inviteCode.trim().isEmpty()) {
            return null;
        }
        for (UserRecord user : a.users) {
            if (user.invateCode.equalsIgnoreCase(inviteCode.trim())) {
                return user;
            }
        }
        throw Reply.fail("邀请码不存在");
    }
}
