/*
 * Sets the static hardware configuration to BETA and reads it back, restoring BCT_TM1_HB5 in
 * finally. It then expects both the API version and the native library version to be 1.0.
 */
package bct.hwapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SysInfoTest {

	@Test
	public void configurationAndVersions() throws Exception {
		SysInfo.setHardwareConfiguration(HardwareConfiguration.BETA);
		try {
			assertEquals(HardwareConfiguration.BETA, SysInfo.getHardwareConfiguration());
		}
		finally {
			SysInfo.setHardwareConfiguration(HardwareConfiguration.BCT_TM1_HB5);
		}
		// Versions are read from fresh instances, while the configuration is read through a static
		// getter.
		SysInfo.Version api = new SysInfo().getAPIVersion();
		assertEquals(1, api.VersionMajor);
		assertEquals(0, api.VersionMinor);
		SysInfo.Version library = new SysInfo().getLibraryVersion();
		assertEquals(1, library.VersionMajor);
		assertEquals(0, library.VersionMinor);
	}
}
