/*
 * Part of the backend stand-in (see StubServer): the points store (categories, goods, banner),
 * exchanges and orders with their delivery trace, delivery addresses and the district tree.
 */
package stubserver;

import stubserver.Accounts.UserRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Reply.obj;

public class StoreApi {
    public static class Goods {
        public String id, typeId, name, img;
        public int integralNum, num;
        public List<String> contentList, swiperList;
    }

    public static class Order {
        public String id, userID, orderNo, goodsId, goodsImg, goodsName, remarks, exchangeTime;
        public String orderStatus = "1";
        public int integral, num;
        public final List<Map<String, Object>> trace = new ArrayList<>();
    }

    /** Categories as {id, name}. */
    private static final String[][] TYPES = {{"1", "数码电子"}, {"2", "家居日用"}, {"3", "美食饮品"}};
    /** Goods as {typeId, name, price in points, stock, colour}. */
    private static final Object[][] GOODS = {
            {"1", "蓝牙耳机", 300, 20, 0x3F7FBF}, {"1", "充电宝", 200, 15, 0x4F9F6F},
            {"1", "数据线", 50, 99, 0x8F8F3F}, {"1", "智能手环", 500, 3, 0x2F4F8F},
            {"2", "保温杯", 120, 30, 0xBF5F3F}, {"2", "台灯", 260, 8, 0xCFAF3F},
            {"2", "雨伞", 80, 0, 0x6F3F8F}, {"2", "收纳盒", 60, 40, 0x3F8F8F},
            {"3", "坚果礼盒", 150, 25, 0x8F5F2F}, {"3", "挂耳咖啡", 90, 50, 0x5F3F2F},
            {"3", "红茶", 70, 12, 0xAF2F2F}, {"3", "巧克力", 100, 18, 0x4F2F1F}};
    /** Districts as {code, name, parentId}: provinces under "0", then cities, then counties. */
    private static final String[][] DISTRICTS = {
            {"110000", "北京市", "0"}, {"110100", "北京市", "110000"},
            {"110101", "东城区", "110100"}, {"110105", "朝阳区", "110100"},
            {"440000", "广东省", "0"}, {"440100", "广州市", "440000"},
            {"440104", "越秀区", "440100"}, {"440106", "天河区", "440100"},
            {"440300", "深圳市", "440000"}, {"440305", "南山区", "440300"},
            {"330000", "浙江省", "0"}, {"330100", "杭州市", "330000"},
            {"330106", "西湖区", "330100"}, {"330108", "滨江区", "330100"}};

    public final List<Goods> goods = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /** Delivery addresses by userID: province, city, county, address, phone, name. */
    public final Map<String, Map<String, Object>> addresses = new HashMap<>();
    private final List<Map<String, Object>> swiper = new ArrayList<>();

