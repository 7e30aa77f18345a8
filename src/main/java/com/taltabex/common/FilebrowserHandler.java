/*
 * Contract for code that opens a file browser for a FILETYPE_ value and closes it.
 */
package com.taltabex.common;

public interface FilebrowserHandler {
	public void CloseFileBrowser();
	public void OpenFilebrowser(int fileType);

}
