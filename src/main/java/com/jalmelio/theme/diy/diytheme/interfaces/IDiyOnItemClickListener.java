/*
 * Reports a click or long click along with the clicked pager position.
 */
package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyOnItemClickListener {
	public void onClick(int pagerPosition);
	public void onLongClick(int pagerPosition);
}
