/*
 * Builds xUtils image loaders that cache under a fixed folder on external storage, and uses them
 * to show or fetch pictures. getBitmapUtils returns a loader with placeholder images picked by
 * type. setImage loads a picture into an ImageView and resizes the view to the picture's aspect
 * ratio. getAuthorImage reads only the disk cache and falls back to the app icon. Each public
 * method first makes sure the cache folder exists, so the loader and the cache lookup point at an
 * existing directory.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;

public class DSBitmapHelp
{

    private static DSBitmaputils bitmapUtils;

    public static BitmapUtils getBitmapUtils(Context appContext, int type, int mWidth, int mHeight)
    {
        // The local starts as null, so the null check below always passes and each call builds a
        // fresh DSBitmaputils; placeholders set on one returned loader do not carry over to
        // another.
        DSBitmaputils bitmapUtils = null;


        // mkdirs creates every missing parent folder too; its result is not checked, so a failure
        // only shows up later when the cache is written.
        File imgPath = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);
        if (!imgPath.exists())
        {
            imgPath.mkdirs();
        }
        if (bitmapUtils == null)
        {
            bitmapUtils = new DSBitmaputils(appContext, Environment
                    .getExternalStorageDirectory()
                    + CACHE_DIR_PATH, 0, 1024 * 5, mWidth, mHeight);
        }
        // 按类型设置加载中和加载失败时的默认图片
        if (type == 1)
        {
            // Each type uses one drawable for both the loading and the failure image; types 5 and
            // 7 share the same drawable, and a type outside 1 to 9 leaves both images unset on the
            // new loader.
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(
                            R.drawable.default_big_pic));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.default_big_pic));
        } else if (type == 2)
        {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(
                            R.drawable.action_index));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.action_index));

        } else if (type == 3)
        {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.profressor_pinglun));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.profressor_pinglun));
        } else if (type == 4)
        {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.unlogin_index_gray));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.unlogin_index_gray));
        } else if (type == 5)
        {

            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));
        } else if (type == 6)
        {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.fensi_default));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.fensi_default));
        } else if(type == 7){
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));
        }else if(type == 8){
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.vedio_default));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.vedio_default));
        }else if(type == 9){
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.ebg_1));
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.ebg_1));
        }


        return bitmapUtils;
    }

    /**
     * The class only offers static members, so it is never instantiated.
     */
    private DSBitmapHelp()
    {
    }

    /**
     * Appended to the external storage root, so images are cached in <root>/zenratro/res/image,
     * one level below ROOT_DIR_PATH.
     */
    public static final String CACHE_DIR_PATH = "/zenratro/res/image";//图片缓存目录
    public static final String ROOT_DIR_PATH = "/zenratro/res";


    public static void setImage(final Context mContext, final ImageView view, String uri)
    {
        // Starts as null, so every call builds a new loader with the default_big_pic placeholders.
        BitmapUtils mBitmapUtils = null;
        File imgPath = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);
        if (!imgPath.exists())
        {
            imgPath.mkdirs();
        }
        if (mBitmapUtils == null)
        {
            mBitmapUtils = new BitmapUtils(mContext, Environment
                    .getExternalStorageDirectory()
                    + DSBitmapHelp.CACHE_DIR_PATH, 0,
                    1024 * 5);
        }

        mBitmapUtils.configDefaultLoadingImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic));
        mBitmapUtils.configDefaultLoadFailedImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic));


        // With a callback passed in, the picture and the view's new size are applied in
        // onLoadCompleted below.
        mBitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>()
        {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
            {
                // The target width is the screen width minus a 40px dimension, and the height
                // keeps the bitmap's aspect ratio in integer math: a 1080-wide screen gives 1040,
                // and an 800x600 bitmap then gets 600 * 1040 / 800 = 780.
                int screenwidth = DSDeviceUtil.getScreenWidth(mContext) - (int) mContext.getResources().getDimension(R.dimen.dd_dimen_40px);
                int height = bitmap.getHeight() * (screenwidth) / bitmap.getWidth();
                // The view must sit in a RelativeLayout; any other layout params type makes this
                // cast throw ClassCastException.
                RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) view.getLayoutParams();
                paras.height = height;
                paras.width = screenwidth;
                view.setLayoutParams(paras);
                view.setImageBitmap(bitmap);
                DsLogUtil.e("bitmap", "bitmap" + ImageTools.getBitmapSize(bitmap));
            }

            // Nothing is done on failure here, so the view keeps whatever it already showed.
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable)
            {

            }
        });


    }

    /**
     * 从磁盘缓存取图片缩略图，没有缓存时返回应用图标
     *
     * @param uri
     * @return
     */
    public static Bitmap getAuthorImage(String uri, Context mContext)
    {
        BitmapUtils mBitmapUtils = null;
        File imgPath = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);
        if (!imgPath.exists())
        {
            imgPath.mkdirs();
        }
        if (mBitmapUtils == null)
        {
            mBitmapUtils = new BitmapUtils(mContext, Environment
                    .getExternalStorageDirectory()
                    + DSBitmapHelp.CACHE_DIR_PATH, 0,
                    1024 * 5);
        }
        Bitmap mBitmap = null;
        // Only the disk cache is checked and no download is started, so an image that was never
        // loaded before yields the app icon.
        File file = mBitmapUtils.getBitmapFileFromDiskCache(uri);
        if (file != null && !StringUtils.isNullOrEmpty(file.getAbsolutePath()))
        {
            // The cached file is decoded as a 96x96 thumbnail.
            mBitmap = ImageTools.extractThumbNail(file
                    .getAbsolutePath(), 96, 96, true);
        } else
        {
            mBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.app_icon);
        }
        return mBitmap;
    }

}
