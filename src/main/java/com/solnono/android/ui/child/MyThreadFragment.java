/*
 * Shows the signed-in user's own threads in a two-column staggered grid, with pull-to-refresh and
 * paged loading, and each card shows a favorite count. Setup runs at once in initData. Each load
 * is a two-step chain: loadThreads fetches a page, then loadFavoriteCounts requests counts for
 * that page's ids. Only when the counts arrive are they stored and the threads appended.
 * Pull-to-refresh, a login broadcast and a return from the post screen reset paging through
 * reloadThreads, and onError ends the refresh or shows a retry footer.
 */
package com.solnono.android.ui.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.view.LoadingFooter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.base.BaseFragment;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.net.response.social.FavoriteCountContent;
import com.solnono.android.net.response.social.ThreadsContent;
import com.solnono.android.widget.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

import unnamed.SuccessCallback;
import unnamed.CircleCropTransformation;
import unnamed.ItemListAdapter;
import unnamed.AppKeys;
import unnamed.LoadingFooterHelper;
import unnamed.OnItemClickListener;
import unnamed.OnLoadMoreListener;
import unnamed.OnRefreshListener;
import unnamed.PageName;
import unnamed.SocialApi;
import unnamed.WrapperAdapter;

/**
 * 我的优帖页面
 *
 */
