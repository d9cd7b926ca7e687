/*
 * Groups unrelated helpers: opening the dialer with a number, writing a bitmap to a JPEG file, and
 * giving a tab strip one fixed style.
 */
package com.rensafen.zhonghengbao.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;

import com.rensafen.zhonghengbao.widget.PagerSlidingTabStrip;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 杂项工具
 */
public class Utils {

    /**
     * 打开拨号界面
     */
    public static void callTel(Context context, String tel) {
        // ACTION_DIAL only fills in the number; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // This flag is needed when the context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把图片存成 JPEG；失败时只记日志
     */
    public static void saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The result is ignored. An existing directory is fine, and a directory that could not be
        // created shows up as an exception when the file is opened below.
        dir.mkdirs();
        try {
            // An existing file with this name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            // getMessage can be null; L.e logs that as the text null.
            L.e(e.getMessage());
        }
    }

    /**
     * 标签栏样式
     */
    public static void setTabsValue(Context context, PagerSlidingTabStrip tabs) {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineHeight(1);
        // Converts 2 dp to pixels, for example 6 px at density 3.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        tabs.setIndicatorColor(Color.parseColor("#E8413C"));
        // The 15 sp size follows the user's font scale, so it is 45 px at a scaled density of 3.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
    }
}
