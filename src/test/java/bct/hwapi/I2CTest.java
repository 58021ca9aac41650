/*
 * Drives I2C against a stub bus directory. Single-byte and buffered writes to two slave addresses
 * are read back from the same registers, and errors come back as IOException with fixed messages.
 */
package bct.hwapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** Runs under stubs/board, whose /sys/class/i2c-0 stands in for an I2C bus. */
public class I2CTest {

	private static final File BUS = new File("/sys/class/i2c-0");

	@Test
	public void writeAndReadRegisters() throws Exception {
		I2C i2c = new I2C(BUS);
		try {
			i2c.WriteByte((byte)0x50, (byte)0x10, (byte)0xA5);
			assertEquals((byte)0xA5, i2c.ReadByte((byte)0x50, (byte)0x10));
			byte[] data = { 1, 2, 3, (byte)0xFF };
			i2c.BufferedWrite((byte)0x51, (byte)0x20, data);
			// The length is passed as a byte, and the buffered read must return exactly the bytes
			// written.
			assertArrayEquals(data, i2c.BufferedRead((byte)0x51, (byte)0x20, (byte)data.length));
		}
		finally {
			i2c.Close();
		}
	}

	@Test
	public void errorPaths() throws Exception {
		I2C i2c = new I2C(BUS);
		// Address 0x80 is accepted by the constructor, and the failure only shows when a transfer
		// sets the slave address.
		IOException ex = assertThrows(IOException.class, () -> i2c.ReadByte((byte)0x80, (byte)0));
		assertEquals("Failed to set slave address", ex.getMessage());
		i2c.Close();
		// After Close, the same object rejects transfers with Port not open.
		assertEquals("Port not open", assertThrows(IOException.class, () -> i2c.ReadByte((byte)0x50, (byte)0)).getMessage());
		// A bus path the stub board lacks makes the constructor throw.
		assertThrows(IOException.class, () -> new I2C(new File("/sys/class/i2c-9")));
	}
}
