package lordaZa.project.graphics.pagesScreen;

/**
 * Receives the page index of a tapped dot, after the dot is highlighted.
 */
interface PageSelectionListener
{
	
	/**
	 * Este evento se ejecuta cuando selecciona una página.
	 */
	void onPageSelected(int page);
	
}
