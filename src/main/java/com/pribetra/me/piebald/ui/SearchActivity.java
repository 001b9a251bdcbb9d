/*
 * Runs a paged search over photos, collections or users and shows the results in one list. The
 * spinner only records a type; submitting text in the search view starts page 1 through search,
 * which fixes the active query and type, and when the list asks for more, onMoreAsked requests the
 * next page with them. Each search method makes its request on the io scheduler and handles the
 * result on the main thread. For page 1 the handler puts in a new adapter for that type; later
 * pages are appended to it. The shared errorHandler steps the page counter back. Each accepted
 * term is also counted in a remote QueryKey table, and a double tap on the toolbar scrolls the
 * list back to the top.
 */
package com.pribetra.me.piebald.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.pribetra.me.piebald.R;
import com.pribetra.me.piebald.api.ApiClient;
import com.pribetra.me.piebald.helper.ImageLoader;
import com.pribetra.me.piebald.helper.LikeTracker;
import com.pribetra.me.piebald.util.AccountManager;
import com.pribetra.me.piebald.util.ImageUrls;
import com.pribetra.me.piebald.util.Logger;
import com.pribetra.me.piebald.util.PlaceholderColors;
import com.pribetra.me.piebald.util.ResourceUtil;
import com.pribetra.me.piebald.util.ToastUtil;
import com.pribetra.me.piebald.model.Collection;
import com.pribetra.me.piebald.model.Photo;
import com.pribetra.me.piebald.model.QueryKey;
import com.pribetra.me.piebald.model.SearchResult;
import com.pribetra.me.piebald.model.User;
import com.pribetra.me.piebald.ui.adapter.BaseListAdapter;
import com.pribetra.me.piebald.ui.listener.OnSingleDoubleClickListener;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the item click listener for every result adapter, as the toolbar's single and double
 * click listener, and as the list's load-more listener.
 */
public class SearchActivity extends BaseActivity implements BaseListAdapter.OnItemClickListener, OnSingleDoubleClickListener, OnMoreListener {
    private static final String TAG = Logger.makeTag(SearchActivity.class);
    private Toolbar toolbar;
    private SearchView searchView;
    private TextView resultNumberView;
    private SuperRecyclerView resultsView;
    /**
     * Holds whichever of the three inner adapters the latest page-1 result created. Later pages
     * append to it, so its row type only matches activeSearchType once that page-1 result has
     * arrived.
     */
    private BaseListAdapter adapter;
    /**
     * Display width in pixels, read once in onCreate. Photo and cover rows are this width times
     * the image's height-to-width ratio.
     */
    private int screenWidth;
    /**
     * 1-based page of the current query. It is reset to 1 on each new submission, advanced by one
     * for each further page and stepped back when a page fails.
     */
    private int page = 1;
    private int totalPages;
    /**
     * Trimmed text of the active search. It is set only by page-1 requests and reused by
     * onMoreAsked and by the repeat-submit check.
     */
    private String query;
    /**
     * Type index in effect for the current query, copied from selectedSearchType on page 1. It is
     * -1 until the first search, and no case in search matches -1, so no request is made while it
     * stays there.
     */
    private int activeSearchType = -1;
    /**
     * Spinner position last chosen. The switch in search reads 0 as photos, 1 as collections and 2
     * as users. A change only takes effect with the next new submission.
     */
    private int selectedSearchType = -1;
    /**
     * Set once the not-logged-in toast has been shown, so a guest who taps like sees it only once
     * per activity instance.
     */
    private boolean loginHintShown = false;

