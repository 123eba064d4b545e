/*
 * Hands raw discovery answers to PacketReceiver one at a time and checks which driver, if any,
 * each becomes. Every answer gets a fresh receiver whose callback appends to found, so found lists
 * accepted drivers in the order their packets were given. doInBackground is called directly with
 * the sender address and the bytes, and its Boolean tells whether the packet was accepted.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketReceiverTest
{
	private final List<BaseDriver> found = new ArrayList<>();

	private boolean receive(byte[] packet) throws Exception
	{
		PacketReceiver receiver = new PacketReceiver(RuntimeEnvironment.getApplication(), (device, client) -> found.add(device));
		return (Boolean) receiver.doInBackground(new Object[] { InetAddress.getByName("127.0.0.3"), packet });
	}

	private static byte[] answer(byte[] magic, int firstFlag, int secondFlag, String name)
	{
		// Binary answers are 32 bytes: the magic copied in and padded with zeros, the two flag
		// bytes at 8 and 9, and the name's ASCII bytes from 10 on, so a name must fit in 22 bytes.
		byte[] packet = Arrays.copyOf(magic, 32);
		packet[8] = (byte) firstFlag;
		packet[9] = (byte) secondFlag;
		System.arraycopy(name.getBytes(), 0, packet, 10, name.length());
		return packet;
	}

	@Test
	public void eachKindOfAnswerBecomesItsDriver() throws Exception
	{
		byte[] stickRemote = answer(StickRemote.MAGIC, 0xC9, 0, "Remote");
		stickRemote[30] = (byte) 200;
		assertTrue(receive(stickRemote));
		assertTrue(receive(answer(SiudiDriver.signature, 0xC9, 0, "Siudi")));
		assertTrue(receive(answer(Stick3Device.ENUMERATE_PREFIX, 1, 0, "Stick")));
		receive("action=alive&name=Auto".getBytes());
		receive("action=alive&learn_mode=1".getBytes());

		assertEquals(5, found.size());
		assertTrue(found.get(0) instanceof StickRemote);
		assertEquals("Remote", found.get(0).getLabel());
		assertEquals(2, found.get(0).getType());
		assertTrue(found.get(1) instanceof SiudiDriver);
		assertEquals("Siudi", found.get(1).getLabel());
		assertTrue(found.get(2) instanceof Stick3Device);
		// The class is compared by identity, so a plain alive answer must give RemoteServerClient
		// itself, not a subclass.
		assertSame(RemoteServerClient.class, found.get(3).getClass());
		assertEquals("Auto", found.get(3).getLabel());
		assertTrue(found.get(4) instanceof LearnClient);
	}

	@Test
	public void wrongFlagsShortPacketsAndUnknownActionsAreRefused() throws Exception
	{
		// Each binary kind is refused under the other kind's first flag, and a 9-byte packet or
		// text without an action is refused too.
		assertFalse(receive(answer(SiudiDriver.signature, 1, 0, "Siudi")));
		assertFalse(receive(answer(Stick3Device.ENUMERATE_PREFIX, 0xC9, 0, "Stick")));
		assertFalse(receive(Arrays.copyOf(StickRemote.MAGIC, 9)));
		assertFalse(receive("name=Auto".getBytes()));
		assertTrue(found.isEmpty());
	}
}
