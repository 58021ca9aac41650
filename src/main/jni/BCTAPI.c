/*
 * libBCTAPI: the native half of the bct.hwapi library.
 * UART setup through termios, the I2C slave address ioctl and the library's version.
 */
#include <jni.h>
#include <termios.h>
#include <sys/ioctl.h>
#include <linux/i2c-dev.h>

#define LIBRARY_VERSION_MAJOR	1
#define LIBRARY_VERSION_MINOR	0

/* Standard baud rates from 300 to 4000000 and their termios speeds */
static const struct { int rate; speed_t speed; } baudrates[] = {
	{ 300, B300 }, { 600, B600 }, { 1200, B1200 }, { 1800, B1800 }, { 2400, B2400 },
	{ 4800, B4800 }, { 9600, B9600 }, { 19200, B19200 }, { 38400, B38400 },
	{ 57600, B57600 }, { 115200, B115200 }, { 230400, B230400 }, { 460800, B460800 },
	{ 500000, B500000 }, { 576000, B576000 }, { 921600, B921600 }, { 1000000, B1000000 },
	{ 1152000, B1152000 }, { 1500000, B1500000 }, { 2000000, B2000000 },
	{ 2500000, B2500000 }, { 3000000, B3000000 }, { 3500000, B3500000 },
	{ 4000000, B4000000 }
};

/* The int descriptor held in java.io.FileDescriptor */
static int getfd(JNIEnv *env, jobject fd)
{
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I");
	return (*env)->GetIntField(env, fd, field);
}

JNIEXPORT jboolean JNICALL Java_bct_hwapi_SerialPort_setupuart(JNIEnv *env, jclass cls,
		jobject fd, jint baudRate, jint wordLength, jint stopBits)
{
	static const tcflag_t sizes[] = { CS5, CS6, CS7, CS8 };
	struct termios tio;
	int port = getfd(env, fd);
	unsigned i;

	for (i = 0; i < sizeof(baudrates) / sizeof(baudrates[0]); i++)
		if (baudrates[i].rate == baudRate)
			break;
	if (i == sizeof(baudrates) / sizeof(baudrates[0]) || wordLength < 5 || wordLength > 8
			|| (stopBits != 1 && stopBits != 2))
		return JNI_FALSE;
	if (tcgetattr(port, &tio) != 0)
		return JNI_FALSE;

	cfmakeraw(&tio);
	if (cfsetispeed(&tio, baudrates[i].speed) != 0 || cfsetospeed(&tio, baudrates[i].speed) != 0)
		return JNI_FALSE;
	tio.c_cflag &= ~(CSIZE | CSTOPB | PARENB);
	tio.c_cflag |= sizes[wordLength - 5] | CREAD | CLOCAL;
	if (stopBits == 2)
		tio.c_cflag |= CSTOPB;
	return tcsetattr(port, TCSANOW, &tio) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_bct_hwapi_SerialPort_waittxcomplete(JNIEnv *env, jclass cls, jobject fd)
{
	tcdrain(getfd(env, fd));
}

JNIEXPORT jboolean JNICALL Java_bct_hwapi_I2C_SetSlaveAddress(JNIEnv *env, jobject obj,
		jobject fd, jbyte slaveAddress)
{
	return ioctl(getfd(env, fd), I2C_SLAVE, (unsigned long)(unsigned char)slaveAddress) < 0
			? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_bct_hwapi_SysInfo_getLibraryVersionMajor(JNIEnv *env, jclass cls)
{
	return LIBRARY_VERSION_MAJOR;
}

JNIEXPORT jint JNICALL Java_bct_hwapi_SysInfo_getLibraryVersionMinor(JNIEnv *env, jclass cls)
{
	return LIBRARY_VERSION_MINOR;
}
