/*
 * Exercises GPIO against the stub board's sysfs files. assertDrives initialises a pin as an output
 * and follows its value file through SetOutput, while inputByNumber writes the value file directly
 * and reads it back with ReadInput. A pin used before InitialiseGPIO must throw.
 */
package bct.hwapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Runs under stubs/board, which stands in for /sys/class/gpio. */
public class GPIOTest {

	private static Path sysfs(int pin, String file) {
		return Path.of("/sys/class/gpio/gpio" + pin + "/" + file);
	}

	/** Drives the GPIO high then low, and checks that the pin's value file follows. */
	private static void assertDrives(GPIO gpio, int pin) throws IOException {
		gpio.InitialiseGPIO(GPIO.GPIODirection.OUTPUT);
		assertEquals("out\n", Files.readString(sysfs(pin, "direction")));
		gpio.SetOutput(1);
		assertEquals("1\n", Files.readString(sysfs(pin, "value")));
		gpio.SetOutput(0);
		assertEquals("0\n", Files.readString(sysfs(pin, "value")));
	}

	@Test
	public void outputByNumber() throws Exception {
		assertDrives(new GPIO(5), 5);
	}

	@Test
	public void inputByNumber() throws Exception {
		GPIO gpio = new GPIO(6);
		gpio.InitialiseGPIO(GPIO.GPIODirection.INPUT);
		assertEquals("in\n", Files.readString(sysfs(6, "direction")));
		// Writing the value file stands in for an outside signal, so ReadInput must see each new
		// file content on the next call.
		Files.writeString(sysfs(6, "value"), "1\n");
		assertEquals(1, gpio.ReadInput());
		Files.writeString(sysfs(6, "value"), "0\n");
		assertEquals(0, gpio.ReadInput());
	}

	@Test
	public void notInitialised() throws Exception {
		GPIO gpio = new GPIO(7);
		// Both calls must fail the same way before initialisation, with the same message.
		assertEquals("GPIO not initialised", assertThrows(IOException.class, () -> gpio.SetOutput(1)).getMessage());
		assertEquals("GPIO not initialised", assertThrows(IOException.class, gpio::ReadInput).getMessage());
	}

	@Test
	public void logicalNamesOnEachConfiguration() throws Exception {
		try {
			// Logical names go through the static hardware configuration in SysInfo, and every
			// configuration must put these three names on pins 50, 67 and 128.
			for (HardwareConfiguration config : HardwareConfiguration.values()) {
				SysInfo.setHardwareConfiguration(config);
				assertDrives(new GPIO(GPIODefinitions.GPIO_USER_LED), 50);
				assertDrives(new GPIO(GPIODefinitions.GPIO_422_485_TXEN), 67);
				assertDrives(new GPIO(GPIODefinitions.GPIO_PANIC), 128);
			}
		}
		finally {
			// The configuration is shared static state, so it is restored even when an assert
			// fails, leaving later tests on BCT_TM1_HB5.
			SysInfo.setHardwareConfiguration(HardwareConfiguration.BCT_TM1_HB5);
		}
	}
}
