/*
 * Runs under Robolectric with a bare Activity whose content is a RecyclerView, so adapters set on
 * it are laid out and their rows can be found by position. Each test builds data from JSON with
 * Gson in the shape the app's entity classes read, and hands it to one of the app's adapters. It
 * then drives the adapter with clicks or scrolls and checks the bound texts and the callbacks the
 * library reports. Queued main-thread work runs only where a test calls idle.
 */
package aio.yftx.library.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.flowlayout.TagView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.CouponAdapter;
import com.gartador.doctor.app.mall.adapter.FormatAdapter;
import com.gartador.doctor.entity.GoodsDetailsInfo;
import com.gartador.doctor.entity.PromotionInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The library's list adapter and tag layout, driven through the app's own adapters. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    private static final Gson GSON = new Gson();
    private Activity activity;
    private RecyclerView list;

    @Before
    public void host() {
        // setup takes the activity through create, start and resume, so views attached to it get
        // laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /** Coupons as the promotion screen receives them: an amount off, then a discount. */
    private static List<PromotionInfo.PromotionCouponBean> coupons(int count) {
        List<PromotionInfo.PromotionCouponBean> coupons = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each round adds the same two coupons, so coupons(n) holds 2n rows, with amount-off
            // coupons at even positions and discount coupons at odd ones.
            coupons.addAll(GSON.<List<PromotionInfo.PromotionCouponBean>>fromJson("[{name:'满减券',type:0,offerAmount:20.00,"
                    + "minPoint:100,maxOfferAmount:0,receivingStatus:0,afterReceiving:7},{name:'折扣券',type:1,offerDiscount:8.5,"
                    + "minPoint:0,maxOfferAmount:0,receivingStatus:1,startTime:'2020-01-01',endTime:'2020-12-31'}]",
                    new TypeToken<List<PromotionInfo.PromotionCouponBean>>() { }.getType()));
        }
        return coupons;
    }

    /** Runs what is due on the main thread, a bounded number of tasks (a load-more that never ends would not). */
    private static void idle() {
        // Runs at most 100 queued tasks and stops early once the main looper is idle.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private String text(int position, int id) {
        // Works only for rows that are currently laid out; findViewByPosition returns null for any
        // other position.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void couponRowsBindAndReportItemAndChildClicks() {
        final List<String> clicks = new ArrayList<>();
        // coupons(1) gives two rows: the amount-off coupon at position 0 and the discount coupon
        // at position 1.
        CouponAdapter adapter = new CouponAdapter("", coupons(1));
        list.setAdapter(adapter);
        // as the promotion screen listens: a tap on the row selects, a tap on its button claims or uses
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (a, v, position) -> clicks.add("item " + position));
        adapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) (a, v, position) ->
                clicks.add(v.getResources().getResourceEntryName(v.getId()) + " " + position));
        // Lets the list lay out its rows before they are read.
        idle();

        // Row 0 shows the 20.00 amount without decimals, minPoint 100 as the usage condition, a
        // claim button for receivingStatus 0, and validity counted from afterReceiving 7.
        assertEquals("¥20", text(0, R.id.coupon_price));
        assertEquals("满100使用", text(0, R.id.coupon_condition));
        assertEquals("立即领取", text(0, R.id.coupon_state));
        assertEquals("领取当日起7天内有效", text(0, R.id.coupon_time));
        assertEquals("折扣券", text(1, R.id.coupon_name));
        // Row 1 shows the 8.5 discount, and receivingStatus 1 gives the use button.
        assertEquals("8.5折", text(1, R.id.coupon_price));
        assertEquals("立即使用", text(1, R.id.coupon_state));

        // A tap on the row reports an item click. Taps on coupon_state report child clicks named
        // by the view id, in the order they are made.
        list.getLayoutManager().findViewByPosition(1).performClick();
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.coupon_state).performClick();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.coupon_state).performClick();
        assertEquals(Arrays.asList("item 1", "coupon_state 1", "coupon_state 0"), clicks);
    }

    @Test
    public void loadMoreAsksAtTheEndUntilTheLastPage() {
        final List<PromotionInfo.PromotionCouponBean> shown = coupons(1);
        final CouponAdapter adapter = new CouponAdapter("", shown);
        list.setAdapter(adapter);
        // An array, so the anonymous listener can change the count.
        final int[] pages = {0};
        // as the search screens page: a short page is the last one
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pages[0]++;
                // Page 1 adds four rows (coupons(2)) and completes. Page 2 adds none and ends
                // loading, so no third request follows.
                shown.addAll(coupons(pages[0] == 1 ? 2 : 0));
                if (pages[0] == 1) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
                adapter.notifyDataSetChanged();
            }
        }, list);
        // Four scrolls to the last position, more than the two pages, show that requests stop
        // after loadMoreEnd.
        for (int i = 0; i < 4; i++) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            idle();
        }
        // The 2 initial rows plus 4 from page 1 give 6.
        assertEquals(2, pages[0]);
        assertEquals(6, shown.size());
        // After the end, the last adapter position is the load-more footer rather than a coupon,
        // and it shows the no-more-data text.
        View end = list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        assertEquals("没有更多数据", ((TextView) end).getText().toString());
    }

    @Test
    public void tagLayoutKeepsToItsMaxSelection() {
        // Three format options, laid out as three tags.
        List<GoodsDetailsInfo.SpecificationsBean> specs = GSON.fromJson("[{catalogName:'10mg'},{catalogName:'20mg'},{catalogName:'50mg'}]",
                new TypeToken<List<GoodsDetailsInfo.SpecificationsBean>>() { }.getType());
        TagFlowLayout tags = new TagFlowLayout(activity, null);
        tags.setAdapter(new FormatAdapter(activity, specs));
        final List<Set<Integer>> reported = new ArrayList<>();
        // Each report is the full selected set after a change.
        tags.setOnSelectListener(reported::add);
        // the format screen allows one: a new tap moves the choice
        tags.setMaxSelectCount(1);
        // Tapping 0 and then 2 with a maximum of 1 moves the choice, giving the reports [0] and
        // then [2].
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        assertFalse(((CheckBox) ((TagView) tags.getChildAt(0)).getChildAt(0)).isChecked());
        assertTrue(((CheckBox) ((TagView) tags.getChildAt(2)).getChildAt(0)).isChecked());
        assertEquals("[[0], [2]]", reported.toString());
        // with room for two, a third tap is refused
        tags.setMaxSelectCount(2);
        // The selection is still {2}, so tapping 0 adds it ([0, 2]). Tapping 1 would make three,
        // so it is refused, leaving tag 1 unchecked with no new report.
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        assertFalse(((TagView) tags.getChildAt(1)).isChecked());
        assertEquals("[[0], [2], [0, 2]]", reported.toString());
    }
}