    StoreApi(StubServer s) {
        String detail = s.image("goods-detail.png", StubServer.png(0xEEEEEE));
        for (int i = 0; i < GOODS.length; i++) {
            Goods g = new Goods();
            g.id = String.valueOf(i + 1);
            g.typeId = (String) GOODS[i][0];
            g.name = (String) GOODS[i][1];
            g.integralNum = (Integer) GOODS[i][2];
            g.num = (Integer) GOODS[i][3];
            g.img = s.image("goods-" + g.id + ".png", StubServer.png((Integer) GOODS[i][4]));
            g.swiperList = Arrays.asList(g.img, s.image("goods-" + g.id + "-2.png", StubServer.png((Integer) GOODS[i][4] >> 1 & 0x7F7F7F)));
            g.contentList = Arrays.asList(detail);
            goods.add(g);
        }
        s.page("page/swiper/1", "新品上架", "<p>数码好物上新，福币即可兑换。</p>");
        s.page("page/swiper/2", "福币攻略", "<p>每日签到、完成任务都能赚福币。</p>");
        swiper.add(obj("img", s.image("swiper-1.png", StubServer.png(0x2F80ED)), "title", "新品上架",
                "url", s.baseUrl() + "page/swiper/1"));
        swiper.add(obj("img", s.image("swiper-2.png", StubServer.png(0xE5483F)), "title", "福币攻略",
                "url", s.baseUrl() + "page/swiper/2"));

        s.route("goods/type", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] type : TYPES) {
                list.add(obj("id", type[0], "name", type[1]));
            }
            return Reply.ok("获取成功", list);
        });
        s.route("goods/swiper", c -> Reply.ok("获取成功", swiper));
        s.route("goods/list", c -> {
            List<Object> found = new ArrayList<>();
            for (Goods g : goods) {
                if ((c.p("typeId").isEmpty() || c.p("typeId").equals(g.typeId)) && g.name.contains(c.p("name").trim())) {
                    found.add(obj("id", g.id, "img", g.img, "name", g.name,
                            "integralNum", String.valueOf(g.integralNum), "num", String.valueOf(g.num)));
                }
            }
            return Reply.ok("获取成功", c.page(found));
        });
        s.route("goods/info", c -> {
            Goods g = goods(c.p("id"));
            return Reply.ok("获取成功", obj("name", g.name, "integralNum", String.valueOf(g.integralNum),
                    "num", String.valueOf(g.num), "contentList", g.contentList, "swiperList", g.swiperList));
        });
        s.route("goods/exchange", c -> {
            Order o = exchange(c.user(), c.p("goodsId"), Call.intOr(c.p("num"), 0), c.p("remarks"));
            return Reply.ok("恭喜，兑换成功！", obj("orderId", o.id));
        });
        s.route("goods/order/list", c -> {
            UserRecord user = c.user();
            List<Object> mine = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).userID.equals(user.userID)) {
                    mine.add(order(orders.get(i)));
                }
            }
            return Reply.ok("获取成功", c.page(mine));
        });
        s.route("goods/order/info", c -> {
            UserRecord user = c.user();
            for (Order o : orders) {
                if (o.id.equals(c.p("id")) && o.userID.equals(user.userID)) {
                    return Reply.ok("获取成功", obj("orderInfo", order(o), "expressInfo", obj("list", o.trace)));
                }
            }
            throw Reply.fail("订单不存在");
        });
        s.route("user/address/info", c -> {
            Map<String, Object> address = addresses.get(c.user().userID);
            return Reply.ok("获取成功", address != null ? address
                    : obj("province", "", "city", "", "county", "", "address", "", "phone", "", "name", ""));
        });
        s.route("user/address/update", c -> {
            UserRecord user = c.user();
            String name = c.need("name", "收货人不能为空");
            String phone = c.need("phone", "联系方式不能为空");
            String province = c.need("province", "请选择所在地区");
            String city = c.need("city", "请选择所在地区");
            String county = c.need("county", "请选择所在地区");
            String address = c.need("address", "详细地址不能为空");
            if (district(district(district("0", province), city), county) == null) {
                throw Reply.fail("所在地区不正确");
            }
            addresses.put(user.userID, obj("province", province, "city", city, "county", county,
                    "address", address, "phone", phone, "name", name));
            return Reply.ok("保存成功");
        });
        s.route("common/district", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] d : DISTRICTS) {
                if (d[2].equals(c.p("parentId"))) {
                    list.add(obj("name", d[1], "code", d[0]));
                }
            }
            return Reply.ok("获取成功", list);
        });
    }

    /** Spends the user's points on num of the goods: lowers stock and points, makes the order. */
    public Order exchange(UserRecord user, String goodsId, int num, String remarks) {
        Goods g = goods(goodsId);
        if (num < 1) {
            throw Reply.fail("兑换数量不正确");
        }
        if (!addresses.containsKey(user.userID)) {
            throw Reply.fail("请完善收货地址！");
        }
        if (num > g.num) {
            throw Reply.fail("库存不足");
        }
        if (user.integral < num * g.integralNum) {
            throw Reply.fail("福币不足");
        }
        g.num -= num;
        user.integral -= num * g.integralNum;
        Order o = new Order();
        Date now = new Date();
        o.id = String.valueOf(orders.size() + 1);
        o.userID = user.userID;
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", orders.size() + 1);
        o.goodsId = g.id;
        o.goodsImg = g.img;
        o.goodsName = g.name;
        o.integral = g.integralNum;
        o.num = num;
        o.remarks = remarks;
        o.exchangeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        o.trace.add(obj("time", o.exchangeTime, "content", "订单已提交，等待商家发货"));
        orders.add(o);
        return o;
    }

    public Goods goods(String id) {
        for (Goods g : goods) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        throw Reply.fail("商品不存在");
    }

    /** The code of the district named name under parentCode, or null. */
    private static String district(String parentCode, String name) {
        for (String[] d : DISTRICTS) {
            if (d[2].equals(parentCode) && d[1].equals(name)) {
                return d[0];
            }
        }
        return null;
    }

    private static Map<String, Object> order(Order o) {
        return obj("id", o.id, "orderNo", o.orderNo, "orderStatus", o.orderStatus, "goodsImg", o.goodsImg,
                "goodsName", o.goodsName, "integral", String.valueOf(o.integral), "num", String.valueOf(o.num),
                "exchangeTime", o.exchangeTime);
    }
}
