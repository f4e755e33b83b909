/*
 * Shows product thumbnails in a list. A row uses the product's local image file when it exists;
 * otherwise, when online, it downloads a thumbnail, and when offline it shows a one-time alert.
 * Rows are recycled through a ViewHolder stored in the row's tag. The ImageView's own tag holds
 * the product currently shown, so a finished download paints only a row that still shows that
 * product. Downloaded files go under MyDB_ZonaWifiHelper.IMAGEPATH, are passed to the media
 * scanner, and are then decoded by siapThumb.
 */
package mobi.minoto.zonawifi.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import mobi.minoto.libraryhttp.utils.AlertDialogManager;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.utils.DownloadFileAsync;

public class ListProductsAdapter extends ArrayAdapter<ProductModel> {
    static final String TAG = "LPAdapter";
    /**
     * Reassigned on every getView call, so holder and model are only meaningful inside one call.
     */
    ViewHolder holder;
    LayoutInflater inflater;
    ProductModel model;
    int resource;
    Context ctx;
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Set to true once the offline alert has been shown and never reset, so each adapter instance
     * shows that alert at most once.
     */
    boolean dahdicek = false;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    ConnectionDetector cd;

    /**
     * The adapter starts empty; resource is the row layout inflated for each new row. Products
     * arrive through ArrayAdapter's add methods.
     */
    public ListProductsAdapter(Context context, int resource) {
        super(context, resource);
        ctx = context;
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        // The system alert icon serves both as the loading stub and as the image for an empty URI.
        options = new DisplayImageOptions.Builder().showStubImage(android.R.drawable.ic_dialog_alert)
                .showImageForEmptyUri(android.R.drawable.ic_dialog_alert)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        initImageLoader();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent for correct layout params, but not attached, because the
            // ListView attaches the row itself.
            convertView = inflater.inflate(resource, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.product_list_image);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface.createFromAsset(getContext().getAssets(), "TitilliumWeb-SemiBold.ttf");

        // ArrayAdapter returns whatever object was added, so a null product reaches the logging
        // branch below.
        model = getItem(position);
        // The row's product, so a download started for an earlier product of a recycled row can
        // tell the row has moved on.
        holder.img.setTag(model);

        if (model == null) {
            Log.d(TAG, "Failed to get production on idx: " + position);
        }
        else {
            // imgpath must be non-null, because new File(null) throws a NullPointerException.
            String photoPath = model.getImgpath();
            File cbfile = new File(photoPath);
            Log.d(TAG, "Product : " + model);
            // A file already on disk wins over the network, so each product is fetched at most
            // once while its file stays in place.
            if (cbfile.exists()) {
                siapThumb(holder.img, photoPath);
            }
            else {
                cd=new ConnectionDetector(ctx);
                if (!cd.isConnectingToInternet()) {
                    // show the offline alert only once
                    if (!dahdicek) {
                        alert.showAlertDialog(ctx, getContext()
                                        .getString(R.string.cs_no_internet_connection),
                                getContext()
                                        .getString(R.string.product_page_no_internet_connection),
                                false);
                        dahdicek = true;
                    }
                }
                else {
                    // The small image URL is preferred, and the big one is used only when the
                    // small one is null.
                    String _url = null;
                    if (model.getImage_small_url() != null) {
                        _url = model.getImage_small_url();
                    }
                    else if (model.getImage_big_url() != null) {
                        _url = model.getImage_big_url();
                    }

                    if (_url != null) {
                        // The file name is the last path segment, so ".../img/p12.jpg" gives
                        // "p12.jpg". split drops trailing empty strings, so "a/b/" still yields
                        // "b".
                        String[] nFileImage = _url.split("/");
                        donlodThumb(_url, nFileImage[nFileImage.length - 1], holder.img);
                    }
                    else {
                        // With no URL available, this call finds no file (the existence check
                        // above already failed) and shows the no-thumbnail toast.
                        siapThumb(holder.img, model.getImgpath());
                    }
                }
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView img;
        TextView more;
    }

    /**
     * Downloads the thumbnail into the image folder under namaFile and displays it from there,
     * unless the view has been recycled for another product meanwhile; on failure it only logs.
     */
    public void donlodThumb(String urlThumb, String namaFile, ImageView thumbview) {
        // Copied into finals so the anonymous task can use them after this method returns.
        final ImageView myThumbview = thumbview;
        final String myFname = namaFile;
        final String myUrlThumb = urlThumb;
        // The product tag at the start of the download, compared later by identity to see whether
        // the row was recycled.
        final Object myItem = thumbview.getTag();

        new DownloadFileAsync(ctx, namaFile, DownloadFileAsync.DOWNLOADIMAGE) {

            @Override
            protected void onProgressFinish(String result) throws Exception {
                // The media scanner is notified before display, whether or not the row still wants
                // the image.
                scanMedia(MyDB_ZonaWifiHelper.IMAGEPATH + myFname);
                // A recycled row carries a different product tag, so this check skips painting
                // while the file stays saved.
                if (myThumbview.getTag() == myItem) {
                    siapThumb(myThumbview, MyDB_ZonaWifiHelper.IMAGEPATH + myFname);
                }
            }

            @Override
            protected void onDownloadFailed(String result) throws Exception {
                // A failure only logs, and the row keeps whatever image it currently shows.
                Log.d(TAG, "Failed to download thumb");
            }
        }.execute(myUrlThumb);
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the new image is indexed.
     */
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        ctx.sendBroadcast(scanFileIntent);
    }

    /**
     * Decodes the whole file at full size on the calling thread. decodeFile returns null for
     * unreadable data, which clears the ImageView. A missing file shows a toast instead.
     */
    void siapThumb(ImageView thumbview, String photoPath) {
        File cbfile = new File(photoPath);
        if (cbfile.exists()) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            Bitmap b = BitmapFactory.decodeFile(photoPath, bmOptions);
            thumbview.setImageBitmap(b);
        }
        else {
            Toast.makeText(ctx, getContext().getString(R.string.product_page_no_thumb), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public int getPosition(ProductModel item) {
        return super.getPosition(item);
    }

    private void initImageLoader() {
		/* This configuration tuning is custom. You can tune every option, you may tune some of them,
         or you can create default configuration by
		 ImageLoaderConfiguration.createDefault(this);
		 method.
		*/

        int memoryCacheSize;
        // Sizing matches the pager adapter: memClass 48 gives 6 MB (6,291,456 bytes), leaving a
        // FIFO cap of 5,291,456 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }

        // Same setup as the pager adapter, plus writeDebugLogs, which makes the library log its
        // work verbosely.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
