/*
 * Checks Audio against the stub GPIO 66 files. Constructing it must already leave the direction
 * file at out, and EnableClassD and DisableClassD must write 1 and then 0 to the value file.
 */
package bct.hwapi;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Runs under stubs/board, which stands in for /sys/class/gpio. */
public class AudioTest {

	@Test
	public void classDAmplifier() throws Exception {
		Path gpio66 = Path.of("/sys/class/gpio/gpio66");
		Audio audio = new Audio();
		// This check runs before any enable call, so the constructor itself must set the pin as an
		// output.
		assertEquals("out\n", Files.readString(gpio66.resolve("direction")));
		audio.EnableClassD();
		assertEquals("1\n", Files.readString(gpio66.resolve("value")));
		audio.DisableClassD();
		assertEquals("0\n", Files.readString(gpio66.resolve("value")));
	}
}
