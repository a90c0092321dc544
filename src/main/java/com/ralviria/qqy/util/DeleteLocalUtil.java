/*
 * Removes recorded camera files both from the database through DbUtil and from the image and video
 * directories named in Path, and reports overall success as a boolean. deleteLocalFile chooses
 * between wiping everything and removing a given list. The list path deletes database rows first,
 * then scans each directory for files whose absolute path equals a recorded path. Each directory
 * routine returns false at once when external storage is not mounted.
 */
package com.ralviria.qqy.util;

import android.os.Environment;

import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.model.CameraFile;

import java.io.File;
import java.util.List;

public class DeleteLocalUtil {

	/**
	 * 删除本地文件
	 * @param is_all 是否删除全部（true:删除全部  false： 删除部分）
	 * @param datalist 删除部分的时候传递的数据（List）
	 * @return
	 */
	public static boolean deleteLocalFile(boolean is_all, List<CameraFile> datalist) {
		
		    boolean dbresult = false;
		     
		    if(is_all) {  //全部删除
		    	
		    	// Both steps run even if the database delete fails, so local files are removed
		    	// regardless; the result is true only when both succeed.
		    	dbresult = DbUtil.delAllFiles();
		    	boolean localDel = delLoaclAllFiles();
		    	if(dbresult && localDel) {
		    		return true;
		    	} else {
		    		return false;
		    	}
		    	
		    } else { //部分删除
		    	
		    	String[] filePaths = new String[datalist.size()];
		    	for(int i=0;i<datalist.size();i++) {
		    		CameraFile cf = datalist.get(i);
		    		filePaths[i] = cf.getFilePath();
		    		// The row is removed by path before any file is touched and its outcome is not
		    		// checked, so the returned value reflects only the file deletions.
		    		DbUtil.delFileByFilePath(filePaths[i]);
		    	}
		    	
		    	// Every path is tried against both directories, since a CameraFile may be an image
		    	// or a video; a path found in neither directory still counts as success.
		    	boolean resultImage =  delLocalImage(filePaths);
		    	 boolean resultV =  delLocalVedio(filePaths);
		    	if(resultImage && resultV) {
		    		return true;
		    	} else {
		    		return false;
		    	}
		    }
	}
	
	
	/**
	 * 删除本地某个图片
	 * @param filePaths 文件路径数组
	 * @return
	 */
	public static boolean delLocalImage(String[] filePaths) {
		boolean result = true;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            File dirImage = new File(Path.IMG_PATH);  
            if(dirImage != null){
            	File[] files = dirImage.listFiles();
            	if(files != null) {
		    	 for(int i=0;i<filePaths.length;i++) {
				      for(int j=0;j<files.length;j++) {
				           // Matching needs the stored path to equal the listed file's absolute
				           // path exactly, so a relative path or one with different casing never
				           // matches.
				           if( filePaths[i].equals(files[j].getAbsolutePath()) ) {
				        	   if(!files[j].delete()) {
				        		   result = false;
				        	   }
				        	   // Stops at the first match for this path. A directory that is
				        	   // missing or cannot be listed leaves result true.
				        	   break;
				           }
				      }
		    	 }
            	}
            }
		} else {
			return false;
		}
		return result;
	}
	
	/**
	 * 删除本地某个视频
	 * @param filePaths 文件路径数组
	 * @return
	 */
	public static boolean delLocalVedio(String[] filePaths) {
		boolean result = true;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            File dirImage = new File(Path.VIDEO_PATH);  
            if(dirImage != null){
            	File[] files = dirImage.listFiles();
            	if(files != null) {
		    	 for(int i=0;i<filePaths.length;i++) {
				      for(int j=0;j<files.length;j++) {
				           if( filePaths[i].equals(files[j].getAbsolutePath()) ) {
				        	   if(!files[j].delete()) {
				        		   result = false;
				        	   }
				        	   break;
				           }
				      }
		    	 }
            	}
            }
		} else {
			return false;
		}
		return result;
	}
	
	/**
	 * 删除本地所有文件
	 * @return
	 */
	public static boolean delLoaclAllFiles() {
		
		boolean result = true;
		// Only direct children are deleted. File.delete fails on a non-empty subdirectory, which
		// turns the result false while the loop still tries the remaining entries.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Path.IMG_PATH);
			if(dir != null){
				File[] files = dir.listFiles();
				if(files != null) {
				for(int i=0; i<files.length; i++) {
					if(!files[i].delete()) {
						result = false;
					}
				}
				}
			}
			File dir1 = new File(Path.VIDEO_PATH);
			if(dir1 != null){
				File[] files = dir1.listFiles();
				if(files != null) {
				for(int i=0; i<files.length; i++) {
					if(!files[i].delete()) {
						result = false;
					}
				}
				}
			}
		} else {
			return false;
		}
		return result;
	}
	
	
	
}
