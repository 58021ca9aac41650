package bct.hwapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * {@hide}
 * 
 * This class provides serial access to UART devices
 *
 */
public class SerialPort {

	private static final String TAG			= "SerialPort";
	
	private RandomAccessFile mSerialPortDevice =	null; // stream to access serial port
	private InputStream inputstream = null;		// receive stream to access read buffer
	private OutputStream outputstream = null;	// transmit stream to access write buffer

	static {
	        System.loadLibrary("BCTAPI");
	}
	
	// JNI method to initialise the UART
	private static native boolean setupuart(FileDescriptor fd, int baudRate, int wordLength, int stopBits);
	// JNI method to wait for transmit completion
	private static native void waittxcomplete(FileDescriptor fd);	
	
    /**
     * Constructor - Initialises a UART.
     * <p><p>
     * @param device path to the UART device e.g. /dev/ttymxcXX where XX indicates the UART number 
     * @param baudrate 300-4000000
     * @param wordlength 5-8 bits
     * @param stopbits 1 or 2
     *  
     * @throws SecurityException if the UART is inaccessible
     * @throws IOException if the UART cannot be accessed
     */

	public SerialPort(File device, int baudrate, int wordlength, int stopbits) throws SecurityException, IOException {
		boolean ReturnCode = false;
		// Check the device is present in the file system
		if(!device.exists()) {
				throw new IOException("Serial port "+device.getName()+" does not exist");
		}
		
		// Check file access
		if(!device.canRead() || !device.canWrite()) {
			throw new SecurityException("Serial port "+device.getName()+" is not accessible");
		}
		
		// Open serial port
	    try {
	   		// Mode "rws" makes each write synchronous, covering both content and metadata.
	   		mSerialPortDevice = new RandomAccessFile(device, "rws");
	   		// Input/Output streams expect the port to be open, hence after
	   		inputstream = new FileInputStream(mSerialPortDevice.getFD());
	   		outputstream = new FileOutputStream(mSerialPortDevice.getFD());
	   		
	   		// now launch setup uart to complete the job
	   		ReturnCode = setupuart(mSerialPortDevice.getFD(), baudrate, wordlength, stopbits);
			if(ReturnCode == false) {
				throw new Exception();
			}
	   	}
	   	catch(Exception ex) {
	   		// Release the device and its streams before reporting the failure
	   		Close();
	        	throw new IOException("Failed to open serial port");
	   	}
	}
	
	/**
	 * Close the serial port
	 *
	 */
	public void Close() {
		try{					
			// If one close throws, the remaining closes are skipped, yet all three fields are
			// still cleared in finally.
			if(inputstream != null) {
				inputstream.close();
			}
			if(outputstream != null ) { 
				outputstream.close();
			}
			if(mSerialPortDevice!= null) {
				mSerialPortDevice.close();
			}
		}
		catch (Exception ex) {
		}
		finally {
			inputstream = null;
			outputstream = null;
			mSerialPortDevice = null;
		}
	}
		
    /**
     * Sends a string on the transmit data UART
     * 
     * @param text text information to send on the transmit line
     * @throws IOException if port is not open
     */
	public void WriteString(String text) throws IOException {
		if(outputstream == null) {
			throw new IOException("Port not open");
		}
		else {
			try {
				// Text is always sent as UTF-8, whatever the platform's default charset is.
				byte[] bytearray = text.getBytes(Charset.forName("UTF-8"));
				outputstream.write(bytearray, 0, bytearray.length);
			}
			catch(Exception ex) {
				throw new IOException("Failed to write string");
			}
		}
	}
	
	
    /**
     * Returns the string received by the UART
     * 
     * @return a string representing data received on the UART
     * @throws IOException if port is not open
     */
	public String ReadString() throws IOException{ 
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		
		if(inputstream == null) {
			throw new IOException("Port not open");
		}
		else {
			int size = 1;
			try {
				// loop as long as there is data to be read from the UART input steam
				while(inputstream.available() > 0 ) {
				    // we need somewhere to store it once it is read via the read call
					// byte size is the size of the string received on the most recent read call, 64 is used to get 64 bytes
				    byte[] buffer = new byte[64];
				    size = inputstream.read(buffer); // returns number of bytes read to buffer
				    if (size > 0) {
						// The bytes are collected and decoded once, as UTF-8, so that a multi-byte
						// character split across two chunks is decoded whole.
						received.write(buffer, 0, size);
				    }
				 }
				return received.toString("UTF-8");
			}
			catch(Exception ex) {
				throw new IOException("Failed to read string");
			}
		}
	
	}

	/**
	 * Returns number of bytes available in the input buffer
	 * 
	 * @return integer representing the number of bytes in the input buffer
	 */
	public int BytesAvailable() throws IOException {
		if(inputstream != null) {
			try {
				// get number of bytes avaiable from stream
				return inputstream.available();
			}
			catch(Exception ex) {
				throw new IOException("Failed to read string");
			}
		}
		else {
			throw new IOException("Port not open");
		}
	}	
	
	/**
	 * Wait until all transmits have been sent.
	 * <p>
	 * Blocking, so won't return until all data has left the outgoing buffer
	 * </p>
	 *  
	 * @throws IOException if port is not open
	 */
	public void WaitTxComplete() throws IOException {
		if(mSerialPortDevice == null) {
			throw new IOException("Port not open");
		}
		// The call blocks in native code until the transmit buffer is empty. No timeout is applied
		// here.
		waittxcomplete(mSerialPortDevice.getFD());
	}	
	
	/**
	 * Return an input stream for the serial port
	 * 
	 * @return an InputStream object for the opened serial port
	 */
    public InputStream getInputStream() {
        // After Close this returns null.
        return inputstream;
    }
	
	/**
	 * Return an output stream for the serial port 
	 * 
	 * @return an OutputStream object for the opened serial port
	 */
    public OutputStream getOutputStream() {
        return outputstream;
    }	
}