    /**
     * Nothing is installed when clickListener is null. Each call builds its own listener with its
     * own pending state, so separate views never share click timing.
     */
    public static void setClickListener(View view, OnSingleDoubleClickListener clickListener) {
        if (clickListener != null) {
            // A second click within 350 ms counts as a double click, otherwise a single click is reported
            view.setOnClickListener(new View.OnClickListener() {
                // True while no first click is waiting for its window to close.
                private volatile boolean noClickPending = true;
                // The thread of the latest first click. Only it may report a single click.
                private volatile Thread waiting;
                // Built with the looper of the thread that creates the listener, the main thread
                // in onCreate, so the single click is reported there and not on the sleeping
                // thread.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        clickListener.OnSingleClick((View) msg.obj);
                    }
                };

                @Override
                public void onClick(final View v) {
                    // Example: clicks at 0 ms and 200 ms give one double click, and at 350 ms the
                    // timer finds noClickPending true and reports nothing. A third click at 300 ms
                    // would start a new thread, and the old one would then see waiting changed and
                    // stay silent.
                    if (noClickPending) {
                        noClickPending = false;
                        waiting = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(350);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A second click inside the window has already set this back to
                                // true, or a later first click has replaced this thread, so the
                                // single click is dropped.
                                if (!noClickPending && waiting == this) {
                                    noClickPending = true;
                                    Message message = handler.obtainMessage();
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        };
                        waiting.start();
                    } else {
                        // Resets the state, so the next click opens a fresh window.
                        noClickPending = true;
                        clickListener.OnDoubleClick(v);
                    }
                }
            });
        }
    }

    /**
     * Single clicks on the toolbar are not acted on.
     */
    @Override
    public void OnSingleClick(View v) {

    }

    @Override
    public void OnDoubleClick(View v) {
        resultsView.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setClickListener(toolbar, this);
        getSupportActionBar().setTitle("");
        Spinner spinner = findViewById(R.id.spinner);
        // Entries come from the search_type array, and their positions are the type indices that
        // the switch in search expects.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.search_type));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only recorded here. The running search keeps its type until new text is
                // submitted.
                selectedSearchType = position;
                Logger.log(TAG, "curSearchType:" + selectedSearchType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        resultNumberView = findViewById(R.id.resultNumber);
        resultsView = findViewById(R.id.results);
        // One column, so every row spans the full screen width that its height is computed from.
        resultsView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The width comes from the default display's metrics, read through the window manager.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.log(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenu = menu.findItem(R.id.search_view);
        searchView = (SearchView) searchMenu.getActionView();
        // Starts collapsed to its icon. The submit button lets a query be sent with a tap as well
        // as from the keyboard.
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(true);
        // The inner text field is found by its search_src_text id so that its hint colour can be
        // set.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        searchView.setQueryHint(ResourceUtil.getString(this, R.string.search_view_tip));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Null and blank input is ignored. Submitting the same text again, surrounding
                // spaces aside, with the same type is also ignored, so it does not reload results
                // already on screen.
                if (query != null && !query.trim().isEmpty() && !(activeSearchType == selectedSearchType && SearchActivity.this.query != null && SearchActivity.this.query.equals(query.trim()))) {
                    // A new query always starts over at page 1 before its request goes out.
                    page = 1;
                    final String trimmed = query.trim();
                    search(trimmed, 1);
                    // Records the search term, or counts it up if it was searched before
                    BmobQuery<QueryKey> bmobQuery = new BmobQuery<QueryKey>();
                    bmobQuery.addWhereEqualTo("query", trimmed);
                    bmobQuery.setLimit(1);
                    // At most one matching record is fetched, so the first match is the one whose
                    // count is raised.
                    bmobQuery.findObjects(new FindListener<QueryKey>() {
                        @Override
                        public void done(List<QueryKey> list, BmobException e) {
                            // A failed lookup skips the count entirely. The results of the save
                            // and update calls are not checked.
                            if (e == null) {
                                if (list.isEmpty()) {
                                    QueryKey queryKey = new QueryKey();
                                    queryKey.setQuery(trimmed);
                                    queryKey.save(new SaveListener<String>() {
                                        @Override
                                        public void done(String objectId, BmobException e) {

                                        }
                                    });
                                } else {
                                    // The count field is raised by one, and update sends the
                                    // change.
                                    list.get(0).increment("count", 1);
                                    list.get(0).update(new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {

                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                // Returning false also lets the search view do its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone never starts a search.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onMoreAsked(int itemCount, int itemsLeftToLoadMore, int lastVisibleItemPosition) {
        // Uses the stored query and the active type set in search, so a spinner change since the
        // submission does not alter later pages.
        page++;
        search(query, page);
    }

    @Override
    public void onPhotoClick(View view, Photo photo, int position) {
        Intent intent = new Intent(this, PhotoDetailActivity.class);
        // The detail screen gets the photo id and the raw download URL as extras.
        intent.putExtra("photo_id", photo.id);
        intent.putExtra("download_url", photo.urls.raw);
        startActivity(intent);
    }

    @Override
    public void onUserClick(View view, User user, int position) {
        Intent intent = new Intent(this, UserPageActivity.class);
        // CLEAR_TOP makes an existing user page in the task come forward, closing the activities
        // above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("username", user.username);
        intent.putExtra("user_id", user.id);
        intent.putExtra("name", user.name);
        intent.putExtra("profile_image_url", user.profile_image.large);
        startActivity(intent);
    }

    @Override
    public void onCollectionClick(View view, Collection collection, int position) {
        Intent intent = new Intent(this, CollectionActivity.class);
        // Both values are sent as strings, so the receiving activity must parse them.
        intent.putExtra("id", String.valueOf(collection.id));
        intent.putExtra("isCurated", String.valueOf(collection.curated));
        startActivity(intent);
    }

    /**
     * On page 1 the given query and the selected type become the active search, and the requests of
     * the earlier search are cancelled. Later pages reuse them. An analytics event is recorded for
     * every page request, not just once per query.
     */
    private void search(String query, int page) {
        MobclickAgent.onEvent(this, "Search");
        if (page == 1) {
            clearSubscriptions();
            this.query = query;
            activeSearchType = selectedSearchType;
        }
        // There is no case for -1 or any other index, so in that case no request is made.
        switch (activeSearchType) {
            case 0:
                Logger.log(TAG, "search photo " + query.trim());
                searchPhotos(query, page);
                break;
            case 1:
                Logger.log(TAG, "search collections " + query.trim());
                searchCollections(query, page);
                break;
            case 2:
                Logger.log(TAG, "search users " + query.trim());
                searchUsers(query, page);
                break;
        }
    }

    /**
     * Requests one page of photo results. Because of observeOn, the callback runs on the main
     * thread and can change views directly.
     */
    private void searchPhotos(final String query, final int page) {
        final Action1<SearchResult<Photo>> onNext = new Action1<SearchResult<Photo>>() {
            @Override
            public void call(SearchResult<Photo> photoSearchResult) {
                Logger.log(TAG, "total photo:" + photoSearchResult.results.size());
                // Page 1 replaces the whole list. The old adapter is emptied, a new photo adapter
                // takes over, and the load-more listener is attached again, because an earlier
                // query may have removed it when its results ran out.
                if (page == 1) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    adapter = new PhotoResultAdapter(SearchActivity.this);
                    adapter.setOnItemClickListener(SearchActivity.this);
                    resultsView.clear();
                    resultsView.setAdapter(adapter);
                    resultsView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    resultsView.setupMoreListener(SearchActivity.this, 1);
                    totalPages = photoSearchResult.total_pages;
                }
                // An empty page ends paging for this query. More is not asked for until a page-1
                // result attaches the listener again.
                if (photoSearchResult.results.size() == 0) {
                    resultsView.removeMoreListener();
                }
                adapter.addItems(photoSearchResult.results);
                // Shows the total match count from the response, formatted with the results
                // string.
                resultNumberView.setText(String.format(ResourceUtil.getString(SearchActivity.this, R.string.results), photoSearchResult.total));
            }
        };
        // The request is handed to addSubscription, so the clearSubscriptions call in the next
        // page-1 search can drop it.
        addSubscription(ApiClient.getInstance().getApi().searchPhotos(query, page, "YOUR_CLIENT_ID").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, errorHandler));
    }


    /**
     * Follows the same flow as searchPhotos, with the collection adapter and the collections
     * request.
     */
    private void searchCollections(final String query, final int page) {
        final Action1<SearchResult<Collection>> onNext = new Action1<SearchResult<Collection>>() {
            @Override
            public void call(SearchResult<Collection> collectionSearchResult) {
                Logger.log(TAG, collectionSearchResult.results.size());
                if (page == 1) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    adapter = new CollectionResultAdapter(SearchActivity.this);
                    adapter.setOnItemClickListener(SearchActivity.this);
                    resultsView.clear();
                    resultsView.setAdapter(adapter);
                    resultsView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    resultsView.setupMoreListener(SearchActivity.this, 1);
                    totalPages = collectionSearchResult.total_pages;
                }

                if (collectionSearchResult.results.size() == 0) {
                    resultsView.removeMoreListener();
                }
                adapter.addItems(collectionSearchResult.results);
                resultNumberView.setText(String.format(ResourceUtil.getString(SearchActivity.this, R.string.results), collectionSearchResult.total));
            }
        };
        addSubscription(ApiClient.getInstance().getApi().searchCollections(query, page, "YOUR_CLIENT_ID").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, errorHandler));
    }

    /**
     * Follows the same flow again for users, but here the count text is set before the rows are
     * added.
     */
    private void searchUsers(final String query, final int page) {
        final Action1<SearchResult<User>> onNext = new Action1<SearchResult<User>>() {
            @Override
            public void call(SearchResult<User> userSearchResult) {
                Logger.log(TAG, userSearchResult.results.size());
                if (page == 1) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    adapter = new UserResultAdapter(SearchActivity.this);
                    adapter.setOnItemClickListener(SearchActivity.this);
                    resultsView.clear();
                    resultsView.setAdapter(adapter);
                    resultsView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    resultsView.setupMoreListener(SearchActivity.this, 1);
                    totalPages = userSearchResult.total_pages;
                }
                if (userSearchResult.results.size() == 0) {
                    resultsView.removeMoreListener();
                }
                resultNumberView.setText(String.format(ResourceUtil.getString(SearchActivity.this, R.string.results), userSearchResult.total));
                adapter.addItems(userSearchResult.results);
            }
        };
        addSubscription(ApiClient.getInstance().getApi().searchUsers(query, page, "YOUR_CLIENT_ID").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, errorHandler));
    }

    /**
     * Shared by all three searches. It prints the error, steps the page back so that the next
     * load-more asks for the failed page again, and takes the list out of its loading-more state.
     */
    public final Action1<Throwable> errorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
            // Example: onMoreAsked raised page from 2 to 3 and that request failed, so page is 2
            // again.
            page--;
            // Hides the bottom progress and clears the list's loading-more flag, so another
            // load-more can begin.
            resultsView.hideMoreProgress();
            resultsView.setLoadingMore(false);
        }
    };

    /**
     * Adapter for photo rows. Each row uses the collection_item layout, and its height follows the
     * photo's shape at full screen width.
     */
    class PhotoResultAdapter extends BaseListAdapter<Photo> {
        /**
         * Both placeholders are overwritten on every bind, and each load is handed the drawable
         * built for that row.
         */
        private Drawable photoPlaceholder;
        private Drawable avatarPlaceholder;

        public PhotoResultAdapter(Context c) {
            super(c);
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.collection_item, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((PhotoViewHolder) holder, position);
        }

        public void bindPhoto(PhotoViewHolder holder, final int position) {
            Logger.log(TAG, "onBindViewHolder");
            final Photo photo = items.get(position);
            // Pending loads on the recycled views are cleared first, so an image from an earlier
            // row cannot land in this one.
            ImageLoader.clear(holder.photoView);
            ImageLoader.clear(holder.avatarView);
            // The photo's own colour string fills both placeholders. Without it, the colour is
            // chosen by position, cycling through the placeholder palette: with a palette of five,
            // position 7 uses index 2.
            if (photo.color != null) {
                photoPlaceholder = new ColorDrawable(Color.parseColor(photo.color));
                avatarPlaceholder = new ColorDrawable(Color.parseColor(photo.color));
            } else {
                photoPlaceholder = new ColorDrawable(ContextCompat.getColor(context, PlaceholderColors.getColors()[position % PlaceholderColors.getColors().length]));
                avatarPlaceholder = new ColorDrawable(ContextCompat.getColor(context, PlaceholderColors.getColors()[position % PlaceholderColors.getColors().length]));
            }
            // Example: a photo 4000 wide and 6000 high on a 1080-pixel screen gives ratio 1.5 and
            // a 1620-pixel row. A zero width keeps the row square.
            float ratio = 1.0f;
            if (photo.width != 0) ratio = (float) photo.height / photo.width;
            ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
            params.height = (int) (ratio * screenWidth);
            holder.photoView.setLayoutParams(params);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, because the position passed to
                    // bind can be out of date after rows move.
                    int id = holder.getLayoutPosition();
                    if (listener != null) {
                        listener.onPhotoClick(holder.photoView, photo, id);
                    }
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = holder.getLayoutPosition();
                    if (listener != null) {
                        listener.onUserClick(holder.avatarView, photo.user, id);
                    }
                }
            });

            // The small photo size and the small avatar are loaded, each URL passed through
            // ImageUrls.build.
            String url = ImageUrls.build(photo.urls.small);
            ImageLoader.load(url, holder.photoView, photoPlaceholder);
            ImageLoader.load(ImageUrls.build(photo.user.profile_image.small), holder.avatarView, avatarPlaceholder);
            holder.usernameView.setText(photo.user.name);
            holder.likeCountView.setText(String.valueOf(photo.likes));
            // Layouts without a like button skip all like handling.
            if (holder.likeButton != null) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    holder.likeButton.setChecked(photo.liked_by_user);
                    // Swallows taps that come within 3 seconds of the last accepted one
                    holder.likeButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                long currentTimeMillis = System.currentTimeMillis();
                                // The timestamp is a static field on LikeTracker, so the window
                                // covers taps on every row, not just this one. Returning true
                                // consumes the release, so no click follows it.
                                if (currentTimeMillis - LikeTracker.lastLikeTime > 3000) {
                                    LikeTracker.lastLikeTime = currentTimeMillis;
                                } else {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
                // The click listener is set whether or not anyone is logged in. A guest still sees
                // the count change, but nothing is stored or sent.
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.log(TAG, "click like " + holder.likeButton.isChecked());
                        // The count is read back from the shown text, which must stay a plain
                        // integer or parseInt throws. It steps up or down with the button's state.
                        int likeNum = Integer.parseInt(holder.likeCountView.getText().toString());
                        holder.likeCountView.setText(String.valueOf((holder.likeButton.isChecked()) ? ++likeNum : --likeNum));
                        if (AccountManager.getInstance().isLoggedIn()) {
                            // Kept on the photo, so a rebound row shows the new state.
                            photo.likes = likeNum;
                            photo.liked_by_user = holder.likeButton.isChecked();
                            LikeTracker.like(context, photo.id, holder.likeButton.isChecked(), null);
                        } else if (!loginHintShown) {
                            ToastUtil.show(R.string.like_not_login);
                            loginHintShown = true;
                        }
                    }
                });
            }

        }


        class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView photoView;
            ImageView avatarView;
            TextView usernameView;
            TextView likeCountView;
            ShineButton likeButton;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photoView = itemView.findViewById(R.id.photo);
                avatarView = itemView.findViewById(R.id.profile);
                usernameView = itemView.findViewById(R.id.username);
                likeCountView = itemView.findViewById(R.id.like_num);
                likeButton = itemView.findViewById(R.id.like);
            }
        }
    }

    /**
     * Adapter for collection rows. The cover is sized by its own ratio, and tapping it opens the
     * collection.
     */
    class CollectionResultAdapter extends BaseListAdapter<Collection> {
        private Drawable coverPlaceholder;
        private Drawable avatarPlaceholder;

        public CollectionResultAdapter(Context c) {
            super(c);
        }

        @Override
        public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.collections_list_item, parent, false);
            return new CollectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCollection((CollectionViewHolder) holder, position);
        }

        public void bindCollection(CollectionViewHolder holder, final int position) {
            ImageLoader.clear(holder.coverView);
            ImageLoader.clear(holder.profileView);
            final Collection collection = items.get(position);
            holder.titleView.setText(collection.title);
            holder.curatorView.setText(collection.user.name);
            // A cover is loaded only when the collection has photos and its cover has a colour.
            // Otherwise the row becomes a square block in a palette colour, and no cover image is
            // requested.
            if (collection.total_photos > 0 && collection.cover_photo.color != null) {
                coverPlaceholder = new ColorDrawable(Color.parseColor(collection.cover_photo.color));
                avatarPlaceholder = new ColorDrawable(Color.parseColor(collection.cover_photo.color));
                float ratio = 1.0f;
                if (collection.cover_photo.width != 0) {
                    // Example: a cover 3000 wide and 2000 high on a 1080-pixel screen gives a
                    // 720-pixel row.
                    ratio = (float) collection.cover_photo.height / collection.cover_photo.width;
                }
                ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
                params.height = (int) (ratio * screenWidth);
                holder.coverView.setLayoutParams(params);
                String url = ImageUrls.build(collection.cover_photo.urls.thumb);
                ImageLoader.load(url, holder.coverView, coverPlaceholder);
            } else {
                ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
                params.height = (int) (1.0f * screenWidth);
                holder.coverView.setLayoutParams(params);
                coverPlaceholder = new ColorDrawable(ContextCompat.getColor(context, PlaceholderColors.getColors()[position % PlaceholderColors.getColors().length]));
                avatarPlaceholder = new ColorDrawable(ContextCompat.getColor(context, PlaceholderColors.getColors()[position % PlaceholderColors.getColors().length]));
                // Set directly, since no image is loaded into the cover in this branch.
                holder.coverView.setImageDrawable(coverPlaceholder);
            }
            // The curator's avatar loads in both branches, using the placeholder chosen above.
            ImageLoader.load(ImageUrls.build(collection.user.profile_image.medium), holder.profileView, avatarPlaceholder);
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = holder.getLayoutPosition();
                    if (listener != null) {
                        listener.onCollectionClick(view, collection, id);
                    }
                }
            });
        }

        class CollectionViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            ImageView profileView;
            TextView curatorView;
            TextView titleView;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.cover_photo);
                profileView = itemView.findViewById(R.id.profile);
                curatorView = itemView.findViewById(R.id.curator);
                titleView = itemView.findViewById(R.id.title);
            }
        }
    }

    /**
     * Adapter for user rows showing avatar, name and location. Tapping anywhere on the row opens
     * that user's page.
     */
    class UserResultAdapter extends BaseListAdapter<User> {
        private Drawable placeholder;
        public UserResultAdapter(Context c) {
            super(c);
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.user_item, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUser((UserViewHolder) holder, position);
        }

        public void bindUser(UserViewHolder holder, final int position) {
            ImageLoader.clear(holder.avatarView);
            final User user = items.get(position);
            // User rows always take their placeholder colour from the position, cycling through
            // the palette.
            placeholder = new ColorDrawable(ContextCompat.getColor(context, PlaceholderColors.getColors()[position % PlaceholderColors.getColors().length]));
            String url = ImageUrls.build(user.profile_image.large);
            ImageLoader.load(url, holder.avatarView, placeholder);
            holder.usernameView.setText(user.name);
            // The location is cleared when absent, as the row may have shown another user's.
            if (user.location != null) {
                holder.locationView.setText(user.location);
            } else {
                holder.locationView.setText("");
            }
            // The listener goes on the row view that the holder keeps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = holder.getLayoutPosition();
                    if (listener != null) {
                        listener.onUserClick(view, user, id);
                    }
                }
            });
        }

        class UserViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            TextView usernameView;
            TextView locationView;
            /**
             * Keeps its own reference to the row, which hides ViewHolder's field of the same name
             * while holding the same view.
             */
            View itemView;

            public UserViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.profile);
                usernameView = itemView.findViewById(R.id.username);
                locationView = itemView.findViewById(R.id.location);
                this.itemView = itemView;
            }
        }

    }

    /**
     * Ends the analytics page timing that onResume starts. Both calls use the class name as the
     * page key.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
