package lordaZa.project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTryTest
{
	@Test
	public void starts()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		System.out.println("STARTED " + activity.getSupportFragmentManager().getFragments());
	}
}
