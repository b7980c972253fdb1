/*
 * Drives a paged RecyclerView made of an optional header at position 0, the subclass's data rows,
 * and a footer row that is always last. The constructor registers the adapter as the
 * LoadMoreRecyclerView's load-more listener. onLoadMore works out the next page number and calls
 * OnLoadPagerListener.onLoad. The caller reports back through fillLoadData or fillLocalData on
 * success, or onLoadDataError on failure. These methods set the isLoading, isComplete, isError and
 * isHideFootView flags that decide how the footer is drawn when bound. They also switch the
 * optional EmptyView between its loading, empty, error and hidden states. resetAndLoad clears the
 * inherited dataList and starts again from the first page.
 */
package com.lordevan.app.ui.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.network.HttpClient;
import com.lordevan.app.widget.EmptyView;
import com.lordevan.app.widget.LoadMoreRecyclerView;

import java.util.List;

public abstract class LoadMoreRecyclerAdapter<E> extends RecyclerViewBaseAdapter<RecyclerView.ViewHolder, E> implements LoadMoreRecyclerView.LoadMoreListener {
	
	
	/**
	 * View types 1 and 2 are reserved for the footer and header. onCreateViewHolder routes them
	 * before any subclass type is considered.
	 */
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_FOOTER = 1;
	public final static int TYPE_HEADER = 2;
	/**
	 * First page number; onLoadMore counts pages upward from here.
	 */
	public        int      start_page   = 1;
	public        boolean  isLoading    = false;
	public        boolean  isComplete   = false;
	public        boolean  isLoadingOk  = false;
	public        boolean  isError      = false;
	/**
	 * 数据是否需要分页标志
	 */
	protected     boolean  morePage     = false;
	/**
	 * 空页面已更新
	 */
	private       boolean  isEmptyViewComplete;
	/**
	 * 本地数据标识
	 */
	protected     boolean  isLocalData  = false;
	/**
	 * 页码
	 */
	public        int      page         = start_page;
	/**
	 * 隐藏加载
	 */
	protected     boolean  isHide       = true;
	protected     boolean  isHideFootView = false;
	/**
	 * per page size.
	 */
	public        int      pageSize = 1000;
	/**
	 * 是否显示HeaderView
	 */
	protected     boolean  isShowHeaderView = false;
	/**
	 * header
	 */
	public View            headerView;
	/**
	 * 空页面参数
	 */
	private EmptyView emptyView;
	/**
	 * -1 means no custom image was set, and EMPTY_STATE then falls back to the default no-data
	 * status.
	 */
	private int       emptyImage      = -1;
	private String    emptyText;
	private String    buttonText;
	private boolean   isEmptyClick    = true;
	/**
	 * 分页加载
	 */
	private String loadingString;
	private String loadingCompleteString;
	private String loadingErrorString;
	private OnLoadPagerListener onLoadPagerListener;
	
	public LoadMoreRecyclerAdapter(Context mContext, LoadMoreRecyclerView loadRecyclerView) {
		this(mContext, loadRecyclerView, null);
	}
	
