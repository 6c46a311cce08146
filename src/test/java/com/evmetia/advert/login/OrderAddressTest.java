/*
 * Robolectric tests for exchanging goods for points, the order list and detail, and editing a
 * delivery address through a region picker that goes level by level. withAddress seeds points and
 * an address on the server, and confirm opens the order confirm screen with its goods extras. pick
 * and pickLevel drive the region picker: each level either finishes or starts the next level for a
 * result, and that result is handed back to the level below, just as the system would. Server
 * routes can be swapped or cut off in a test to force empty or failing replies.
 */
package com.evmetia.advert.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.address.AddressSelectActivity;
import com.evmetia.advert.login.address.EditAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stubserver.Accounts;
import stubserver.Reply;
import stubserver.StoreApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Reply.obj;

public class OrderAddressTest extends AppTestCase {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static Accounts.UserRecord withAddress(Accounts.UserRecord user, int integral) {
        // The balance is set directly on the server record; the app reads it from there.
        user.integral = integral;
        // Addresses are keyed by userID; obj builds the map from alternating keys and values.
        server.store.addresses.put(user.userID, obj("province", "广东省", "city", "广州市", "county", "天河区",
                "address", "天河路1号", "phone", "13800000008", "name", "张三"));
        return user;
    }

    /**
     * Every extra is a String, including num and goodsPrice, so the screen must parse the numbers
     * itself.
     */
    private static ActivityController<OrderConfirmActivity> confirm(String goodsId, String num, String price) {
        return Robolectric.buildActivity(OrderConfirmActivity.class, new Intent().putExtra("goodsId", goodsId)
                .putExtra("num", num).putExtra("goodsName", "蓝牙耳机").putExtra("goodsPrice", price)).setup();
    }

