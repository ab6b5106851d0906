package com.norvatec.fileshare.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Started service that writes small JPEG thumbnails for the given files, or for all files under
 * the given folders.
 */
public class CreateThumbnailService extends Service 
{   
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    String [] filePaths = null;
    
    @Override
    public void onCreate()
    {      
      // Decoding runs on its own background-priority looper, off the main thread.
      HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND); 
      thread.start();
      
      mServiceLooper = thread.getLooper();
      mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {    	
      // The message carries startId and the paths. handleMessage copies the paths to the filePaths field.
      if (intent == null) {
        stopSelf(startId);
        return START_STICKY;
      }
      Message msg = mServiceHandler.obtainMessage();
      msg.arg1 = startId;
      msg.obj = intent.getStringArrayExtra("filepaths");
      mServiceHandler.sendMessage(msg);
      return START_STICKY;
    }
    private final class ServiceHandler extends Handler 
    {
      public ServiceHandler(Looper looper)
      {
        super(looper);
      }

      @Override
      public void handleMessage(Message msg)
      {       
			filePaths = (String[]) msg.obj;
			// Any exception ends the whole loop and is logged. stopSelf still runs afterwards.
			try {
				for (int i = 0; i < filePaths.length; i++) {
					File file = new File(filePaths[i]);
					if(file.isDirectory()){
						List<File> f = FileUtils.getAllFilesInFolderRecursive(file);
						createThumbnailForSharedImages(f);
					}
					else{
						List<File> f = new ArrayList<File>(); 
						f.add(file);
						createThumbnailForSharedImages(f);
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
        // Stop the service using the startId, so that we don't stop
        // the service in the middle of handling another job
        stopSelf(msg.arg1);
      }
    }
    
    private void createThumbnailForSharedImages(List<File> files){
		BitmapFactory.Options bm_options = new BitmapFactory.Options();
		for (File f : files) {
			// The bounds are read first for each file, so the estimate uses its real size.
			bm_options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), bm_options);
			bm_options.inSampleSize = calculateInSampleSize(bm_options, 8);
			bm_options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(f.getPath(), bm_options);
			bm = ThumbnailUtils.extractThumbnail(bm, 250, 250);
			byte[] b = FileUtils.toByteArrayAndCompress(bm, 10, Bitmap.CompressFormat.JPEG);
			if (b != null){
				PreferenceUtil preferences = PreferenceUtil.getInstance();
				String thubnailLocation = preferences.getThumbnailLocation();
				try {
					// The output is named by the hash of the full path and the file name, so
					// same-named files from different folders keep their own thumbnails.
					File f2 = new File(thubnailLocation + FileUtils.thumbnailName(f));
					if (f2.exists())
						f2.delete();
					f2.createNewFile();
					FileOutputStream fo = new FileOutputStream(f2);
					try {
						fo.write(b);
					} finally {
						fo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Returns a power of two, never below 4. The pixel count times 12 is computed in int before
     * the long division. Example: 4000x3000 gives 137 MB, times 8 is 1096. With 300 MB free, one
     * pass gives rr=2 and 274 MB, and the result is max(4,2)=4.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reductionFactor){
		// estimated memory in MB needed for the decoded image, scaled by the reduction factor
		long newram = reductionFactor * (12 * (options.outHeight * options.outWidth) / (1024 * 1024L));
		long availableRam = getAvailableRamSize();
		int rr = 1;
		while (newram > availableRam){			
			// Doubling the sample size quarters the pixel count, so the estimate is divided by 4.
			rr *= 2;
			newram /= 4;						
		}
		rr = Math.max(4, rr);
		return rr;
	}
    
    public long getAvailableRamSize() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes; this converts it to whole megabytes, rounded down.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}

    @Override
    public void onDestroy()
    {
      mServiceLooper.quit();
    }

    @Override
     public IBinder onBind(Intent intent) 
    {
       return null;
    }
  
   }
