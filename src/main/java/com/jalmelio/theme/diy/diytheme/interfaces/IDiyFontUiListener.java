package com.jalmelio.theme.diy.diytheme.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;

import java.util.List;

public interface IDiyFontUiListener {
	/**
	 * Delivers the font items for one pager page along with a result code.
	 */
	public void requestFontCompleted(int code, int pagerIndex, List<DiyThemeFontItem> datas);
}
