/*
 * Downloads one URL into a file under the image or video directory on a background thread, and can
 * show a horizontal progress dialog while it runs. onPreExecute picks the directory from
 * ygDiDownload, and doInBackground streams the bytes to the file, publishing a percentage as it
 * goes. onPostExecute runs on the UI thread, closes the dialog and calls onProgressFinish with the
 * saved path, or onDownloadFailed with null.
 */
package mobi.minoto.zonawifi.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

public abstract class DownloadFileAsync extends AsyncTask<String, String, String> {
	public static final int DOWNLOADIMAGE=0;
	public static final int DOWNLOADVIDEO=1;
    public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog pd;
    String pathFile;
    Context context;
    String tempFileName;
    String targetSimpan;
    /**
     * The first two constructors always set this to true. Only the Boolean constructor can turn
     * the dialog off.
     */
    Boolean showProgress = false;
    int ygDiDownload;
    /**
     * An empty message makes onPreExecute use its default text.
     */
    String msg = "";

    public DownloadFileAsync(Context c, String tempFile, int ygDiDownload) {
        this.context=c;
        this.tempFileName=tempFile;
        this.ygDiDownload=ygDiDownload;
        showProgress = true;
    }

    public DownloadFileAsync(Context c, String tempFile, int ygDiDownload, String msg) {
        this.context=c;
        this.tempFileName=tempFile;
        this.ygDiDownload=ygDiDownload;
        showProgress = true;
        this.msg = msg;
    }

    public DownloadFileAsync(Context c, String tempFile, Boolean showProgress, int ygDiDownload) {
        this.context=c;
        this.tempFileName=tempFile;
        this.ygDiDownload=ygDiDownload;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(showProgress) {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (msg.equalsIgnoreCase("")) {
                pd.setMessage("Mengunduh Pembaruan...");
            } else {
                pd.setMessage(msg);
            }
            pd.setCancelable(false);
            pd.show();
        }

        // A value other than the two constants leaves targetSimpan null. Building the File from it
        // then throws inside doInBackground, and the download is reported as failed.
        switch (ygDiDownload){
        	case DOWNLOADIMAGE:
        		targetSimpan = MyDB_ZonaWifiHelper.IMAGEPATH;
        		break;
        	case DOWNLOADVIDEO:
        		targetSimpan= MyDB_ZonaWifiHelper.VIDEOPATH;
        		break;
        }
        

    }

    @Override
    protected String doInBackground(String... aurl) {
         int count;

            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // The connection is used only for this length. The bytes are read from a second
                // stream opened at the next line.
                int lenghtOfFile = conexion.getContentLength();
                 
                InputStream input = new BufferedInputStream(url.openStream());

                File direct = new File(targetSimpan);
                 
                if(!direct.exists()) 
                {
                    File targetDirectory = new File(targetSimpan);
                    targetDirectory.mkdirs();
                }
                 
                File file = new File(new File(targetSimpan), tempFileName);

                // An existing file with the same name is removed first, so a new download replaces
                // it.
                if(file.exists())
                {
                    file.delete();
                }

                // Output stream
                OutputStream output = new FileOutputStream(file.getPath());


                byte data[] = new byte[1024];

                long total = 0;


                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent of bytes received, for example 512 of 2048 bytes gives "25". It is
                    // sent as a string and parsed back in onProgressUpdate.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);

                }
                // Set only after the whole stream has been copied, so any exception leaves
                // pathFile null through the catch.
                pathFile=file.getPath();

                output.flush();
                output.close();
                input.close();
             
            } catch (Exception e) {
                // A null pathFile makes onPostExecute report the failure on the UI thread.
                pathFile = null;
            }
        // The result always goes through the pathFile field, never through this return value.
        return null;
    }

    protected abstract void onDownloadFailed(String downloadedFilePath) throws Exception;


    protected void onProgressUpdate(String... progress) {
         if(showProgress) {
            pd.setProgress(Integer.parseInt(progress[0]));
        }
   }


    @Override
    protected void onPostExecute(String unused) {
        if(showProgress) {
            // dismiss the dialog after the file was downloaded
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        try {
            // A null path means the download failed.
            if (pathFile == null) {
                onDownloadFailed(pathFile);
            } else {
                onProgressFinish(pathFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected abstract void onProgressFinish(String downloadedFilePath) throws Exception;
}
