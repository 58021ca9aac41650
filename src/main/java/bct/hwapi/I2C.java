package bct.hwapi;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * {@hide}
 * 
 * This class provides API access to I2C devices
 *
 */
public class I2C {

private static final String TAG			= "I2CPort";
	
private RandomAccessFile mI2CDevice =	null;

	  static {
	        System.loadLibrary("BCTAPI");
	  }
	  
	  
	  /**
	   * The native call selects the slave address for later reads and writes on this descriptor.
	   * It returns false if that fails.
	   */
	  private native boolean SetSlaveAddress(FileDescriptor fd, byte slaveAddress);
	  
			
		// Constructor	    
		public I2C(File device)	throws SecurityException, IOException {
			// Check I2C device node exists 
			if(!device.exists()) {
				throw new IOException("I2C port "+device.getName()+" does not exist");
			}
    		if(!device.canRead() || !device.canWrite()) {
    			throw new SecurityException("I2C port "+device.getName()+" is not accessible");
    		}
    		
    		try {
    			// Open I2C interface
    	   		mI2CDevice = new RandomAccessFile(device, "rw");
    	    }
    	    catch(Exception ex) {
    	    	// The field is left null, so every later call fails with "Port not open" and not
    	    	// with a null pointer.
    	    	mI2CDevice = null;
    	        throw new IOException("Failed to open I2C interface");
    	    }
		}
		
		/**
		 * Close the I2C device
		 *
		 */	
		public void Close() {
			try{
				if(mI2CDevice != null) {
					// Errors while closing are ignored, and the field is cleared either way, so
					// Close can be called more than once.
					mI2CDevice.close();
				}
			}
			catch (Exception ex) {
			}
			finally {
				mI2CDevice = null;
			}
		}
		
		
		/**
		 * Reads a byte from an I2C device.
		 * 
		 * @param slaveaddress I2C slave address
		 * @param offset address offset to access
		 * 
		 * @return value read
		 * @throws IOException if the I2C bus is not open or there is a transaction failure
		 */
		public byte ReadByte( byte slaveaddress, byte offset) throws IOException  {
			boolean bReturnCode = false;
			byte[] outbuf = new byte[1];
			byte[] inbuf = new byte[1];

			
			if( mI2CDevice == null ) {
				throw new IOException("Port not open");
			}
			
			// Set the slave address
			bReturnCode = SetSlaveAddress(mI2CDevice.getFD(), slaveaddress);
			// The slave address is set again on every call, because several callers may share one
			// open port and use different devices.
			if(bReturnCode == false) {
				throw new IOException( "Failed to set slave address" );
			}
			  
	    	try {
	 			// Clear the buffers
	 			Arrays.fill(outbuf, (byte)0);
	 			Arrays.fill(inbuf, (byte)0);
	 			 			
	 			outbuf[0] = offset;			// prepare offset
	 	    	// The offset is written on its own first so that the next read starts at that
	 	    	// register.
	 	    	mI2CDevice.write(outbuf);	// write out buffer only containing the offset to select
	 	    	// Read the data
	 			mI2CDevice.read(inbuf, 0, 1);
	 			return inbuf[0];			// return data

	    	}
	    	catch(Exception ex) {
		        throw new IOException("Transaction Failed");
		    }
		}

		
		/**
		 * Writes a byte to an I2C device.
		 * 
		 * @param slaveaddress I2C slave address
		 * @param offset address offset to access
		 * @param data value to write
		 * 
		 * @throws IOException if the I2C bus is not open or there is a transaction failure
		 */
		public void WriteByte( byte slaveaddress, byte offset, byte data) throws IOException
		{
			boolean bReturnCode = false;
			byte[] outbuf = new byte[2];

			
			if( mI2CDevice == null ) {
				throw new IOException("Port not open");
			}
			// Set slave address
			bReturnCode = SetSlaveAddress(mI2CDevice.getFD(), slaveaddress);
			if(bReturnCode == false) {
				throw new IOException( "Failed to set slave address" );
			}
			  
	    	try {
	 			// Clear the buffers
	 			Arrays.fill(outbuf, (byte)0);
	 			
	 			//write data
	 			outbuf[0] = offset;
	 			// Offset and data go out in one write, so the device receives both in a single
	 			// transfer.
	 			outbuf[1] = data;
	 	    	mI2CDevice.write(outbuf);
	 		}
	 	    catch(Exception ex) {
	 		       throw new IOException("Transaction Failed");
	 	    }
		}
		
	    /**
	     * Reads number of bytes from an I2C device.
	     * 
	     * @param slaveaddress I2C slave address
	     * @param offset address offset to access
	     * @param count number of bytes to read
	     * 
	     * @return buffer containing the data read
	     * @throws IOException if the I2C bus is not open or there is a transaction failure
	     */
	    public byte[] BufferedRead ( byte slaveaddress, byte offset, byte count) throws IOException 
	    {
			boolean bReturnCode = false;
			byte[] outbuf = new byte[1];
			// count is a signed byte, so the most it can be is 127. A negative count makes the
			// array allocation throw NegativeArraySizeException before the port check runs.
			byte[] inbuf = new byte[count];

			
			if( mI2CDevice == null ) {
				throw new IOException("Port not open");
			}
			// Set slave address
			bReturnCode = SetSlaveAddress(mI2CDevice.getFD(), slaveaddress);
			if(bReturnCode == false) {
				throw new IOException( "Failed to set slave address" );
			}
			  
	    	try {
	 			// Clear the buffers
	 			Arrays.fill(outbuf, (byte)0);
	 			Arrays.fill(inbuf, (byte)0);
	 			 			
	 			outbuf[0] = offset;			// prepare offset
	 	    	mI2CDevice.write(outbuf);	// write out buffer only containing the offset to select
	 	    	// Read the data
	 			mI2CDevice.read(inbuf, 0, count);
	 			return inbuf;			// return data

	    	}
	    	catch(Exception ex) {
		        throw new IOException("Transaction Failed");
		    }
	    }
	    
	    /**
	     * Writes number of bytes to an I2C device.
	     * 
	     * @param slaveaddress I2C slave address
	     * @param offset address offset to access
	     * @param buffer buffer to write to device
	     * @throws IOException if the I2C bus is not open or there is a transaction failure
	     */
	    public void BufferedWrite ( byte slaveaddress, byte offset, byte[] buffer) throws IOException
	    {
			boolean bReturnCode = false;
			// The buffer is one byte longer than the data so the offset fits at index 0. A null
			// buffer throws NullPointerException here, before the port check.
			byte[] outbuf = new byte[buffer.length+1];
			
			if( mI2CDevice == null ) {
				throw new IOException("Port not open");
			}
			// set slave address
			bReturnCode = SetSlaveAddress(mI2CDevice.getFD(), slaveaddress);
			if(bReturnCode == false) {
				throw new IOException( "Failed to set slave address" );
			}
			  
	    	try {
	 			// Clear the buffers
	 			Arrays.fill(outbuf, (byte)0);
	 			// set the offset and data in the buffer then write the buffer
	 			outbuf[0] = offset;
	 			// The data is shifted by one position. For example {0xA, 0xB} with offset 5
	 			// becomes {5, 0xA, 0xB}.
	 			System.arraycopy(buffer, 0, outbuf, 1, buffer.length);
	 	    	mI2CDevice.write(outbuf);
	 		}
	 	    catch(Exception ex) {
	 		       throw new IOException("Transaction Failed");
	 	    }
	    }	    	
}