	public LoadMoreRecyclerAdapter(Context mContext, LoadMoreRecyclerView loadRecyclerView, EmptyView emptyView) {
		super(mContext);
		if (loadRecyclerView == null) {
			// A null view fails at once, because the adapter must register itself as that view's
			// load-more listener.
			throw new NullPointerException("LoadMoreRecyclerView == null");
		}
		// Defaults come from string resources, which needs the context set by the base
		// constructor; the setters below can replace them.
		this.loadingString = normalLoadingString();
		this.loadingCompleteString = normalLoadingCompleteString();
		this.loadingErrorString = normalLoadingErrorString();
		loadRecyclerView.setLoadMoreListener(this);
		if (emptyView != null) {
			this.emptyView = emptyView;
			this.emptyView.setOnRefreshClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retrying from the empty view issues the same request as scrolling to the
					// end.
					onLoadMore();
				}
			});
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			// Only reached when a header exists, because getItemViewType returns TYPE_HEADER only
			// then.
			return getHeaderView();
		} else if (viewType == TYPE_FOOTER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_list_footer, parent, false);
			return new FootViewHolder(view);
		} 
		return onCreateViewHolders(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		switch (getItemViewType(position)) {
			case TYPE_NORMAL:
				// Data positions skip the header. For example, with a header, adapter position 3
				// binds data index 2.
				onBindViewHolders(holder, headerView != null ? position - 1 : position);
				break;
			case TYPE_HEADER:
				onBindHeaderViewHolder(holder, position);
				break;
			case TYPE_FOOTER:
				FootViewHolder footerHolder = (FootViewHolder) holder;
				// isHide overrides every state. Otherwise loading wins over complete, and complete
				// wins over error. If no flag is set, the footer keeps whatever visibility it was
				// last bound with.
				if (isHide) {
					footerHolder.itemView.setVisibility(View.GONE);
				} else {
					if (isLoading) {
						footerHolder.icon.setVisibility(View.GONE);
						footerHolder.itemView.setVisibility(View.VISIBLE);
						footerHolder.mProgressBar.setVisibility(View.VISIBLE);
						footerHolder.loadingTitle.setText(loadingString); // loading text.
					} else if (isComplete) {
						footerHolder.icon.setVisibility(View.GONE);
						footerHolder.itemView.setVisibility(View.VISIBLE);
						footerHolder.mProgressBar.setVisibility(View.GONE);
						footerHolder.loadingTitle.setText(loadingCompleteString);
					} else if (isError) {
						footerHolder.icon.setVisibility(View.GONE);
						footerHolder.itemView.setVisibility(View.VISIBLE);
						footerHolder.mProgressBar.setVisibility(View.GONE);
						footerHolder.loadingTitle.setText(loadingErrorString);
					} else if (isHideFootView) {
						footerHolder.itemView.setVisibility(View.GONE);
					}
				}
				break;
			default:
				onBindViewHolders(holder, headerView != null ? position - 1 : position);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// The footer check comes first, so the last position is always the footer. With a header
		// and no data, position 0 is the header and position 1 is the footer.
		if (getItemCount() - 1 == position) return TYPE_FOOTER;
		if (headerView != null && position == 0) return TYPE_HEADER;
		// Subclass types come from the header-adjusted index. A return of -1 means a plain
		// TYPE_NORMAL row.
		int type = getItemViewTypes(headerView != null ? position - 1 : position);
		if (type != -1) return type;
		
		return TYPE_NORMAL;
	}
	
	@Override
	public int getItemCount() {
		// The base count is 2 with a header (header plus footer) and 1 without. getItemCounts may
		// replace the whole total. For example, a header and 5 items give 7.
		int items = headerView != null ? 2 : 1;
		int itemCount = getItemCounts(items);
		if (itemCount != -1) return itemCount;
		if (dataList != null) items = items + dataList.size();
		return items;
	}
	
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// 瀑布流布局中头和尾单独占一行
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		// In a staggered grid, the header and footer rows are stretched across all spans.
		if (getItemCount() >= 1 && lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams stateLp = (StaggeredGridLayoutManager.LayoutParams) lp;
			// header
			if (headerView != null && holder.getLayoutPosition() == 0) stateLp.setFullSpan(true);
			// footer
			if (holder.getLayoutPosition() == getItemCount() - 1) stateLp.setFullSpan(true);
		}
	}
	
	/**
	 * on load more
	 */
	@Override
	public void onLoadMore() {
		if (onLoadPagerListener != null) {
			isLoadingOk = false;
			this.isLoading = true;
			// The empty view shows loading only until the first fillData marks it complete, so
			// later page loads leave it hidden.
			if (!isEmptyViewComplete) {
				setEmptyViewState(EmptyView.LOADING_STATE, null, null);
			}
			// The page number is derived from how many rows are held. For example, start_page 1,
			// pageSize 20 and 40 rows ask for page 3. While isLocalData is set, the request
			// restarts at start_page.
			int loadPage = isLocalData ? start_page : start_page + (dataList.size() / pageSize);
			onLoadPagerListener.onLoad(loadPage, pageSize);
		} else {
			// With no listener nothing is requested, and the footer is hidden with every status
			// flag cleared.
			isLoadingOk = false;
			this.isComplete = false;
			this.isError = false;
			this.isLoading = false;
			this.isHideFootView = true;
		}
	}
	
	public void fillLocalData(List<E> data) {
		// A null or empty list is ignored. Otherwise the flag makes fillLoadData clear the current
		// rows and reset the flag before adding, so the local data replaces the list.
		if (data != null && data.size() > 0) {
			isLocalData = true;
			fillLoadData(data);
		}
	}
	
	
	
	public void fillLoadData(List<E> data) {
		if (isLocalData) {
			isLocalData = false;
			dataList.clear();
		}
		// load data.
		this.fillData(data);
		// This is the item count that means no data rows. With a header that is not counted as
		// content it is 2 (header plus footer); otherwise it is 1. If isShowHeaderView is true,
		// header plus footer counts as content and the empty state is not shown.
		int headerSize = (headerView != null && !isShowHeaderView) ? 2 : 1;
		if (this.getItemCount() <= headerSize) {
			setEmptyViewState(EmptyView.EMPTY_STATE, null, null);
			this.isLoading = false;
			this.isComplete = false;
			this.isError = false;
			this.isHideFootView = true;
			this.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * fill data
	 *
	 * @param data
	 */
	public void fillData(List<E> data) {
		// Rows are appended to what is already loaded, so each page extends the list.
		if (data != null && data.size() > 0) dataList.addAll(data);
		// Judged on the new batch alone. With pageSize 20, a batch of 20 means more pages and a
		// batch of 7 means the last page.
		this.morePage = hasMorePage(data);
		if (!morePage) {
			isLoadingOk = false;
			this.isLoading = false;
			this.isError = false;
			// When the footer is hidden, the complete text is not shown either; the footer is just
			// marked hidden.
			if (isHide) {
				this.isComplete = false;
				this.isHideFootView = true;
			} else {
				this.isComplete = true;
			}
		} else {
			isLoadingOk = true;
		}
		this.notifyDataSetChanged();
		// Every fill hides the empty view. fillLoadData may then switch it to EMPTY_STATE when no
		// rows resulted.
		setEmptyViewState(EmptyView.COMPLETE_STATE, null, null);
		isEmptyViewComplete = true;
	}
	
	/**
	 * @param data data
	 * @return has next page
	 */
	protected boolean hasMorePage(List<E> data) {
		// A batch of exactly pageSize counts as having more, so the next request may come back
		// empty.
		return (data != null && data.size() >= pageSize);
	}
	
	/**
	 * @param code 状态码
	 * @param message error message
	 */
	public void onLoadDataError(String code, String message) {
		this.isLoading = false;
		this.isComplete = false;
		int headerSize = (headerView != null && !isShowHeaderView) ? 2 : 1;
		// With no data rows, the error goes to the empty view and the footer is hidden. With rows
		// already shown, the footer shows the error text instead.
		if (this.getItemCount() <= headerSize) {
			setEmptyViewState(EmptyView.ERROR_STATE, code, message);
			this.isError = false;
			this.isHideFootView = true;
		} else {
			this.isError = true;
		}
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * reset and load
	 */
	public void resetAndLoad() {
		// reset clears the rows and flags first. onLocal then runs on an empty list before the
		// first page request is made.
		reset();
		if (onLoadPagerListener != null) onLoadPagerListener.onLocal();
		this.onLoadMore();
	}
	
	public void reset() {
		// isEmptyViewComplete is cleared so that the next onLoadMore shows the empty view's
		// loading state again.
		isLoadingOk = true;
		this.isComplete = false;
		this.isHideFootView = false;
		this.isLoading = false;
		this.isError = false;
		this.isLocalData = false;
		this.isEmptyViewComplete = false;
		this.dataList.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * hide footer
	 *
	 * @param hide
	 */
	public void isHideFootView(boolean hide) {
		// Sets isHide, not isHideFootView. isHide starts true, so the footer stays hidden until
		// this is called with false.
		this.isHide = hide;
	}
	
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * 空布局-图片
	 * @param emptyImage
	 */
	public void setEmptyMipmap(@DrawableRes int emptyImage) {
		this.emptyImage = emptyImage;
	}
	
	/**
	 * 空布局-文本
	 * @param resourceId
	 */
	public void setEmptyText(@StringRes int resourceId) {
		setEmptyText(context.getString(resourceId));
	}
	
	/**
	 * 空布局-文本
	 * @param emptyText
	 */
	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}
	
	/**
	 * 空布局-按钮文本
	 * @param resourceId
	 */
	public void setEmptyButtonText(@StringRes int resourceId) {
		setEmptyButtonText(context.getString(resourceId));
	}
	
	/**
	 * 空布局-按钮文本
	 * @param buttonText
	 */
	public void setEmptyButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
	
	/**
	 * 空布局-按钮点击事件
	 * @param isEmptyClick
	 */
	public void isEmptyClick(boolean isEmptyClick) {
		this.isEmptyClick = isEmptyClick;
	}
	
	public void setEmptyViewState(int state, String code, String message) {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			switch (state) {
				case EmptyView.LOADING_STATE:
					emptyView.setLoadingStatus();
					break;
				case EmptyView.EMPTY_STATE:
					// The custom text and button text are used only together with a custom image.
					if (emptyImage != -1) emptyView.setReloadState(emptyImage, emptyText, buttonText, isEmptyClick);
					else {
						emptyView.setEmptyStatus(R.string.no_data);
					}
					break;
				case EmptyView.ERROR_STATE:
					// NETWORK_ERROR picks the network-error layout. Every other error code uses the
					// generic reload state.
					if (HttpClient.NETWORK_ERROR.equals(code)) {
						emptyView.setNetErrorStatus();
					} else {
						emptyView.setReloadState(-1, "数据获取失败\n请刷新页面试试哦~", "刷新", true);
					}
					break;
				case EmptyView.COMPLETE_STATE:
					emptyView.hide();
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * 设置分页等待文本
	 */
	public void setLoadingString(String loadingString) {
		// Null is ignored, so the current text (by default the resource string) is kept; the same
		// holds for the two setters below.
		if (loadingString == null) return;
		this.loadingString = loadingString;
	}
	
	private String normalLoadingString() {
		return context.getResources().getString(R.string.lazy_refreshing);
	}
	
	/**
	 * 设置分页完成文本
	 */
	public void setLoadingCompleteString(String loadingCompleteString) {
		if (loadingCompleteString == null) return;
		this.loadingCompleteString = loadingCompleteString;
	}
	
	private String normalLoadingCompleteString() {
		return context.getResources().getString(R.string.lazy_refresh_complete);
	}
	
	/**
	 * 设置分页错误文本
	 */
	public void setLoadingErrorString(String loadingErrorString) {
		if (loadingErrorString == null) return;
		this.loadingErrorString = loadingErrorString;
	}
	
	private String normalLoadingErrorString() {
		return context.getResources().getString(R.string.lazy_refresh_fail);
	}
	
	/**
	 * isShowHeaderView.
	 *
	 * @param isShowHeaderView
	 */
	public void isShowHeaderView(boolean isShowHeaderView) {
		this.isShowHeaderView = isShowHeaderView;
	}
	
	/**
	 * setPagerListener
	 */
	public void setOnLazyPagerListener(OnLoadPagerListener onLoadPagerListener) {
		this.onLoadPagerListener = onLoadPagerListener;
	}
	
	public void addHeaderView(View headerView) {
		this.headerView = headerView;
	}
	
	/**
	 * Returns null when no header is set; onCreateViewHolder only calls this for TYPE_HEADER.
	 */
	private HeaderViewHolder getHeaderView() {
		if (headerView != null) return new HeaderViewHolder(headerView);
		return null;
	}
	
	/**
	 * 分页加载
	 */
	public abstract static class OnLoadPagerListener {
		public abstract void onLoad(int page, int size);
		
		public void onLocal() {
		}
	}
	
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	public static class FootViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Holds the same view passed to the superclass constructor.
		 */
		public View itemView;
		public ImageView icon;
		public View mProgressBar;
		public TextView loadingTitle;
		
		public FootViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			icon = (ImageView) itemView.findViewById(R.id.iv_footer_icon);
			mProgressBar = itemView.findViewById(R.id.load_list_foot_progressbar);
			loadingTitle = (TextView) itemView.findViewById(R.id.load_list_foot_title);
		}
	}
	
	/**
	 * 自定义条目总数，返回 -1 时使用默认计数
	 */
	public int getItemCounts(int itemCount) { return -1; }
	/**
	 * Receives the header-adjusted data index. Returning -1 keeps TYPE_NORMAL, and returning 1 or
	 * 2 would be taken as footer or header.
	 */
	public int getItemViewTypes(int position) {return -1; }
	public abstract RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int itemViewType);
	/**
	 * Receives the raw adapter position, which is 0 for the header.
	 */
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {}
	public abstract void onBindViewHolders(RecyclerView.ViewHolder holder, int position);
	
}
