/*
 * Turns one product JSON object into a ProductModel, stores its version in shared preferences, can
 * start image and video downloads, and saves the model locally. The local paths in the model come
 * from the last segment of each URL, the same names the downloads save under. The downloads run
 * asynchronously, so the model is saved and returned before they finish. A finished video download
 * later sets success_download on that same model and notifies the optional listener, and a failed
 * one shows a dialog.
 */
package mobi.minoto.zonawifi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.ListProductModel;
import mobi.minoto.zonawifi.model.ProductModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRemoteCoordinator {
    final static String TAG = "PRCoordinate";

    /**
     * Same as the full overload, with no listener for a finished video.
     */
    public static ProductModel processProductRecord(final Context context,
        final ContextWrapper contextWrapper, JSONObject obj, final boolean downloadImage, final boolean downloadVideo)
    {
        return processProductRecord(context, contextWrapper, obj, downloadImage, downloadVideo, null);
    }

    public static ProductModel processProductRecord(final Context context,
        final ContextWrapper contextWrapper, JSONObject obj,
        final boolean downloadImage, final boolean downloadVideo, OnDownloadVideoListener onDownloadVideoListener)
    {
        final ProductModel pmodel = new ProductModel();

        try {
            ListProductModel model = new ListProductModel();
            model.setId(obj.getString("id"));
            model.setName(obj.getString("name"));
            model.setImg(obj.getString("image_big_url"));
            model.setVer(obj.getString("version"));

            pmodel.setId(obj.getString("id"));
            pmodel.setName(obj.getString("name"));
            pmodel.setDesc(obj.getString("desc"));
            pmodel.setVersion(obj.getString("version"));
            pmodel.setVideo(obj.getString("video"));
            pmodel.setVidsize(obj.getInt("video_size"));
            pmodel.setImage_big_url(obj.getString("image_big_url"));
            pmodel.setPrice(obj.getString("price"));

            // Splitting on "/" and taking the last piece gives the file name, so "x/y/a.jpg"
            // becomes "a.jpg". A URL with no "/" is used whole.
            final String[] nmFileImage = pmodel.getImage_big_url().split("/");
            final String[] nmFileVideo = pmodel.getVideo().split("/");

            // The directory and the name are joined by plain concatenation. This matches the file
            // DownloadFileAsync writes with new File(dir, name) only if the path constants end
            // with a separator.
            pmodel.setImgpath(MyDB_ZonaWifiHelper.IMAGEPATH+nmFileImage[nmFileImage.length-1]);
            pmodel.setVidpath(MyDB_ZonaWifiHelper.VIDEOPATH + nmFileVideo[nmFileVideo.length - 1]);

            // commit() writes the version to disk synchronously before any download starts.
            contextWrapper.getSharedPreferences(SERVICEConstant._VERSION, Context.MODE_PRIVATE).edit().putString("versiproduk", pmodel.getVersion()).commit();

            if(downloadImage) {

                String _fileImageSavePath = nmFileImage[nmFileImage.length-1];

                // The three-argument constructor always shows a progress dialog, so context must
                // be able to host one.
                DownloadFileAsync _downImage = new DownloadFileAsync(context, _fileImageSavePath,
                    DownloadFileAsync.DOWNLOADIMAGE) {
                    @Override
                    protected void onProgressFinish(String downloadedFilePath) throws Exception {
                        // DownloadFileAsync calls this only with a non-null path, so the check
                        // never fails on that route.
                        if (downloadedFilePath != null) {
                            scanMedia(downloadedFilePath, contextWrapper);
                        }
                    }

                    @Override
                    protected void onDownloadFailed(String downloadedFilePath) throws Exception {
                        // doing nothing
                    }
                };

                _downImage.execute(pmodel.getImage_big_url());
            }

            if(downloadVideo) {

                final String videoUrl = pmodel.getVideo();
                final String videoLocalPath = nmFileVideo[nmFileVideo.length - 1];

                DownloadFileAsync _downVideo = new DownloadFileAsync(context, videoLocalPath,
                    DownloadFileAsync.DOWNLOADVIDEO) {

                    @Override
                    protected void onProgressFinish(String downloadedFilePath) throws Exception {
                        // Sets the flag on the same model after it has been returned and saved,
                        // and it is not saved again here.
                        pmodel.setSuccess_download(true);

                        scanMedia(downloadedFilePath, contextWrapper);

                        if(onDownloadVideoListener != null) {
                            onDownloadVideoListener.onSuccessDownload(pmodel, downloadedFilePath);
                        }
                    }

                    @Override
                    protected void onDownloadFailed(String downloadedFilePath) throws Exception {
                        // show dialog to inform user
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(context.getString(R.string.video_download_header));
                        // set dialog message
                        alertDialogBuilder
                            .setMessage(context.getString(R.string.video_download_failed))
                            .setCancelable(true)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    }
                };

                _downVideo.execute(videoUrl);
            }

            // finish and save process;
            ProductModel.saveToLocalDatabase(pmodel);
        }
        catch(JSONException e) {
            Log.e(TAG, "Error while processing product record: " + e.getMessage(), e);
        }

        return pmodel;
    }

    /**
     * Sends a media scanner broadcast for the file so that media indexes pick it up.
     */
    public static void scanMedia(String filePath, ContextWrapper contextWrapper) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        contextWrapper.sendBroadcast(scanFileIntent);
    }

    /**
     * Lets a caller react once the video has been saved, getting the model and the path it was
     * written to.
     */
    public interface OnDownloadVideoListener {
        public void onSuccessDownload(ProductModel pmodel, String downloadedFilePath);
    }
}