    @Test
    public void exchangeNeedsAddressThenSpendsPointsAndOpensOrders() {
        Accounts.UserRecord user = loggedIn("13800000008", "secret8");
        user.integral = 1000;
        ActivityController<OrderConfirmActivity> controller = confirm("1", "2", "300");
        OrderConfirmActivity screen = controller.get();
        // The total is num times price: 2 × 300 = 600.
        assertEquals("600福币", text(screen.findViewById(R.id.order_price)));
        click(screen.findViewById(R.id.order_commit));
        assertEquals("请完善收货地址！", ShadowToast.getTextOfLatestToast());
        // With no address the tap is refused locally and the address editor is started at once, so
        // no wait is needed.
        assertEquals(EditAddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        withAddress(user, 1000);
        // The address is added after the screen opened; pause and resume make it load, and the
        // wait covers the reply.
        controller.pause().resume();
        waitUntil(() -> screen.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        assertEquals("收件人：张三", text(screen.findViewById(R.id.tv_ads_name)));
        // The four address parts are joined without separators after the label.
        assertEquals("收货地址：广东省广州市天河区天河路1号", text(screen.findViewById(R.id.tv_ads_content)));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.order_commit));
        // The success popup appearing marks the exchange as done on the server.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // 1000 − 600 = 400 points left.
        assertEquals(400, user.integral);
        // 18 is goods "1"'s stock after the two exchanged units are taken.
        assertEquals(18, server.store.goods("1").num);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.confim));
        // Confirming the popup opens the order list and finishes the confirm screen.
        assertEquals(OrderListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderListOpensDetailWithTraceAndAddress() {
        // The order is created directly on the server, so the list has exactly one order to show.
        StoreApi.Order order = server.store.exchange(withAddress(loggedIn("13800000008", "secret8"), 1000), "2", 2, "");
        OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        // The list's adapter wraps the orders with header and footer rows, so the count is taken
        // from the inner adapter.
        waitUntil(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
        // Position 1 of the outer adapter is the first order, with one header row ahead of it.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(order.orderNo, text(row.findViewById(R.id.tv_order_id)));
        assertEquals("待发货", text(row.findViewById(R.id.tv_order_status)));
        assertEquals("400福币", text(row.findViewById(R.id.tv_order_price)));
        click(row);

        Intent next = shadowOf(list).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        ListView trace = detail.findViewById(R.id.list);
        // The trace list and the address fill in separately, so the wait needs both before
        // anything is read.
        waitUntil(() -> trace.getAdapter().getCount() == 1 && !text(detail.findViewById(R.id.tv_address)).isEmpty());
        assertEquals("订单编号：" + order.orderNo, text(detail.findViewById(R.id.tv_order_no)));
        assertEquals("成交时间：" + order.exchangeTime, text(detail.findViewById(R.id.tv_order_time)));
        assertEquals("订单已提交，等待商家发货",
                text(trace.getAdapter().getView(0, null, trace).findViewById(R.id.tv_content)));
        assertEquals("收货地址：广东省广州市天河区天河路1号", text(detail.findViewById(R.id.tv_address)));
        assertEquals("收货人：张三", text(detail.findViewById(R.id.tv_shr)));
        assertEquals("13800000008", text(detail.findViewById(R.id.tv_lxdh)));
    }

    /** Taps the row named name on a region level; returns the next level's request, if any. */
    private static ShadowActivity.IntentForResult pick(AddressSelectActivity level, String name) {
        ListView list = level.findViewById(R.id.address_list);
        waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i).findViewById(R.id.tv_name)))) {
                click(list.getChildAt(i));
            }
        }
        // A leaf choice ends the level, while a region with children starts the next level for a
        // result.
        waitUntil(() -> level.isFinishing() || shadowOf(level).peekNextStartedActivityForResult() != null);
        return shadowOf(level).getNextStartedActivityForResult();
    }

    /** Opens the level that request asks for, picks name there, and hands its result back up. */
    private static void pickLevel(Activity parent, ShadowActivity.IntentForResult request, String... names) {
        // The new level is built from the request's intent, as the system would start it.
        AddressSelectActivity level = Robolectric.buildActivity(AddressSelectActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult next = pick(level, names[0]);
        if (next != null) {
            // Each level drops the name it used: "广东省", "深圳市", "南山区" leaves "深圳市", "南山区", then
            // "南山区".
            pickLevel(level, next, Arrays.copyOfRange(names, 1, names.length));
        }
        // The deeper level's result, once received, must have ended this level too.
        assertTrue(level.isFinishing());
        // receiveResult matches the request's intent, so the parent gets the result for the
        // request it made.
        shadowOf(parent).receiveResult(request.intent, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
    }

    @Test
    public void regionLevelOpensOnlyThisPicksChildren() {
        loggedIn("13800000008", "secret8");
        EditAddressActivity screen = Robolectric.setupActivity(EditAddressActivity.class);
        pauseBetweenTaps();
        click(screen.findViewById(R.id.ll_address_select));
        AddressSelectActivity provinces = Robolectric.buildActivity(AddressSelectActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        pick(provinces, "广东省");
        // back on the province level, the next province has no children
        server.route("common/district", c -> Reply.ok("获取成功", new ArrayList<>()));
        pauseBetweenTaps();
        // The third attached row is expected to be the province whose children are requested next.
        View row = ((ListView) provinces.findViewById(R.id.address_list)).getChildAt(2);
        assertEquals("浙江省", text(row.findViewById(R.id.tv_name)));
        click(row);
        waitForToast("数据异常");
        // An empty child list shows a toast and starts no further level.
        assertNull(shadowOf(provinces).getNextStartedActivityForResult());
    }

    private static void save(EditAddressActivity screen, String toast) {
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        waitForToast(toast);
    }

    @Test
    public void addressIsPickedLevelByLevelCheckedAndSaved() {
        Accounts.UserRecord user = loggedIn("13800000008", "secret8");
        EditAddressActivity screen = Robolectric.setupActivity(EditAddressActivity.class);
        // Each save shows the first rule still broken: recipient, contact, phone format, region,
        // then detail address.
        save(screen, "收货人不能为空");
        ((EditText) screen.findViewById(R.id.et_shr)).setText("李四");
        save(screen, "联系方式不能为空");
        ((EditText) screen.findViewById(R.id.et_lxfs)).setText("1380000");
        save(screen, "手机号格式不正确");
        ((EditText) screen.findViewById(R.id.et_lxfs)).setText("13800000009");
        save(screen, "请选择所在地区");

        pauseBetweenTaps();
        click(screen.findViewById(R.id.ll_address_select));
        // The picker is opened from the editor and walked down three levels, each result returned
        // to the one below.
        pickLevel(screen, shadowOf(screen).getNextStartedActivityForResult(), "广东省", "深圳市", "南山区");
        // The picked names are joined by single spaces.
        assertEquals("广东省 深圳市 南山区", text(screen.findViewById(R.id.tv_ssx)));
        save(screen, "详细地址不能为空");
        ((EditText) screen.findViewById(R.id.et_address)).setText("科技园2号");
        save(screen, "保存成功");
        assertTrue(screen.isFinishing());

        // The saved address replaces the user's entry in the server's map.
        Map<String, Object> saved = server.store.addresses.get(user.userID);
        assertEquals("南山区", saved.get("county"));
        EditAddressActivity again = Robolectric.setupActivity(EditAddressActivity.class);
        // The new editor fills its fields from the server asynchronously; once the recipient
        // shows, the other fields are read too.
        waitUntil(() -> "李四".equals(text(again.findViewById(R.id.et_shr))));
        assertEquals("13800000009", text(again.findViewById(R.id.et_lxfs)));
        assertEquals("广东省 深圳市 南山区", text(again.findViewById(R.id.tv_ssx)));
        assertEquals("科技园2号", text(again.findViewById(R.id.et_address)));
    }

    @Test
    public void exchangeReplyWithoutMessageShowsFailure() {
        withAddress(loggedIn("13800000008", "secret8"), 1000);
        // The reply carries no message and an empty object, and the screen shows its generic
        // failure text.
        server.route("goods/exchange", c -> Reply.ok(null, obj()));
        OrderConfirmActivity screen = confirm("1", "1", "300").get();
        waitUntil(() -> screen.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        click(screen.findViewById(R.id.order_commit));
        waitForToast("操作失败");
    }

    @Test
    public void orderListLoadMoreThatFailsLoadsTheSamePageAgain() {
        Accounts.UserRecord user = withAddress(loggedIn("13800000008", "secret8"), 1000);
        // Eleven orders exceed the first page, which the next wait shows holds 10.
        for (int i = 0; i < 11; i++) {
            server.store.exchange(user, "3", 1, "");
        }
        OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        ListAdapter orders = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        waitUntil(() -> orders.getCount() == 10);
        // The last position of the outer adapter is the load-more footer.
        View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);

        // The first tap on the footer fails; the retry must fetch the page holding the 11th order,
        // taking the count from 10 to 11.
        tapWhileCutOff("goods/order/list", footer);
        click(footer);
        waitUntil(() -> orders.getCount() == 11);
    }
}
