/*
 * Shows match search results for one request and keyword. onCreate reads the request id, title and
 * keywords, lets the base class set up, builds the repository and calls requestPage for page 0 at
 * once. Each request shows a progress dialog and fetches on a new thread, posting the result to
 * the handler made in initData. SearchDataCallback and SearchRefreshCallback then fill the lists
 * and adapter, set the title and close the dialog.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.list.SearchResultListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.MatchInfo;
import cn.melrenia.qjm.model.entity.photomatch.MatchItem;
import cn.melrenia.qjm.util.DialogUtils;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import np.com.bsubash.awesomedialoglibrary.AwesomeDialog;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//搜索结果页面
public class PhotoMatchSearchResultActivity extends BasePullRefreshActivity<MatchItem, SearchResultListAdapter<MatchItem>> {

    private final int searchPageSize = 10;
    private PhotoMatchRepository repository;

    String title;

    @ViewInject(R.id.news_detail_catlogName)
    TextView catlogNameView;

    @Event(R.id.backView)
    private void backClick(View view){
        this.finish();
    }

    // 我的
    @Event(R.id.btn_UserInfo)
    private void btn_UserInfoOnClick(View v)
    {
        Navigator.openUserInfo(this);
    }
    /**
     * Replaced by each requestPage call and dismissed by SearchRefreshCallback on success or
     * error.
     */
    AwesomeDialog loadingDialog;
    @Override
    protected void initConfig() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so requestId and keywords are set when the base class sets up.
        requestId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        keywords = getIntent().getStringExtra("keywords");

        setContentView(R.layout.photomatch_main);
        super.onCreate(savedInstanceState);
        repository = new PhotoMatchRepository(appContext);

        // Loads the first page directly as a refresh, using the handler field set by initData.
        requestPage(0, handler, LoadAction.ACTION_REFRESH);
    }

    @ViewInject(R.id.search_text)
    private EditText searchText;
    private String keywords;


    @Override
    protected void initData() {
        if (handler == null) {
            RequestCallback callback =
                    new SearchRefreshCallback(PhotoMatchSearchResultActivity.this);
            DataSink dataSink = new SearchDataCallback(PhotoMatchSearchResultActivity.this);
            handler = createHandler(callback, dataSink);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The search box starts with the keywords this screen was opened with.
        searchText.setText(keywords);
        catlogNameView=findViewById(R.id.news_detail_catlogName);
        adapter = new SearchResultListAdapter<>(requestId);
        recyclerView.setAdapter(adapter);
    }



    @Override
    public void requestPage(final int index,
                            final Handler handler,
                            final LoadAction action) {
        super.requestPage(index, handler, action);
        // A new dialog is made and shown on the calling thread before the worker starts.
        loadingDialog = DialogUtils.createProgressDialog(this,"请稍等，正在查询");
        loadingDialog.show();
        loadThread = new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    final MatchInfo result = repository.fetchSearchResult(index, getPageSize(), requestId, keywords);
                    // A null list counts as 0 items.
                    int itemCount = result.getList() == null ? 0 : result.getList().size();
                    // Unlike the list screens, what carries the number of rows found, not a
                    // response code; -1 marks an ApiException.
                    message.what = itemCount;
                    message.obj = result;
                } catch (ApiException e) {
                    LogUtil.e("发生错误了");
                    e.printStackTrace();
                    message.what = -1;
                    message.obj = e;
                }
                // arg1 tells the handler which action this result belongs to.
                message.arg1 = action.ordinal();
                handler.sendMessage(message);
            }
        };
        loadThread.start();
    }

}
