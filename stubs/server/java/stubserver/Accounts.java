/*
 * Part of the backend stand-in (see StubServer): users, login tokens and SMS codes.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Accounts {
    /** sendCode types */
    public static final String REGISTER = "1", LOGIN = "2", RESET = "3", PHONE = "4", GIVE_CARD = "5";

    public static class UserRecord {
        public String userID;
        public String phone;
        /** As the app sends it: the MD5 of the password. */
        public String password;
        public String nickName;
        public String headImg = "";
        public String level = "1";
        public String invateCode;
        public String inviter = "";
        public int integral;
        public BigDecimal profit = BigDecimal.ZERO;
        public int drawNum;
        public String openId = "";
        public String realName = "";
        public String cardNo = "";
        /** Cards held, by card kind id. */
        public Map<String, Integer> cards = new HashMap<>();

        public int cardCount() {
            int sum = 0;
            for (int n : cards.values()) {
                sum += n;
            }
            return sum;
        }
    }

    private static class Code {
        String phone, type, code;
    }

    private final StubServer server;
    private final Random random = new Random();
    public final List<UserRecord> users = new ArrayList<>();
    private final Map<String, UserRecord> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();

    Accounts(StubServer server) {
        this.server = server;
    }

    public UserRecord byPhone(String phone) {
        for (UserRecord user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public UserRecord byId(String userID) {
        for (UserRecord user : users) {
            if (user.userID.equals(userID)) {
                return user;
            }
        }
        return null;
    }

    public UserRecord byToken(String token) {
        return token.isEmpty() ? null : tokens.get(token);
    }

    /** A new user; the password is the MD5 the app sends. */
    public UserRecord addUser(String phone, String password) {
        UserRecord user = new UserRecord();
        user.userID = String.valueOf(100001 + users.size());
        user.phone = phone;
        user.password = password;
        user.nickName = "用户" + phone.substring(phone.length() - 4);
        user.invateCode = Integer.toString(Integer.parseInt(user.userID) * 7 + 1000000, 36).toUpperCase();
        users.add(user);
        return user;
    }

    /** Logs the user in: a new token that each later call carries. */
    public String login(UserRecord user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    void logout(String token) {
        tokens.remove(token);
    }

    /** Sends a code: prints the "SMS" and returns its bizId. */
    String sendCode(String phone, String type) {
        Code code = new Code();
        code.phone = phone;
        code.type = type;
        code.code = String.format("%06d", random.nextInt(1000000));
        String bizId = UUID.randomUUID().toString().replace("-", "");
        codes.put(bizId, code);
        lastCodes.put(phone, code.code);
        System.out.println("[stub] SMS to " + phone + ": 验证码 " + code.code);
        return bizId;
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Checks and uses up a code that was sent to phone for type; a wrong one ends the call. */
    void useCode(String phone, String type, Call call) {
        Code code = codes.get(call.p("bizId"));
        if (code == null || !code.phone.equals(phone) || !code.type.equals(type)
                || !code.code.equals(call.p("code"))) {
            throw Reply.fail("验证码错误");
        }
        codes.remove(call.p("bizId"));
    }
}
