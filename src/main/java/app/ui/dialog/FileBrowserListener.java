package app.ui.dialog;

/**
 * Callback interface to listen events coming from FileBrowserDialog.
 */
public interface FileBrowserListener {

	/**
	 * Each callback receives the dialog itself so the listener can read state such as selectedOk.
	 */
	public void onRefresh(FileBrowserDialog fileBrowserDialog);
	public void onFileSelected(FileBrowserDialog fileBrowserDialog);
	public void onFileDeleted(FileBrowserDialog fileBrowserDialog);

}
