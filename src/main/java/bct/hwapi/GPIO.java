package bct.hwapi;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * {@hide}
 * 
 * This class provides API access to GPIO hardware
 *
 */
public class GPIO {
	
	// GPIO interface streams
    private RandomAccessFile mGPIOValue = null;	 
    private RandomAccessFile mGPIODirection = null; 
    private RandomAccessFile mGPIOEdge = null;
    private RandomAccessFile mGPIOActiveLow = null;
    
    // GPIO number
    private int gpionumber;         

	  static {
	        // The library is loaded once, when the class is first used. If it is missing, class
	        // loading fails before any constructor runs.
	        System.loadLibrary("BCTAPI");
	  }
	
		/**
	     * Indicates whether a GPIO is used as an input or an output
	     */
	    public enum GPIODirection {
	            INPUT,
	            OUTPUT
	    }	
	    
		/**
		 * GPIO Class Constructor used to instantiate a GPIO object from the physical GPIO number
		 * 
		 * @param gpio GPIO physical number, usually represented by the pads connected to the GPIO
		 * <p>
		 * Usage example:
		 * <br><br>
		 * <code>
		 * GPIO gpiotest = null;
		 * try {
		 * 		gpiotest = new GPIO(5);
		 * 		gpiotest.InitialiseGPIO(GPIODirection.OUTPUT);
		 * 		// Make GPIO go high
		 * 		gpiotest.SetOutput(1);
		 * 		// Make GPIO go low
		 * 		gpiotest.SetOutput(0);
		 * }
		 * catch(Exception ex) {
		 * 		// Handle exceptions here	
		 * }
		 * </code>		 
		 * </p> 
		 */
		public GPIO(int gpio) throws Exception {
			// Only the number is stored. Nothing touches sysfs until InitialiseGPIO is called.
			gpionumber = gpio;
		}
	    
		/**
		 * GPIO Class Constructor used to instantiate a GPIO object from a logical GPIO definition
		 * <p>
		 * The logical definition is mapped to the physical GPIO for the current hardware configuration.
		 * <p>
		 * 
		 * @param gpio GPIO logical definition
		 * @see <a href="bct/hwapi/GPIODefinitions.html#GPIO_USER_LED">GPIO_USER_LED</a>
		 * <p>
		 * Usage example:
		 * <br><br>
		 * <code>
		 * GPIO gpiotest = null;
		 * try {
		 * 		gpiotest = new GPIO(GPIODefinitions.GPIO_USER_LED);
		 * 		gpiotest.InitialiseGPIO(GPIODirection.OUTPUT);
		 * 		// Make USER LED GPIO go high
		 * 		gpiotest.SetOutput(1);
		 * 		// Make USER LED GPIO go low
		 * 		gpiotest.SetOutput(0);
		 * }
		 * catch(Exception ex) {
		 * 		// Handle exceptions here	
		 * }
		 * </code>
		 * </p> 
		 */
	    public GPIO(GPIODefinitions gpio) throws Exception {
	    	GPIOLogicalToPhysical gpiologicaltophysical = new GPIOLogicalToPhysical();
	    	// The mapping depends on the hardware configuration at the moment of construction, so
	    	// SysInfo must be set first.
	    	gpionumber = gpiologicaltophysical.getPhysicalGPIO(gpio);
	    }
	    
