/*
 * Callback through which the pages controls ask their owner to add a page.
 */
package lordaZa.project.graphics.pagesScreen;

interface PagesActionListener {
  void onAddPageRequested();
}
