package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyRecyclerViewLoadListener {
	/**
	 * Signals that data for the given fragment position has loaded.
	 */
	public void loadedData(int fragmentPosition);
}
