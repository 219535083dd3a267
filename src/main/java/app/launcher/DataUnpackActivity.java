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
	private ProgressDialog localProgressDialog; 
	
	private String	fileName	= "ccdata";
    private String	key			= "state";
    private String	noticeTitle	= "游戏提示";
    private String	noticeMsg	= "第一次进入需要解压数据，请稍后...";
    private boolean	once		= false;
    private String	dataPathToken = "$$Da";//解压帮助
    private String sdPathToken	= "$$Sd";// 解压帮助
    private String	pack		= "$$pack";
    private String	assetsData	= "data.cfbe";
    private String	assetsObb	= "obb.cfbe";
    private boolean	unpackFailed	= false;
    
    /**
     * Created on the UI thread, so the worker's message is handled there and the splash screen is
     * started from the main thread.
     */
    Handler	mHandler		= new Handler() {
								@Override
								public void handleMessage(Message paramMessage) {
									super.handleMessage(paramMessage);
									// Marks unpacking as done once it succeeded, so later launches
									// go straight to the splash screen; a failed one is tried again.
									if (!unpackFailed)
										getSharedPreferences(fileName, 0).edit().putBoolean(key, true).commit();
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
			String str[] = getAssets().list("");

			List<String> list = Arrays.asList(str);
			// Nothing to unpack when neither archive is bundled
			if(!list.contains(assetsData) && !list.contains(assetsObb)){
				startWelcome();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	     once = getSharedPreferences(fileName, 0).getBoolean(key, false);
	     if (once) {
	    	 startWelcome();
	    	 return ;
	     }
	     
	    localProgressDialog = new ProgressDialog(this);
	    localProgressDialog.setProgress(0);
	    localProgressDialog.setProgress(1);
	    localProgressDialog.setTitle(noticeTitle);
	    localProgressDialog.setMessage(noticeMsg);
	    // Not cancelable, so the dialog stays up until unpacking finishes.
	    localProgressDialog.setCancelable(false);
	    localProgressDialog.show();

	    // Unpacking runs off the main thread; the empty message only signals completion.
	    new Thread(){
	    	@Override
	    	public void run() {
	    		super.run();

	            ccplaydata();

	    		Message localMessage = new Message();
	    		mHandler.sendMessage(localMessage);
	    	}
	    }.start();

	}
	
	/**
	 * Example: "$$Da/$$pack/" becomes "/data/data/" followed by the package name and "/".
	 */
	public String getPath(String pathWaitToConvert){
		String path = pathWaitToConvert.replace(dataPathToken, "/data/data");
		path = path.replace(sdPathToken, Environment.getExternalStorageDirectory().toString());
		path = path.replace(pack, getPackageName());

		return path;
	}
	
	private void  ccplaydata(){
       copyfile(dataPathToken+"/"+pack+"/", assetsData);
       copyfile(sdPathToken+"/", assetsObb);
	}
	
	/**
	 * sourcePath is the tokenized target directory and must end with "/", because entry names are
	 * appended directly; targetPath is the asset archive name.
	 */
	private void copyfile(String sourcePath, String targetPath){
		AssetManager assetManager = getAssets();
		String strPath = getPath(sourcePath);
		File TargetFile = new File(strPath);
		if (!TargetFile.exists())
			TargetFile.mkdirs();

		try{
			InputStream inputStream = assetManager.open(targetPath);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			try{
				while (true){
					ZipEntry localZipEntry = zipInputStream.getNextEntry();
					if (localZipEntry == null)
						break;
					File localFile2 = new File(strPath + localZipEntry.getName());
					// Existing files are kept, not overwritten.
					if (!localFile2.exists())
					{
						if (localZipEntry.isDirectory())
						{
							localFile2.mkdirs();
							continue;
						}
						byte[] arrayOfByte = new byte[2048];
						// Parent directories are created because an archive may hold files without
						// separate directory entries.
						File localFile3 = new File(localFile2.getParent());
						if (!localFile3.exists())
							localFile3.mkdirs();
						BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localFile2), 2048);
						try{
							while (true){
								int i = zipInputStream.read(arrayOfByte, 0, 2048);
								if (i == -1){
									localBufferedOutputStream.flush();
									localBufferedOutputStream.close();
									break;
								}
								localBufferedOutputStream.write(arrayOfByte, 0, i);
							}
						} catch (IOException writeException){
							// A partly written file would be kept by the next try, so it is removed.
							localFile2.delete();
							localBufferedOutputStream.close();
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
		// Dismissed here so the dialog doesn't outlive the finished activity.
		if (localProgressDialog != null) {
			localProgressDialog.dismiss();
			localProgressDialog = null;
		}
	}
}
