/*
 * Shows notifications stored in the local database for the signed-in doctor. They are read once,
 * with no server request and no pull-to-refresh. initView reads doctorId from shared preferences,
 * then loadNotifies queries that doctor's rows, highest id first, into the list the adapter shows.
 * Tapping a row opens a screen chosen by the notification's type. If the row was unread, it is
 * marked read both on screen and in the database.
 */
package com.gartador.doctor.app.msg;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.db.NotifyDaoHolder;
import com.gartador.doctor.app.clinic.coupon.CouponActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.app.msg.adapter.NotifyAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.NotifyBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private NotifyAdapter adapter;
    private List<NotifyBean> notifies;

    /**
     * -1 is also the default when no doctorId is saved. The query then matches only rows stored
     * with doctorId "-1".
     */
    private int doctorId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_handle;
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.layout_refresh);
        // Refresh is turned off because the list only ever comes from the local database.
        refreshLayout.setEnabled(false);
        recyclerView = findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        notifies = new ArrayList<>();
        adapter = new NotifyAdapter(notifies);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter.bindToRecyclerView(recyclerView);

        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_view_statistical);
        emptyView.setEmptyTitle("暂无通知");
        emptyView.setEmptyText("");
        adapter.setEmptyView(emptyView);

        doctorId = (int) SharedPrefsUtils.getSharedValue(getActivity(), "doctorId", -1);
        loadNotifies();
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
        NotifyBean notify = (NotifyBean) adapter1.getItem(position);
        Intent intent = null;
        String url = notify.getUrl();
        if (notify.getType().equals("1")) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
            }
        } else if (notify.getType().equals("2")) {
            intent = new Intent(getActivity(), GoodsDetailsActivity.class);
            intent.putExtra("productId", url);
        } else if (notify.getType().equals("3")) {
            intent = new Intent(getActivity(), CouponActivity.class);
        } else if (notify.getType().equals("4")) {
            intent = new Intent(getActivity(), ReportRemindActivity.class);
        } else if (notify.getType().equals("5")) {
            intent = new Intent(getActivity(), ArticleDetailsActivity.class);
            ArticleInfo.ArticleBean article = new ArticleInfo().new ArticleBean();
            // arg1 must hold a whole number here, because Integer.valueOf throws
            // NumberFormatException otherwise.
            article.setArticleId(Integer.valueOf(notify.getArg1()));
            intent.putExtra("commentId",notify.getArg2());
            intent.putExtra("article",article);
        }
        if (intent != null)
        getActivity().startActivity(intent);
        // The row is marked read even when no screen was opened. createOrUpdate writes the changed
        // bean back so it stays read the next time the list loads. A SQLException is only logged,
        // which leaves the row read on screen but unread in the database.
        if (!notify.isRead()) {
            notify.setRead(true);
            adapter.notifyItemChanged(position);
            try {
                NotifyDaoHolder.getInstance().getNotifyDao().createOrUpdate(notify);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // Loads this doctor's stored notifications, newest first
    private void loadNotifies() {
        try {
            // doctorId is compared as its string form. Results are appended to the list, which
            // starts out empty.
            List<NotifyBean> notifyBeans = NotifyDaoHolder.getInstance().getNotifyDao()
                    .queryBuilder().orderBy("id", false)
                    .where().eq("doctorId", String.valueOf(doctorId))
                    .query();
            if (notifyBeans != null) {
                notifies.addAll(notifyBeans);
            }
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
