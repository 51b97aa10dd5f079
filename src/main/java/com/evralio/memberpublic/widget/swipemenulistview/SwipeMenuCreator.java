/*
 * Single-method callback interface that is handed a SwipeMenu.
 */
package com.evralio.memberpublic.widget.swipemenulistview;

/**
 * SwipeMenuCreator，create SwipeMenu
 *
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
