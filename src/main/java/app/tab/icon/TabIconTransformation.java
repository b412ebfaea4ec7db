package app.tab.icon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.qjm.hzm.R;
import cn.melrenia.qjm.AppContext;

import e5.g_2;

import h4.i_2;

import j4.v_2;

import p4.b_2;

import v4.e_2;

// 把 g_2 按底部标签图标的尺寸绘制成 BitmapDrawable
public class TabIconTransformation implements e_2<g_2, BitmapDrawable> {
    @Nullable
    @Override
    public v_2<BitmapDrawable> a(@NonNull v_2<g_2> resource, @NonNull i_2 options) {
        g_2 svgDrawable = resource.get();
        Resources res = AppContext.getInstance().getResources();
        svgDrawable.t(res.getDisplayMetrics().densityDpi);
        // Size comes from the tab-item dimens, not the source, so every icon matches; a zero dimen
        // makes createBitmap throw. ARGB_8888 keeps transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(
                res.getDimensionPixelSize(R.dimen.main_bottom_tabitem_img_width),
                res.getDimensionPixelSize(R.dimen.main_bottom_tabitem_img_height),
                Bitmap.Config.ARGB_8888);
        svgDrawable.n(new Canvas(bitmap));
        // Passing Resources gives the drawable the screen density instead of the default one.
        BitmapDrawable drawable = new BitmapDrawable(AppContext.getInstance().getResources(), bitmap);
        return new b_2<>(drawable);
    }
}
