import java.io.File;
import java.nio.charset.StandardCharsets;

import bct.hwapi.Audio;
import bct.hwapi.GPIO;
import bct.hwapi.GPIODefinitions;
import bct.hwapi.I2C;
import bct.hwapi.SerialPort;
import bct.hwapi.SysInfo;

/**
 * Example of an app using the library, one job after the other
 * <p>
 * Arguments: the I2C bus node, two UART nodes joined by a cable, and a line of text to send
 * </p>
 */
public class HwapiExample {

	/**
	 * With fewer than four arguments this fails with ArrayIndexOutOfBoundsException, but only
	 * after the LED and amplifier jobs have run.
	 */
	public static void main(String[] args) throws Exception {
		// System information
		SysInfo sysinfo = new SysInfo();
		SysInfo.Version api = sysinfo.getAPIVersion();
		SysInfo.Version library = sysinfo.getLibraryVersion();
		System.out.println("Hardware configuration: " + SysInfo.getHardwareConfiguration());
		System.out.println("API version: " + api.VersionMajor + "." + api.VersionMinor);
		System.out.println("Native library version: " + library.VersionMajor + "." + library.VersionMinor);

		// Light the user LED and read its state back
		GPIO led = new GPIO(GPIODefinitions.GPIO_USER_LED);
		led.InitialiseGPIO(GPIO.GPIODirection.OUTPUT);
		led.SetOutput(1);
		System.out.println("User LED: " + led.ReadInput());

		// Enable then disable the Class D amplifier
		Audio audio = new Audio();
		audio.EnableClassD();
		audio.DisableClassD();
		System.out.println("Class D amplifier enabled, then disabled");

		// Write a register of an I2C slave and read it back
		I2C i2c = new I2C(new File(args[0]));
		i2c.WriteByte((byte)0x50, (byte)0x10, (byte)0x5A);
		// %02X prints a Byte as unsigned two-digit hex, so a value such as (byte)0xA5 shows as A5
		// and not with a sign.
		System.out.printf("I2C slave 0x50 register 0x10: 0x%02X%n", i2c.ReadByte((byte)0x50, (byte)0x10));
		i2c.Close();

		// Send the line from the first UART and print what the second received
		SerialPort sender = new SerialPort(new File(args[1]), 115200, 8, 1);
		SerialPort receiver = new SerialPort(new File(args[2]), 115200, 8, 1);
		sender.WriteString(args[3]);
		sender.WaitTxComplete();
		// The count is in UTF-8 bytes, because BytesAvailable counts bytes: "é" is one char but
		// two bytes.
		int length = args[3].getBytes(StandardCharsets.UTF_8).length;
		// Waits at most 500 × 10 ms = 5 s. If fewer bytes arrive, ReadString reads whatever is
		// there.
		for (int tries = 0; receiver.BytesAvailable() < length && tries < 500; tries++) {
			Thread.sleep(10);
		}
		System.out.println("UART received: " + receiver.ReadString());
		sender.Close();
		receiver.Close();
	}
}