	    /**
	     * Initialises the GPIO and declares the direction as input or output
	     * <p>
	     * This must be called before any other GPIO operation can be performed.
	     * </p><p>
	     * Initialisation can only be performed if the process has appropriate permissions
	     * </p>
	     * @param direction GPIO direction either INPUT or OUTPUT
	     * @throws SecurityException if the process does not have permission to initialise the GPIO
	     * @throws IOException if there was an error initialising the GPIO
	     */
	    public void InitialiseGPIO(GPIODirection direction) throws SecurityException, IOException {
	        RandomAccessFile mGPIOExport = null;

	        // check and export GPIO if necessary
	        File device = new File("/sys/class/gpio/gpio" + gpionumber);
	        // A gpioN directory means the pin is already exported. Writing the export file again
	        // is skipped.
	        if(!device.exists()) {
	        	device = new File("/sys/class/gpio/export");
	        	if(!device.exists()) {
	        		  throw new IOException("Kernel usermode GPIO interface missing");
	        	}

	    		if(!device.canRead() || !device.canWrite()) {
	    			throw new SecurityException("GPIO export interface is not accessible");
	    		}
	    		try {
	    	    		mGPIOExport = new RandomAccessFile(device, "rw");
	    	    }
	    	    catch(Exception ex) {
	   	        	throw new IOException("Failed to open GPIO export interface");
	    	    }
	    		
	    	    // open and close export interface to initialise GPIO
   	    		try {
	   	    		// Writing the decimal number, for example "66", to the export file makes the
	   	    		// kernel create gpio66 with its value, direction, edge and active_low files.
	   	    		mGPIOExport.write(Integer.toString(gpionumber).getBytes());
	   	    	}
	   	    	catch(IOException ex) {
	   	    		throw new IOException("Failed to open GPIO "+gpionumber);
	   	    	}
	   	    	finally {
	   	    		// The export file is closed even when the write fails, so a failed export does
	   	    		// not leave the handle open.
	   	    		mGPIOExport.close();
	   	    		mGPIOExport = null;	
	   	    	}
	        }
	    
    		// open value interface
	        if(mGPIOValue == null) {
	        	device = new File("/sys/class/gpio/gpio" + gpionumber + "/value");
	        	if(!device.exists()) {
	        		throw new IOException("Failed to open GPIO "+gpionumber);
	        	}
	    		if(!device.canRead() || !device.canWrite()) {
	    			throw new SecurityException("GPIO "+gpionumber+" value interface is not accessible");
	    		}
		    	try {
	   	    		mGPIOValue = new RandomAccessFile(device, "rw");
	   	    	}
	   	    	catch(Exception ex) {
	   	        	throw new IOException("Failed to open GPIO value interface");
	   	    	}
	        }
    		
    		// open direction interface
    		if(mGPIODirection == null) {
	        	device = new File("/sys/class/gpio/gpio" + gpionumber + "/direction");
	        	if(!device.exists()) {
	        		throw new IOException("Failed to open GPIO "+gpionumber);
	        	}
		    	if(!device.canRead() || !device.canWrite()) {
		    		throw new SecurityException("GPIO "+gpionumber+" direction interface is not accessible");
		    	}
	    		try {
	    	    		mGPIODirection = new RandomAccessFile(device, "rw");
	    	    }
	    	    catch(Exception ex) {
	   	        	throw new IOException("Failed to open GPIO direction interface");
	    	    }
	        }
    		
    		// Set GPIO direction
    		SetDirection(direction);
 	    	
    		// open edge interface
	        if(mGPIOEdge == null) {
	        	device = new File("/sys/class/gpio/gpio" + gpionumber + "/edge");
	        	if(!device.exists()) {
	        		throw new IOException("Failed to open GPIO "+gpionumber);
	        	}
		        if(!device.canRead() || !device.canWrite()) {
		        	throw new SecurityException("GPIO "+gpionumber+" edge interface is not accessible");
		        }
		    	try {
	   	    		mGPIOEdge = new RandomAccessFile(device, "rw");
	   	    	}
	   	    	catch(Exception ex) {
	   	        	throw new IOException("Failed to open GPIO edge interface");
	   	    	}
	        }

	        // open active low interface
	        if(mGPIOActiveLow == null) {
	        	device = new File("/sys/class/gpio/gpio" + gpionumber + "/active_low");
	        	if(!device.exists()) {
	        		throw new IOException("Failed to open GPIO "+gpionumber);
	        	}
		   		if(!device.canRead() || !device.canWrite()) {
		   			throw new SecurityException("GPIO "+gpionumber+" active low interface is not accessible");
		   		}
		    	try {
	   	    		mGPIOActiveLow = new RandomAccessFile(device, "rw");
	   	    	}
	   	    	catch(Exception ex) {
	   	        	throw new IOException("Failed to open GPIO active low interface");
	   	    	}
	        }	    	
	    }

	    /**
	     * Returns the GPIO input value.
	     * @return GPIO state as 0 or 1
	     * @throws IOException if the GPIO is not initialised or it has seek or read errors
	     */
	    public int ReadInput() throws IOException {
	    	// A null value handle means InitialiseGPIO has not opened the value file yet.
	    	if(mGPIOValue == null) {
	    		throw new IOException("GPIO not initialised");
	    	}
	    	else {
	    		try {
	    			// rewind to position 0
	    			mGPIOValue.seek(0);
	    			// read first single byte
	    			int Value = mGPIOValue.read();
	    			// mask off all except last bit, which indicates input state
	    			return Value & 1;
	    		}
	    		catch(Exception ex) {
		        	throw new IOException("Failed to read input");
		    	}
	    	}
	    }

