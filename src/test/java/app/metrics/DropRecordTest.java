/*
 * Checks the builder's defaults of zero events and REASON_UNKNOWN, that set values are kept, and
 * the wire numbers of CACHE_FULL as 2 and SERVER_ERROR as 6.
 */
package app.metrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.metrics.DropRecord.DropReason;

public class DropRecordTest
{
	@Test
	public void builderDefaultsAndReasonWireNumbers()
	{
		DropRecord none = DropRecord.builder().build();
		assertEquals(0, none.getEventCount());
		assertEquals(DropReason.REASON_UNKNOWN, none.getReason());

		DropRecord full = DropRecord.builder().setEventCount(12).setReason(DropReason.CACHE_FULL).build();
		assertEquals(12, full.getEventCount());
		assertEquals(2, full.getReason().getNumber());
		assertEquals(6, DropReason.SERVER_ERROR.getNumber());
	}
}
