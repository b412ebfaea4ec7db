/*
 * Shows the comments on one photo-match entry, whose id comes from the "id" intent extra, as a
 * paged pull-to-refresh list. requestPage fetches each page on a worker thread and posts the
 * result as a Message to a handler built from CommentRefreshCallback and CommentLoadCallback,
 * which stage the page and apply it. A logged-in user can post a comment, which then triggers a
 * refresh. Tapping one of your own comments opens a popup that deletes it on the server and
 * removes it from the list; every step checks the session and user id again.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.adapter.list.CommentListAdapter;
import cn.melrenia.qjm.callback.ResultCallback;
import cn.melrenia.qjm.model.UserSession;
import cn.melrenia.qjm.model.entity.photomatch.CommentItem;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;
import cn.melrenia.qjm.util.DialogUtils;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.StringUtils;

import np.com.bsubash.awesomedialoglibrary.AwesomeDialog;

import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;

public class PhotoMatchCommentListActivity extends
		BasePullRefreshActivity<CommentItem, CommentListAdapter<CommentItem>> {


	private TextView catalogLabel;
	private InputMethodManager inputMethodManager;
	private String title, updateDate;
	private EditText contentInput;
	private Button sendButton;
	private PhotoMatchRepository repository;

	/**
	 * This is null while no popup exists. The dismiss listener resets it, so each tap can build a
	 * new popup for the tapped comment.
	 */
	protected PopupWindow popupWindow;

	@Override
	protected void initConfig() {
		// For example, id 42 gives "photo_comment_list_42_index_0", and a missing extra gives id
		// 0.
		cacheKey = "photo_comment_list_" + requestId + "_index_0";
		LogUtil.e("cacheKey--------------------->" + cacheKey);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read first because initConfig builds cacheKey from requestId and
		// initViews shows title, so both must be set before those hooks run.
		requestId = getIntent().getIntExtra("id", 0);
		updateDate = getIntent().getStringExtra("updatedate");
		title = getIntent().getStringExtra("title");

		setContentView(R.layout.photomatch_comment_list_main);
		super.onCreate(savedInstanceState);
		repository = new PhotoMatchRepository(appContext);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		scrollToTopOrLoad();
		contentInput = findViewById(R.id.edt_content);
	}

	@Override
	protected void initData() {
		// The handler is built only once, so initData running again keeps the existing handler and
		// its callbacks.
		if (handler == null) {
			handler = createHandler(new CommentRefreshCallback(
					PhotoMatchCommentListActivity.this), new CommentLoadCallback(
					PhotoMatchCommentListActivity.this));
		}
	}

	@Event(R.id.top_backButton)
	private void backClick(View v) {
		finish();
	}

	@Event(R.id.btn_userInfo)
	private void btn_UserInfoOnClick(View v) {
		Navigator.openUserInfo(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		adapter = new CommentListAdapter<CommentItem>();
		this.sendButton = findViewById(R.id.btn_send);
		this.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		catalogLabel = findViewById(R.id.news_detail_catlogName);
		catalogLabel.setText(this.title);
		recyclerView.setAdapter(adapter);

		// Each row's tag holds its adapter position. A missing tag, position 0 or an item the
		// adapter doesn't return is ignored.
		adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {

			@Override
			public void onClick(View view) {
				Object data = view.getTag();
				if (data == null)
					return;

				int position = (Integer) data;
				if (position == 0)
					return;

				CommentItem item = adapter.getItem(position);
				if (item == null)
					return;
				// loginId stays -1 when there is no session. Such a user then gets the refusal
				// dialog from the ownership check, unless the comment's user id is also -1.
				int loginId = -1;
				UserSession session = appContext.getUserSession();
				if (session != null) {
					loginId = session.getUserId();
					// A session whose user id is -1 or less counts as not logged in. The
					// auto-closing dialog stays for 2000 ms.
					if (loginId <= -1) {
						DialogUtils
								.createAutoCloseDialog(PhotoMatchCommentListActivity.this,
										"未登录",
										"请点击界面右上角登录按钮，登录后重试", 2000)
								.show();
						return;
					}
				}

				if (loginId != item.getUserId()) {
					DialogUtils
							.createMessageDialog(PhotoMatchCommentListActivity.this,
									"操作被拒绝",
									"您只能对自己的发表的评论进行该操作", null).show();
					return;
				}

				// The popup is anchored to the footer view, not to the tapped row.
				showCommentPopup(findViewById(R.id.footer), item);
			}
		});
	}

	private void deleteComment(final CommentItem item) {

		// The same progress dialog is reused to show the result, switching to an error or success
		// type in place.
		final AwesomeDialog dialog = DialogUtils.createProgressDialog(this,
				"请稍候");
		dialog.show();
		repository.deleteComment(item.getId(),
				new ResultCallback<String>() {

					@Override
					public void onErr(String message) {
						dialog.setTitleText("操作失败").setMessage(message)
								.setType(AwesomeDialog.TYPE_ERROR);

					}

					@Override
					public void onSucc(String data, UriRequest request) {
						dialog.setTitleText("操作成功").setMessage("评论已经成功从服务器删除")
								.setType(AwesomeDialog.TYPE_SUCCESS);
						// The same object is removed from both the activity list and the adapter's
						// list before refreshing, so the row disappears without a reload.
						items.remove(item);
						adapter.getItems().remove(item);
						adapter.refresh();

					}
				});
	}

	@Override
	public void requestPage(int pageIndex, final Handler handler,
			final LoadAction action) {
		super.requestPage(pageIndex, handler, action);
		loadThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// isRefresh is true for both refresh and load-more actions.
				if (action == LoadAction.ACTION_REFRESH
						|| action == LoadAction.ACTION_LOADMORE) {
					isRefresh = true;
				}
				try {
					ApiResponse result = repository.getCommentList(cacheKey,
							requestId, pageIndex, getPageSize(),
							true);
					// The response code becomes msg.what. An ApiException instead gives what = -1
					// with the exception in obj. Only ApiException is turned into a message.
					msg.what = result.getCode();
					msg.obj = result;
				} catch (ApiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 carries the LoadAction ordinal so the handler can tell which action this
				// page answers.
				msg.arg1 = action.ordinal();
				handler.sendMessage(msg);
			}
		};
		loadThread.start();
	}

	private void sendComment() {

		// Posting needs a session whose user id is above -1, and content that StringUtils.isEmpty
		// rejects is not sent. Each failure shows its own short auto-closing dialog.
		if (appContext.getUserSession() == null) {
			DialogUtils
					.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录",
							"请点击界面右上角登录按钮，登录后重试", 2000)
					.show();
		} else {
			int loginId = appContext.getUserSession()
					.getUserId();
			if (loginId <= -1) {
				DialogUtils
						.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录",
								"请点击界面右上角登录按钮，登录后重试", 2000)
						.show();
				return;
			}
			String content = contentInput.getText().toString();
			if (StringUtils.isEmpty(content)) {
				DialogUtils
						.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "缺少内容",
								"请输入评论内容", 1000).show();
			} else {

				// The comment is attached to the entry this screen shows, identified by requestId.
				postComment(requestId,
						content);
			}
		}
	}

	private void postComment(int id, String content) {
		final AwesomeDialog dialog = DialogUtils.createProgressDialog(this,
				"请稍候");
		dialog.show();
		repository.postComment(id,
				content, new ResultCallback<String>() {

					@Override
					public void onErr(String message) {
						dialog.setTitleText("操作失败").setMessage(message)
								.setType(AwesomeDialog.TYPE_ERROR);

					}

					@Override
					public void onSucc(String data, UriRequest request) {
						// On success the input is cleared and the keyboard is hidden. autoRefresh
						// then reloads the list from the first page, so the new comment appears.
						dialog.setTitleText("操作成功").setMessage("评论已经保存")
								.setType(AwesomeDialog.TYPE_SUCCESS);
						contentInput.setText("");
						inputMethodManager.hideSoftInputFromWindow(
								contentInput.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						refreshLayout.autoRefresh();
					}
				});
	}

	/**
	 * A showing popup is dismissed. However a popup is dismissed, by its buttons or by a touch
	 * outside it, popupWindow is set to null, so the next click builds a fresh popup for the
	 * comment that was tapped.
	 */
	private void showCommentPopup(View view, final CommentItem item) {
		// A tap while the popup is showing only closes it. A built popup that is not showing is
		// shown again under the anchor.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(view);
		} else {
			View popupView = this.getLayoutInflater().inflate(
					R.layout.photomatch_commet_list_popwindow, null);
			popupView.setFocusable(true);
			popupWindow = new PopupWindow(popupView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			popupWindow.setFocusable(true);
			// Focus plus outside touch lets a tap outside the popup close it, and that runs the
			// dismiss listener.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(() -> popupWindow = null);
			// 这个是为了点击 "返回Back" 也能使其消失, 并且并不会影响你的背景
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#e6e6e6")));
			TextView btnDel = popupView
					.findViewById(R.id.pop_win_del);
			TextView btnCancel = popupView
					.findViewById(R.id.pop_win_cancel);
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The login and ownership checks run again at click time. On either refusal
					// the method returns early and the popup stays open.
					if (appContext.getUserSession() == null) {
						DialogUtils
								.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录",
										"请点击界面右上角登录按钮，登录后重试", 2000)
								.show();
					} else {
						int loginId = appContext.getUserSession()
								.getUserId();
						if (loginId <= -1) {
							DialogUtils
									.createAutoCloseDialog(PhotoMatchCommentListActivity.this,
											"未登录",
											"请点击界面右上角登录按钮，登录后重试", 2000)
									.show();
							return;
						} else {
							if (loginId != item.getUserId()) {
								DialogUtils
										.createMessageDialog(PhotoMatchCommentListActivity.this,
												"操作被拒绝",
												"您只能对自己的发表的评论进行该操作",
												null).show();
								return;
							} else {
								deleteComment(item);
							}
						}
					}

					// This is reached only after a delete has started or the session is missing.
					// The popup closes while the request is still in progress.
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			popupWindow.setAnimationStyle(R.style.Animation);
			// The navigation bar is hidden while the popup is shown at the bottom. The system
			// brings it back on the next user interaction.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
			// 显示窗口
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}

}
