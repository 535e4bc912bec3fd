/*
 * Receives the code of the book selected in a book list.
 */
package org.renvaren.app.android.common.components;

public interface BookCodeListener
{
	void onBookCode(String content);
}
