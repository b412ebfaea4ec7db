/*
 * Shows a special topic: a header image, an intro line and a list of its articles, each of which
 * opens in NewsDetail. loadData decides whether to force a refresh, and fetchSpecia loads the
 * SpecialTopic from ContentService on a background thread, keyed by a tag built from the catalog
 * and id. The handler replaces the adapter's items with the topic's articles on the UI thread.
 * When the activity is finishing, onPause drops pending messages and interrupts the load thread.
 */
package cn.melrenia.qjm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.ItemListAdapter;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.bean.model.SpecialArticle;
import cn.melrenia.qjm.bean.model.SpecialListModel;
import cn.melrenia.qjm.bean.model.SpecialTopic;
import cn.melrenia.qjm.util.CommonUtil;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.util.TimeUtil;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.LoadAction;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import com.bumptech.glide.Glide;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 处理专题的类
 */
public class SpeciaDetail extends BaseActivity {

	private ItemListAdapter<SpecialArticle> itemAdapter;

	/**
	 * loadData checks this to choose the refresh flag; onPause clears it and sets it to null when
	 * finishing.
	 */
	private List<SpecialTopic> items = new ArrayList<SpecialTopic>();
	/**
	 * Holds the latest image and intro; when a new topic has no image, the previous image is kept.
	 */
	private SpecialListModel header = new SpecialListModel();
	private Handler handler;
	private int newsId;
	private ContentService specialService;
	private int catalog;
	private ListView listView;
	private Thread loadThread;
	/**
	 * Built in initView as specia_<catalog>_<newsId>; for example, catalog 3 and id 42 give
	 * specia_3_42. It is the load key and is also used for the expiry check.
	 */
	String specialTag;
	@ViewInject(R.id.specia_intro)
	private TextView introView;
	@ViewInject(R.id.specia_image)
	private ImageView imageView;

	/**
	 * The returned Handler is bound to the looper of the creating thread, which is the UI thread
	 * here.
	 */
	private Handler createHandler(final ListView lv,
			final BaseListAdapter adapter) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					SpecialTopic result = (SpecialTopic) msg.obj;
					// 清除原有的数据
					items.clear();
					// The adapter's own list is emptied and refilled, so old articles do not mix
					// with the new topic's.
					adapter.getItems().clear();
					if (!StringUtils.isEmpty(result.getImage()))
						header.setImage(result.getImage());
					// The intro is shown with a full-width space and a label in front of it.
					header.setIntro("　本期导语：" + result.getIntro());
					for (SpecialArticle article : result.getArticles()) {
						adapter.getItems().add(article);
					}
					introView.setText(header.getIntro());
					// The image path goes through the app settings' resolve before Glide loads it
					// into imageView, with the request tied to this activity.
					Glide.with(SpeciaDetail.this).load(appContext.getSettings().resolve(header.getImage())).into(imageView);
					adapter.notifyDataSetChanged();
					setLoadingState(2);
				} else if (msg.what == -1) {
					setLoadingState(3);
				}
				// Runs after every message, so code 0 and an empty article list both end in state
				// 3.
				if (adapter.getItemCount() == 0) {
					setLoadingState(3);
				}
			}

		};

	}

	private void initView() {
		this.newsId = getIntent().getIntExtra("news_id", 0);
		this.catalog = getIntent().getIntExtra("catalog", 0);
		listView = findViewById(R.id.specia_list);
		itemAdapter = new ItemListAdapter<>();
		listView.setAdapter(itemAdapter);
		// 设置item点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SpecialArticle article = itemAdapter.getItem(position);
				// Opens the tapped article in NewsDetail, passing its id, catalog and date.
				startActivity(CommonUtil.articleIntent(SpeciaDetail.this, NewsDetail.class, article.getId(), article.getCatalog(), article.getDate()));
			}
		});
		// 获得初始化的数据的tag
		specialTag = "specia_" + this.catalog + "_" + this.newsId;

	}

	@Event(R.id.specia_home)
	private void homeClick(View view) {
		finish();
	}

	@Event(R.id.specia_refresh)
	private void refreshClick(View view) {
		// The handler is created lazily both here and in loadData, so whichever runs first builds
		// it.
		if (handler == null)
			handler = createHandler(listView, itemAdapter);
		fetchSpecia(handler, LoadAction.ACTION_REFRESH, true);
	}

	public void loadData() {

		if (handler == null)
			handler = createHandler(listView, itemAdapter);

		// Refresh is forced when items is null or empty, or when TimeUtil reports the tag expired;
		// otherwise it is false.
		if (items != null && !items.isEmpty()) {
			if (TimeUtil.isExpired(specialTag)) {
				LogUtil.e("到了专题必须刷新的时间了");
				fetchSpecia(handler, LoadAction.ACTION_INIT, true);
			} else
				fetchSpecia(handler, LoadAction.ACTION_INIT, false);
		} else
			fetchSpecia(handler, LoadAction.ACTION_INIT, true);
	}

	public void fetchSpecia(final Handler handler, final LoadAction action,
			final boolean refresh) {
		setLoadingState(1);
		loadThread = new Thread() {
			public void run() {
				// REFRESH and LOADMORE force a fresh load whatever refresh was passed; any other
				// action uses the argument.
				boolean fresh = refresh;
				if (action == LoadAction.ACTION_REFRESH
						|| action == LoadAction.ACTION_LOADMORE) {
					fresh = true;
				}
				Message msg = new Message();
				try {
					SpecialTopic result = specialService.getSpecialTopic(
							specialTag, newsId, fresh, catalog);
					// 1 only when the topic has at least one article; a null result, a null list
					// or an empty list give 0, and any Exception gives -1.
					msg.what = result == null || result.getArticles() == null
							|| result.getArticles().size() <= 0 ? 0 : 1;
					msg.obj = result;
				} catch (Exception e) {
					LogUtil.e("加载专题失败：" + e.getMessage());
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		};
		loadThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.specia_main);
		x.view().inject(this);
		super.onCreate(savedInstanceState);
		this.specialService = new ContentService();
		initView();
		// initView must run first, because loadData and the fetch use the specialTag, newsId and
		// adapter it sets up.
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && super.isLastActivity()) {
			super.exitActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleanup runs only when the activity is leaving for good; each step has its own try, so a
		// failure in the first still lets the thread be interrupted.
		if (isFinishing()) {
			try {
				// Passing null removes every pending callback and message for this handler.
				handler.removeCallbacksAndMessages(null);
				items.clear();
				items = null;
			} catch (Exception e) {
				LogUtil.e("清除新窗口中的滚动handler出错了");
			}
			try {
				loadThread.interrupt();
				loadThread = null;
			} catch (Exception e) {
				LogUtil.e("清除新窗口中的timer的线程出错了");
			}
		}
	}

	private void setLoadingState(int state) {
		switch (state) {

		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

}
