/*
 * Downloads images through DownLoadRequest and reports the outcome through a small Callback
 * interface. preloadImages and cacheNativeImages send one request per image and use an atomic
 * counter, so the caller hears once when all are done. loadImage puts the result straight into an
 * ImageView. cacheNativeImage stores the drawable on the image object and sends a download result
 * to an analytics tracker: 1 for success, 0 for failure.
 */
package com.zero.tan.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.constants.Constants;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageCacheUtil {

	public static void preloadImages(@NonNull List<String> urls, @NonNull final Callback callback) {
		int valid = 0;
		for (String url : urls) {
			if (!TextUtils.isEmpty(url)) {
				valid++;
			}
		}
		// Empty urls are not downloaded, so they are not counted; with none left it is a success.
		if (valid == 0) {
			callback.onSuccess();
			return;
		}
		// Counts down once per finished url, while the failed flag lets onFailure fire at most
		// once and stops onSuccess after any failure.
		final AtomicInteger validUrlCount = new AtomicInteger(valid);
		final AtomicBoolean failed = new AtomicBoolean(false);
		DownLoadRequest request = new DownLoadRequest().setListener(new DrawableResponseListener() {
			@Override
			public void onRequestSuccess(int requestCode, Drawable drawable) {
				if (drawable != null) {
					AdLogUtil.TAN.d("image cache success");
					// Example with three urls: after the third success the count reaches 0 and
					// onSuccess fires, but if any one of them failed earlier, failed is set and
					// onSuccess is skipped.
					int count = validUrlCount.decrementAndGet();
					if (count == 0 && !failed.get()) {
						callback.onSuccess();
					}
				} else {
					// A null drawable is treated as a failure with INVALID_URL.
					onRequestError(TaErrorCode.INVALID_URL);
				}
			}

			@Override
			protected void onRequestError(TaErrorCode errorCode) {
				AdLogUtil.TAN.e("image cache fail," + errorCode.toString());
				// getAndSet returns the previous value, so only the first error reaches
				// callback.onFailure; later errors just count down.
				boolean hasError = failed.getAndSet(true);
				validUrlCount.decrementAndGet();
				if (!hasError) {
					callback.onFailure(errorCode);
				}
			}
		});
		for (String url : urls) {
			if (!TextUtils.isEmpty(url)) {
				AdLogUtil.TAN.d("request url:" + url);
				request.setUrl(url).netRequestPreExecute();
			}
		}
	}

	public static void loadImage(@NonNull final String url, @NonNull final ImageView imageView) {
		DownLoadRequest request = new DownLoadRequest().setListener(new DrawableResponseListener() {
			@Override
			public void onRequestSuccess(int requestCode, Drawable drawable) {
				AdLogUtil.TAN.d("image cache success");
				// The view keeps its previous content when the drawable is null, and errors are
				// only logged.
				if (drawable != null) {
					imageView.setImageDrawable(drawable);
				}
			}

			@Override
			protected void onRequestError(TaErrorCode errorCode) {
				AdLogUtil.TAN.e("image load fail," + errorCode.toString());
			}
		});
		request.setUrl(url).netRequestPreExecute();
	}

	public static void cacheNativeImage(final String pid, final int adType, @NonNull final TaNativeInfo.Image image, final Callback callback) {
		final String imgUrl = image.getImgUrl();
		AdLogUtil.TAN.d("开始缓存图片，request url:" + imgUrl);
		DownLoadRequest request = new DownLoadRequest().setListener(new DrawableResponseListener() {
			@Override
			public void onRequestSuccess(int requestCode, Drawable drawable) {
				AdLogUtil.TAN.d("图片缓存成功，image cache success");
				if (drawable != null) {
					image.setDrawable(drawable);
					if (callback != null) {
						callback.onSuccess();
					}
					reportImageDownload(pid, adType, imgUrl, 1);
				} else {
					// As in preloadImages, a null drawable is routed to onRequestError with
					// INVALID_URL, so both the callback and the report see a failure.
					onRequestError(TaErrorCode.INVALID_URL);
				}
			}

			@Override
			protected void onRequestError(TaErrorCode errorCode) {
				AdLogUtil.TAN.e("图片缓存失败，url:" + image.getImgUrl() + ", " + errorCode.toString());
				if (callback != null) {
					// The error code is kept, but the message is rebuilt to include the url.
					callback.onFailure(new TaErrorCode(errorCode.getErrorCode(),
							"cache image fail, url:" + image.getImgUrl() + ", " + errorCode.getErrorMessage()));
				}
				reportImageDownload(pid, adType, imgUrl, 0);
			}
		});
		request.setUrl(imgUrl).netRequestPreExecute();
	}

	/**
	 * Each image counts once, whether it succeeds or fails; a missing (null) image is not counted.
	 * The outer callback receives only onSuccess, after the last one finishes, or at once when
	 * there is no image.
	 */
	public static void cacheNativeImages(String pid, int adType, @NonNull final List<TaNativeInfo.Image> imageList, @NonNull final Callback callback) {
		// Removes every null entry from the caller's list in place before counting.
		imageList.removeAll(Collections.singleton(null));
		if (imageList.isEmpty()) {
			callback.onSuccess();
			return;
		}
		final AtomicInteger validUrlCount = new AtomicInteger(imageList.size());
		for (TaNativeInfo.Image image : imageList) {
			cacheNativeImage(pid, adType, image, new Callback() {
				@Override
				public void onSuccess() {
					int count = validUrlCount.decrementAndGet();
					if (count == 0) {
						callback.onSuccess();
					}
				}

				@Override
				public void onFailure(TaErrorCode errorCode) {
					// Example: with two images where one fails and one succeeds, whichever
					// finishes second brings the count to 0 and calls onSuccess.
					int count = validUrlCount.decrementAndGet();
					if (count == 0) {
						callback.onSuccess();
					}
				}
			});
		}
	}

	private static void reportImageDownload(String pid, int adType, String url, int result) {
		// Tracks an img_download event with the sdk version, placement id, network type, package
		// name, ad type, url and the 1 or 0 result.
		AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMG_DOWNLOAD).track("img_download",
				new TrackData()
						.add("sdk_v", SdkUtil.getSdkVersion())
						.add("pid", pid)
						.add("net_type", NetTypeUtil.getNetType())
						.add("rid", "")
						.add("pkg", CoreUtil.getContext().getPackageName())
						.add("ad_type", adType)
						.add("url", url)
						.add("result", result),
				Constants.ATHENA_TID_IMG_DOWNLOAD);
	}

	/**
	 * Used by every loading method here except loadImage.
	 */
	public interface Callback {
		void onSuccess();

		void onFailure(TaErrorCode errorCode);
	}
}
