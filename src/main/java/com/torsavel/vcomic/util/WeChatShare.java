/*
 * Builds and sends WeChat share requests for images, text and webpages, and offers install and
 * version checks plus thumbnail helpers. Each send creates an IWXAPI and wraps the content in a
 * WXMediaMessage with a PNG thumbnail, except for text. It then tags a SendMessageToWX.Req with a
 * prefixed timestamp and picks the timeline or session scene from a flag. shareWebpageWithImageUrl
 * takes its thumbnail from ComicFileCache when it can, else runs ImageLoadTask with an
 * ImageShareCallback; both paths end in sendWebpageToWeChat. When an event handler is given, the
 * context must be an Activity, because its intent is cast and passed to handleIntent.
 */
package com.torsavel.vcomic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.torsavel.play.comic.ResultCallback;
import com.torsavel.vcomic.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WeChatShare {

	/**
	 * 从resource中加载指定大小的图片，并缩放到指定的长和宽
	 * @param context
	 * @param resourceId 图片id
	 * @param height 目标图片高度
	 * @param width 目标图片宽度
	 * @param fill 是否填充，true为填充，缩放后裁切去余出的区域
	 * @return
	 */
	public static Bitmap decodeScaledResource(Context context,int resourceId, int height, int width,boolean fill) {
	    // Two passes: a bounds-only decode reads the source size, then a sampled decode builds the
	    // bitmap, which is scaled and, for fill, center-cropped. An OutOfMemoryError at any step
	    // yields null.
	    BitmapFactory.Options beforeOpt = new BitmapFactory.Options();
	    Bitmap screenBmp = null;
	    try {
		    beforeOpt.inJustDecodeBounds = true;
		    screenBmp = BitmapFactory.decodeResource(context.getResources(), resourceId, beforeOpt);
		    if (screenBmp != null) {
		    	screenBmp.recycle();
		    }
		    // These are source-to-target ratios per axis, and (int) truncates them. Fill takes the
		    // smaller ratio, so both sides stay at least the target size; non-fill takes the
		    // larger, so the image fits inside. Example: a 640x480 source with a 64x64 target
		    // gives a height ratio of 7.5 and a width ratio of 10, so fill samples by 7 and
		    // non-fill by 10.
		    double minRatio = 1.0*beforeOpt.outHeight / height;
		    double maxRatio = 1.0*beforeOpt.outWidth / width;
		    if (fill) {
		    	beforeOpt.inSampleSize = (int)(minRatio > maxRatio ? maxRatio : minRatio);
		    } else {
		    	beforeOpt.inSampleSize = (int)(minRatio < maxRatio ? maxRatio : minRatio);
		    }
		    // Ratios below 2 truncate to 1 or 0, so the sample size is clamped to at least 1.
		    if (beforeOpt.inSampleSize <= 1) {
		    	beforeOpt.inSampleSize = 1;
		    }
		    // Raises the sample size one step at a time until the full source pixel count divided
		    // by it is at most 2764800.
		    while (beforeOpt.outHeight*beforeOpt.outWidth/beforeOpt.inSampleSize > 2764800) {
		    	beforeOpt.inSampleSize++;
		    }
		    int resultHeight;
		    int resultWidth;
		    // The output keeps the source aspect ratio, taken from the original size. With fill,
		    // the side with the smaller ratio matches the target and the other overshoots: 640x480
		    // into 64x64 gives 85x64. Without fill, the larger-ratio side matches: 64x48.
		    if (fill) {
		    	if (minRatio > maxRatio) {
		    		resultHeight = (int)(width*1.0*beforeOpt.outHeight / beforeOpt.outWidth);
		    		resultWidth = width;
		    	}else {
		    		resultWidth = (int)(height*1.0*beforeOpt.outWidth / beforeOpt.outHeight);
		    		resultHeight = height;
		    	}
		    }else {
		    	if (minRatio < maxRatio) {
		    		resultHeight = (int)(width*1.0*beforeOpt.outHeight / beforeOpt.outWidth);
		    		resultWidth = width;
		    	}else {
		    		resultWidth = (int)(height*1.0*beforeOpt.outWidth / beforeOpt.outHeight);
		    		resultHeight = height;
		    	}
		    }
		    beforeOpt.inJustDecodeBounds = false;
		    beforeOpt.inPurgeable = true;
		    Bitmap originBmp = BitmapFactory.decodeResource(context.getResources(), resourceId, beforeOpt);
		    // If the full decode fails, null is returned before any scaling.
		    if (originBmp == null) {
		    	return null;
		    }
		    screenBmp = Bitmap.createScaledBitmap(originBmp, resultWidth, resultHeight, true);
		    // The source is recycled only when createScaledBitmap made a separate bitmap;
		    // otherwise that same bitmap is carried on.
		    if (screenBmp != null && screenBmp != originBmp) {
		    	originBmp.recycle();
		    }else {
		    	screenBmp = originBmp;
		    }
		    
		    // The crop starts at half the overshoot on each axis, so 85x64 is cut from x 10, y 0
		    // down to 64x64. Without fill no crop happens, and one side can stay below the target.
		    if (fill) {
		    	// 居中裁切到目标尺寸
		    	Bitmap resultBmp = Bitmap.createBitmap(screenBmp, (screenBmp.getWidth() - width)>>1, (screenBmp.getHeight() - height)>>1, width, height);
		    	if (resultBmp != null && resultBmp != screenBmp) {
		    		screenBmp.recycle();
					screenBmp = resultBmp;
				}
		    }
	    }catch (OutOfMemoryError e) {
	    	// Any bitmap from an earlier step is dropped and null is returned.
	    	screenBmp = null;
	    }
	    return screenBmp;
	}

	/**
	 * 从字节数组中加载指定大小的图片，并缩放到指定的长和宽
	 * @param imageBytes 图片数据
	 * @param height 目标图片高度
	 * @param width 目标图片宽度
	 * @param fill 是否填充，true为填充，缩放后裁切去余出的区域
	 * @return
	 */
	public static Bitmap decodeScaledBytes(byte[] imageBytes, int height, int width,boolean fill) {
	    // Same steps and numbers as decodeScaledResource, but reading from a byte array.
	    // imageBytes must not be null: its length is read, and only OutOfMemoryError is caught.
	    BitmapFactory.Options beforeOpt = new BitmapFactory.Options();
	    Bitmap screenBmp = null;
	    try {
		    beforeOpt.inJustDecodeBounds = true;
		    screenBmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,beforeOpt);
		    if (screenBmp != null) {
		    	screenBmp.recycle();
		    }
		    double minRatio = 1.0*beforeOpt.outHeight / height;
		    double maxRatio = 1.0*beforeOpt.outWidth / width;
		    if (fill) {
		    	beforeOpt.inSampleSize = (int)(minRatio > maxRatio ? maxRatio : minRatio);
		    } else {
		    	beforeOpt.inSampleSize = (int)(minRatio < maxRatio ? maxRatio : minRatio);
		    }
		    if (beforeOpt.inSampleSize <= 1) {
		    	beforeOpt.inSampleSize = 1;
		    }
		    while (beforeOpt.outHeight*beforeOpt.outWidth/beforeOpt.inSampleSize > 2764800) {
		    	beforeOpt.inSampleSize++;
		    }
		    int resultHeight;
		    int resultWidth;
		    if (fill) {
		    	if (minRatio > maxRatio) {
		    		resultHeight = (int)(width*1.0*beforeOpt.outHeight / beforeOpt.outWidth);
		    		resultWidth = width;
		    	}else {
		    		resultWidth = (int)(height*1.0*beforeOpt.outWidth / beforeOpt.outHeight);
		    		resultHeight = height;
		    	}
		    }else {
		    	if (minRatio < maxRatio) {
		    		resultHeight = (int)(width*1.0*beforeOpt.outHeight / beforeOpt.outWidth);
		    		resultWidth = width;
		    	}else {
		    		resultWidth = (int)(height*1.0*beforeOpt.outWidth / beforeOpt.outHeight);
		    		resultHeight = height;
		    	}
		    }
		    beforeOpt.inJustDecodeBounds = false;
		    beforeOpt.inPurgeable = true;
		    Bitmap originBmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,beforeOpt);
		    if (originBmp == null) {
		    	return null;
		    }
		    screenBmp = Bitmap.createScaledBitmap(originBmp, resultWidth, resultHeight, true);
		    if (screenBmp != null && screenBmp != originBmp) {
		    	originBmp.recycle();
		    }else {
		    	screenBmp = originBmp;
		    }
		    
		    if (fill) {
		    	// 居中裁切到目标尺寸
		    	Bitmap resultBmp = Bitmap.createBitmap(screenBmp, (screenBmp.getWidth() - width)>>1, (screenBmp.getHeight() - height)>>1, width, height);
		    	if (resultBmp != null && resultBmp != screenBmp) {
		    		screenBmp.recycle();
					screenBmp = resultBmp;
				}
		    }
	    }catch (OutOfMemoryError e) {
	    	screenBmp = null;
	    }
	    return screenBmp;
	}

	private static String makeTransactionId(String prefix) {
		// The prefix is followed by the current milliseconds; a null prefix gives only the digits.
		// Two requests with one prefix in the same millisecond get the same id.
		return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
	}
	
	private static Bitmap bitmapFromResource(Context context,int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
	}

	public static void showWeChatError(Context context,
			int errCode) {
		// Only codes 0 and 1 show a toast; any other code does nothing.
		switch (errCode) {
		case 0:// 未安装微信客户端
			Toast.makeText(context, "抱歉，您未安装微信客户端，无法进行微信分享",
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// 微信版本太低
			Toast.makeText(context, "您安装的微信版本过低，请升级微信客户端后再分享",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	public static void shareImageToWeChat(Context context,
			int imageResourceId, String description, boolean timeline,
			IWXAPIEventHandler eventHandler) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		// The image object below is built from this full-size bitmap before the bitmap is
		// recycled, while the thumbnail is a separate 64x64 copy.
		Bitmap bitmap = bitmapFromResource(context, imageResourceId);
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage package2Send = new WXMediaMessage();
		package2Send.mediaObject = imgObj;
        // 设置预览图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
        // The source bitmap is recycled once a separate 64x64 thumbnail exists. The thumbnail itself
        // is recycled by bitmapToPngBytes.
        if (thumbBmp != bitmap) bitmap.recycle();
        package2Send.thumbData = bitmapToPngBytes(thumbBmp,true);
		package2Send.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("img");
        req.message = package2Send;// the data and description you want to send
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if (eventHandler != null) {
            api.handleIntent(((Activity)context).getIntent(), eventHandler);
        }
	}
	
	private static void loadImageAsync(Context context,String uri,ResultCallback imageCallback){
		ImageLoadTask imageLoadTask = new ImageLoadTask(context,uri,imageCallback);
		// The URI goes both to the constructor and to execute; ImageLoadTask reads the constructor
		// copy.
		imageLoadTask.execute(new String[]{uri});
	}
	
	/** 
     * 分享网页到微信 
     *  
     * @param context 上下文 
     * @param url 网页地址 
     * @param title 分享标题 
     * @param description 内容描述 
     * @param thumbId 预览图资源id 
     * @param timeline 是否分享到朋友圈 
     * @param eventHandler 
     */  
	public static void shareWebpageToWeChat(Context context,String url, String title, String description,int thumbId,boolean timeline, 
            IWXAPIEventHandler eventHandler) {
		// Unlike sendWebpageToWeChat, this thumbnail is the resource encoded as PNG at full size,
		// with no scaling.
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
		WXMediaMessage package2Send = new WXMediaMessage(webpage);
		package2Send.title = title;
		package2Send.description = description;
		
        // 设置预览图
        package2Send.thumbData = bitmapToPngBytes(bitmapFromResource(context,thumbId),true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = package2Send;// the data and description you want to send
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if (eventHandler != null) {
            api.handleIntent(((Activity)context).getIntent(), eventHandler);
        }
	}
	
	public static void shareWebpageWithImageUrl(Context context,String url, String title, String description,String thumbUrl,boolean timeline, 
            IWXAPIEventHandler eventHandler,boolean addHeader) {
		// Three outcomes. Cached bytes are cropped to 64x64 and sent now. With no cached bytes,
		// which is always the case when addHeader is true, an async load starts and
		// ImageShareCallback sends later. Any exception sends at once with the default icon.
		try {
            byte[] thumbBytes = loadImageBytes(thumbUrl,addHeader);
            Bitmap bitmap;
            if (thumbBytes != null) {
            	bitmap = decodeScaledBytes(thumbBytes,64, 64,true);
            	sendWebpageToWeChat(context,url, title, description,bitmap,timeline,eventHandler);
            }else {
            	loadImageAsync(context,thumbUrl,new ImageShareCallback(context, url, title, description, timeline, eventHandler));
            }
        }catch (Exception e) {
        	sendWebpageToWeChat(context,url, title, description,null,timeline,eventHandler);
        } 
	}
	
	public static void shareTextToWeChat(Context context,
			String text, String description, boolean timeline,
			IWXAPIEventHandler eventHandler) {
		// Text shares carry no thumbnail.
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage package2Send = new WXMediaMessage();
        package2Send.mediaObject = textObj;
        package2Send.description = description;
        
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("text");
        req.message = package2Send;// the data and description you want to send
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if (eventHandler != null) {
            api.handleIntent(((Activity)context).getIntent(), eventHandler);
        }
	}
	
	/**
	 * 检测是否安装了微信
	 * @param context
	 * @return
	 */
	public static boolean isWeChatInstalled(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		return api.isWXAppInstalled();
	}
	
	public static byte[] bitmapToPngBytes(Bitmap bitmap,boolean recycle) {
		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream(); 
		// The PNG bytes are in the stream before the optional recycle, so recycling does not
		// change the returned array. A caller passing true must not use the bitmap afterwards.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100,bOutputStream);
		if (recycle) {
			bitmap.recycle();
		}
		byte[] thumbData = bOutputStream.toByteArray();
		try {
			bOutputStream.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return thumbData;
	}
	
	private static byte[] loadImageBytes(String url,boolean addHeader){
		if (!addHeader) {
			// Only the cache is read, with false as its second argument; addHeader true always
			// returns null.
			return ComicFileCache.readImage(url, false);
		}else {
			return null;
		}
	}
	
	/**
	 * 打开图片
	 * @param xContext
	 * @param urlString
	 * @return
	 * @throws IOException
	 */
	static InputStream openImageStream(Context xContext,String urlString) throws IOException {
		BaseImageDownloader loader = new BaseImageDownloader(xContext);
		// Opens the URI through BaseImageDownloader with no extra data. The caller owns the stream
		// and must close it, as ImageShareCallback does.
		return loader.getStream(urlString, null);
    }
	
	static void sendWebpageToWeChat(Context context,String url, String title, String description,Bitmap thumbBitmap,boolean timeline,
            IWXAPIEventHandler eventHandler) {
		// A null thumbnail falls back to the app icon, scaled and center-cropped to 64x64.
		if (thumbBitmap == null) {
			thumbBitmap = decodeScaledResource(context,R.drawable.icon,64, 64,true);
		}
		
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
		WXMediaMessage package2Send = new WXMediaMessage(webpage);
		package2Send.title = title;
		package2Send.description = description;
		// The thumbnail is turned into PNG bytes and recycled; callers must not use the bitmap
		// they passed in after this call.
		package2Send.thumbData = bitmapToPngBytes(thumbBitmap,true);
		thumbBitmap.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = package2Send;// the data and description you want to send
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if (eventHandler != null) {
            api.handleIntent(((Activity)context).getIntent(), eventHandler);
        }
	}
	
	/**
	 * 微信版本是否支持新的版本API
	 * @param context
	 * @return
	 */
	public static boolean isWeChatApiSupported(Context context){
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		// True only when the installed client reports an API level at or above this fixed minimum.
		return api.getWXAppSupportAPI() >= 553779201;
	}
	
	/**
	 * 将应用注册到微信中
	 * @param context
	 */
	public static void registerWeChat(Context context){
		// Registers the same app id that every request in this class is created with.
		IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}
