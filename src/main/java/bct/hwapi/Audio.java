package bct.hwapi;

import java.io.IOException;

/**
 * {@hide}
 * 
 * This class provides API access to Audio related hardware
 *
 */
public class Audio {
	
	GPIO classdgpio = null;        // GPIO pin for Class D Enable
	
	private int TM1HB5ClassDGPIO = 66;			// GPIO for Class D Enable on TM1 HB5
		
	// Constructor. Initialise all the hardware				
	public Audio() throws Exception {
		// Any configuration other than BCT_TM1_HB5 or BETA fails here, before a GPIO is created,
		// so the object never exists half built.
		HardwareConfiguration hwconfig = SysInfo.getHardwareConfiguration(); 
		if(hwconfig !=  HardwareConfiguration.BCT_TM1_HB5 && hwconfig !=  HardwareConfiguration.BETA)
			throw new Exception("Unsupported hardware configuration");
		
		// Initialise the class D enable GPIO
		classdgpio = new GPIO(TM1HB5ClassDGPIO); 
		// The pin is driven as an output from construction on, so Enable and Disable only write
		// its value.
		classdgpio.InitialiseGPIO(GPIO.GPIODirection.OUTPUT);		
	}
	
	
	/**
	 * Enables the audio amplifier
	 * 
	 * @throws IOException if the GPIO operation failed
	 */
	public void EnableClassD() throws IOException {
		if (classdgpio != null) {
			// Writing 1 drives the Class D enable pin high. An IOException from the GPIO passes
			// straight to the caller.
			classdgpio.SetOutput(1);
		}
	}
	
	/**
	 * Disables the audio amplifier
	 * 
	 * @throws IOException if the GPIO operation failed
	 */
	public void DisableClassD() throws IOException {
		if (classdgpio != null) {
			classdgpio.SetOutput(0);
		}
	}	
}
