/*
 * Tests the store and My tabs of the home screen against the stub server's goods and user records.
 * Each test logs in, opens home, and switches to a tab through tab, which returns the page
 * fragment's view. It then checks rows, texts and the activities that taps start. started pops one
 * started intent per call, so every tap that opens a screen is checked in order.
 */
package com.evmetia.advert.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evmetia.advert.AppTestCase;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evmetia.advert.R;
import com.evmetia.advert.home.fragment.HomePagerFragment;
import com.evmetia.advert.home.fragment.MyFragment;
import com.evmetia.advert.home.fragment.SecondFragment;
import com.evmetia.advert.integralstore.GoodsDetailActivity;
import com.evmetia.advert.integralstore.GoodsListActivity;
import com.evmetia.advert.login.EditPersonInfoActivity;
import com.evmetia.advert.login.FeedbackActivity;
import com.evmetia.advert.login.MessageCenterViewPagerActivity;
import com.evmetia.advert.login.OrderListActivity;
import com.evmetia.advert.login.SetActivity;
import com.evmetia.advert.login.WalletActivity;
import com.evmetia.advert.login.address.EditAddressActivity;
import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.view.JsBridgeWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.math.BigDecimal;

import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StoreMyTabsTest extends AppTestCase {

    /** Opens the home screen on the tab and returns the tab's page. */
    private static View tab(HomeActivity home, int tabLayout, Class<?> page) {
        // Searches the fragment manager for the page class after the tap, and fails with the class
        // name when no such fragment is attached.
        click(home.findViewById(tabLayout));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(page);
    }

    private static Adapter rows(ListView list) {
        // The list carries header or footer views, so the wrapped adapter counts the goods rows
        // alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The started activity's class, checked, and the intent. */
    private static Intent started(HomeActivity home, Class<?> cls) {
        // Consumes the next started intent, so a second call sees the activity started after it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void storeTabPagesFiltersAndOpensBannerSearchAndGoods() {
        loggedIn("13800000191", "secret19");
        HomeActivity home = openHome();
        View store = tab(home, R.id.id_tab_xhfw_layout, SecondFragment.class);
        ListView list = store.findViewById(R.id.list);
        // Five rows of two goods each make up the first page of ten.
        waitUntil(() -> rows(list).getCount() == 5);
        // 12 件商品每页 10 件、两件一行：加载更多接上第 2 页的一行
        View more = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 2, null, list);
        // 断网时加载更多失败：提示后可再点，仍取第 2 页
        tapWhileCutOff("goods/list", more);
        // After the failed try, the second tap still asks for page 2 and adds its one row.
        click(more);
        waitUntil(() -> rows(list).getCount() == 6);
        // With both pages loaded, the footer changes to 没有更多了.
        assertEquals("没有更多了", ((TextView) more).getText().toString());
        assertEquals("红茶", text(rows(list).getView(5, null, list), R.id.title_left));

        // The right cell of the first row holds the second goods, id "2".
        click(rows(list).getView(0, null, list).findViewById(R.id.ll_right));
        assertEquals("2", started(home, GoodsDetailActivity.class).getStringExtra("goodId"));
        click(store.findViewById(R.id.input_layout));
        started(home, GoodsListActivity.class);

        ViewGroup banner = store.findViewById(R.id.banner);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        ImageView first = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // Waits for Glide to decode the banner image before tapping it.
        waitUntil(() -> first.getDrawable() instanceof GlideBitmapDrawable);
        click(first);
        // A banner tap opens the web screen with the slide's address under the server's base URL
        // and its title.
        Intent page = started(home, JsBridgeWebViewActivity.class);
        assertEquals(server.baseUrl() + "page/swiper/1", page.getStringExtra("weburl"));
        assertEquals("新品上架", page.getStringExtra("title"));

        RecyclerView types = store.findViewById(R.id.rv_fl_center);
        // The type list is a RecyclerView, so position 3 can be read only after a layout creates
        // its holder.
        waitUntil(() -> types.findViewHolderForAdapterPosition(3) != null);
        assertEquals("美食饮品", text(types.findViewHolderForAdapterPosition(3).itemView, R.id.tv_fl_name));
        click(types.findViewHolderForAdapterPosition(3).itemView);
        // Choosing a type reloads the list to two rows, the first starting with 坚果礼盒.
        waitUntil(() -> rows(list).getCount() == 2 && "坚果礼盒".equals(text(rows(list).getView(0, null, list), R.id.title_left)));
        assertEquals(View.GONE, store.findViewById(R.id.ll_no_data).getVisibility());

        // 分类下没有商品：显示空页
        server.store.goods.removeIf(g -> "2".equals(g.typeId));
        // The type at position 2 now has no goods: the list empties and the no-data view shows.
        click(types.findViewHolderForAdapterPosition(2).itemView);
        waitUntil(() -> rows(list).getCount() == 0);
        assertEquals(View.VISIBLE, store.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void myTabShowsTheUserAndOpensEachEntry() {
        Accounts.UserRecord user = loggedIn("13800000361", "secret36");
        // Fields set on the record before home opens are what the My page reads from the server.
        user.nickName = "小明";
        user.integral = 520;
        user.profit = new BigDecimal("3.50");
        user.cards.put("2", 2);
        user.cards.put("5", 1);
        HomeActivity home = openHome();
        View my = tab(home, R.id.id_tab_my_layout, MyFragment.class);
        waitUntil(() -> "小明".equals(text(my, R.id.tv_name)));
        assertEquals("ID:" + user.userID, text(my, R.id.tv_user_id));
        assertEquals("520", text(my, R.id.tv_coin));
        assertEquals("3.50", text(my, R.id.tv_money));
        // The card count is the sum over kinds: 2 + 1 = 3.
        assertEquals("3", text(my, R.id.tv_fuka));

        // Each entry pairs a view id with the activity its tap must start.
        Object[][] entries = {{R.id.btn_grxx, EditPersonInfoActivity.class}, {R.id.ll_sz, SetActivity.class},
                {R.id.ll_xxzx, MessageCenterViewPagerActivity.class}, {R.id.ll_wdqb, WalletActivity.class},
                {R.id.ll_wtfk, FeedbackActivity.class}, {R.id.ll_wddd, OrderListActivity.class},
                {R.id.ll_shdz, EditAddressActivity.class}};
        for (Object[] entry : entries) {
            // Each tap waits out the guard that drops a second tap within a second.
            pauseBetweenTaps();
            click(my.findViewById((Integer) entry[0]));
            started(home, (Class<?>) entry[1]);
        }
        pauseBetweenTaps();
        click(my.findViewById(R.id.ll_yqhy));
        Intent invite = started(home, JsBridgeWebViewActivity.class);
        // The invite page's address carries the user's token as a query parameter.
        assertEquals(server.baseUrl() + "page/invite/friend?token=" + User.getUser().getToken(), invite.getStringExtra("weburl"));
        assertEquals("邀请好友", invite.getStringExtra("title"));
    }

    /**
     * Registers a package with an activity that handles VIEW intents of the mqqwpa scheme, then
     * checks that the tap starts the chat address with its uin.
     */
    @Test
    public void customerServiceOpensQqChatOnlyWhenQqIsInstalled() {
        loggedIn("13800000362", "secret36");
        HomeActivity home = openHome();
        View my = tab(home, R.id.id_tab_my_layout, MyFragment.class);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        pm.installPackage(qq);
        ComponentName chat = new ComponentName(qq.packageName, qq.packageName + ".ChatActivity");
        pm.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("mqqwpa");
        pm.addIntentFilterForActivity(chat, filter);
        click(my.findViewById(R.id.ll_lxkf));
        // The chat intent may start only after later looper work, so the test waits for it before
        // popping it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", intent.getDataString());

        // 未装 QQ：不打开任何页面
        pm.deletePackage(qq.packageName);
        pauseBetweenTaps();
        click(my.findViewById(R.id.ll_lxkf));
        // The second pause gives any delayed start time to appear before the test asserts that
        // none came.
        pauseBetweenTaps();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawShortcutSwitchesToHomeAndOpensTheDraw() {
        loggedIn("13800000363", "secret36");
        // Clearing TTAdNative.fill for this test leaves no ad to show; startServer sets it back
        // before the next test.
        TTAdNative.fill = false;
        HomeActivity home = openHome();
        View my = tab(home, R.id.id_tab_my_layout, MyFragment.class);
        // 没有广告可展示时，显示抽奖入口
        assertEquals(View.GONE, my.findViewById(R.id.ll_banner).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_cj).getVisibility());
        // The shortcut switches the pager to page 0, and the home page shows its draw section.
        click(my.findViewById(R.id.iv_fbcj));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.id_viewpage)).getCurrentItem());
        View homePage = tab(home, R.id.id_tab_home_layout, HomePagerFragment.class);
        assertEquals(View.VISIBLE, homePage.findViewById(R.id.rl_draw).getVisibility());
    }
}
