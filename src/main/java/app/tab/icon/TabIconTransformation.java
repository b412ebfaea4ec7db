/*
 * Glide transcoding step that turns a decoded SVG resource into a BitmapDrawable the size of a
 * bottom tab icon, drawing the vector once into a fresh bitmap.
 */
package app.tab.icon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.caverock.androidsvg.SVG;

// 把 SVG 按底部标签图标的尺寸绘制成 BitmapDrawable
public class TabIconTransformation implements ResourceTranscoder<SVG, BitmapDrawable> {
    /**
     * The options are ignored, so every SVG comes out at the same fixed icon size.
     */
    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<SVG> resource, @NonNull Options options) {
        SVG svgDrawable = resource.get();
        Resources res = AppContext.getInstance().getResources();
        // Screen density is set as the render DPI so that SVG lengths given in physical units map
        // to device pixels.
        svgDrawable.setRenderDPI(res.getDisplayMetrics().densityDpi);
        // ARGB_8888 keeps an alpha channel, so areas the SVG leaves unpainted stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(
                res.getDimensionPixelSize(R.dimen.main_bottom_tabitem_img_width),
                res.getDimensionPixelSize(R.dimen.main_bottom_tabitem_img_height),
                Bitmap.Config.ARGB_8888);
        svgDrawable.renderToCanvas(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(AppContext.getInstance().getResources(), bitmap);
        return new SimpleResource<>(drawable);
    }
}
