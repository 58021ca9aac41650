package bct.hwapi;

/**
 * {@hide}
 * 
 * Provides the possible hardware configurations that the core BCT API can support
 *
 */
public enum HardwareConfiguration {
		/**
		 * SysInfo sets this value as the default configuration.
		 */
		BCT_TM1_HB5,		// BCT i.MX6 based MK1 Safety Critical Computer Hummingbird 5 hardware
		
		/**
		 * Audio and GPIO logical mapping drive BETA as BCT_TM1_HB5.
		 */
		BETA
}
 
/* Add support for future PCB versions here */
