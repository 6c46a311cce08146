/*
 * Part of the backend stand-in (see StubServer): the six card kinds, each user's counts
 * (Accounts.UserRecord.cards, by kind id) and giving a card to another user.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Reply.obj;

public class CardApi {
    /** Kind ids, in the order that card/list gives them (the screens' slots 1-6). */
    public static final String[] IDS = {"1", "2", "3", "4", "5", "6"};
    public static final String[] NAMES = {"福卡", "禄卡", "寿卡", "喜卡", "财卡", "吉卡"};
    private static final int[] COLORS = {0xE5483F, 0xF2994A, 0x27AE60, 0xEB5757, 0xF2C94C, 0x2F80ED};
    /** The kinds' image URLs, in IDS order. */
    final String[] imgs = new String[IDS.length];

    CardApi(StubServer s) {
        Accounts a = s.accounts;
        for (int i = 0; i < IDS.length; i++) {
            imgs[i] = s.image("card" + IDS[i] + ".png", StubServer.png(COLORS[i]));
        }
        s.route("card/list", c -> {
            UserRecord user = c.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < IDS.length; i++) {
                list.add(obj("id", IDS[i], "name", NAMES[i], "num", String.valueOf(user.cards.getOrDefault(IDS[i], 0)),
                        "img", imgs[i]));
            }
            return Reply.ok("获取成功", list);
        });
        s.route("card/give", c -> {
            UserRecord user = c.user();
            String cardId = c.need("cardId", "请选择要转赠的福卡");
            UserRecord to = a.byId(c.need("userId", "接收人ID不能为空"));
            if (to == null) {
                throw Reply.fail("接收人不存在");
            }
            if (to == user) {
                throw Reply.fail("不能转赠给自己");
            }
            int held = user.cards.getOrDefault(cardId, 0);
            if (held < 1) {
                throw Reply.fail("您没有这张福卡");
            }
            a.useCode(user.phone, Accounts.GIVE_CARD, c);
            user.cards.put(cardId, held - 1);
            to.cards.merge(cardId, 1, Integer::sum);
            return Reply.ok("转赠成功！");
        });
    }
}
