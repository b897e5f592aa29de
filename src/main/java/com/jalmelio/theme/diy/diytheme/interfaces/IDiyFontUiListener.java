package com.jalmelio.theme.diy.diytheme.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;

import java.util.List;

public interface IDiyFontUiListener {
	/**
	 * Delivers the font items of one page along with that page number and the total page count.
	 */
	public void requestFontCompleted(int curPage, int totalPage, List<DiyThemeFontItem> fontItems);
}
