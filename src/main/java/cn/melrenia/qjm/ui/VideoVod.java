/*
 * Plays the video at the intent's "url" extra full screen in a CustomVideoView with a
 * MediaController, showing a cancellable progress dialog until the player is prepared, fails or
 * finishes. Playback follows the lifecycle: onStart sets the source and starts, onStop pauses and
 * saves the position, and onResume seeks back to that position and starts again. The back key,
 * from either the dialog or the activity, stops playback and finishes. A player error shows a
 * toast and closes the activity. Completion rewinds to the start and keeps the controller visible.
 */
package cn.melrenia.qjm.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.CustomVideoView;
import cn.melrenia.qjm.util.CommonUtil;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.ui.base.BaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class VideoVod extends BaseActivity
{
    private CustomVideoView videoView;
    private Uri videoUri;
    private MediaController mediaController;
    private Dialog loadingDialog;
    private int savedPosition=0;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.video_vod );
        x.view().inject( this );

        super.onCreate( savedInstanceState );

        videoView = findViewById( R.id.videoView );


        // When the extra is null or empty, onCreate returns before the dialog and listeners exist,
        // which is why onKeyDown checks the dialog for null.
        String videoUrl = getIntent().getStringExtra( "url" );
        if ( StringUtils.isEmpty( videoUrl ) )
        {
            CommonUtil.showMessage( context, "系统错误，无效的打开地址" );
            return;
        }

        videoUri = Uri.parse( videoUrl );
        // The dialog stays up until onPrepared, onError, completion or the back key dismisses it.
        loadingDialog = ProgressDialog.show( this, "正在加载...", "视频马上开始，请稍等" );

        loadingDialog.setCancelable( true );
        // While the dialog is showing it receives key events, so the back key has to be handled
        // here as well as in onKeyDown.
        loadingDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
                {
                    videoView.stopPlayback();
                    loadingDialog.dismiss();
                    finish();
                    return true;
                }
                // Returning false for other keys leaves them to the dialog's default handling.
                return false;
            }
        } );

        //创建一个控制组件
        mediaController = new MediaController( this );
        //设置控制组件
        videoView.setMediaController( mediaController );
        mediaController.setMediaPlayer( videoView );
        //开始播放
        videoView.start();

        videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion( MediaPlayer mp )
            {
                try
                {
                    // Rewinding to 0 means pressing play on the controller restarts from the
                    // beginning; show(1000 * 60) keeps it visible for 60000 ms.
                    mp.seekTo( 0 );
                    CommonUtil.showToast( VideoVod.this.getApplication(), "播放完毕", 3000 );
                    mediaController.show( 1000 * 60 );
                    loadingDialog.dismiss();
                }
                catch ( Exception e )
                {
                    LogUtil.e( "播放完毕出错：" + e.getMessage() );
                    e.printStackTrace();
                }
            }
        } );

        // Returning true marks the error as handled, so the completion listener is not also
        // called.
        videoView.setOnErrorListener( new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError( MediaPlayer mp, int what, int extra )
            {
                loadingDialog.dismiss();
                CommonUtil.showToast( VideoVod.this.getApplication(), "无法播放该视频", 3000 );
                finish();

                return true;
            }
        } );

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                // An alpha of 0 makes the colour fully transparent, so the view's background stops
                // covering the video once it is ready.
                videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            videoView.stopPlayback();
            // no dialog exists when onCreate returned early on an invalid url
            if ( loadingDialog != null )
            {
                loadingDialog.dismiss();
            }
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPause()
    {
        // Nothing is saved here; the position is captured in onStop.
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Android calls onStart before onResume, so this seek runs after the source has been set
        // again. On the first launch savedPosition is 0 and playback begins at the start.
        videoView.seekTo( savedPosition );
        videoView.start();
    }

    @Override
    public void onStart()
    {
        // Setting the URI again on every start reloads the video from 0. The resume position
        // therefore comes only from the seek in onResume.
        videoView.setVideoURI( videoUri );
        videoView.start();

        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Pausing first keeps the position from advancing before it is read.
        videoView.pause();
        savedPosition = videoView.getCurrentPosition();
        super.onStop();
    }
}
