/*
 * Holds one downloadable font and derives its local state from the id. An empty id means the
 * system default font; any other id names a .ttf file in a fixed folder. That path feeds both the
 * existence check and the comparison with the font path saved in shared preferences.
 */
package com.jalmelio.theme.diy.diytheme.font;

import android.content.Context;
import android.text.TextUtils;

import com.jalmelio.theme.diy.C;

import java.io.File;
import java.text.DecimalFormat;

public class FontInfoPOJO {
	public String id ="";
	public String name;
	public String fileUrl;
	public String preview;
	public long fileSize =0;
	public String getFileSize_MB(){
		DecimalFormat df = new DecimalFormat("######0.00"); 
		// Converts bytes to megabytes with two decimals, e.g. 1572864 / 1024 / 1024 = 1.5, shown
		// as "1.50".
		double size = fileSize / 1024.0F / 1024.0F;
		return df.format(size);
	}
	
	public String getFilePath(){//得到本地路径
    	if(TextUtils.isEmpty(id)){//系统默认字体
    		return "";
    	}else{
    		return C.JALMELIO_FONT_PATH+id+".ttf";
    	}
    }
	public boolean getFileExists(){
		if(TextUtils.isEmpty(id)){
			// The default font has no file, so it always counts as present.
			return true;
		}else{
			return isFontFileExists(getFilePath());
		}
	} 
	public static boolean isFontFileExists(String mFontPath){//判断文件是否存在
    	if(!TextUtils.isEmpty(mFontPath)){
    		File file = new File(mFontPath);
    		if (file.exists()) {
    			return true;
    		}
    	}
    	return false;
    }
	public boolean isDefault(){//是否默认字体
		if(TextUtils.isEmpty(id)){
			return true;
		}else{
			return false;
		}
	}
	public boolean getFileUsed(Context mContext){//得到正在使用
    	boolean mBoolean=false;
    	// The default font is in use only when the stored path is empty; any other font must match
    	// its own path exactly.
    	if(TextUtils.isEmpty(id)){
    		String mUsedFontPath=mContext.getSharedPreferences("jalmelio.launcher.main.menu.preferences", Context.MODE_MULTI_PROCESS).getString("fontType", "");
    		if(TextUtils.isEmpty(mUsedFontPath)){
    			mBoolean=true;
    		}else{
    			mBoolean=false;
    		}
    	}else{
    		String mUsedFontPath=mContext.getSharedPreferences("jalmelio.launcher.main.menu.preferences", Context.MODE_MULTI_PROCESS).getString("fontType", "");
    		if(mUsedFontPath.equals(getFilePath())){
    			mBoolean=true;
    		}else{
    			mBoolean=false;
    		}
    	}
    	return mBoolean;
    }
	
	
}
