/*
 * Lets the user pick images into a reorderable list, then sends them in two stages: the image
 * files go through the repository first, and a JSON description of the images that uploaded is
 * sent afterwards. Control passes from the send button to checkNetworkAndUpload, then
 * uploadImages. Its success callback posts message 1 to the Handler, which uploads the
 * descriptions and, once the result is confirmed, removes the finished items. The photos list is
 * the state the stages share: each item's uploaded and description-uploaded flags decide which
 * stage picks it up next. onPause clears the Handler and dialog only when the activity is
 * finishing.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.photo.PhotoGridAdapter;
import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.callback.ResultCallback;
import cn.melrenia.qjm.compotent.DragSortCallback;
import cn.melrenia.qjm.compotent.ItemLongPressListener;
import cn.melrenia.qjm.model.common.UploadDescResult;
import cn.melrenia.qjm.model.match.photo.PhotoMatchItem;
import cn.melrenia.qjm.model.match.photo.upload.PhotoMatchUploadResult;
import cn.melrenia.qjm.model.match.photo.upload.UploadedPhoto;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;
import cn.melrenia.qjm.util.DialogUtils;
import cn.melrenia.qjm.util.FileNameUtil;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.StringUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ezy.ui.layout.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import np.com.bsubash.awesomedialoglibrary.AwesomeDialog;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhotoMatchUploadImageActivity extends BaseActivity {

    /**
     * Built from appContext after super.onCreate; handles both the image upload and the
     * description upload.
     */
    private PhotoMatchRepository uploader;

    private PhotoGridAdapter<PhotoMatchItem> adapter;

    /**
     * Handed to the adapter constructor; each item's two upload flags decide whether the next send
     * re-uploads its image, its description, or neither.
     */
    private List<PhotoMatchItem> photos = new ArrayList<>();

    private BottomSheetBehavior bottomSheet;

    /**
     * One dialog shows progress and is then rewritten in place into the success or failure
     * message; it is nulled when the user dismisses that result, so the next send builds a fresh
     * one.
     */
    private AwesomeDialog sendingDialog;

    /**
     * Carries message 1 from the image-upload success callback to the description stage; rebuilt
     * by initUploadHandler and dropped in onPause when finishing.
     */
    private Handler handler;

    /**
     * Falls back to 1 when the intent has no "id" extra; it is written into the description JSON.
     */
    private int categoryId = 1;
    private String matchRule;

    /**
     * 是否在替换列表中的某张图片
     */
    private boolean replacingItem = false;

    /**
     * Adapter position being replaced; -1 outside replace mode, and reset to -1 in the finally
     * block of onActivityResult.
     */
    private int replaceIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read and views injected before initViews runs, because initViews uses the
        // injected recyclerView, emptyLayout and popIndicator.
        categoryId = getIntent().getIntExtra("id", 1);
        matchRule = getIntent().getStringExtra("rule");
        setContentView(R.layout.photo_match_image_upload_main2);
        x.view().inject(this);
        setAutoSetup(false);
        super.onCreate(savedInstanceState);
        uploader = new PhotoMatchRepository(appContext);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Closes any progress or result dialog still on screen so it does not outlive the
        // activity's window.
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
            sendingDialog = null;
        }
        super.onDestroy();
    }

    @Event(R.id.leftmost_btn)
    private void backClick(View v) {
        confirmExit();
    }

    @SuppressWarnings("unused")
    @Event(R.id.select_album_ll)
    private void selectImage(View v) {
        // Only a fully expanded sheet is collapsed; any other state is left alone before the
        // picker opens.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // 收起 下弹窗
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Opens the picker with type 0, allowing up to 5 images. The picks are added: a replace
        // whose picker was cancelled is given up.
        replacingItem = false;
        openPicker(0, 5);

    }

    @SuppressWarnings("unused")
    @Event(R.id.send_img_btn)
    private void sendButtonClick(View v) {
        // The keyboard is hidden through the clicked button's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

        // Checks run in order (network, non-empty list, login); each failure shows a dialog that
        // closes itself after 2000 ms and returns without touching any item flags.
        if (!appContext.isNetworkConnected()) {
            DialogUtils.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }
        if (photos.size() <= 0) {
            DialogUtils.createAutoCloseDialog(this, "请添加图片", "没有图片附件.", 2000).show();
            return;
        }

        if (!appContext.isLogin()) {
            DialogUtils.createAutoCloseDialog(this, "", "您当前还未登录，请登录后再进行提交", 2000).show();
            return;
        }
        // A dialog left from an earlier send is thrown away so showSendingDialog takes its create
        // branch and attaches the back-key listener.
        if (sendingDialog != null) {
            sendingDialog.dismiss();
            sendingDialog = null;
        }
        // Network is checked again here, and a non-Wi-Fi connection gets a confirmation prompt.
        checkNetworkAndUpload();
    }

    /**
     * 显示当前比赛的规则
     */
    @SuppressWarnings({"unused"})
    @Event(R.id.info_tv)
    private void showMatchRule(View v) {
        // The rule text comes from the "rule" intent extra and is null when that extra was absent.
        Navigator.openRule(this, matchRule);
    }

    /**
     * 展开或收起比赛说明
     */
    @Event({R.id.is_pop_down, R.id.hide_rules_info})
    private void toggleMatchDesc(View view) {
        // Reading the state once keeps a collapsed sheet from being expanded by the first check
        // and collapsed again by the second in the same click; dragging or settling states are
        // ignored.
        int currentState = bottomSheet.getState();
        if (currentState == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        if (currentState == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    /**
     * Picks are appended, never replacing what is already listed, and the empty placeholder gives
     * way to the list.
     */
    private void setPhotos(List<PhotoMatchItem> photos) {
        emptyLayout.showContent();
        adapter.addItems(photos);
    }

    private void initUploadHandler() {
        // Pending messages of a previous handler are removed before it is replaced, so a stale
        // message 1 cannot run against the new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, since initViews runs from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the only one handled; it is sent from uploadImages once the image
                // request succeeds.
                if (msg.what == 1) {
                    String desc = "";
                    List<PhotoMatchItem> targetList = new ArrayList<>();
                    // Selects items whose image is on the server but whose description is not,
                    // which also takes in items left over from an earlier send whose description
                    // failed.
                    for (PhotoMatchItem item : photos) {
                        if (item.isUploaded() && !item.isDescUploaded()) {
                            targetList.add(item);
                        }
                    }

                    // If toDescJson throws, desc stays empty and the else branch shows the
                    // packaging error.
                    try {
                        desc = PhotoMatchItem.toDescJson(targetList, categoryId,
                                AppContext.getInstance().getUserSession().getUserId());
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                    if (!StringUtils.isEmpty(desc)) {
                        uploader.uploadDescription(desc, new ResultCallback<UploadDescResult>() {
                            @Override
                            public void onErr(String errMsg) {
                                if (isFinishing()) return; // left while sending: onPause dropped the dialog
                                // A failed description upload leaves the items whose descriptions
                                // were sent as image uploaded with description not uploaded, so a
                                // later send repeats their description step and uploads only the
                                // images that failed.
                                for (PhotoMatchItem item : targetList) item.setDescUploaded(false);
                                LogUtil.e("上传描述失败：" + errMsg);
                                sendingDialog.setTitleText("发送失败").setMessage(errMsg)
                                        .setPositiveButton(new AwesomeDialog.ButtonAction() {
                                            @Override
                                            public void onClick(AwesomeDialog dialog) {
                                                dialog.dismiss();
                                                sendingDialog = null;
                                            }
                                        }).setType(AwesomeDialog.TYPE_ERROR);
                            }

                            @Override
                            public void onSucc(UploadDescResult result, UriRequest request) {
                                if (isFinishing()) return; // left while sending: onPause dropped the dialog
                                // On success the items whose descriptions were sent are marked as
                                // fully uploaded before the removal pass runs.
                                for (PhotoMatchItem item : targetList) item.setDescUploaded(true);
                                // Result code 17 tells the calling screen that at least one
                                // description batch was accepted.
                                setResult(17);
                                LogUtil.e("上传描述成功");
                                // Removal of finished items waits until the user taps the success
                                // dialog's button.
                                sendingDialog.setTitleText("发送成功").setMessage("请等待审核").setPositiveButton(
                                        new AwesomeDialog.ButtonAction() {
                                            @Override
                                            public void onClick(AwesomeDialog dialog) {
                                                dialog.dismiss();
                                                sendingDialog = null;

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 移除图片和描述都已上传的条目
                                                        Iterator<PhotoMatchItem> iterator = photos.iterator();
                                                        while (iterator.hasNext()) {
                                                            PhotoMatchItem item = iterator.next();
                                                            if (item.isUploaded() && item.isDescUploaded()) {
                                                                int p = photos.indexOf(item);
                                                                iterator.remove();
                                                                adapter.notifyItemRemoved(p);
                                                            }
                                                        }

                                                        // An empty list shows the placeholder; otherwise a
                                                        // toast says the remaining items failed to upload
                                                        // and should be sent again.
                                                        if (adapter.getItemCount() == 0 && emptyLayout != null) {
                                                            emptyLayout.showEmpty();
                                                        } else {
                                                            Navigator.showToast(PhotoMatchUploadImageActivity.this, "列表中剩余的为未上传成功的图片，请重试", 3000);
                                                        }
                                                    }
                                                });
                                            }
                                        }).setType(AwesomeDialog.TYPE_SUCCESS);
                            }
                        });
                    } else {
                        // Reached when no description JSON could be built; the progress dialog
                        // turns into an error and nothing is sent.
                        sendingDialog.setTitleText("发送失败").setMessage("打包图片描述错误")
                                .setPositiveButton(new AwesomeDialog.ButtonAction() {
                                    @Override
                                    public void onClick(AwesomeDialog dialog) {
                                        dialog.dismiss();
                                        sendingDialog = null;
                                    }
                                }).setType(AwesomeDialog.TYPE_ERROR);
                    }
                }
            }
        };
    }

    @ViewInject(R.id.emptyLoading)
    private LoadingLayout emptyLayout;
    @ViewInject(R.id.pop_inducate)
    private ImageView popIndicator;

    @ViewInject(R.id.lvList)
    private RecyclerView recyclerView;

    /**
     * Builds the list, drag sorting and the sheet indicator, and creates the handler last, after
     * the adapter it needs exists.
     */
    private void initViews() {
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        // 设置列表
        LinearLayoutManager manager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(manager);
        // Tapping an item enters replace mode for that position and opens the picker limited to
        // one image.
        adapter = new PhotoGridAdapter<>(photos, new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                replacingItem = true;
                replaceIndex = position;
                openPicker(0, 1);
            }
        });
        // ItemTouchHelper with DragSortCallback moves and removes rows; the listener below only
        // reacts after a removal or move.
        DragSortCallback callback = new DragSortCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        callback.setOnDragListener(new DragSortCallback.OnDragListener() {
            @Override
            public void onItemRemoved(int position) {
                // 删除时
                if (adapter.getItemCount() == 0 && emptyLayout != null) {
                    adapter.getItems().clear();
                    photos.clear();
                    emptyLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyLayout.showEmpty();
                        }
                    });
                }
            }

            @Override
            public void onItemMoved(int start, int end) {
                // 拖动时
                LogUtil.e("条目被拖拽了");
            }
        });

        // A long press only shows a hint toast; the dragging itself comes from the
        // ItemTouchHelper, and taps are handled by the adapter's listener, so onItemClick here is
        // empty.
        recyclerView.addOnItemTouchListener(new ItemLongPressListener(recyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                Navigator.showToast(PhotoMatchUploadImageActivity.this, "拖拽进行排序", 3000);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }
        });
        recyclerView.setAdapter(adapter);

        // The screen opens on the empty placeholder until the first images are picked.
        emptyLayout.showEmpty();
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
            }

            @Override
            public void onStateChanged(View view, int newState) {
                // The sheet's current state is read rather than newState; only collapsed and
                // expanded change the arrow, and intermediate states keep the previous icon.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    popIndicator.setImageDrawable(getResources().getDrawable(R.drawable.window_pop_up_press));
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    popIndicator.setImageDrawable(getResources().getDrawable(R.drawable.window_pop_down_press));
                }
            }
        });
        initUploadHandler();
    }

    /**
     * 上传成功或失败，都更新其对应的状态。
     *
     * @param uploaded         已经上传的图片，为null时更新列表中的全部图片
     * @param success          是否上传成功
     * @param isNeedUpdateDesc 描述是否已上传
     */
    private void updateItemStatus(UploadedPhoto uploaded, boolean success, boolean isNeedUpdateDesc) {
        // With a null photo, every item gets the given flags; uploadImages passes false, false on
        // failure, which marks even earlier-uploaded items for re-upload. Otherwise the first item
        // whose file name matches is updated, its URL is stored only on success, and the break
        // leaves any later item with the same name untouched.
        for (PhotoMatchItem item : photos) {
            if (uploaded == null) {
                item.setUploaded(success);
                item.setDescUploaded(isNeedUpdateDesc);
                continue;
            }
            if (!item.getFileName().equals(uploaded.getFileName())) {
                continue;
            }
            if (success) {
                item.setUrl(uploaded.getUrl());
            }
            item.setUploaded(success);
            item.setDescUploaded(isNeedUpdateDesc);
            break;
        }
    }

    /**
     * 打开照片选择界面
     *
     * @param type 选择类型
     * @param max  最多可选的数量
     */
    private void openPicker(int type, int max) {

        // Request code 1; the result is handled in onActivityResult, which checks only the result
        // code.
        Intent intent = new Intent(PhotoMatchUploadImageActivity.this, MainActivity.class);
        intent.putExtra("q_type", type);
        intent.putExtra("selected", 0);
        intent.putExtra("max", max);
        startActivityForResult(intent, 1);
    }

    private void checkNetworkAndUpload() {
        if (!appContext.isNetworkConnected()) {
            DialogUtils.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }
        // Any non-Wi-Fi connection asks first; cancelling only closes the prompt, and nothing is
        // uploaded or marked.
        if (NetworkUtil.getNetworkType(appContext) != NetworkUtil.NetworkType.WIFI) {
            DialogUtils.createConfirmDialog(PhotoMatchUploadImageActivity.this, "流量提示:", "我们推荐您在有WIFI网络连接的情况下再上传图片，你确定要继续吗？", new AwesomeDialog.ButtonAction() {
                @Override
                public void onClick(AwesomeDialog dialog) {
                    dialog.dismiss();
                    uploadImages();
                }
            }, new AwesomeDialog.ButtonAction() {
                @Override
                public void onClick(AwesomeDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            uploadImages();
        }

    }

    /**
     * 上传信息
     */
    private void uploadImages() {
        // The progress dialog is up before the request starts, so both callbacks can rewrite it.
        showSendingDialog();

        List<PhotoMatchItem> targetList = new ArrayList<>();
        // The list is walked from the end, so targets go out in reverse list order: with [A, B, C]
        // all pending, the request gets [C, B, A].
        for (int i = photos.size() - 1; i >= 0; i--) {
            PhotoMatchItem item = photos.get(i);
            if (!item.isUploaded()) {
                targetList.add(item);
            }
        }

        uploader.uploadImages(targetList, new ResultCallback<PhotoMatchUploadResult>() {
            @Override
            public void onErr(String errMsg) {
                if (isFinishing()) return; // left while sending: onPause dropped the handler and dialog
                // A failed request clears both flags on every item in the list, not just the ones
                // sent.
                updateItemStatus(null, false, false);
                sendingDialog.setTitleText("发送失败").setMessage(errMsg)
                        .setPositiveButton(new AwesomeDialog.ButtonAction() {
                            @Override
                            public void onClick(AwesomeDialog dialog) {
                                dialog.dismiss();
                                sendingDialog = null;
                            }
                        }).setType(AwesomeDialog.TYPE_ERROR);
            }

            @Override
            public void onSucc(PhotoMatchUploadResult result, UriRequest request) {
                if (isFinishing()) return; // left while sending: onPause dropped the handler and dialog
                LogUtil.e("图片上传成功：" + result.getPhotos().size());
                //匹配list 中的成功的 更新成功状态
                //上传成功 发起描述上传
                for (UploadedPhoto photo : result.getPhotos()) {
                    // Each returned photo sets its own success flag, so a partial batch leaves the
                    // failed ones pending; descriptions are marked unsent until the handler's
                    // stage.
                    updateItemStatus(photo, photo.isSuccess(), false);
                }
                // The description stage runs on the handler's thread, after the item flags above
                // are set.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();

            }
        });

    }

    /**
     * 展示发送中的对话框
     */
    private void showSendingDialog() {
        // An existing dialog is toggled: a showing one is closed, a hidden one is shown again; the
        // send button path has already nulled it, so it builds a new one.
        if (this.sendingDialog != null) {
            if (this.sendingDialog.isShowing()) {
                sendingDialog.dismiss();
            } else {
                sendingDialog.show();
            }
        } else {
            sendingDialog = DialogUtils.createProgressDialog(PhotoMatchUploadImageActivity.this, "正在发送，请稍候...");
            // Back while sending closes the dialog and finishes the activity; the upload callbacks
            // then return early on isFinishing.
            sendingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        try {
                            if (sendingDialog != null) {
                                sendingDialog.dismiss();
                            }
                            PhotoMatchUploadImageActivity.this.finish();
                        } catch (Exception ignored) {
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            sendingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker reports success with result code 1; any other code adds nothing, but super is
        // still called.
        if (resultCode == 1) {
            List<String> list = data.getStringArrayListExtra("selectItems");
            List<PhotoMatchItem> picked = new ArrayList<>(list.size());
            int invalidCount = 0;
            // Each path becomes an item whose size comes from the file. Invalid items and items
            // already listed are counted rather than added: from 3 paths with one invalid and one
            // already in the list, 1 is picked and the dialog reports 2.
            for (String f : list) {
                long size = FileUtil.getFileOrDirSize(new File(f));
                String name = FileNameUtil.getFileName(f);
                PhotoMatchItem item = new PhotoMatchItem(name, f, size, 0);
                // Duplicate detection relies on PhotoMatchItem's equals.
                if (!item.isValid() || photos.contains(item)) {
                    invalidCount++;
                } else {
                    picked.add(item);
                }
            }
            if (invalidCount > 0) {
                DialogUtils.createMessageDialog(PhotoMatchUploadImageActivity.this, "系统提示:", " " + invalidCount + " 张无效图片",
                        new AwesomeDialog.ButtonAction() {
                            @Override
                            public void onClick(AwesomeDialog dialog) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
            // In replace mode only the first valid selection is used. If none is valid,
            // picked.get(0) throws and is caught. The finally block always leaves replace mode.
            if (!replacingItem) {
                setPhotos(picked);
            } else {
                try {
                    // Only the path is swapped; the existing item keeps its name, size and upload
                    // flags.
                    PhotoMatchItem item = adapter.getItems().get(replaceIndex);
                    item.setPath(picked.get(0).getPath());
                    adapter.notifyItemChanged(replaceIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error------>" + e.getMessage());
                } finally {
                    replacingItem = false;
                    replaceIndex = -1;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of finishing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming finishes the activity and drops the unsent list; cancelling only closes the
     * prompt.
     */
    private void confirmExit() {
        DialogUtils.createConfirmDialog(this, "提示", "未发送的信息将丢失，你确定退出吗？",
                new AwesomeDialog.ButtonAction() {
                    @Override
                    public void onClick(AwesomeDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                },
                new AwesomeDialog.ButtonAction() {
                    @Override
                    public void onClick(AwesomeDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        // Cleanup runs only when finishing, so opening the picker, which merely pauses this
        // screen, keeps the handler and dialog alive for the result.
        if (isFinishing()) {
            LogUtil.e("清理");
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            try {
                if (sendingDialog != null) {
                    sendingDialog.dismiss();
                    sendingDialog = null;
                }
            } catch (Exception ignored) {
            }
        }
        super.onPause();
    }

}
