/*
 * The start: does the part of the mediation host (the maker's own library, not here) under
 * Robolectric, the Android host here. It starts the ad server stand-in, gives CoreUtil the
 * application, calls TanManager.init, gets each asked format from TanAdFactory into an Activity's
 * container, sets a TaRequest whose listener prints every callback, loads, shows and, when asked,
 * taps the ad as a user would; then prints what the server received and saves a PNG of the screen
 * under target/.
 *
 *   mvn -q test -Dtest=ExampleHost -Dads=banner:banner_image -Dtap=true
 *
 * -Dads: comma-separated format:placement pairs; -Dinventory: the stand-in's inventory file;
 * -Dtap: tap each shown ad; -Dintercept: set an Intercept that prints onClickIntercept;
 * -Dverbose: print the SDK's own log too; -Dssp=false: init with SSP off, so each load first asks
 * for the media config.
 */
package host;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.core.CoreUtil;
import com.zero.ta.common.adapter.IAdFactory;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.adapter.IEntire;
import com.zero.ta.common.adapter.IInterstitial;
import com.zero.ta.common.adapter.INative;
import com.zero.ta.common.adapter.ISplash;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.tan.ad.TanNativeGroup;
import com.zero.tan.service.SplashAdLoadServer;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.tan.ad.TanAdFactory;
import com.zero.tan.config.TanManager;
import com.zero.tan.utils.ImageCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExampleHost {
    public static final String APP_ID = "example-app";

    /** Prints and keeps every callback the SDK makes, as a host's listener would see them. */
    public static class PrintingListener extends TaListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public final List<TaNativeInfo> infos = new ArrayList<>();
        private final String name;

        public PrintingListener(String name) {
            this.name = name;
        }

        private void on(String event) {
            System.out.println("[" + name + "] " + event);
            events.add(event);
        }

        public boolean has(String prefix) {
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override public void onAdLoaded() { on("onAdLoaded"); }
        @Override public void onAdLoaded(TaNativeInfo info) { infos.add(info); on("onAdLoaded(info) " + info.getTitle()); }
        @Override public void onAdLoaded(List<TaNativeInfo> list) { infos.addAll(list); on("onAdLoaded(list) " + list.size()); }
        @Override public void onError(TaErrorCode error) { on("onError " + error.getErrorCode() + " " + error.getErrorMessage()); }
        @Override public void onAdClicked() { on("onAdClicked"); }
        @Override public void onAdClicked(TaNativeInfo info) { on("onAdClicked(info) " + info.getTitle()); }
        @Override public void onAdShow() { on("onAdShow"); }
        @Override public void onAdClosed() { on("onAdClosed"); }
        @Override public void onTimeOut() { on("onTimeOut"); }
    }

    /** Starts the stand-in server and initialises the SDK as the host does at its start. */
    public static AdServer startHost(String inventory) throws Exception {
        AdServer server = AdServer.start(inventory);
        CoreUtil.init(RuntimeEnvironment.getApplication());
        TanManager.init(new TanManager.AdConfigBuilder().setAppId(APP_ID).setDebug(true)
                .isSsp(!"false".equals(System.getProperty("ssp"))).build());
        return server;
    }

    /** An Activity whose content is an empty container for the ad. */
    public static FrameLayout container(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return container;
    }

    /** Runs the main looper, with its clock kept near real time, until the condition or the time. */
    public static boolean pump(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** A user's tap (down, then up) at the middle of the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Under Robolectric a WebView renders nothing and calls its client only when asked: this asks
     * its shadow's client for page started and finished, as the renderer would once the page is in.
     * Views that are not a WebView with a client are left alone.
     */
    public static void pageLoaded(View view) {
        if (!(view instanceof WebView) || shadowOf((WebView) view).getWebViewClient() == null) {
            return;
        }
        WebView web = (WebView) view;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl() : "about:blank";
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    /** Saves a PNG of what the activity's window shows. */
    public static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "example-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Prints the activities the SDK started (landing pages, stores, the host's activities). */
    public static void printStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started activity: " + intent + " data=" + intent.getDataString());
        }
    }

    /** Prints the downloads the SDK enqueued with the system's download manager from the given one on; returns the count. */
    public static int printDownloads(int from) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        for (int id = from; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            System.out.println("  download enqueued: " + request.getUri() + " to " + request.getDestination());
        }
        return downloads.getRequestCount();
    }

    /** The device as a user's phone has it: external storage mounted, and an installed app whose activity opens exampleshop:// links. */
    public static void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.ItemActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("exampleshop");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(shop, filter);
    }

    /** Runs the service the SDK started, as the system would (Robolectric only records it). */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("  service started: " + intent);
            if (SplashAdLoadServer.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(SplashAdLoadServer.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Launches the activity the SDK started, as the system would, and returns it (or null). */
    public static Activity launchStarted(Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started activity: " + intent + " data=" + intent.getDataString());
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        return null;
    }

    /** A host's own native layout: icon, title, description, main image and call to action. */
    public static View nativeLayout(Activity activity, TaNativeInfo info) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(activity);
        if (info.getIconImage() != null) {
            icon.setImageDrawable(info.getIconImage().getDrawable());
        }
        layout.addView(icon, 64, 64);
        TextView title = new TextView(activity);
        title.setText(info.getTitle());
        layout.addView(title);
        TextView description = new TextView(activity);
        description.setText(info.getDescription());
        layout.addView(description);
        ImageView image = new ImageView(activity);
        if (info.getImage() != null && info.getImage().getDrawable() != null) {
            image.setImageDrawable(info.getImage().getDrawable());
        } else if (info.getImage() != null) {
            // In SSP mode the SDK caches the main image and releases its drawable: load it by URL.
            ImageCacheUtil.loadImage(info.getImage().getImgUrl(), image);
        }
        layout.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, 180);
        TextView action = new TextView(activity);
        action.setText(info.getAdCallToAction());
        layout.addView(action);
        return layout;
    }

    private static boolean ended(PrintingListener listener, String success) {
        return listener.has(success) || listener.has("onError") || listener.has("onTimeOut");
    }

    private static OnSkipListener skipListener(final PrintingListener listener) {
        return new OnSkipListener() {
            @Override
            public void onTimeReach() {
                System.out.println("[skip] onTimeReach");
                listener.events.add("onTimeReach");
            }

            @Override
            public void onClick() {
                System.out.println("[skip] onClick");
                listener.events.add("onSkipClick");
            }
        };
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("verbose")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        AdServer server = startHost(System.getProperty("inventory", AdServer.DEFAULT_INVENTORY));
        setUpDevice();
        boolean tap = Boolean.getBoolean("tap");
        int downloads = 0;
        IAdFactory factory = TanAdFactory.newInstance();
        for (String pair : System.getProperty("ads", "banner:banner_image").split(",")) {
            String format = pair.split(":")[0];
            String sid = pair.split(":")[1];
            System.out.println("== " + format + " on placement " + sid + " ==");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = container(activity);
            final PrintingListener listener = new PrintingListener(format + " " + sid);
            TaRequest request = new TaRequest().setListener(listener);
            if (Boolean.getBoolean("intercept")) {
                request.setIntercept(info -> System.out.println("[" + format + " " + sid + "] onClickIntercept pkg=" + info.getPkgName()
                        + " ver=" + info.getPkgVer() + " md5=" + info.getPkgMd5() + " target=" + info.getTarget()));
            }
            Activity shown = activity;
            try {
                if ("banner".equals(format)) {
                    IBanner banner = factory.getBanner(activity, container, sid);
                    banner.setAdRequest(request);
                    banner.loadAd();
                    pump(() -> container.getChildCount() > 0 || ended(listener, "onAdShow"), 15000);
                    if (container.getChildCount() > 0) {
                        pageLoaded(container.getChildAt(0));
                    }
                    pump(() -> ended(listener, "onAdShow"), 15000);
                    if (tap && container.getChildCount() > 0) {
                        tap(container.getChildAt(0));
                        pump(() -> listener.has("onAdClicked"), 3000);
                    }
                } else if ("interstitial".equals(format)) {
                    IInterstitial interstitial = factory.getInterstitial(activity, sid);
                    interstitial.setAdRequest(request);
                    interstitial.loadAd();
                    pump(() -> ended(listener, "onAdLoaded"), 15000);
                    Activity ad = launchStarted(com.zero.ta.common.activity.TAdActivity.class);
                    pump(() -> ended(listener, "onAdShow"), 5000);
                    if (ad != null) {
                        shown = ad;
                        if (tap) {
                            // the ad's content, then its close control (top right)
                            ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
                            tap(root.getChildAt(0));
                            pump(() -> listener.has("onAdClicked"), 3000);
                            tap(root.getChildAt(root.getChildCount() - 1));
                            pump(() -> listener.has("onAdClosed"), 3000);
                        }
                    }
                } else if ("native".equals(format) || "nativegroup".equals(format)) {
                    INative ad = "native".equals(format) ? factory.getNative(activity, sid, 3) : new TanNativeGroup(activity, sid, 3);
                    ad.setAdRequest(request);
                    ad.loadAd();
                    pump(() -> ended(listener, "onAdLoaded"), 15000);
                    LinearLayout list = new LinearLayout(activity);
                    list.setOrientation(LinearLayout.VERTICAL);
                    container.addView(list);
                    for (TaNativeInfo info : new ArrayList<>(listener.infos)) {
                        View view = nativeLayout(activity, info);
                        list.addView(view);
                        ad.registerView(view, info);
                    }
                    pump(() -> listener.has("onAdShow"), 3000);
                    if (tap && list.getChildCount() > 0) {
                        tap(list.getChildAt(0));
                        pump(() -> listener.has("onAdClicked"), 3000);
                    }
                    for (TaNativeInfo info : listener.infos) {
                        ad.unregisterView(info);
                    }
                    ad.destroy();
                } else if ("splash".equals(format)) {
                    // The SDK places its ad mark and countdown by RelativeLayout rules.
                    RelativeLayout splashContainer = new RelativeLayout(activity);
                    activity.setContentView(splashContainer);
                    ISplash splash = factory.getSplash(activity, splashContainer, sid);
                    splash.setAdRequest(request);
                    splash.setSkipListener(skipListener(listener));
                    splash.loadAd();
                    pump(() -> ended(listener, "onAdShow"), 3000);
                    runStartedServices();
                    pump(() -> false, 3000);
                    if (!listener.has("onAdShow")) {
                        System.out.println("  second load, from the cache the service filled");
                        splash.loadAd();
                        pump(() -> listener.has("onAdShow"), 5000);
                        runStartedServices();
                        pump(() -> false, 2000);
                    }
                    if (tap && splashContainer.getChildCount() > 0) {
                        tap(splashContainer.getChildAt(0));
                        pump(() -> listener.has("onAdClicked"), 3000);
                    }
                } else if ("entire".equals(format)) {
                    // a RelativeLayout, so the countdown sits at the top right as TanEntire lays it out
                    RelativeLayout box = new RelativeLayout(activity);
                    container.addView(box);
                    IEntire entire = factory.getEntire(activity, box, sid, 360, 640);
                    entire.setAdRequest(request);
                    entire.setSkipListener(skipListener(listener));
                    entire.loadAd();
                    pump(() -> ended(listener, "onAdShow"), 15000);
                    if (!listener.has("onAdShow")) {
                        // TanEntire shows only a cached ad; the first load fills the cache
                        System.out.println("  second load, from the cache the first load filled");
                        entire.loadAd();
                        pageLoaded(box.getChildAt(0));
                        pump(() -> listener.has("onAdShow") || listener.has("onError"), 12000);
                    }
                    if (tap && box.getChildCount() > 1) {
                        tap(box.getChildAt(0));
                        pump(() -> listener.has("onAdClicked"), 3000);
                        tap(box.getChildAt(1));
                    }
                    pump(() -> listener.has("onAdClosed"), 8000);
                } else {
                    System.out.println("unknown format " + format);
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("  the SDK threw: " + e);
                e.printStackTrace(System.out);
            }
            pump(() -> false, 1000);
            System.out.println("  screen saved to " + snapshot(shown, format + "-" + sid));
            printStarted();
            downloads = printDownloads(downloads);
        }
        server.printLog();
    }
}
