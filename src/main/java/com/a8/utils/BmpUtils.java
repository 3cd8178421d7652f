/*
 * Loads bitmaps from files or URLs, converts between Bitmap and BitmapDrawable, writes bitmaps to
 * files, scales or rotates them, and strips the folder and extension from an image name. Every
 * method is static and keeps no state. The loaders report failures by printing the stack trace and
 * returning null rather than throwing.
 */
package com.a8.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BmpUtils {
	
	
	/**
	 * 从本地SDCard中得到Bitmap
	 * @param pathName
	 * @return
	 */
	public static final Bitmap getBmpFromSdcard(String pathName){
		// Stays null when the file is missing or decoding fails, so callers get null in both
		// cases.
		Bitmap bitmap = null;
		try {
			if (!FileUtils.fileIsExists(pathName)) {
				return bitmap;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();  
			// A sample size of 1 decodes at full resolution, without downscaling.
			opt.inSampleSize =1;  
			bitmap = BitmapFactory.decodeFile(pathName, opt);
		}catch(OutOfMemoryError err){
			BmpUtils.recycleBmp(bitmap);
			System.gc();
			err.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * 通过URL获取网络照片.
	 * @param strUrl
	 * @return
	 */
	public static Bitmap loadImageFromUrl(String strUrl){
		Bitmap bmp = null;
		if(strUrl == null) return bmp;
		InputStream inputStream = null;
		try {
			URL array=new URL(strUrl);	
			// The cast expects the URL's content object to be an InputStream; any other type
			// throws ClassCastException, which the generic catch handles, leaving bmp null.
			inputStream = (InputStream) array.getContent();
			bmp = BitmapFactory.decodeStream(inputStream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError err){
			err.printStackTrace();
			BmpUtils.recycleBmp(bmp);
			System.gc();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on every path, including failures, so the connection stream is always released.
			Utils.closeQuietly(inputStream);
		}
		return bmp;
	}
	/**
	 * Bitmap 转 Drawable
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap)
	{
		Drawable drawable = null;
		if(bitmap != null)
			drawable =  new BitmapDrawable(bitmap);
		return drawable;
	}
	
	
	/**
	 * Drawable 转 Bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
		Bitmap bitmap = null;
		// The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
		if(drawable != null)
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		return bitmap;
	}
	
	
	/**
	 * 若图片尚未释放则释放图片
	 * @param bmp
	 */
	public static void recycleBmp(Bitmap bmp) {
		// Checking isRecycled makes repeated calls on the same bitmap harmless, and null is
		// ignored.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}
	
	
	/**
	 * 保存图片
	 * @param bm
	 * @param path
	 * @param picName
	 */
	public static void saveDrawable(Bitmap bm, String path, String picName) {
		if (bm == null || path == null || picName == null)
			return;
		FileOutputStream out = null;
		File dir = new File(path);
		// mkdir creates only the last directory level, so if a parent of path is missing, opening
		// the stream fails with FileNotFoundException, which is printed and swallowed.
		if (!dir.exists())
			dir.mkdir();
		try {
			File fileName = new File(dir, picName);
			fileName.createNewFile();
			out = new FileOutputStream(fileName);
			// PNG is lossless, so the quality value 50 has no effect; an existing file with the
			// same name is overwritten by the stream.
			bm.compress(Bitmap.CompressFormat.PNG, 50, out);		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			Utils.closeQuietly(out);
		}
	}
	
	
	/**
	 * 保存图片
	 * @param bm
	 * @param picName
	 */
	public static void saveDrawable(Bitmap bm, String picName) {
		if (bm == null || picName == null)
			return;
		FileOutputStream out = null;
		try {
			// Here picName is the full file path, and its parent directories are not created.
			File fileName = new File(picName);
			fileName.createNewFile();
			out = new FileOutputStream(fileName);
			bm.compress(Bitmap.CompressFormat.PNG, 50, out);
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(out);
		}
	}

	
	/**
	 * 保存为图片
	 * @param fileName
	 * @param drawable
	 */
	public static boolean newBmpFile(String fileName,Drawable drawable){   
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        FileOutputStream fos = null;
        try {
        	fos = new FileOutputStream(fileName);   
            // Writes JPEG at quality 100, whatever extension fileName carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return true;   
        } catch (FileNotFoundException e) {   
            e.printStackTrace();   
            return false;   
        } catch (Exception e) {   
            e.printStackTrace();   
            return false;   
        }  finally{
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return true;
				}
			}
		}
    }  
	
	/**
	 * 缩放图片
	 * @param tmpBitmap
	 * @param ratio
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap tmpBitmap, double ratio) {
		Bitmap bitmap = null;
		if (tmpBitmap == null) {
			return bitmap;
		}
		int width = tmpBitmap.getWidth();
		int height = tmpBitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = 1.0F;
		// The same ratio scales both axes, so the aspect ratio is kept; a 200x100 bitmap with
		// ratio 0.5 becomes 100x50, with filtering on, and the source bitmap is left in place.
		scaleWidth *= ratio;
		float scaleHeight = 1.0F;
		scaleHeight *= ratio;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}

	
	/**
	 * 旋转图片并释放原图
	 * @param tmpBitmap
	 * @param angle
	 * @return
	 */
	public static Bitmap matrixBitmap(Bitmap tmpBitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		Bitmap bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, false);
		// The source is recycled unless createBitmap returned the same instance, which happens
		// for a zero angle.
		if (bitmap != tmpBitmap) {
			recycleBmp(tmpBitmap);
		}
		return bitmap;
	}
	
	/**
	 * 处理图片的名字
	 * @param bmpName
	 * @return 返回图片的名字
	 */
	public static String dealBmpName(String bmpName){
		try{
			String tempStr = "";
			// For "/sdcard/pics/a.b.png" the suffix is ".png", the name becomes
			// "/sdcard/pics/a.b", and "a.b" is returned.
			String suffixName = bmpName.substring(bmpName.lastIndexOf("."));
			if(suffixName.equals(".png")){
				bmpName = bmpName.substring(0, bmpName.lastIndexOf("."));
			}else if(suffixName.equals(".jpg")){
				bmpName = bmpName.substring(0, bmpName.lastIndexOf("."));
			}else{
				bmpName = bmpName.substring(0, bmpName.lastIndexOf("."));
			}
			// Without a slash, lastIndexOf gives -1, so adding 1 keeps the whole stem.
			tempStr = bmpName.substring(bmpName.lastIndexOf("/")+1,bmpName.length());
			return tempStr;
		}catch(IndexOutOfBoundsException exception){
			// A name without a dot makes lastIndexOf return -1 and substring throw, so the input
			// comes back unchanged.
			exception.printStackTrace();
		}
		return bmpName;
	}
	
}
