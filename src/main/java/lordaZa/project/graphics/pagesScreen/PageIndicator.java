/*
 * Draws one dot per page in a row centred in the view, with the selected page filled white and the
 * rest gray. When a tap is released over a dot, that page is selected and passed to the listener.
 * The page count and selection change only through the public methods, and each of them posts a
 * redraw. Loop index i stands for page pageCount - i - 1, so page 0 is the leftmost dot.
 */
package lordaZa.project.graphics.pagesScreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PageIndicator extends View
{

	private Paint paint = new Paint();
	private int pageCount;
	private int selectedPage;

	private static int dotSpacing = 10;
	private static int dotSize = 10;

	private PageSelectionListener listener;

	/**
	 * Inicializa el indicador de páginas.
	 * 
	 * @param context       Contexto de la aplicación.
	 * @param attributeSet  Atributos de configuración.
	 */
	public PageIndicator(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		paint.setAntiAlias(true);

	}

	/**
	 * Añade una página al indicador.
	 */
	public void addPage()
	{
		pageCount++;
		postInvalidate();
		
	}

	/**
	 * Elimina todas las páginas del indicador.
	 */
	public void clearPages()
	{
		
		pageCount = 0;
		postInvalidate();
		
	}

	/**
	 * Elimina una pagina del indicador.
	 */
	public void removePage()
	{
		// Keeps the count from going negative; selectedPage is left as it is, even if it now
		// points past the last dot.
		if(pageCount > 0)
		{
			
			pageCount--;
			postInvalidate();
			
		}
		
	}

	/**
	 * Devuelve la cantidad de paginas existentes.
	 */
	public int getPageCount()
	{
	
		return pageCount;
		
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		
		super.onDraw(canvas);

		paint.setStyle(Style.FILL);

		for (int i = 0; i < pageCount; i++)
		{
			
			if (pageCount - i - 1 == selectedPage)
			{

				paint.setColor(Color.WHITE);
				
			}
			else
			{
				
				paint.setColor(Color.GRAY);
				
			}

			// With the default sizes the centre x is width/2 - pageCount*20/2 - 10 + (pageCount -
			// i)*20, using integer division. For width 200 and 3 pages this puts pages 0, 1 and 2
			// at x 80, 100 and 120, each with radius 5.
			canvas.drawCircle(getWidth() / 2 - pageCount * (dotSpacing + dotSize) / 2 - dotSpacing + (pageCount - i) * (dotSpacing + dotSize), getHeight() / 2, dotSize / 2, paint);

		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		 super.onTouchEvent(event);

		 if(event.getAction() == MotionEvent.ACTION_UP)
		 {
			 
			 for(int i = 0; i < pageCount; i++) 
			 {
				 
				 int x = getWidth() / 2 - pageCount * (dotSpacing + dotSize) / 2 - dotSpacing + (pageCount - i) * (dotSpacing + dotSize);
				  
				 // Each dot owns the open range 10 pixels either side of its centre, so
				 // neighbouring zones meet without overlapping, and a touch exactly on a boundary
				 // selects nothing.
				 if (event.getX() > x - (dotSpacing + dotSize) / 2 && event.getX() < x + (dotSpacing + dotSize) / 2) 
				 {
					 
					 setPageSelected(pageCount - i - 1);
					 
					 if (listener != null) 
					 {
						 
						 listener.onPageSelected(pageCount - i - 1);
						 
					 }
					 
				 }
				 
			 }
			 
		 }

		 // Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP coming
		 // to this view.
		 return true;
		  
	}

	// Listeners

	/**
	* Listener para seleccionar la pagina en el indicador.
	*/
	public void setListener(PageSelectionListener listener)
	{

		this.listener = listener;
		
	}

	// Setters
	public void setPageSelected(int page)
	{

		selectedPage = page;
		postInvalidate();
		
	}
	
}
