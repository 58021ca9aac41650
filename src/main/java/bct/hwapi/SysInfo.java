package bct.hwapi;

/**
 * {@hide}
 * 
 * Provides system information related functionality
 *  
 *
 */
public class SysInfo {
	// The hardware configuration - make equal to the board under test
	private static HardwareConfiguration hwconfig = HardwareConfiguration.BCT_TM1_HB5;
	
	/*
	 * Useful containers for API
	 */
	public class Version {
		/**
		 * Version is a non-static inner class, so it can only be created through a SysInfo
		 * instance.
		 */
		public int VersionMajor;
		public int VersionMinor;
	}
	
	/*
	 * Managed API version is set here
	 */
	static int MANAGED_VERSION_MAJOR = 1;
	/**
	 * These are the managed API numbers, separate from the native library version that
	 * getLibraryVersion reports.
	 */
	static int MANAGED_VERSION_MINOR = 0;
	
  	/*
  	 * Load JNI library
  	 */
	  static {
	        System.loadLibrary("BCTAPI");
	  }
	  
	  /*
	   * Native JNI implementations for version information
	   */
	  private static native int getLibraryVersionMajor();
	  private static native int getLibraryVersionMinor();
	  

	    /**
	     * Selects the hardware config to return
	     * <p> 
	     * This must be set before GPIOS are instantiated
	     * </p>
	     * 	 
	     * @param hardwareconfiguration
	     * @throws Exception if the board ID is invalid
	     */
	    public static void setHardwareConfiguration(HardwareConfiguration hardwareconfiguration) throws Exception {
	    	// An enum ordinal is always below values().length, so only a null argument fails here,
	    	// with a NullPointerException.
	    	if(hardwareconfiguration.ordinal() > HardwareConfiguration.values().length - 1) 
	    		throw new Exception("bad board ID"); 	
	    	
	    	// The field is a static shared by all callers. Objects already constructed keep the
	    	// physical pin numbers they resolved earlier.
	    	hwconfig = hardwareconfiguration;
	    }
	   
	    /**
	     * Returns the module board ID
	     * 
	     * @see <a href="bct/hwapi/HardwareConfiguration.html#BCT_TM1_HB5">BCT_TM1_HB5</a>
	     * @see <a href="bct/hwapi/HardwareConfiguration.html#BETA">BETA</a>
	     * @return the enum of the board ID
	     */
	    public static HardwareConfiguration
	    getHardwareConfiguration() {   
	        return hwconfig;
	    }
	    
	    
	    /**
	     * Get the Version number of the Library
	     * 
	     * @return Version in form of VersionMajor and VersionMinor
	     */
	    public Version getLibraryVersion() {
	    	
	    	Version ver = new Version();
	    		    	
	    	// Both numbers come from the native library, which the static block loaded.
	    	ver.VersionMajor = getLibraryVersionMajor();
	    	ver.VersionMinor = getLibraryVersionMinor();
	    	
	    	return ver;
	    }
	    /**
	     * Get the Version number of the BCT Managed API
	     * 
	     * @return Version in form of VersionMajor and VersionMinor
	     */
	    public Version getAPIVersion() {
	    	Version ver = new Version();
	    	ver.VersionMajor = MANAGED_VERSION_MAJOR;
	    	ver.VersionMinor = MANAGED_VERSION_MINOR;
	    	
	    	return ver;
	    }
}
