/*
 * Loads remote or cached images into views through xUtils BitmapUtils, with a disk cache under
 * external storage at CACHE_DIR_PATH. Every entry point first creates that directory if it is
 * missing. The getBitmapUtils overloads reuse one lazily built static instance, so placeholder
 * images set by one call's flag stay in force for later calls. The other methods build a fresh
 * instance per call. Most load callbacks resize the target view's layout params from the bitmap's
 * aspect ratio before showing it, and some can turn it grey with convertToBlackWhite.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.IOException;

/**
 * @description bitmap的统一管理类
 * @local 新增一个缓存目录的路径
 * @local 管理 BitmapUtils 对象。
 */
public class BitmapHelp {

	/**
	 * Only static helpers; the private constructor keeps the class from being instantiated.
	 */
	private BitmapHelp() {
	}

	/**
	 *
	 * 项目名称：expert 类名称：BitmapHelp 类描述：初始化配置的。 1 代表专家个人中心 2 代表找专家模块
	 * 3.网络路径的显示 4 灰度处理过的图片资源 例如：未登录界面
	 */
	public static BitmapUtils getBitmapUtils(Context mContext, int flag) {

		// Returns the shared instance after setting its loading and failed placeholders for the
		// given flag. It does not start a load; callers use the returned object to display.
		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// The instance is built only once, with the first Context passed; later calls reuse it
		// whatever context they pass.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0, 5120);
		}

