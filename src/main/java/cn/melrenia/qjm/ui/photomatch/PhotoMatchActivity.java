/*
 * Shows one photo contest: a collapsing header with a thumbnail and HTML intro, a paged list of
 * entries, a keyword search bar, and buttons that open rankings, results, recommendations and the
 * upload screen. onCreate reads the contest id from the intent, then wires the fab, the buttons
 * and the search view. requestPage fetches pages on a worker thread through PhotoMatchRepository
 * and posts the result to the handler built in initData from a RefreshListener and a DataLoader.
 * DataLoader fills the shared items and backupItems lists, and RefreshListener moves them into the
 * adapter. The first page also replaces matchInfo, which every button and the header title read.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.adapter.list.SearchResultListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.MatchInfo;
import cn.melrenia.qjm.model.entity.photomatch.MatchItem;
import cn.melrenia.qjm.util.DialogUtils;
import cn.melrenia.qjm.util.FileNameUtil;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.ScreenUtil;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import np.com.bsubash.awesomedialoglibrary.AwesomeDialog;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchActivity extends BasePullRefreshActivity<MatchItem, SearchResultListAdapter<MatchItem>> {
    /**
     * Created in onCreate after super.onCreate, so it is set before scrollToTopOrLoad can start a
     * request.
     */
    protected PhotoMatchRepository repository;

    /**
     * Starts as an empty MatchInfo, so buttons pressed before page 0 arrives read its default id
     * and flags. requestPage replaces it only when page 0 loads.
     */
    protected MatchInfo matchInfo = new MatchInfo();

    protected String updateDate;

    @ViewInject(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;

    @ViewInject(R.id.thumb)
    private ImageView thumb;
    @ViewInject(R.id.desc)
    private TextView desc;
    /**
     * -1 until onCreate sets it to the screen width; it is sent as the width parameter of the
     * thumbnail request.
     */
    private int thumbWidth = -1;
    /**
     * Always 0 here and is sent unchanged as the height parameter.
     */
    private int thumbHeight = 0;

    @ViewInject(R.id.fab)
    protected FloatingActionButton fab;

    @ViewInject(R.id.btn_result)
    public ImageButton btnResult;
    @ViewInject(R.id.btn_my)
    public ImageButton btnMy;
    @ViewInject(R.id.btn_day)
    public ImageButton btnDay;
    @ViewInject(R.id.btn_editor)
    public ImageButton btnEditor;

    @ViewInject(R.id.search_bar)
    protected LinearLayoutCompat searchBar;
    @ViewInject(R.id.search_text)
    protected EditText searchText;
    private InputMethodManager inputMethodManager;
    @ViewInject(R.id.main_content)
    protected CoordinatorLayout mainContent;
    /**
     * Holds the keyword error dialog so that a repeated empty search replaces it rather than
     * stacking a second one.
     */
    protected AwesomeDialog dialog;

    @Event(R.id.btn_search)
    private void btn_searchOnClick(View view) {
        toggleSearchBar();
    }

    @Event(R.id.toolbar_back)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.btn_cancel_search)
    private void closeSearchBarBtn(View view) {
        hideSearchBar();
    }

    @Event(R.id.btn_do_search)
    private void doSearchClick(View view) {
        // An empty keyword shows the error dialog and opens nothing.
        if (!checkKeyword()) {
            return;
        }
        Navigator.openSearchResult(this, requestId, matchInfo.getTitle(), searchText.getText().toString());
    }

    private boolean checkKeyword() {
        // Any earlier dialog is dismissed and dropped first, so at most one keyword dialog is
        // open. Its button also clears the field, so the next check starts from null.
        if (StringUtils.isEmpty(searchText.getText().toString()) == true) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtils.createMessageDialog(this, "错误", "请输入查询关键字", new AwesomeDialog.ButtonAction() {
                @Override
                public void onClick(AwesomeDialog dialog) {
                    dialog.dismiss();
                    PhotoMatchActivity.this.dialog = null;
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    public void toggleSearchBar() {
        // isShown is false whenever the bar or any ancestor is not visible, so a hidden bar is
        // shown and a visible one is hidden.
        if (searchBar.isShown() == false)
            showSearchBar();
        else {
            hideSearchBar();
        }
    }

    private void showSearchBar() {
        // The title is cleared so it does not show under the search bar; hideSearchBar puts
        // matchInfo's title back.
        collapsingToolbar.setTitle("");
        searchBar.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.photo_searchbar_show);
        searchBar.startAnimation(anim);
        searchText.requestFocus();
        // Needs inputMethodManager, which only initSearchView sets, so this must not run before
        // onCreate has called it.
        inputMethodManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSearchBar() {
        // Restores the contest title that showSearchBar cleared.
        collapsingToolbar.setTitle(matchInfo.getTitle());
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.photo_searchbar_hidden);
        searchBar.setVisibility(View.INVISIBLE);
        searchBar.startAnimation(anim);
        // The window token of searchText identifies which soft keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    public void initSearchView() {
        // Must run before any show or hide of the search bar, because both use this manager.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Tapping the main content area closes the search bar.
        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchBar();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. The listener returns false in
                // every branch, so the editor's default action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (checkKeyword() == false) return false;
                    Navigator.openSearchResult(PhotoMatchActivity.this, requestId, matchInfo.getTitle(), searchText.getText().toString());
                }
                return false;
            }
        });
    }

    class DataLoader extends DataSink {
        @Override
        protected void append(Object t) {
            // Both lists are cleared and only backupItems receives the new page, so after this
            // call items is empty and backupItems holds exactly this page.
            MatchInfo result = (MatchInfo) t;
            items.clear();
            backupItems.clear();
            backupItems.addAll(result.getList());
        }

        @Override
        protected void replace(Object t) {
            // items receives the fetched list for a full reload, and the header is rebound from
            // the same result.
            MatchInfo result = (MatchInfo) t;
            items.clear();
            backupItems.clear();
            items.addAll(result.getList());
            bindHeader(result.getHeader().getThumb(), result.getTitle(), result.getHeader().getIntro());
        }
    }

    final void bindHeader(final String thumbUrl, String title, String intro) {
        // The thumbnail URL carries the source URL, the current thumbWidth and thumbHeight, and
        // the file name taken from the source URL. It is passed through the settings' resolve
        // before Glide loads it into the header image.
        String imageUri = "http://thumb.photo-portal.example/show.do?url=" + thumbUrl
                + "&width=" + thumbWidth + "&height=" + thumbHeight + "&fn="
                + FileNameUtil.getFileName(thumbUrl);
        Glide.with(this)//
                .load(appContext.getSettings().resolve(imageUri))//
                .into(thumb);

        collapsingToolbar.setTitle(title);
        // The intro is HTML and is rendered as styled text.
        desc.setText(Html.fromHtml(intro));
        // A fully transparent expanded title color hides the title while the header is expanded,
        // so it only appears once the toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.full_transparent));
    }

    class RefreshListener extends RequestCallback {
        @Override
        public void onSuccess(boolean isMore, boolean isInit) {
            super.onSuccess(isMore, isInit);
            // isMore selects the list: false uses items from replace, true uses backupItems
            // from append.
            if (isMore == false) {
                // A full load shows the items filled by replace.
                adapter.setItems(items);

                // Cached data is shown first. If the network is up and the cache entry for
                // cacheKey has expired, a pull refresh starts so fresh data follows.
                if (appContext.isNetworkConnected() && cacheManager.isExpired(cacheKey) && handler != null) {
                    refreshLayout.autoRefresh();
                }
            } else {
                adapter.appendAll(backupItems);
            }
            // loadCount tracks how many rows the adapter now holds.
            loadCount = adapter.getItemCount();

            fab.show();

            // After an append, items has been emptied, so any non-empty adapter differs from it
            // and onPageEnd runs.
            if (items.size() != adapter.getItemCount()) {
                onPageEnd();
            }
        }

        @Override
        public void onError(Throwable t) {
            // On failure the fab is hidden with hide(). It is shown again with show() on the
            // next success.
            onPageStart();
            fab.hide();
            super.onError(t);
        }
    }

    @Override
    protected void initConfig() {
        // requestId must already hold the intent id, which onCreate reads before super.onCreate.
        // Every page shares this key: id 42 gives "photomatch_42_index_0".
        cacheKey = "photomatch_" + requestId + "_index_0";
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected void initData() {
        // The handler is built only once, so a repeated initData keeps the existing listener and
        // loader.
        if (handler == null) {
            handler = createHandler(new PhotoMatchActivity.RefreshListener(),
                    new PhotoMatchActivity.DataLoader());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter is built with the contest id and attached before the click listener is set.
        adapter = new SearchResultListAdapter<>(requestId);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The row's tag carries its adapter position. A missing tag or an empty slot at
                // that position is ignored.
                Object tag = view.getTag();
                if (tag == null)
                    return;

                int position = (Integer) tag;
                MatchItem item = adapter.getItem(position);
                if (item == null)
                    return;

                // Opens the ranking of the clicked entry's author within this contest.
                Navigator.openRankUser(PhotoMatchActivity.this, matchInfo.getId(),
                        item.getAuthorId());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 17 starts a pull refresh. The upload screen is started from the fab with 17
        // as its request code.
        if (resultCode == 17) {
            LogUtil.e("上传完成刷新大赛首页列表");
            refreshLayout.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The search bar is hidden before the default back handling runs.
        hideSearchBar();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read and the layout is set before super.onCreate, so that call already
        // has the id and the content view.
        updateDate = getIntent().getStringExtra("updatedate");
        requestId = getIntent().getIntExtra("id", 0);
        setContentView(R.layout.photomatch_main2);
        super.onCreate(savedInstanceState);
        repository = new PhotoMatchRepository(appContext);

        // The screen width is stored before any header binding, so thumbnail requests carry it
        // instead of -1.
        thumbWidth = ScreenUtil.getScreenWidth();
        initFab();
        initButtons();
        // Runs before initSearchView, so inputMethodManager is still unset while the first load
        // starts.
        scrollToTopOrLoad();
        initSearchView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the search field is visible, back closes the search bar and consumes the key
            // instead of leaving the screen.
            if (searchText.isShown() == false)
                return super.onKeyDown(keyCode, event);
            else {
                toggleSearchBar();
                return true;
            }
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void initButtons() {
        btnMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of -1 or lower counts as not logged in and gets a dialog whose button
                // opens the login screen.
                int userId = AppContext.getInstance().getUserSession().getUserId();
                if (userId <= -1) {
                    DialogUtils.createMessageDialog(PhotoMatchActivity.this,
                            "未登录", "请登录后再进行此操作", new AwesomeDialog.ButtonAction() {
                                @Override
                                public void onClick(AwesomeDialog dialog) {
                                    dialog.dismiss();
                                    Navigator.openLogin(PhotoMatchActivity.this);
                                }
                            }).show();
                    return;
                }

                // With a logged-in user, opens that user's own ranking in this contest.
                if (matchInfo != null)
                    Navigator.openRankUser(PhotoMatchActivity.this,
                            matchInfo.getId(), userId);
            }
        });

        btnResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results screen receives the contest id under the "id" extra.
                Intent intent = new Intent(PhotoMatchActivity.this, PhotoMatchPublishActivity.class);
                intent.putExtra("id", matchInfo.getId());
                startActivity(intent);
            }
        });

        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a ranking view built from this fixed query path, the contest id and a
                // title.
                Navigator.openRank(PhotoMatchActivity.this,
                        "?c=Eventphotograph&a=getorderbycatlike",
                        matchInfo.getId(), "人气排行");
            }
        });

        btnEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recommendation list for this contest.
                Navigator.openRecommendList(PhotoMatchActivity.this, matchInfo.getId());
            }
        });
    }

    private void initFab() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: ended, not started, then login. Each of the first two
                // shows a dialog that closes itself after 2000 ms and stops the click.
                if (matchInfo.isEnded() == true) {
                    DialogUtils.createAutoCloseDialog(PhotoMatchActivity.this, "已经结束",
                            "该赛事已经结束.", 2000).show();
                    return;
                }

                if (matchInfo.isNotStarted() == true) {
                    DialogUtils.createAutoCloseDialog(PhotoMatchActivity.this, "比赛未开始",
                            "比赛还未到开始时间.", 2000).show();
                    return;
                }

                // Both a missing session and a user id of -1 or lower lead to the login dialog.
                if (appContext.getUserSession() != null) {
                    if (appContext.getUserSession().getUserId() <= -1) {
                        DialogUtils.createMessageDialog(PhotoMatchActivity.this,
                                "未登录", "请登录后再进行此操作", new AwesomeDialog.ButtonAction() {
                                    @Override
                                    public void onClick(AwesomeDialog dialog) {
                                        dialog.dismiss();
                                        Navigator.openLogin(PhotoMatchActivity.this);
                                    }
                                }).show();
                    } else {
                        final Intent intent = new Intent(PhotoMatchActivity.this,
                                PhotoMatchUploadImageActivity.class);
                        // Upload needs the contest id and its rule. Request code 17 ties the
                        // returned result to the refresh in onActivityResult.
                        intent.putExtra("id", requestId);
                        intent.putExtra("rule", matchInfo.getRule());
                        PhotoMatchActivity.this.startActivityForResult(intent, 17);
                    }
                } else {
                    DialogUtils.createMessageDialog(PhotoMatchActivity.this,
                            "未登录", "请登录后再进行此操作", new AwesomeDialog.ButtonAction() {
                                @Override
                                public void onClick(AwesomeDialog dialog) {
                                    dialog.dismiss();
                                    Navigator.openLogin(PhotoMatchActivity.this);
                                }
                            }).show();
                    return;
                }
            }
        });
    }

    @Override
    public void requestPage(final int page, final Handler handler,
                            final LoadAction action) {
        // The base request runs first, then onPageStart marks the page as loading before the
        // worker thread is started.
        super.requestPage(page, handler, action);
        onPageStart();
        loadThread = new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                boolean isRefresh = false;
                // Refresh and load-more ask the repository for fresh data; any other action passes
                // false.
                if (action == LoadAction.ACTION_REFRESH
                        || action == LoadAction.ACTION_LOADMORE) {
                    isRefresh = true;
                }
                try {
                    // This runs on the worker thread. isRefresh is true only for refresh and
                    // load-more, and false for any other LoadAction.
                    MatchInfo data = repository.fetchMatchInfo(cacheKey,
                            appContext, requestId, page, getPageSize(), isRefresh);
                    // message.what carries the row count: a page of 20 entries gives 20, and a
                    // null list gives 0. An ApiException sets it to -1 and puts the exception in
                    // obj instead.
                    message.what = (data.getList() != null) ? data.getList().size() : 0;
                    message.obj = data;
                    // Only page 0 replaces matchInfo, so later pages never change the header data
                    // or the contest id.
                    if (page == 0) {
                        matchInfo = data;
                    }
                } catch (ApiException e) {
                    LogUtil.e("发生错误了");
                    e.printStackTrace();
                    message.what = -1;
                    message.obj = e;
                }
                // The action's ordinal travels in arg1 so the handler can tell which LoadAction
                // produced this message.
                message.arg1 = action.ordinal();
                handler.sendMessage(message);
            }
        };
        loadThread.start();
    }
}