@PageName(value = "MyViewPage.MyArticleViewPage")
public class MyThreadFragment extends BaseFragment implements
    BaseActivity.BroadcastListener {

  @BindView(R.id.list)
  LRecyclerView mRecyclerView;

  private boolean hasMore = true;

  private ThreadAdapter adapter = null;

  private static final int REQUEST_CODE_POST = AppKeys.nextRequestCode();
  /**
   * Static, so one count of fetched threads is shared by every instance. It advances only in
   * appendThreads, so a page whose count request fails is not counted.
   */
  private static int offset = 0;
  private WrapperAdapter wrapperAdapter = null;
  /**
   * Set by reloadThreads and cleared when a page finishes or fails. While it is set, the next
   * response clears the list and decides headerView's visibility.
   */
  private boolean firstPage = true;
  private PersonaContent.Persona persona;

  @Override
  protected int getContentLayoutId() {
    return R.layout.fragment_my_favorite;
  }

  /**
   * Runs the whole setup immediately. The adapter is wrapped before the header is added, and
   * threadService is created before the refreshing state is set as the last step.
   */
  @Override
  protected void initData(Bundle savedInstanceState) {
    persona = UserUtils.getInstance().getPersona();
    adapter = new ThreadAdapter(getBaseActivity());
    wrapperAdapter = new WrapperAdapter(adapter);
    mRecyclerView.setAdapter(wrapperAdapter);

    View view = getBaseActivity().getLayoutInflater().inflate(R.layout.header_my_threads, null);
    headerView = view.findViewById(R.id.header);
    wrapperAdapter.addHeaderView(view);

    wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, final int position) {
        WebViewActivity.launch(getBaseActivity(),
            URLChooser.getWebUrl() + "/education/post/10000/" + adapter.getItemId(position), "");
      }

      @Override
      public void onItemLongClick(View view, final int position) {
      }
    });

    postButton = (Button) headerView.findViewById(R.id.btnPost);
    postButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        openPostThread();
      }
    });
    // Registers for the broadcasts handled in onBroadcast.
    addReceiver(this, this);

    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
        StaggeredGridLayoutManager.VERTICAL);

    manager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
    manager.setAutoMeasureEnabled(true);
    manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    mRecyclerView.setLayoutManager(manager);

    mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        reloadThreads();
      }
    });

    mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Skips the trigger while a page is loading, so scrolling cannot start a second request at
        // the same offset.
        if (LoadingFooterHelper.getFooterState(mRecyclerView) == LoadingFooter.State.Loading) {
          return;
        }

        if (hasMore) {
          LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
          loadThreads();
        } else {
          LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.TheEnd, null);
        }
      }
    });

    threadService = getBaseActivity().createService(SocialApi.class);
    mRecyclerView.setRefreshing(true);
  }

  /**
   * On the first page this ends refreshing and redraws. On later pages it leaves an error footer
   * whose retry reloads from the unchanged offset.
   */
  @Override public void onError(Call call, ErrorResponse error) {
    super.onError(call, error);
    mRecyclerView.refreshComplete();
    if (firstPage) {
      firstPage = false;
      mRecyclerView.refreshComplete();
      notifyDataChanged();
    } else {
      LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.NetWorkError, retryListener);
    }
  }

  View headerView;
  Button postButton;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_POST) {
      reloadThreads();
    }

  }

  /**
   * Reached only with a non-empty list, since loadFavoriteCounts returns early on null or empty,
   * so items is never null here.
   */
  private void appendThreads(ArrayList<ThreadsContent.Threads> items) {
    adapter.addItems(items);

    offset += items.size();
  }

  /**
   * Adds an extra entry at position 0 whenever there is at least one thread, so list index i
   * appears at adapter position i + 1.
   */
  class ThreadAdapter extends ItemListAdapter<ThreadsContent.Threads> {
    private LayoutInflater inflater;

    public ThreadAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
      // An empty list gives 0, with no post-header entry; 3 threads give 4.
      return this.items == null || this.items.isEmpty() ? 0 : this.items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
      // Position 0 is the post-header entry and has no thread, so the superclass value is used.
      // Position 3 returns the tid of items.get(2).
      if (position == 0) {
        return super.getItemId(position);
      } else {
        return this.items.get(position - 1).getTid();
      }
    }

    @Override
    public int getItemViewType(int position) {
      // The position doubles as the view type, which is how onCreateViewHolder recognises position
      // 0.
      return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // position 0 is the post header
      if (position != 0) {

        ThreadsContent.Threads thread = this.items.get(position - 1);

        ThreadViewHolder viewHolder = (ThreadViewHolder) holder;
        viewHolder.infoText.setText(thread.getTitle());
        viewHolder.contentText.setText(thread.getContentShort());
        // Count taken from favoriteCounts, or 0 when no count came back for this tid.
        viewHolder.loveText.setText("" + getFavoriteCount(thread.getTid()));
        if (thread.getThumbnail() != null && thread.getThumbnail().getUrl() != null) {
          String url = thread.getThumbnail().getUrl();
          viewHolder.image.setVisibility(View.VISIBLE);
          Glide.with(getBaseActivity()).load(url).into(viewHolder.image);
        } else {
          viewHolder.image.setVisibility(View.GONE);

        }

        // Avatar and name come from the current user's persona, read once in initData, because the
        // threads are requested by that user's uid. Both are skipped if the persona was null.
        if (persona != null) {
          Glide.with(getBaseActivity())
              .load(persona.getAvatarUrlLarge())
              .placeholder(R.mipmap.icon_mine)
              .error(R.mipmap.icon_mine)
              .transform(new BitmapTransformation[] { new CircleCropTransformation(getBaseActivity()) })
              .centerCrop()
              .into(viewHolder.avatar);
        }

        if (persona != null) {
          viewHolder.nameText.setText(persona.getNickname());
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Since viewType equals position, only position 0 gets the post-header layout.
      if (viewType == 0) {
        return new PostHeaderViewHolder(inflater.inflate(R.layout.item_post_thread, parent, false));
      } else {
        return new ThreadViewHolder(inflater.inflate(R.layout.item_threads, parent, false));
      }
    }

    class ThreadViewHolder extends RecyclerView.ViewHolder {
      private CardView cardView;
      private TextView infoText;
      private TextView contentText;
      private ImageView image;
      private ImageView avatar;
      private TextView nameText;
      private TextView loveText;

      public ThreadViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        infoText = (TextView) itemView.findViewById(R.id.info_text);
        contentText = (TextView) itemView.findViewById(R.id.txtContent);
        image = (ImageView) itemView.findViewById(R.id.image);
        avatar = (ImageView) itemView.findViewById(R.id.imageAvatar);
        nameText = (TextView) itemView.findViewById(R.id.txtName);
        loveText = (TextView) itemView.findViewById(R.id.txtLove);
      }
    }

    /**
     * Post-header entry whose post view opens the post screen for a result.
     */
    class PostHeaderViewHolder extends RecyclerView.ViewHolder {
      View postView;

      public PostHeaderViewHolder(View itemView) {
        super(itemView);

        postView = itemView.findViewById(R.id.post);
        postView.setOnClickListener(new View.OnClickListener() {
          @Override
          @Instrumented
          public void onClick(View view) {
            VdsAgent.onClick(this, view);
            openPostThread();
          }
        });
      }
    }
  }

  SocialApi threadService;

  /**
   * Favorite counts keyed by thread id, filled page by page and never cleared. A later response
   * overwrites an earlier count for the same id.
   */
  HashMap<Long, Long> favoriteCounts = new HashMap<>();

  private void reloadThreads() {
    offset = 0;
    hasMore = true;
    firstPage = true;
    loadThreads();
  }

  private void openPostThread() {
    startActivityForResult(
        new Intent(getBaseActivity(), PostThreadActivity.class), REQUEST_CODE_POST);
  }

  /**
   * Builds a comma-separated id list; ids 5, 8 and 13 give "5,8,13". An empty page appends nothing
   * and asks for no counts; it ends the page as one with threads does.
   */
  private void loadFavoriteCounts(final ThreadsContent threadsContent) {
    StringBuilder eids = new StringBuilder();
    if (threadsContent.getThreads() == null || threadsContent.getThreads().isEmpty()) {
      if (firstPage) {
        firstPage = false;
        notifyDataChanged();
      } else {
        LoadingFooterHelper.setFooterState(mRecyclerView, LoadingFooter.State.Normal);
      }
      mRecyclerView.refreshComplete();
      return;
    }
    for (ThreadsContent.Threads t : threadsContent.getThreads()) {
      eids.append(t.getTid()).append(",");
    }
    // Drops the trailing comma left by the loop. The list is non-empty here, so there is always
    // one to drop.
    eids.deleteCharAt(eids.length() - 1);
    enqueueCall(threadService.getFavoriteCount(eids.toString()), new SuccessCallback<FavoriteCountContent>() {
      @Override public void call(FavoriteCountContent data) {
        onSuccess(data);
      }

      public void onSuccess(FavoriteCountContent content) {
        for (FavoriteCountContent.FavoriteItem item : content.getItems()) {
          favoriteCounts.put(item.getItemId(), item.getCount());
        }
        // Threads are appended only after their counts arrive, so their first bind already shows
        // the counts.
        appendThreads(threadsContent.getThreads());

        if (firstPage) {
          firstPage = false;
          notifyDataChanged();
        } else {
          LoadingFooterHelper.setFooterState(mRecyclerView, LoadingFooter.State.Normal);
        }
      }
    });
    // Runs right after the count request is queued, without waiting for its response.
    mRecyclerView.refreshComplete();
  }

  private void loadThreads() {
    enqueueCall(threadService.getThreads(UserUtils.getInstance().getUserAccount().getUid(), offset, 10),
        new SuccessCallback<ThreadsContent>() {
          @Override
          public void call(ThreadsContent data) {
            onSuccess(data);
          }

          public void onSuccess(final ThreadsContent data) {
            // On the first page the old rows are cleared here, but the redraw waits until
            // loadFavoriteCounts finishes.
            hasMore = data.isHasMore();
            if (firstPage) {
              adapter.clearItems();
              offset = 0;
              if (data.getThreads() != null && !data.getThreads().isEmpty()) {
                headerView.setVisibility(View.GONE);
              } else {
                headerView.setVisibility(View.VISIBLE);
              }
            }

            loadFavoriteCounts(data);
          }
        });
  }

  private void notifyDataChanged() {
    wrapperAdapter.notifyDataSetChanged();
  }

  /**
   * Returns 0 for a thread with no stored count.
   */
  public long getFavoriteCount(long tid) {
    return favoriteCounts.containsKey(tid) ? favoriteCounts.get(tid) : 0;
  }

  /**
   * Footer retry action: sets the footer back to Loading and repeats loadThreads at the unchanged
   * offset.
   */
  private View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View view) {
      VdsAgent.onClick(this, view);
      LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
      loadThreads();
    }
  };

  @Override
  public void onBroadcast(Context context, Intent intent) {
    // Only the login action triggers a reload; any other broadcast is ignored.
    if ("solmero.com.action.LOGIN".equals(intent.getAction())) {
      reloadThreads();
    }
  }
}