		// Flags 1 to 11 each pick one drawable used for both loading and failure. Any other flag
		// leaves the instance's previous placeholders unchanged, because the configuration lives
		// on the shared object.
		if (flag == 1) {
			// 这是专家主页，员工风采
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));

		} else if (flag == 2) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.action_index));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.action_index));
		} else if (flag == 3) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable((R.drawable.profressor_pinglun)));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.profressor_pinglun));
		} else if (flag == 4) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable((R.drawable.unlogin_index_gray)));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(
					mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));
		} else if (flag == 5) {// 登录吧头像

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));
		} else if (flag == 6) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.fensi_default));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.fensi_default));
		} else if (flag == 7) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));

		} else if (flag == 8) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.vedio_default));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.vedio_default));

		} else if (flag == 9) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.ebg_1));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.ebg_1));
		} else if (flag == 10) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.ex_default));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.ex_default));

		} else if (flag == 11) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));
			// 加载图片图片失败后的图片
			bitmapUtils.configDefaultLoadFailedImage(
					mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));
		}
		// Same static object every call, so configuring it here changes placeholders for every
		// other holder of it.
		return bitmapUtils;
	}

	/**
	 * Starts an asynchronous load of image_uri into imageView through a new BitmapUtils, with
	 * default_big_pic as the loading and failed image. Both callbacks are empty, so the library's
	 * own handling decides what the view shows.
	 */
	public static void downImage(View imageView, String image_uri, final Context mContext) {

		BitmapUtils bitmapUtils = null;
		int flag = 0;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		// Because flag is 0 here, a new instance is built on every call instead of reusing the
		// shared field.
		if (flag == 0) {

			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
					5120);
		}

		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
		// 加载图片图片失败后的图片
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));

		// A null view is replaced by a detached ImageView, so display still has a container to
		// load into.
		if (imageView == null) {

			imageView = new ImageView(mContext);
		}

		bitmapUtils.display(imageView, image_uri, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
			}

		});
	}
	/**
	 * Shared instance for the getBitmapUtils overloads only; created lazily and never reset.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * Relative to external storage; the cache directory built from it is the same for every method
	 * here.
	 */
	public static final String ROOT_DIR_PATH = "/zenratro/res";
	/**
	 * bitmap缓存子目录 大文件子目录
	 */
	public static final String CACHE_DIR_PATH = ROOT_DIR_PATH + "/image";
	
	/**
	 * Loads uri into view with a new BitmapUtils, then sizes the view to the screen width minus
	 * dd_dimen_40px, with height scaled to keep the bitmap's aspect ratio.
	 */
	public static void setImage(final Context mContext, final ImageView view , String uri)
	{
		
		BitmapUtils bitmapUtils = null;
		int flag = 0;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		if (flag == 0) {

			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
					5120);
		}

		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
		// 加载图片图片失败后的图片
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
	
		
		bitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				// For example, with a 1080 px screen and a 40 px dimen the width is 1040. An
				// 800×600 bitmap then gets height 1040 × 600 / 800 = 780.
				int screenwidth = DSDeviceUtil.getScreenWidth(mContext) - (int) mContext.getResources().getDimension(R.dimen.dd_dimen_40px);
				int height = bitmap.getHeight();
				height = (screenwidth * height) / bitmap.getWidth();
				// The cast requires view to sit in a RelativeLayout; other parents would throw
				// ClassCastException here.
				RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) (view.getLayoutParams());// 图片
				paras.height = height;
				paras.width = screenwidth;
				view.setLayoutParams(paras);
				view.setImageBitmap(bitmap);
				// Logs the decoded bitmap's size for each completed load.
				DsLogUtil.e("bitmap","bitmap"+ImageTools.getBitmapSize(bitmap));
			}
		});
	}
	

	/**
	 * Like the three-argument form, but the view's width comes from the width argument. The height
	 * callback computes its own value from the full screen width.
	 */
	public static void setImage(final Context mContext, final ImageView view , String uri,final int width,int height)
	{
		
		BitmapUtils bitmapUtils = null;
		int flag = 0;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		if (flag == 0) {

			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
					5120);
		}

		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
		// 加载图片图片失败后的图片
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
		
		bitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				// Full screen width, with no margin subtracted. For example, a 1080 px screen and
				// a 540×360 bitmap give height 1080 × 360 / 540 = 720.
				int screenwidth = DSDeviceUtil.getScreenWidth(mContext);
				int height = bitmap.getHeight();
				height = (screenwidth * height) / bitmap.getWidth();
				ViewGroup.LayoutParams paras = view.getLayoutParams();// 图片
				paras.height = height;
				// Width is the caller's, while height was scaled against the screen width, so the
				// two match the bitmap's ratio only when width equals the screen width.
				paras.width = width;
				view.setLayoutParams(paras);
				view.setImageBitmap(bitmap);
			}
		});
	}
	

	
	/**
	 * Same sizing as the three-argument setImage, but it writes into the caller's LayoutParams
	 * object. That object is mutated and applied to view, so any other view sharing it sees the
	 * new size.
	 */
	public static void setImage(final Context mContext, final ImageView view , String uri,final ViewGroup.LayoutParams paras)
	{
		
		BitmapUtils bitmapUtils = null;
		int flag = 0;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		if (flag == 0) {

			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
					5120);
		}

		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
		// 加载图片图片失败后的图片
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
	
		
		
		bitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				int screenwidth = DSDeviceUtil.getScreenWidth(mContext) - (int) mContext.getResources().getDimension(R.dimen.dd_dimen_40px);
				int height = bitmap.getHeight();
				height = (screenwidth * height) / bitmap.getWidth();
				// Screen width minus the margin, height scaled to the bitmap's ratio, as in the
				// three-argument form.
				paras.height = height;
				paras.width = screenwidth;
				view.setLayoutParams(paras);
				view.setImageBitmap(bitmap);
				DsLogUtil.e("bitmap","bitmap"+ImageTools.getBitmapSize(bitmap));
			}
		});
	}
	
	/**
	 * Returns a bitmap synchronously without touching the network. It uses a 96×96 thumbnail of
	 * the cached file for uri if the disk cache holds one, otherwise the app_icon resource.
	 */
	public static Bitmap getAuthorImage(String uri,final Context mContext)
	{
		Bitmap defaultImage = null;
		File file=null;
		BitmapUtils bitmapUtils = null;
		int flag = 0;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		if (flag == 0) {

			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
					5120);
		}
		// Only looks up the disk cache of this fresh instance's directory; nothing is downloaded
		// here.
		file =bitmapUtils.getBitmapFileFromDiskCache(uri);

		//先找缓存，用户先找缓存。
		if(file!=null && !StringUtils.isNullOrEmpty(file.getAbsolutePath()))
		{
			// The thumbnail is built by ImageTools from the cached file's path.
			defaultImage =ImageTools.extractThumbNail(file.getAbsolutePath(), 96, 96, true);
			
		}else
		{
			// Fallback when the uri has never been cached.
			defaultImage =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
		}
		
		return defaultImage;
		
	}

	/**
	 * Loads uri asynchronously into view with unlogin_index_gray as placeholder. When isGray is
	 * set, the finished bitmap is shown through convertToBlackWhite.
	 */
	public static void setGrayImage(final Context mContext, final ImageView view , String uri,final boolean isGray)
	{
		
		BitmapUtils bitmapUtils = null;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
				5120);

		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));

		// 加载图片图片失败后的图片
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));
	
		bitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				// The grey conversion runs inside the load callback on the full decoded bitmap,
				// before it is set on the view.
				if(isGray)
				{
					 view.setImageBitmap(convertToBlackWhite(bitmap));
				}else
				{
					 view.setImageBitmap(bitmap);
				}
				
				
			}
		});
	}
	

	/**
	 * Checks the disk cache first and, on a hit, decodes and shows the file at once on the calling
	 * thread. It falls back to an asynchronous network load only when nothing is cached.
	 */
	public static void setGrayImageMeeting(final Context mContext, final ImageView view , String uri,final boolean isGray)
	{
		
		BitmapUtils bitmapUtils = null;

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
				5120);

		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));

		// 加载图片图片失败后的图片
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));
	
		// The lookup uses the same cache directory every method writes to, so images fetched by
		// any helper here can be hit.
		File file=bitmapUtils.getBitmapFileFromDiskCache(uri);
		
		
		// Decoding here is synchronous, so a large cached file blocks the caller until decodeFile
		// returns.
		if(file!=null && file.exists())
		{
			Bitmap bitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
			if(isGray)
			{
				 view.setImageBitmap(convertToBlackWhite(bitmap));
			}else
			{
				 view.setImageBitmap(bitmap);
			}
		}else
		{
		
		bitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				if(isGray)
				{
					 view.setImageBitmap(convertToBlackWhite(bitmap));
				}else
				{
					 view.setImageBitmap(bitmap);
				}
				
			}
		});
		}
	}
	
	/**
	 * Returns a new opaque RGB_565 bitmap of the same size, where each pixel is a weighted
	 * luminance of its red, green and blue. The source bitmap is read, not changed.
	 */
	public static Bitmap convertToBlackWhite(Bitmap bmp){
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int []pixels = new int[width * height]; // 通过位图的大小创建像素点数组
         
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every output pixel gets full alpha, so source transparency is dropped.
        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++){
            for(int j = 0; j < width; j++){
                int grey = pixels[width * i + j];
                 
                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                 
                // Weights 0.3, 0.59 and 0.11; the cast truncates. For example, pixel 0xFF804020
                // has red 128, green 64 and blue 32. That gives 38.4 + 37.76 + 3.52 = 79.68,
                // truncated to 79.
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                 
                // The grey value is copied into all three channels, so 79 (0x4F) becomes
                // 0xFF4F4F4F.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 keeps no alpha and fewer bits per channel, so the stored greys are coarser than
        // the 8-bit values computed.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
       
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // Asked for the bitmap's own width and height, so the result has the same dimensions as
        // the input.
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, width, height);
       
        return resizeBmp;
    }
	/**
	 * Convenience form with both isPadding and isScream false, so only the sms sizing can apply.
	 */
	public static BitmapUtils getBitmapUtils(final Context mContext, final ImageView view , String uri,int flag,final boolean sms)
	{

		return getBitmapUtils(mContext, view , uri,flag, sms,false,false);
	}
	
	/**
	 * Configures the shared instance's placeholders by flag, starts an asynchronous load of uri
	 * into view, and returns that shared instance. The completion callback may resize the view,
	 * depending on sms, isPadding and isScream.
	 */
	public static BitmapUtils getBitmapUtils(final Context mContext, final ImageView view , String uri,int flag,final boolean sms,final boolean isPadding,final boolean isScream)
	{

		String path = Environment.getExternalStorageDirectory() + CACHE_DIR_PATH;
		File destDir = new File(path);

		if (!destDir.exists()) {

			destDir.mkdirs();
		}

		// Same lazily built static instance as the two-argument getBitmapUtils, so both overloads
		// change each other's placeholders.
		if (bitmapUtils == null) {

			bitmapUtils = new BitmapUtils(mContext, Environment.getExternalStorageDirectory() + CACHE_DIR_PATH, 0,
					5120);
		}

		// Flag numbers do not mean the same as in the two-argument overload. Here 9 selects
		// ex_default, and 10 and 11 are not handled, leaving previous placeholders in place.
		if (flag == 1) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_big_pic));
		} else if (flag == 2) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.action_index));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.action_index));
		} else if (flag == 3) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable((R.drawable.profressor_pinglun)));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.profressor_pinglun));
		} else if (flag == 4) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable((R.drawable.unlogin_index_gray)));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.unlogin_index_gray));
		} else if (flag == 5) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));
		} else if (flag == 6) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.fensi_default));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.fensi_default));
		} else if (flag == 7) {
			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.denglumorentupian));

		} else if (flag == 8) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.vedio_default));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.vedio_default));

		} else if (flag == 9) {

			bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.ex_default));
			bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.ex_default));
		}
		// Results arrive later through the callback; this method returns before the image is
		// shown.
		bitmapUtils.display(view, uri, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				// The library's bitmap is replaced by what Bimp.revitionImageSize returns for the
				// same uri. If that throws IOException, the library's bitmap is kept.
				try {
					bitmap = Bimp.revitionImageSize(uri);
				} catch (IOException e) {
					e.printStackTrace();
				}
                
				
               // With sms set, the view becomes screen width minus dd_dimen_40px wide, with height
               // scaled to the bitmap's ratio.
               if(sms)
               {
            	   int screenwidth = DSDeviceUtil.getScreenWidth(mContext) - (int) mContext.getResources().getDimension(R.dimen.dd_dimen_40px);
				   int height = bitmap.getHeight();
				   height = (screenwidth * height) / bitmap.getWidth();
				   ViewGroup.LayoutParams paras = view.getLayoutParams();// 图片
				   paras.height = height;
				   paras.width = screenwidth;
				   view.setLayoutParams(paras);
               }
				if(sms)
				{
					  int screenwidth = DSDeviceUtil.getScreenWidth(mContext) - (int) mContext.getResources().getDimension(R.dimen.dd_dimen_40px);
					  int height = bitmap.getHeight();
					  height = (screenwidth * height) / bitmap.getWidth();
					  ViewGroup.LayoutParams paras = view.getLayoutParams();// 图片
					  paras.height = height;
					  paras.width = screenwidth;
					  view.setLayoutParams(paras);
				}

				// Runs after the sms sizing, so when both are set these layout params are the ones
				// that stay.
				if(isPadding)//适配
				{
                    if(isScream)
                    {
                    	// Available height is the screen height less the status bar. For example,
                    	// 1920 - 60 gives 1860.
                    	int screenhight=DSDeviceUtil.getScreenHeight(mContext)-StringUtils.getStatusBarHeight(mContext);
                    	int width=0;
                    	int height=0;
                    	
                    	// Integer division is positive only when height ≥ width, so portrait and
                    	// square images take this branch. A 600×800 bitmap gets height 1860 and
                    	// width 1860 × 600 / 800 = 1395.
                    	if((bitmap.getHeight()/bitmap.getWidth())>0)
                    	{
                    		height=screenhight;
                    		width=(height*bitmap.getWidth())/bitmap.getHeight();
                    	}else
                    	{
                    		// Landscape case: width is 4/3 of the available height. For example,
                    		// 1860 gives 2480, and an 800×600 bitmap then gets height 2480 × 600 /
                    		// 800 = 1860.
                    		width=(screenhight*4)/3;
                    		height = (width * bitmap.getHeight()) / bitmap.getWidth();
                    	}
                    	
                    	ViewGroup.LayoutParams paras = view.getLayoutParams();// 图片
					    paras.height = height;
					    paras.width = width;
					    view.setLayoutParams(paras);
                    }else
                    {
                    	
                        int width=0;
                        int height=0;
                    	
                        if((bitmap.getHeight()/bitmap.getWidth())>0)
                        {
                             // Portrait or square without isScream: height is 3/4 of the screen
                             // width and width follows the ratio. A 1080 px screen and a 600×800
                             // bitmap give height 810 and width 607.
                             height=(DSDeviceUtil.getScreenWidth(mContext)*3)/4;
                             width=(bitmap.getWidth()*height)/bitmap.getHeight();
                        }else 
                        {
                    		 // Landscape without isScream: full screen width. An 800×600 bitmap on
                    		 // a 1080 px screen gets height 1080 × 600 / 800 = 810.
                    		 width=DSDeviceUtil.getScreenWidth(mContext); 
                    		 height = (width * bitmap.getHeight()) / bitmap.getWidth();
                    	}
                    	
                    	ViewGroup.LayoutParams paras = view.getLayoutParams();// 图片
					    paras.height = height;
					    paras.width = width;
					    view.setLayoutParams(paras);
                    	
                    }
					
				}
				
				
				// Whatever sizing applied, the possibly replaced bitmap is what the view shows.
				view.setImageBitmap(bitmap);
				

				
			}
		});

		// The same shared object every call, already carrying the placeholders chosen by this
		// flag.
		return bitmapUtils;
	}
	
	


}
