/*
 * Serves a WebView's file-picker requests by launching an image chooser from the attached
 * activity. It also manages a directory under external storage where photos are stored and shrunk.
 * The constructor creates that directory and records whether the TestSite, TestAccount and
 * TestAmount marker files exist there; those flags stay fixed for the object's lifetime. The
 * three-argument openFileChooser picks a file path into picPath. compressImage later writes a
 * picked image to that path and shrinks it through getSmallBitmap and calculateInSampleSize.
 */
package com.qualator.appfabu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebChromeClientImpl extends WebChromeClient {
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;
	public Uri image;
	/**
	 * Fixed when the object is built. The trailing slash lets file names be appended directly, as
	 * the marker paths do.
	 */
	private String qualatorPath = Environment.getExternalStorageDirectory() + "/qualator/";
	private boolean btestsite;
	private boolean btestaccount;
	private boolean btestamount;
	/**
	 * Set by the three-argument openFileChooser. compressImage falls back to it, and
	 * compressImage(ContentResolver, Uri) writes to it, so it must be set before either is called.
	 */
	private String picPath;
	
	public WebChromeClientImpl()
	{
		
		//图片保存目录，如果目标目录不存在，则重新创建一个
        File destDir = new File(qualatorPath);
        if (!destDir.exists())
        {
            destDir.mkdirs();
        }
        String testsite = qualatorPath+"TestSite";
        String testaccount = qualatorPath+"TestAccount";
        String testamount = qualatorPath+"TestAmount";
        
        File site = new File(testsite);
        if(site.exists())
        {
        	btestsite = true;
        }
        else
        {
        	btestsite = false;
        }
        
        File account = new File(testaccount);
        if(account.exists())
        {
        	btestaccount = true;
        }
        else
        {
        	btestaccount = false;
        }
        
        File amount = new File(testamount);
        if(amount.exists())
        {
        	btestamount = true;
        }
        else
        {
        	btestamount = false;
        }
	}

	public boolean isTestsite() {
		return btestsite;
	}

	public boolean isTestaccount() {
		return btestaccount;
	}

	public boolean isTestamount() {
		return btestamount;
	}
	
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}


	/**
	 * Must be set with setActivity before any openFileChooser call, since each of them uses it to
	 * start the chooser.
	 */
	private Activity activity;
    
    public void setActivity(Activity actv)
    {
    	activity = actv;
    }
	
	/**
	 * Sets no MIME type, so the chooser accepts any file; the two-argument form limits it to
	 * images.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {

		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(
		Intent.createChooser(i, "File Chooser"),
		FILECHOOSER_RESULTCODE);

	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType)
	{
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		activity.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	{
		mUploadMessage = uploadMsg;
				
			//图片保存目录，如果目标目录不存在，则重新创建一个
	        File destDir = new File(qualatorPath);
	        if (!destDir.exists())
	        {
	            destDir.mkdirs();
	        }
	        Date now = new Date();
			if(null == acceptType
					|| acceptType.equals("")
					|| acceptType.contains("/")
					|| acceptType.contains("*"))
			{
                SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmss");//设置时间格式
				acceptType = "CKXC_" + fmt.format(now);
			}
            File vFile = new File(destDir, acceptType+".jpg");
            setPicPath(vFile.getAbsolutePath());
            image = Uri.fromFile(vFile);

			// The path and Uri are only recorded; this intent carries neither of them, and nothing
			// is written to the path here.
			Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pictureIntent.setType("image/*");
 
			activity.startActivityForResult( pictureIntent, FILECHOOSER_RESULTCODE);
	}
	
	public int calculateInSampleSize(BitmapFactory.Options options, 
            int reqWidth, int reqHeight) {
    // 源图片的高度和宽度
    	int height = options.outHeight;
    	int width = options.outWidth;
    	int inSampleSize = 1;
    
    	// An image no larger than the target on either side keeps 1. For 3000 wide by 2000 high
    	// against 800x800, the ratios are round(2.5)=3 and round(3.75)=4, so 3 is returned.
    	// BitmapFactory then rounds down to the power of two 2 and decodes 1500x1000.
    	if (height > reqHeight || width > reqWidth) {
        
    		// 计算出实际宽高和目标宽高的比率
    		final int heightRatio = Math.round((float) height / (float) reqHeight);
    		final int widthRatio = Math.round((float) width / (float) reqWidth);
    		// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
    		// 一定都会大于等于目标的宽和高。
    		inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
     
    	}
    	return inSampleSize;
	}
	
	/**
	 * Rewrites the file in place. The original is renamed with "_l_" before its extension (a.jpg
	 * becomes a_l_.jpg), and a downsampled JPEG at quality 50 is written under the original name.
	 * The path must contain a '.'. Returns null, leaving the file as it is, when it cannot be
	 * decoded, and null when the smaller copy cannot be written.
	 */
	public String getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, 800, 800);

		options.inJustDecodeBounds = false;

		// This second pass decodes the pixels at the chosen sample size.
		Bitmap smallpic = BitmapFactory.decodeFile(filePath, options);
		if (smallpic == null) {
			return null;
		}
		// For /x/CKXC_1.jpg the result is /x/CKXC_1_l_.jpg.
		String largefile = filePath.substring(0,filePath.lastIndexOf('.')) + "_l_" + filePath.substring(filePath
				.lastIndexOf('.'), filePath.length());
		File oldfile = new File(filePath);
		File lfile = new File(largefile);
		boolean ret = oldfile.renameTo(lfile);
		// If the rename fails, the original is deleted to free the name for the smaller copy, and
		// the larger version is lost.
		if (ret == false){
		    oldfile.delete();
		}  
		File nfile = new File(filePath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream (nfile);  
			// Always writes a quality-50 JPEG, whatever the source format, and the file keeps its
			// old extension.
			smallpic.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		} catch (IOException e1) {
			return null;
		}  
		return filePath;
	}
	
	public String compressImage(String filePath) {
		// A null path, or one shorter than 3 characters, falls back to picPath.
		if(filePath == null || (filePath.length() < 3))
		{
			filePath = getPicPath();
		}
		return getSmallBitmap(filePath);
	}
	
	public String compressImage(ContentResolver cr,Uri uri)
	{

		String imagePath =null;
		Bitmap image;
		try {
			// Loads the whole image at full size, unlike the sampled decode in getSmallBitmap.
			image = MediaStore.Images.Media.getBitmap(cr, uri);

		    if (image != null) 
		    { 
		        // Overwrites picPath with a quality-50 JPEG. compressImage then renames it to the
		        // _l_ copy and puts the downsampled version in its place.
		        File nfile = new File(getPicPath());  
		        FileOutputStream fos = new FileOutputStream (nfile);  
		        image.compress(Bitmap.CompressFormat.JPEG, 50, fos);  
		        fos.flush();
		        fos.close();
		        
		        image.recycle();
		        
		        imagePath = nfile.getAbsolutePath();
		        // The result is picPath when shrinking succeeds, and null otherwise.
		        imagePath = compressImage(imagePath);
		    }

		} catch (IOException e)
		{
		}
	    // Stays null when the bitmap is null or when loading or writing throws an IOException.
	    return imagePath;
	} 
}
