/*
 * Unpacks two zip archives from the app's assets onto device storage on the first start, showing a
 * progress dialog the user cannot cancel, then opens the splash screen. onCreate goes straight to
 * the splash screen when neither archive is bundled or a saved preference shows an earlier
 * successful run. Otherwise a background thread runs ccplaydata, which calls copyfile once per
 * archive, then sends an empty message to mHandler. The handler stores the success flag unless
 * unpackFailed was set, and starts the splash screen. Target paths hold tokens that getPath
 * replaces with real directories.
 */
package app.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import logging.util.core.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.activity.SplashActivity;

public class DataUnpackActivity extends Activity {
	private ProgressDialog progressDialog; 
	
	private String	fileName	= "ccdata";
    private String	key			= "state";
    private String	noticeTitle	= "游戏提示";
    private String	noticeMsg	= "第一次进入需要解压数据，请稍后...";
    private boolean	once		= false;
    /**
     * Each token is replaced in getPath; they must not appear inside real path text.
     */
    private String	dataPathToken = "$$Da";//解压帮助
    private String sdPathToken	= "$$Sd";// 解压帮助
    private String	pack		= "$$pack";
    private String	assetsData	= "data.cfbe";
    private String	assetsObb	= "obb.cfbe";
    private boolean	unpackFailed	= false;
    
    /**
     * The handler is built with the activity on the main thread, so handleMessage runs there even
     * though the worker thread sends the message.
     */
    Handler	mHandler		= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Marks unpacking as done once it succeeded, so later launches
									// go straight to the splash screen; a failed one is tried again.
									if (!unpackFailed)
										getSharedPreferences(fileName, MODE_PRIVATE).edit().putBoolean(key, true).commit();
									startWelcome();
								}
							};
    
	private void startWelcome(){
		Intent it = new Intent(this,SplashActivity.class);
		startActivity(it);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// The asset root is listed only to see which archives exist; if listing throws, the
			// error is printed and the preference check still runs.
			String[] assetNames = getAssets().list("");

			List<String> list = Arrays.asList(assetNames);
			// Nothing to unpack when neither archive is bundled
			if(!list.contains(assetsData) && !list.contains(assetsObb)){
				startWelcome();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	     once = getSharedPreferences(fileName, MODE_PRIVATE).getBoolean(key, false);
	     if (once) {
	    	 startWelcome();
	    	 return ;
	     }
	     
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setProgress(0);
	    progressDialog.setProgress(1);
	    progressDialog.setTitle(noticeTitle);
	    progressDialog.setMessage(noticeMsg);
	    progressDialog.setCancelable(false);
	    progressDialog.show();

	    new Thread(){
	    	@Override
	    	public void run() {
	    		super.run();

	            // This runs off the main thread, so the unpacking does not block the progress
	            // dialog.
	            ccplaydata();

	    		mHandler.sendMessage(new Message());
	    	}
	    }.start();

	}
	
	/**
	 * Tokens are replaced in order, so with package name p, "$$Da/$$pack/" becomes
	 * "/data/data/p/".
	 */
	public String getPath(String pathWaitToConvert){
		String path = pathWaitToConvert.replace(dataPathToken, "/data/data");
		path = path.replace(sdPathToken, Environment.getExternalStorageDirectory().toString());
		path = path.replace(pack, getPackageName());

		return path;
	}
	
	private void  ccplaydata(){
       // The data archive goes under the app's internal data folder and the obb archive under the
       // external storage root.
       copyfile(dataPathToken+"/"+pack+"/", assetsData);
       copyfile(sdPathToken+"/", assetsObb);
	}
	
	/**
	 * destPath is the tokenized target directory and must end with "/", because entry names are
	 * appended directly; assetName is the asset archive name.
	 */
	private void copyfile(String destPath, String assetName){
		AssetManager assetManager = getAssets();
		String strPath = getPath(destPath);
		File destDir = new File(strPath);
		if (!destDir.exists())
			destDir.mkdirs();

		try{
			InputStream inputStream = assetManager.open(assetName);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			try{
				while (true){
					ZipEntry entry = zipInputStream.getNextEntry();
					if (entry == null)
						break;
					// Files that already exist are skipped, so a run after a failure writes only
					// what is still missing.
					File entryFile = new File(strPath + entry.getName());
					if (!entryFile.exists())
					{
						if (entry.isDirectory())
						{
							entryFile.mkdirs();
							continue;
						}
						byte[] buffer = new byte[2048];
						// The parent folder is created here in case the archive lists a file
						// before its folder, or has no folder entry for it.
						File parentDir = new File(entryFile.getParent());
						if (!parentDir.exists())
							parentDir.mkdirs();
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(entryFile), 2048);
						try{
							while (true){
								// Reads return at most 2048 bytes of the current entry and -1 at
								// that entry's end, not the archive's.
								int count = zipInputStream.read(buffer, 0, 2048);
								if (count == -1){
									out.flush();
									out.close();
									break;
								}
								out.write(buffer, 0, count);
							}
						} catch (IOException writeException){
							// A partly written file would be kept by the next try, so it is removed.
							entryFile.delete();
							out.close();
							throw writeException;
						}
					}
				}
			} catch (Exception entryException){
				unpackFailed = true;
				Logger.i("localException2:"+entryException.getLocalizedMessage());
				entryException.printStackTrace();
			} finally {
				zipInputStream.close();
			}
		} catch (Exception openException) {
			Logger.i("localException1:"+openException.getLocalizedMessage());
			openException.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is null when the activity finished before it was created.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
