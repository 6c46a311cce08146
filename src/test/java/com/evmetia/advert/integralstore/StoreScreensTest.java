/*
 * Robolectric tests of the points store screens against the stub server. They cover the goods list
 * with paging, keyword search and its saved history, category filtering and history clearing, and
 * the goods detail screen's quantity limits and the intent it starts for order confirmation. Each
 * test builds the activity directly and waits for the server's rows before reading the views.
 */
package com.evmetia.advert.integralstore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.OrderConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StoreScreensTest extends AppTestCase {

    /**
     * The list carries header or footer views, so rows counts only the goods rows of the wrapped
     * adapter.
     */
    private static Adapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void search(GoodsListActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.et_keyword)).setText(keyword);
        click(screen.findViewById(R.id.tv_search));
    }

    @Test
    public void searchKeepsHistoryAndFiltersByCategoryAndPage() {
        GoodsListActivity screen = Robolectric.setupActivity(GoodsListActivity.class);
        ListView list = screen.findViewById(R.id.list);
        waitUntil(() -> rows(list).getCount() == 5);
        // The last position of the full adapter is the footer, which loads the next page.
        View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list);
        // The footer is first tapped through tapWhileCutOff with the goods/list path, and the
        // plain tap after it must take the list from 5 rows to 6.
        tapWhileCutOff("goods/list", footer);
        click(footer);
        waitUntil(() -> rows(list).getCount() == 6);

        // An empty keyword only shows the prompt toast.
        search(screen, "");
        waitForToast("请输入搜索内容");
        search(screen, "耳机");
        waitUntil(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("蓝牙耳机", text(row.findViewById(R.id.title_left)));
        assertEquals("300福币", text(row.findViewById(R.id.price_left)));
        click(row.findViewById(R.id.ll_left));
        // Tapping the left card of a row starts the detail screen with that goods id as the goodId
        // extra.
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("goodId"));
        search(screen, "红茶");
        search(screen, "耳机");

        click(screen.findViewById(R.id.clearBtn));
        ListView his = screen.findViewById(R.id.his);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_search).getVisibility());
        // The searches were 耳机, 红茶, 耳机, yet history holds two entries, 红茶 before 耳机, so a repeated
        // keyword is kept once.
        assertEquals(2, his.getAdapter().getCount());
        assertEquals("红茶", text(his.getAdapter().getView(0, null, his).findViewById(R.id.name)));
        assertEquals("耳机", text(his.getAdapter().getView(1, null, his).findViewById(R.id.name)));

        RecyclerView types = screen.findViewById(R.id.rv_fl_top);
        // The category view holder exists only after the RecyclerView has laid out position 3.
        waitUntil(() -> types.findViewHolderForAdapterPosition(3) != null);
        assertEquals("美食饮品", text(types.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_fl_name)));
        click(types.findViewHolderForAdapterPosition(3).itemView);
        // Choosing category 3 leaves two rows, the first being 坚果礼盒.
        waitUntil(() -> rows(list).getCount() == 2 && "坚果礼盒".equals(text(rows(list).getView(0, null, list).findViewById(R.id.title_left))));

        click(screen.findViewById(R.id.clear_his));
        // Clearing history asks for confirmation in a popup, and only its confirm button empties
        // the list.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confim));
        assertEquals(0, his.getAdapter().getCount());
        // A fresh activity also shows no history, so clearing reaches the stored history and not
        // just this screen.
        GoodsListActivity again = Robolectric.setupActivity(GoodsListActivity.class);
        assertEquals(0, ((ListView) again.findViewById(R.id.his)).getAdapter().getCount());
    }

    @Test
    public void detailKeepsQuantityWithinStockAndOpensOrderConfirm() {
        GoodsDetailActivity screen = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodId", "4")).setup().get();
        TextView value = screen.findViewById(R.id.value);
        waitUntil(() -> "智能手环".equals(text(screen.findViewById(R.id.tv_title))));
        assertEquals("500", text(screen.findViewById(R.id.tv_price)));
        // A stock of 3 sets the upper bound for the quantity, which starts at 1.
        assertEquals("库存：3", text(screen.findViewById(R.id.tv_store)));
        assertEquals("1", value.getText().toString());

        click(screen.findViewById(R.id.sub));
        // Subtracting at 1 leaves 1, so the quantity does not drop below 1 while there is stock.
        assertEquals("1", value.getText().toString());
        click(screen.findViewById(R.id.add));
        click(screen.findViewById(R.id.add));
        click(screen.findViewById(R.id.add));
        // The third add would reach 4, above the stock of 3, so it is refused with the toast and
        // the value stays 3.
        waitForToast("库存不足");
        assertEquals("3", value.getText().toString());

        click(screen.findViewById(R.id.bottom_bar));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen reads the id as goodId but passes it on as goodsId, with the first
        // swiper picture as goodsPic.
        assertEquals("3", next.getStringExtra("num"));
        assertEquals("4", next.getStringExtra("goodsId"));
        assertEquals(server.store.goods("4").swiperList.get(0), next.getStringExtra("goodsPic"));
        assertEquals("智能手环", next.getStringExtra("goodsName"));
        assertEquals("500", next.getStringExtra("goodsPrice"));
    }

    @Test
    public void goodsOutOfStockCannotBeExchanged() {
        GoodsDetailActivity screen = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodId", "7")).setup().get();
        waitUntil(() -> "库存：0".equals(text(screen.findViewById(R.id.tv_store))));
        // With no stock the quantity starts at 0, and exchanging starts no screen.
        assertEquals("0", text(screen.findViewById(R.id.value)));
        click(screen.findViewById(R.id.bottom_bar));
        waitForToast("库存不足");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
