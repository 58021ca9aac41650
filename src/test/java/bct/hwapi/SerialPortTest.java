/*
 * Tests SerialPort on two stub UARTs joined by a cable. Text written on one end is polled for and
 * read back on the other with ReadString, then raw bytes pass through the port streams, and
 * failures surface as IOException.
 */
package bct.hwapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Runs under stubs/board, whose /mnt/ttymxc0 and /mnt/ttymxc1 are joined by a null-modem cable. */
public class SerialPortTest {

	private static SerialPort open(String name) throws IOException {
		return new SerialPort(new File("/mnt/" + name), 115200, 8, 1);
	}

	/** Waits, for at most five seconds, until the port has the byte count to read. */
	private static void awaitBytes(SerialPort port, int count) throws Exception {
		// Polls every 10 ms, up to 500 times. The assert after the loop also fails if more bytes
		// than expected arrived.
		for (int tries = 0; port.BytesAvailable() < count && tries < 500; tries++) {
			Thread.sleep(10);
		}
		assertEquals(count, port.BytesAvailable());
	}

	@Test
	public void sendAndReceive() throws Exception {
		SerialPort sender = open("ttymxc0");
		SerialPort receiver = open("ttymxc1");
		try {
			// 63 bytes, then a two-byte character across byte 64
			String text = "a".repeat(63) + "\u00e9 over the null-modem cable";
			sender.WriteString(text);
			sender.WaitTxComplete();
			// The count is the UTF-8 byte length, 91, not the 90 characters, because é takes two
			// bytes.
			awaitBytes(receiver, text.getBytes(StandardCharsets.UTF_8).length);
			// This passes only if ReadString rebuilds é whole even though its two bytes straddle
			// byte 64.
			assertEquals(text, receiver.ReadString());

			// 0x80 and 0xFF are negative as Java bytes, so this checks that values above 127
			// survive the streams unchanged.
			byte[] bytes = { 0, 1, (byte)0x80, (byte)0xFF };
			sender.getOutputStream().write(bytes);
			awaitBytes(receiver, bytes.length);
			byte[] read = new byte[bytes.length];
			// awaitBytes has already confirmed that all four bytes arrived, so one read must
			// return all of them.
			assertEquals(bytes.length, receiver.getInputStream().read(read));
			assertArrayEquals(bytes, read);
		}
		finally {
			sender.Close();
			receiver.Close();
		}
	}

	@Test
	public void errorPaths() throws Exception {
		// A character size of 9 bits makes the constructor fail with this message.
		IOException ex = assertThrows(IOException.class, () -> new SerialPort(new File("/mnt/ttymxc0"), 115200, 9, 1));
		assertEquals("Failed to open serial port", ex.getMessage());
		assertThrows(IOException.class, () -> open("ttymxc9"));
		SerialPort port = open("ttymxc0");
		port.Close();
		// A closed port refuses writes with Port not open, the same message I2C uses after Close.
		assertEquals("Port not open", assertThrows(IOException.class, () -> port.WriteString("x")).getMessage());
	}
}
