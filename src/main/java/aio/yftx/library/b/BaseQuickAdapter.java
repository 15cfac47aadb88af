package aio.yftx.library.b;

import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.adapter.entity.MultiItemEntity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of all list adapters: binds each item to a row layout through {@link #convert}, with
 * item, child and long clicks, an empty view, header and footer views and load-more at the end of
 * the list. With item types registered ({@link #addItemType}), each row takes the layout of its
 * item's type ({@link MultiItemEntity#getItemType()}).
 */
public abstract class BaseQuickAdapter<T, K extends QuickViewHolder> extends RecyclerView.Adapter<K> {

    private static final int HEADER = 0x111, FOOTER = 0x222, EMPTY = 0x333, LOAD_MORE = 0x444;
    private static final int IDLE = 0, LOADING = 1, FAIL = 2, END = 3;
    private static final String[] LOAD_TEXTS = {"", "正在加载中...", "加载失败，请点我重试", "没有更多数据"};

    /** The context of the list, known once the adapter is attached. */
    protected Context mContext;
    /** The items shown. */
    protected List<T> mData;

    private final int layoutResId;
    private final SparseIntArray typeLayouts = new SparseIntArray();
    private LinearLayout headerLayout, footerLayout;
    private View emptyView;
    private int emptyLayoutId;
    private boolean useEmpty = true;
    private boolean checkMode;
    private OnItemClickListener itemClick;
    private OnItemChildClickListener childClick;
    private aio.yftx.library.adapter.BaseQuickAdapter.OnItemLongClickListener longClick;
    private BaseExpandableAdapter.RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int loadMoreState = IDLE;

    /** Item click. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
        syncFields();
    }

    /** Binds the item to its row. */
    protected abstract void convert(K helper, T item);

    /** Lets subclasses mirror the context and the list in their own fields. */
    protected void syncFields() {
    }

    /** Rows of items of this type use this layout. */
    protected void addItemType(int type, int layoutResId) {
        typeLayouts.put(type, layoutResId);
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    /** Shows this list instead of the old one and starts load-more again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        syncFields();
        if (loadMoreListener != null) {
            loadMoreEnable = true;
            loadMoreState = IDLE;
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /** Refills the current list with these items. */
    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void addHeaderView(View view) {
        headerLayout = addTo(headerLayout, view);
    }

    public void addFooterView(View view) {
        footerLayout = addTo(footerLayout, view);
    }

    private LinearLayout addTo(LinearLayout layout, View view) {
        if (layout == null) {
            layout = new LinearLayout(view.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(view);
        notifyDataSetChanged();
        return layout;
    }

    /** Shown in place of the rows while the list is empty. */
    public void setEmptyView(View view) {
        emptyView = view;
        emptyLayoutId = 0;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId) {
        emptyView = null;
        emptyLayoutId = layoutResId;
        notifyDataSetChanged();
    }

    /** Whether the empty view is shown for an empty list. */
    public void setUseEmpty(boolean useEmpty) {
        this.useEmpty = useEmpty;
        notifyDataSetChanged();
    }

    /** In check mode a row tap is not reported as an item click. */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClick = listener;
    }

    /** The listener gets this adapter only when it is a BaseExpandableAdapter, else null. */
    public void setOnItemClickListener(final BaseExpandableAdapter.OnItemClickListener listener) {
        setOnItemClickListener((OnItemClickListener) (adapter, view, position) -> listener.onItemClick(
                this instanceof BaseExpandableAdapter ? (BaseExpandableAdapter) this : null, view, position));
    }

    /** The listener gets this adapter only when it is an adapter.BaseQuickAdapter, else null. */
    public void setOnItemClickListener(final aio.yftx.library.adapter.BaseQuickAdapter.OnItemClickListener listener) {
        setOnItemClickListener((OnItemClickListener) (adapter, view, position) -> listener.onItemClick(quick(), view, position));
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClick = listener;
    }

    /** The listener gets this adapter only when it is an adapter.BaseQuickAdapter, else null. */
    public void setOnItemChildClickListener(final aio.yftx.library.adapter.BaseQuickAdapter.OnItemChildClickListener listener) {
        setOnItemChildClickListener((OnItemChildClickListener) (adapter, view, position) ->
                listener.onItemChildClick(quick(), view, position));
    }

    /** Long clicks on a row or on a child registered for them. */
    public void setOnItemLongClickListener(aio.yftx.library.adapter.BaseQuickAdapter.OnItemLongClickListener listener) {
        longClick = listener;
    }

    /** Turns load-more on: binding the last row asks the listener for the next page. */
    public void setOnLoadMoreListener(BaseExpandableAdapter.RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loadMoreState = IDLE;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** The page has come; the next one may be asked for. */
    public void loadMoreComplete() {
        setLoadMoreState(IDLE);
    }

    /** There are no more pages. */
    public void loadMoreEnd() {
        setLoadMoreState(END);
    }

    /** The page failed; a tap on the load-more row asks again. */
    public void loadMoreFail() {
        setLoadMoreState(FAIL);
    }

    private void setLoadMoreState(int state) {
        loadMoreState = state;
        if (loadMoreCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private aio.yftx.library.adapter.BaseQuickAdapter quick() {
        return this instanceof aio.yftx.library.adapter.BaseQuickAdapter ? (aio.yftx.library.adapter.BaseQuickAdapter) this : null;
    }

    private int headerCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int footerCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean emptyShown() {
        return useEmpty && mData.isEmpty() && (emptyView != null || emptyLayoutId != 0);
    }

    private int loadMoreCount() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    private int position(QuickViewHolder holder) {
        return holder.getLayoutPosition() - headerCount();
    }

    void childClick(QuickViewHolder holder, View view) {
        if (childClick != null) {
            childClick.onItemChildClick(this, view, position(holder));
        }
    }

    boolean longClick(QuickViewHolder holder, View view) {
        return longClick != null && longClick.onItemLongClick(quick(), view, position(holder));
    }

    @Override
    public int getItemCount() {
        if (emptyShown()) {
            return 1;
        }
        return headerCount() + mData.size() + footerCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (emptyShown()) {
            return EMPTY;
        }
        int i = position - headerCount();
        if (i < 0) {
            return HEADER;
        }
        if (i < mData.size()) {
            return typeLayouts.size() == 0 ? 0 : ((MultiItemEntity) mData.get(i)).getItemType();
        }
        return i - mData.size() < footerCount() ? FOOTER : LOAD_MORE;
    }

    private boolean isRow(int viewType) {
        return viewType != HEADER && viewType != FOOTER && viewType != EMPTY && viewType != LOAD_MORE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mContext = recyclerView.getContext();
        syncFields();
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Header, footer, empty and load-more rows take the whole width of a grid.
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isRow(getItemViewType(position)) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        syncFields();
        View view;
        if (viewType == HEADER) {
            view = headerLayout;
        } else if (viewType == FOOTER) {
            view = footerLayout;
        } else if (viewType == EMPTY) {
            view = emptyRow(parent);
        } else if (viewType == LOAD_MORE) {
            TextView text = new TextView(mContext);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setOnClickListener(v -> {
                if (loadMoreState == FAIL) {
                    setLoadMoreState(IDLE);
                }
            });
            view = text;
        } else {
            int layout = typeLayouts.size() == 0 ? layoutResId : typeLayouts.get(viewType);
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        // Every holder is the richest kind, so it serves as the holder type of any subclass.
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (isRow(viewType)) {
            view.setOnClickListener(v -> {
                if (itemClick != null && !checkMode) {
                    itemClick.onItemClick(this, v, position(holder));
                }
            });
            view.setOnLongClickListener(v -> longClick(holder, v));
        }
        return holder;
    }

    private View emptyRow(ViewGroup parent) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(mContext).inflate(emptyLayoutId, parent, false);
        }
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        FrameLayout row = new FrameLayout(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(emptyView);
        return row;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOAD_MORE) {
            if (loadMoreState == IDLE) {
                loadMoreState = LOADING;
                holder.itemView.post(loadMoreListener::onLoadMoreRequested);
            }
            ((TextView) holder.itemView).setText(LOAD_TEXTS[loadMoreState]);
        } else if (isRow(type)) {
            convert(holder, mData.get(position - headerCount()));
        }
    }
}
