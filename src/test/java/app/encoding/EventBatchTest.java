/*
 * Checks that an EventBatch keeps its item list as given, and that its encoder writes the items as
 * JSON under items, dropping null-valued entries, while a batch of null encodes as an empty
 * object.
 */
package app.encoding;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBatchTest
{
	@Test
	public void encodesTheItemsAsJsonLeavingNullsOut()
	{
		Map<String, Object> item = new HashMap<>();
		item.put("name", "tap");
		item.put("value", null);
		EventBatch batch = EventBatch.of(List.of(item));

		assertEquals(List.of(item), batch.getItems());
		assertEquals("{\"items\":[{\"name\":\"tap\"}]}", EventBatch.createEncoder().encode(batch));
		assertEquals("{}", EventBatch.createEncoder().encode(EventBatch.of(null)));
	}
}
