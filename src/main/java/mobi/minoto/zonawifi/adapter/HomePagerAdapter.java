/*
 * Supplies banner pages to a ViewPager: each page inflates a layout, loads its banner image
 * through the Universal Image Loader singleton, and on tap acts on the banner's goto_page code.
 * The constructor builds the display options and configures the singleton before fetching it, so
 * initImageLoader has to run before any image is requested. instantiateItem adds each page view to
 * the pager and returns that same view as the page key. destroyItem removes it again, and
 * isViewFromObject relies on key and view being one object.
 */
package mobi.minoto.zonawifi.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.FirstTimeSimulatorActivity;
import mobi.minoto.zonawifi.model.BannerModel;

public class HomePagerAdapter extends PagerAdapter {
    /**
     * Held by reference rather than copied, so getCount always reports the list's current size.
     */
    ArrayList<BannerModel> dataArray;
    Context mContext;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public HomePagerAdapter(Context context, ArrayList<BannerModel> dataArray) {
        this.dataArray=dataArray;
        this.mContext = context;

        // The placeholder shows while an image loads and when the URI is empty. Images are cached
        // in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of 4, which halves
        // bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must come before getInstance is used for display, since displaying needs an initialised
        // loader.
        initImageLoader();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return dataArray.size();
    }

    /**
     * Builds a fresh ConnectionDetector on each call and returns its current answer.
     */
    boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(mContext);
        return cd.isConnectingToInternet();
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; the view is attached to the pager only by addView below.
        View view = inflater.inflate(R.layout.home_pager_content, null);

        // position comes from the pager and must lie within dataArray, or get throws
        // IndexOutOfBoundsException.
        final BannerModel model = dataArray.get(position);

        ImageView imageView = (ImageView) view.findViewById(R.id.home_pager_image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goto_page must be non-null here. An empty code skips tracking and the switch,
                // and opens goto_url directly.
                if(!model.getGoto_page().equalsIgnoreCase("")) {
                    // The event name joins the page position and the banner id, so position 2 with
                    // id "17" gives "Banner/2/17".
                    ResellerMainApplication.getInstance().trackEvent(
                            "Banner/" + position + "/" + model.getId(), "Click", "Banner Click");

                    // Codes are compared as strings. A code not listed here, such as "6", is
                    // tracked but opens nothing.
                    switch(model.getGoto_page()) {
                        case "0": //first time
                            Intent intent = new Intent(mContext, FirstTimeSimulatorActivity.class);
                            intent.putExtra("first", false);
                            mContext.startActivity(intent);
                            break;
                        case "1": //products
                            // Codes 1 to 5 all open DetailActivity and differ only in the "id"
                            // extra, which names the section to show.
                            intent = new Intent(mContext, DetailActivity.class);
                            intent.putExtra("id", "products");
                            mContext.startActivity(intent);
                            break;
                        case "2": //syncronize
                            intent = new Intent(mContext, DetailActivity.class);
                            intent.putExtra("id", "sinkronisasi");
                            mContext.startActivity(intent);
                            break;
                        case "3": //history
                            intent = new Intent(mContext, DetailActivity.class);
                            intent.putExtra("id", "history");
                            mContext.startActivity(intent);
                            break;
                        case "4": //notification
                            intent = new Intent(mContext, DetailActivity.class);
                            intent.putExtra("id", "notif");
                            mContext.startActivity(intent);
                            break;
                        case "5": //customer service
                            intent = new Intent(mContext, DetailActivity.class);
                            intent.putExtra("id", "cs");
                            mContext.startActivity(intent);
                            break;
                        case "99": //link ke luar
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            if(model.getGoto_url().startsWith("http://") || model.getGoto_url().startsWith("https://"))
                                i.setData(Uri.parse(model.getGoto_url()));
                            else
                                i.setData(Uri.parse("http://"+model.getGoto_url()));
                            mContext.startActivity(i);
                            break;
                    }
                }
                else{
                    // As for page "99", a goto_url without a scheme gets "http://", so a browser
                    // can open it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    if(model.getGoto_url().startsWith("http://") || model.getGoto_url().startsWith("https://"))
                        i.setData(Uri.parse(model.getGoto_url()));
                    else
                        i.setData(Uri.parse("http://"+model.getGoto_url()));
                    mContext.startActivity(i);
                }
            }
        });

        if(isOnline()) {
            // Loading is asynchronous: the stub image shows until the cached or downloaded bitmap
            // arrives.
            imageLoader.displayImage(model.getImage_url(), imageView, options);

        }
        else {
            imageLoader.displayImage(model.getImage_url(), imageView, options);

        }

        ((ViewPager) collection).addView(view);

        // The view itself is the key the pager hands back to destroyItem and isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Null means the pager stores no adapter state across configuration changes.
        return null;
    }

    /**
     * The memory cache gets an eighth of the app's memory class, in whole megabytes. For example,
     * memClass 64 gives 64 / 8 = 8, so 8,388,608 bytes, and the FIFO cache is capped 1,000,000
     * bytes lower at 7,388,608. Integer division makes a memClass below 8 yield 0.
     */
    private void initImageLoader() {
		/* This configuration tuning is custom. You can tune every option, you may tune some of them,
         or you can create default configuration by
		 ImageLoaderConfiguration.createDefault(this);
		 method.
		*/

        int memoryCacheSize;
        // ActivityManager.getMemoryClass exists only from API level 5 (ECLAIR), so older devices
        // get a fixed 2 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }

        // Five loader threads run at priority NORM_PRIORITY - 2. Only one decoded size per URI is
        // kept in memory, and disk files are named by MD5 hash. LIFO loads the most recently
        // requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
