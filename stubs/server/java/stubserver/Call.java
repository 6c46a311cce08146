/*
 * Part of the backend stand-in (see StubServer): one request's form fields and its user.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {
    final StubServer server;
    final Map<String, String> params;

    Call(StubServer server, Map<String, String> params) {
        this.server = server;
        this.params = params;
    }

    /** A form field, "" when absent. */
    public String p(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A field that must be present: an empty one ends the call with msg. */
    public String need(String name, String msg) {
        String value = p(name).trim();
        if (value.isEmpty()) {
            throw Reply.fail(msg);
        }
        return value;
    }

    public int pageNum() {
        return Math.max(1, intOr(p("pageNum"), 1));
    }

    public int pageSize() {
        return Math.max(1, intOr(p("pageSize"), 10));
    }

    /** One page (pageNum, pageSize) of all, as the lists reply: {total, list}. */
    public Map<String, Object> page(List<?> all) {
        int from = Math.min(all.size(), (pageNum() - 1) * pageSize());
        return Reply.obj("total", String.valueOf(all.size()),
                "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize()))));
    }

    /** The logged-in user of the token sent; the call ends with TOKEN_INVALID without one. */
    public Accounts.UserRecord user() {
        Accounts.UserRecord user = server.accounts.byToken(p("token"));
        if (user == null) {
            throw new Reply(StubServer.TOKEN_INVALID, "登录已失效，请重新登录", null);
        }
        return user;
    }

    static int intOr(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
