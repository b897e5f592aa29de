package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyThemeGalleryListener {
	/**
	 * Hands back the folder and file name of the gallery result. The other two methods report
	 * button clicks.
	 */
	public void diyGalleryCompleted(String localPath, String fileName);
	public void diyGalleryDismissBtnClick();
	public void diyGalleryConfimBtnClick();
}
