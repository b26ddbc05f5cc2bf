/*
 * Writes downscaled JPEG copies of an image file into the app's external files directory and
 * returns each new file's path. createImageThumbnail does the work: it reads the image bounds,
 * picks a power-of-two sample size so both sides fit the limits, decodes the image and compresses
 * it at the given quality. The other two methods call it; createWithParam calls it a second time
 * when the first file is over its size limit.
 */
package com.tellafen.identity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 作用：图片处理
 */
public class ImageUtil {
	/**
	 * 
	 * 描述：固定宽/高生成缩略图
	 * imagePath 图片地址；width、height 生成的图片最大宽、高；
	 * 返回：生成图片地址
	 */
	public static String createFixImageThumbnail(Context context,String imagePath,int width,int height,int percent) throws Exception{
		// Delegates at quality 100, so only the size limits shrink the output.
		return createImageThumbnail(context,imagePath, width,height,100);//固定大小	
	}

	/**
	 * 
	 * 描述：自定义图片宽、高、质量生成缩略图
	 * imagePath 图片地址；width、height 生成的图片最大宽、高；minSize 文件大小上限(KB)
	 * 返回：生成图片地址
	 */
	public static String createWithParam(Context context,String imagePath,int width,int height,int minSize) throws Exception{
		String imagePath1 = createImageThumbnail(context,imagePath,width,height,100);//固定宽/高100%
		File file = new File(imagePath1);
		if(file.length()>minSize* 1024){
			// Example: with minSize 200 and a 409600-byte first file, 20480000/409600 gives
			// quality 50. If the file is 100 or more times the limit, quality stays 1. The new
			// size is not checked again, and the first file stays on disk while the second path is
			// returned.
			long percent = 1;
			long calSize=1024 * minSize* 100;
			if(calSize>file.length()){
				percent=1024 * minSize* 100/file.length();
			}
			// The second pass re-encodes the first thumbnail, not the original image, at the
			// computed quality.
			imagePath1 = createImageThumbnail(context,imagePath1,width,height,(int)percent);//图片质量百分比处理
		}	
		return imagePath1;
	}
	
	
	
	/**
	 * 
	 * 描述：生成缩略图-固定宽/高，保持图片不失真
	 * imagePath 图片地址；width、height 生成的图片最大宽、高；percent 图片质量
	 * 返回：生成图片地址
	 */
	public static String createImageThumbnail(Context context,String imagePath, int width,int height,int percent) throws Exception {     
        // create the options 
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        //只读取图片尺寸，不生成bitmap
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);  
      
        int w = opts.outWidth;   
        int h = opts.outHeight;  

        //尺寸未读取到时重新读取
        if (h == -1 || w == -1) {
            // A bounds decode reports -1 when the size could not be read, so decoding is retried
            // once before giving up.
            BitmapFactory.decodeFile(imagePath, opts);
            w = opts.outWidth;
            h = opts.outHeight;
            if (h == -1 || w == -1) {
                throw new IOException("Cannot read image size: " + imagePath);
            }
        }
        
        //计算缩放比  
        int scale=1;
        // Example: a 4000×3000 image with limits 1000×1000 tries scale 1, then 2, then 4. At 4
        // both 1000 and 750 fit, so inSampleSize is 4.
        while (true) {
            if (h / scale <= height && w / scale <= width) {
                break;
            }
            scale *= 2;
        }
            
        // 按缩放比解码图片
        opts.inSampleSize = scale;  
        // Turning off the bounds-only flag makes the next decode return pixels, using the same
        // options.
        opts.inJustDecodeBounds = false;  
      
        //生成所需缩略图  
        Bitmap  bitmap  =  BitmapFactory.decodeFile(imagePath, opts); 
                
        FileOutputStream fout = null;
        // getExternalFilesDir returns null when external storage is unavailable, so this line
        // needs mounted storage.
        String filename= context.getExternalFilesDir("identity").getAbsolutePath() + "/quasadex/identity";
        File dirFirstFolder=new File(filename);
        if(!dirFirstFolder.exists())
        {
        	dirFirstFolder.mkdirs();
        }
        // The name is the current millisecond plus a fixed suffix, so each call writes a new file.
        filename=filename + "/"+System.currentTimeMillis() + "idcardFrontNew.jpg";
        try{
        	fout=new FileOutputStream(filename); 
        	if (!bitmap.compress(Bitmap.CompressFormat.JPEG, percent, fout)) {
        		throw new IOException("Cannot write image: " + filename);
        	}
        	fout.flush(); 
        	// The bitmap is recycled only after compress and flush succeed.
        	bitmap.recycle();
        }
        catch(IOException e){
        	e.printStackTrace();
        	throw e;
        }
        finally{
        	if(fout!=null)
        		fout.close();		
        }
        // The path is returned only when writing succeeded.
        return filename;  
    }
	
}
