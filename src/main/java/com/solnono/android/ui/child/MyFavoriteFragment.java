/*
 * Shows the signed-in user's favorites in a two-column staggered grid, with pull-to-refresh, paged
 * loading and removal by long press. The views are set up once and lazily, by initData or by
 * setUserVisibleHint, whichever first finds the page visible with its views bound.
 * Pull-to-refresh, a login broadcast and a return from the post screen all go through
 * reloadFavorites, which resets offset, hasMore and firstPage and then calls loadFavorites. The
 * success callback then replaces or appends rows and advances offset. onError ends the refresh and
 * swaps a Loading footer for a retry footer that calls loadFavorites again.
 */
package com.solnono.android.ui.child;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.net.response.social.FavoritesContent;
import com.solnono.android.widget.WebViewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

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
 * 我的收藏页面
 */
@PageName(value = "MyViewPage.MyFavoriteViewPage")
public class MyFavoriteFragment extends BaseFragment implements
    BaseActivity.BroadcastListener {

  @BindView(R.id.list)
  LRecyclerView mRecyclerView;

  /**
   * Set from each response's flag. While false, load-more shows only the end footer and sends no
   * request.
   */
  private boolean hasMore = true;

  private FavoriteAdapter adapter = null;
  private FavoriteHandler handler = new FavoriteHandler(this);

  /**
   * Request code taken from AppKeys when the class loads, and matched in onActivityResult to
   * recognise the post screen's result.
   */
  private static final int REQUEST_CODE_POST = AppKeys.nextRequestCode();
  /**
   * Count of favorites already fetched, sent as the paging offset. It is static, so one value is
   * shared by every instance of this fragment. It grows by each page's size and falls by one per
   * removal; pages of 10 and 7 followed by one removal leave 16.
   */
  private static int offset = 0;
  private WrapperAdapter wrapperAdapter = null;
  /**
   * True from a reload until its first response is handled. That response replaces the list
   * instead of appending to it, and ends with a full redraw rather than a footer reset.
   */
  private boolean firstPage = true;
  private PersonaContent.Persona persona;

  @Override
  protected int getContentLayoutId() {
    return R.layout.fragment_my_favorite;
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    // Setup runs here only if the page is already marked visible; otherwise setUserVisibleHint runs
    // it the first time the page becomes visible.
    if (getUserVisibleHint() && !initialized) {
      setupViews();
    }
  }

  /**
   * Set at the start of setupViews. Both entry points check it, so setup runs at most once per
   * instance.
   */
  private boolean initialized = false;

  /**
   * Builds the list UI in an order the later calls depend on. The inner adapter is wrapped before
   * the header is added to the wrapper, and favoriteService is created before the refreshing state
   * is set as the last step.
   */
  private void setupViews() {
    initialized = true;
    persona = UserUtils.getInstance().getPersona();
    adapter = new FavoriteAdapter(getBaseActivity());
    wrapperAdapter = new WrapperAdapter(adapter);
    mRecyclerView.setAdapter(wrapperAdapter);

    // The header layout is inflated without a parent and added to the wrapper. headerView is the
    // inner view that loadFavorites shows only when the first page is empty.
    View view = getBaseActivity().getLayoutInflater().inflate(R.layout.header_my_favorite, null);
    headerView = view.findViewById(R.id.header);
    wrapperAdapter.addHeaderView(view);

    postButton = (Button) headerView.findViewById(R.id.btnPost);
    postButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        openPostThread();
      }
    });
    // Registers this fragment for broadcasts, so onBroadcast can reload after a login.
    addReceiver(this, this);

    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
        StaggeredGridLayoutManager.VERTICAL);

    manager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
    manager.setAutoMeasureEnabled(true);
    // GAP_HANDLING_NONE keeps the layout manager from moving items between columns to fill gaps.
    manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    mRecyclerView.setLayoutManager(manager);

    mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        reloadFavorites();
      }
    });

    mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Ignores the trigger while a page is already loading, so fast scrolling cannot send two
        // requests for the same offset.
        if (LoadingFooterHelper.getFooterState(mRecyclerView) == LoadingFooter.State.Loading) {
          return;
        }

        if (hasMore) {
          LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
          loadFavorites();
        } else {
          LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.TheEnd, null);
        }
      }
    });

    wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, final int position) {
        // The URL ends with the favorite's item id from FavoriteAdapter.getItemId.
        WebViewActivity.launch(getBaseActivity(),
            URLChooser.getWebUrl() + "/education/post/10000/" + adapter.getItemId(position), "");
      }

      @Override
      public void onItemLongClick(View view, final int position) {
        new AlertDialog.Builder(getBaseActivity()).setItems(new String[] { "移除" }, new DialogInterface.OnClickListener() {
          @Override
          @Instrumented
          public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            dialog.dismiss();

            // Index 0 is the dialog's only entry, the remove action.
            if (which == 0) {
              removeFavorite(position);
            }
          }
        }).show();

      }
    });

    // Every load and delete call goes through this service, so it is created before the refreshing
    // state is set below.
    favoriteService = getBaseActivity().createService(SocialApi.class);

    mRecyclerView.setRefreshing(true);
  }

  View headerView;
  Button postButton;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reloads whenever the post screen returns, whatever its resultCode or data.
    if (requestCode == REQUEST_CODE_POST) {
      reloadFavorites();
    }

  }

  private void appendFavorites(ArrayList<FavoritesContent.Favorite> items) {
    adapter.addItems(items);

    // A response without a list adds nothing.
    offset += items == null ? 0 : items.size();
  }

  /**
   * The row is removed locally right after the request is queued, without waiting for the
   * response, and the response body is ignored. The offset drops by one, as the server's later
   * favorites move up by one.
   */
  private void removeFavorite(int position) {
    // Read before removeItem below, because afterwards this position no longer points at the same
    // favorite.
    long favoriteId = adapter.getItemId(position);

    enqueueCall(favoriteService.deleteFavorite(UserUtils.getInstance().getUserAccount().getUid(), favoriteId), new SuccessCallback<EmptyContent>() {
      @Override
      public void call(EmptyContent data) {
        onSuccess(data);
      }

      public void onSuccess(EmptyContent data) {

      }
    });

    adapter.removeItem(position);
    offset--;
  }

  /**
   * Inner list adapter that holds the favorites. WrapperAdapter wraps it and adds the header row.
   */
  class FavoriteAdapter extends ItemListAdapter<FavoritesContent.Favorite> {
    private LayoutInflater inflater;

    public FavoriteAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
      // Counts only the favorites, because the header row is added to the wrapper.
      return this.items.size();
    }

    @Override
    public long getItemId(int position) {
      // The favorite's item id, used both to build the item-click URL and as the id removeFavorite
      // deletes.
      return this.items.get(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
      // Each position is its own view type, so RecyclerView keeps a separate holder pool for each
      // position. onCreateViewHolder does not read the type.
      return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FavoritesContent.Favorite favorite = this.items.get(position);

      FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
      viewHolder.infoText.setText(favorite.getTitle());
      viewHolder.contentText.setText(favorite.getContentShort());
      viewHolder.nameText.setText(favorite.getAuthor().getNickname());
      // A thumbnail is shown only when its URL is non-null and non-empty. Otherwise the image is
      // set to GONE, which also hides an image left over from an earlier bind of the holder.
      if (favorite.getThumbnailUrl() != null && !favorite.getThumbnailUrl().isEmpty()) {
        String url = favorite.getThumbnailUrl();
        viewHolder.image.setVisibility(View.VISIBLE);
        Glide.with(getBaseActivity()).load(url).into(viewHolder.image);

      } else {
        viewHolder.image.setVisibility(View.GONE);

      }

      // The author's small avatar is circle-cropped, and icon_mine is shown while it loads and
      // when loading fails.
      Glide.with(getBaseActivity())
          .load(favorite.getAuthor().getAvatarUrlSmall())
          .placeholder(R.mipmap.icon_mine)
          .error(R.mipmap.icon_mine)
          .transform(new BitmapTransformation[] { new CircleCropTransformation(getBaseActivity()) })
          .centerCrop()
          .into(viewHolder.avatar);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      return new FavoriteViewHolder(inflater.inflate(R.layout.item_favorites, parent, false));

    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {
      private CardView cardView;
      private TextView infoText;
      private TextView contentText;
      private ImageView image;
      private ImageView avatar;
      private TextView nameText;
      private TextView loveText;

      public FavoriteViewHolder(View itemView) {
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
  }

  /**
   * Resets paging to the start. firstPage makes the next response replace the list rather than
   * append to it.
   */
  private void reloadFavorites() {
    offset = 0;
    hasMore = true;
    firstPage = true;
    loadFavorites();
  }

  SocialApi favoriteService;

  private void openPostThread() {
    startActivityForResult(
        new Intent(getBaseActivity(), PostThreadActivity.class), REQUEST_CODE_POST);
  }

  /**
   * Requests the current user's favorites starting at offset. On success, a first page clears the
   * list, resets offset and sets the header's visibility. The page is then appended, followed by a
   * full redraw on the first page or a Normal footer on later ones. refreshComplete ends the pull
   * indicator in both cases.
   */
  private void loadFavorites() {

    enqueueCall(favoriteService.getFavorites(UserUtils.getInstance().getUserAccount().getUid(), offset, 10),
        new SuccessCallback<FavoritesContent>() {
          @Override
          public void call(FavoritesContent data) {
            onSuccess(data);
          }

          public void onSuccess(FavoritesContent data) {
            hasMore = data.isHasMore();
            if (firstPage) {
              adapter.clearItems();
              offset = 0;
              // An exception while reading the items or setting the visibility is printed, and the
              // page is still appended below.
              try {
                if (data.getItems() != null && !data.getItems().isEmpty()) {
                  headerView.setVisibility(View.GONE);
                } else {
                  headerView.setVisibility(View.VISIBLE);
                }

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            appendFavorites(data.getItems());

            // firstPage is cleared only after the append, so the next load-more appends instead of
            // replacing.
            if (firstPage) {
              firstPage = false;
              notifyDataChanged();
            } else {

              LoadingFooterHelper.setFooterState(mRecyclerView, LoadingFooter.State.Normal);
            }

            mRecyclerView.refreshComplete();
          }
        });
  }

  private void notifyDataChanged() {
    wrapperAdapter.notifyDataSetChanged();
  }

  /**
   * Acts on message codes -2 and -3. It reaches the fragment through a WeakReference and drops the
   * message if the fragment has been collected.
   */
  class FavoriteHandler extends Handler {
    private WeakReference<MyFavoriteFragment> fragmentRef;

    FavoriteHandler(MyFavoriteFragment fragment) {
      fragmentRef = new WeakReference<MyFavoriteFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      MyFavoriteFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      switch (msg.what) {
        // refresh the list
        case -2:
          fragment.notifyDataChanged();
          break;

        // loading failed
        case -3:
          // A failed first page only ends the refresh and redraws. A failed later page gets the
          // error footer with retryListener.
          if (fragment.firstPage) {
            fragment.firstPage = false;
            fragment.mRecyclerView.refreshComplete();
            fragment.notifyDataChanged();
          } else {
            LoadingFooterHelper.setFooterState(getBaseActivity(), fragment.mRecyclerView, 10, LoadingFooter.State.NetWorkError, fragment.retryListener);
          }

          break;
      }
    }
  }

  /**
   * Footer retry action: sets the footer back to Loading and repeats loadFavorites at the
   * unchanged offset.
   */
  private View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View view) {
      VdsAgent.onClick(this, view);
      LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
      loadFavorites();
    }
  };

  @Override
  public void onBroadcast(Context context, Intent intent) {
    // Only the login action triggers a reload; any other broadcast is ignored.
    if ("solmero.com.action.LOGIN".equals(intent.getAction())) {
      reloadFavorites();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // This is lazy setup on the first time the page is shown; initialized prevents a repeat. Before
    // the view is created, initData runs it instead.
    if (isVisibleToUser && !initialized && mRecyclerView != null) {
      setupViews();
    }
  }

  @Override
  public void onError(Call call, ErrorResponse error) {
    super.onError(call, error);
    // Ends the refresh indicator on any call error, so that pull-to-refresh does not stay
    // spinning. A failed later page puts a retry action in the footer instead of leaving it
    // Loading.
    mRecyclerView.refreshComplete();
    if (LoadingFooterHelper.getFooterState(mRecyclerView) == LoadingFooter.State.Loading) {
      LoadingFooterHelper.setFooterState(getBaseActivity(), mRecyclerView, 10, LoadingFooter.State.NetWorkError, retryListener);
    }
  }
}
