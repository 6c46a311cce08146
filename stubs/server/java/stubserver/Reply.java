/*
 * Part of the backend stand-in (see StubServer): a reply's code, msg and data. Thrown, it ends
 * a call early.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply extends RuntimeException {
    final String code;
    final String msg;
    final Object data;

    Reply(String code, String msg, Object data) {
        super(msg, null, false, false);
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(String msg, Object data) {
        return new Reply(StubServer.OK, msg, data);
    }

    public static Reply ok(String msg) {
        return ok(msg, new LinkedHashMap<String, Object>());
    }

    public static Reply fail(String msg) {
        return new Reply(StubServer.FAIL, msg, null);
    }

    /** A JSON object from name, value pairs. */
    public static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
