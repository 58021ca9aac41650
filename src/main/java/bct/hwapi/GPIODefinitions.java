package bct.hwapi;

/**
 * {@hide}
 * 
 * Provides the logical GPIO definitions, mapped to physical GPIOs for the hardware configuration
 *
 */
public enum GPIODefinitions {
		/** Power button */
		GPIO_PWR_OFF,
		/** Power active */
		GPIO_PWR_ACTIVE,
		/** Power inactive */
		GPIO_PWR_INACTIVE,
		/** Power event */
		GPIO_PWR_EVENT,
		/** Panic button */
		GPIO_PANIC,
		/** Driver alert button */
		GPIO_DRIVER,
		/** Driver alarm button */
		GPIO_DRIVER_INPUT,
		/** Power alert button */
		GPIO_PWRALERT,
		/** Field alert button */
		GPIO_ALERT,
		/** USB host select */
		GPIO_USBHOST_SEL,
		/** USB power enable */
		GPIO_USB_EN,
		/** External GPIO */
		GPIO_EXTRA,
		/** User LED */
		GPIO_USER_LED,
		/** RS422/RS485 transmit enable */
		GPIO_422_485_TXEN
}
