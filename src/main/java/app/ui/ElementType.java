package app.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * Palette item: the icon of one kind of element, named as the palette reads it ("Button",
 * "Slider V", "Page+", ...), in a group of kinds ("Button", "Slider", "Dial", "Extra").
 */
public class ElementType extends ImageView
{
	private final String name;

	public ElementType(Context context, String group, String name, int drawableId)
	{
		super(context);
		// Kept so getName can tell the palette which kind was picked.
		this.name = name;
		setImageResource(drawableId);
		// Group and name joined with a space, e.g. "Slider" and "Slider V" give "Slider Slider V".
		setContentDescription(group + " " + name);
	}

	public String getName()
	{
		return name;
	}
}
