/*
 * Part of the backend stand-in (see StubServer): notices (shared by all users) and each user's
 * messages, with read state per user.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Reply.obj;

public class MessageApi {
    private static class Item {
        String id, title, content, createTime;
    }

    private final List<Item> notices = new ArrayList<>();
    /** Each user's messages, newest first; a user's first call gets the welcome messages. */
    private final Map<String, List<Item>> messages = new HashMap<>();
    /** Read items, as "userID/notice/id" or "userID/message/id". */
    private final Set<String> read = new HashSet<>();
    private int nextId = 1;

    MessageApi(StubServer s) {
        notice("积分商城上线啦", "积分商城正式上线，做任务、签到、抽奖都能赚福币，福币可兑换商城好物。", "2026-12-01 09:00");
        notice("福卡合成规则", "集齐六种福卡即可合成一次，合成可得随机奖品。福卡可转赠好友。", "2026-12-05 10:30");
        notice("系统维护通知", "本周日凌晨 2:00 至 4:00 系统维护，期间暂停兑换，敬请谅解。", "2026-12-10 18:00");

        s.route("service/notice/list", c -> page(c, "notice", notices));
        s.route("service/message/list", c -> page(c, "message", messages(c.user())));
        s.route("service/notice/info", c -> info(c, "notice", notices));
        s.route("service/message/info", c -> info(c, "message", messages(c.user())));
        // The unread dot counts messages only: only the message tab shows unread rows in bold.
        s.route("service/message/status", c -> {
            UserRecord user = c.user();
            for (Item item : messages(user)) {
                if (!read.contains(user.userID + "/message/" + item.id)) {
                    return Reply.ok("获取成功", obj("status", "1"));
                }
            }
            return Reply.ok("获取成功", obj("status", "0"));
        });
    }

    private void notice(String title, String content, String time) {
        notices.add(0, item(title, content, time));
    }

    private Item item(String title, String content, String time) {
        Item item = new Item();
        item.id = String.valueOf(nextId++);
        item.title = title;
        item.content = content;
        item.createTime = time;
        return item;
    }

    private List<Item> messages(UserRecord user) {
        List<Item> list = messages.get(user.userID);
        if (list == null) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            list = new ArrayList<>();
            list.add(item("欢迎加入积分商城", "亲爱的" + user.nickName + "，欢迎加入！每日签到、完成任务即可领取福币。", now));
            list.add(item("福卡玩法", "抽奖可得福卡，集齐六种即可合成奖品，多余的福卡可转赠好友。", now));
            messages.put(user.userID, list);
        }
        return list;
    }

    private Reply page(Call c, String kind, List<Item> items) {
        UserRecord user = c.user();
        List<Object> list = new ArrayList<>();
        for (Item item : items) {
            list.add(obj("id", item.id, "title", item.title, "content", item.content, "createTime", item.createTime,
                    "readStatus", read.contains(user.userID + "/" + kind + "/" + item.id) ? "2" : "1"));
        }
        return Reply.ok("获取成功", c.page(list));
    }

    /** The item's content; reading it marks it read. */
    private Reply info(Call c, String kind, List<Item> items) {
        UserRecord user = c.user();
        for (Item item : items) {
            if (item.id.equals(c.p("id"))) {
                read.add(user.userID + "/" + kind + "/" + item.id);
                return Reply.ok("获取成功", obj("title", item.title, "content", item.content));
            }
        }
        throw Reply.fail("消息不存在");
    }
}