	    /**
	     * Sets the GPIO output state
	     * <p>
	     * If a non-zero value is provided, the GPIO will be set to 1
	     * </p> 
	     * @param value the state to write, 1 or 0
	     * @throws IOException if the GPIO is not initialised or it has a hardware error
	     */
	    public void SetOutput(int value) throws IOException {
	        if(mGPIOValue == null) {
	        	throw new IOException("GPIO not initialised");
	        }
	        else {
		    	try {
		    		// Only zero gives "0". Any other value, including negative ones, gives "1".
		    		if(value == 0) {
		    			// There is no seek before writing, so every write goes at the current file
		    			// offset.
		    			mGPIOValue.write("0".getBytes());
		    		}
		    		else {
		    			mGPIOValue.write("1".getBytes());
		    		}
		        }
				catch(Exception ex) {
		        	throw new IOException("Failed to set output to "+value);
		        }
	        }
	    }

	    /**
	     * Sets the direction of a GPIO
	     * @param direction the GPIO Direction to set
	     * @throws IOException if the GPIO has not been initialised or it has a hardware error
	     */
	    public void SetDirection(GPIODirection direction) throws IOException {
	        if(mGPIODirection == null) {
	        	throw new IOException("GPIO not initialised");
	        }
	        else {
		        try {
		    		// Any direction other than INPUT writes "out".
		    		if(direction == GPIODirection.INPUT) {
		    			mGPIODirection.write("in".getBytes());
		    		}
		    		else {
		    			mGPIODirection.write("out".getBytes());
		    		}  	
				}
		    	catch(Exception ex) {
		        	throw new IOException("Failed to set direction to "+direction);
		        }
	        }
	    }	    
	    
	    /**
	     * This is an inner class, so a GPIO instance has to exist before it can be created.
	     */
	    private class GPIOLogicalToPhysical
	    {
	    	// Physical GPIO mapped logically for TM1 HB5 - comment indicates the original logical definition
	    	private int[]	TM1HB5GPIO	= {
	    			148,	// Power button - GPIO_PWR_OFF	
	    			147, 	// 1 Power Active - GPIO_PWR_ACTIVE
	    			149, 	// 1 Power Inactive - GPIO_PWR_INACTIVE
	    			146, 	// Power Event - GPIO_PWR_EVENT	
	    			128, 	// 1 Panic Button - GPIO_PANIC			
	    			125, 	// 1 Driver Alert Button - GPIO_DRIVER				
	    			127, 	// 1 Driver Alarm Button - GPIO_DRIVER_INPUT	
	    			13, 	// Power Alert Button - GPIO_PWRALERT			
	    			31, 	// 1 Field Alert Button - GPIO_ALERT												
	    			52, 	// USB Host Select - GPIO_USBHOST_SEL
	    			108, 	// USB Power Enable - GPIO_USB_EN		
	    			144		// External GPIO - GPIO_EXTRA
		    };
	    	
	    	private int TM1HB5UserLED = 50;	// Override for USER_LED on TM1 HB5	
	    	private int TM1HB5422TxEn = 67;	// Override for TxEn on TM1 HB5	
		    
	    	GPIOLogicalToPhysical()
	    	{
	    		// Add additional overrides for other hardware configurations here
	    	}
	    	
	    	public int getPhysicalGPIO(GPIODefinitions gpio) throws Exception
	    	{
	        	HardwareConfiguration config = SysInfo.getHardwareConfiguration();	    		
	        	
	        	// BETA is mapped as BCT_TM1_HB5. Any other configuration falls through to the
	        	// exception.
	        	if(config == HardwareConfiguration.BCT_TM1_HB5 || config == HardwareConfiguration.BETA) {
	        		if(gpio == GPIODefinitions.GPIO_USER_LED) {
	        			return TM1HB5UserLED;
	        		}
	        		else if (gpio == GPIODefinitions.GPIO_422_485_TXEN) {
	        			return TM1HB5422TxEn;
	        		}
	        		else {
	        			// The table is indexed by the enum ordinal, so its order has to match the
	        			// declaration order of GPIODefinitions. An ordinal of 12 or more throws
	        			// ArrayIndexOutOfBoundsException.
	        			return TM1HB5GPIO[gpio.ordinal()];
	        		}	
	        	}

	    		throw new Exception("Unsupported hardware configuration");
	    	}
	    }
	    
}
