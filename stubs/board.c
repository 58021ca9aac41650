/*
 * Board stand-in: a small FUSE file system standing in for the TM1 HB5 board's kernel
 * interfaces on machines without the hardware. stubs/board mounts it at /sys/class.
 *
 * gpio/ stands in for the kernel's sysfs GPIO interface: writing a pin number N to gpio/export
 * creates gpioN/ with value, direction, edge and active_low, each holding the last text written.
 * i2c-0 stands in for an i2c-dev bus whose slaves each have 256 registers: ioctl I2C_SLAVE
 * selects the slave for the open file, a write's first byte sets that slave's register pointer
 * and the rest are stored from there on, and a read returns registers from the pointer on.
 */
#define FUSE_USE_VERSION 35
#include <fuse.h>
#include <ctype.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <linux/i2c-dev.h>

#define NPINS	1024
#define NATTRS	4
#define ATTRLEN	16

static const char *attrnames[NATTRS] = { "value", "direction", "edge", "active_low" };
static const char *attrstart[NATTRS] = { "0", "in", "none", "0" };
static int exported[NPINS];
static char attrs[NPINS][NATTRS][ATTRLEN];
static unsigned char registers[128][256], pointers[128];

enum kind { NONE, DIR, EXPORT, ATTR, I2C };

/* What a path names; for a pin's attribute also the pin and the attribute */
static enum kind lookup(const char *path, int *pin, int *attr)
{
	int len = 0;

	if (!strcmp(path, "/") || !strcmp(path, "/gpio"))
		return DIR;
	if (!strcmp(path, "/gpio/export"))
		return EXPORT;
	if (!strcmp(path, "/i2c-0"))
		return I2C;
	if (strncmp(path, "/gpio/gpio", 10) || !isdigit(path[10])
			|| sscanf(path + 10, "%d%n", pin, &len) != 1 || (unsigned)*pin >= NPINS
			|| !exported[*pin])
		return NONE;
	if (path[10 + len] == '\0')
		return DIR;
	for (*attr = 0; *attr < NATTRS; (*attr)++)
		if (path[10 + len] == '/' && !strcmp(path + 11 + len, attrnames[*attr]))
			return ATTR;
	return NONE;
}

static int board_getattr(const char *path, struct stat *st, struct fuse_file_info *fi)
{
	int pin, attr;
	enum kind kind = lookup(path, &pin, &attr);

	memset(st, 0, sizeof(*st));
	if (kind == NONE)
		return -ENOENT;
	st->st_mode = kind == DIR ? S_IFDIR | 0755 : S_IFREG | 0644;
	st->st_nlink = kind == DIR ? 2 : 1;
	st->st_size = 4096;
	return 0;
}

static int board_open(const char *path, struct fuse_file_info *fi)
{
	int pin, attr;
	enum kind kind = lookup(path, &pin, &attr);

	if (kind == NONE)
		return -ENOENT;
	if (kind == DIR)
		return -EISDIR;
	fi->direct_io = 1;
	/* The slave address selected on this open file */
	if (kind == I2C && !(fi->fh = (uintptr_t)calloc(1, sizeof(unsigned char))))
		return -ENOMEM;
	return 0;
}

static int board_release(const char *path, struct fuse_file_info *fi)
{
	free((void *)(uintptr_t)fi->fh);
	return 0;
}

static int board_ioctl(const char *path, unsigned int cmd, void *arg, struct fuse_file_info *fi,
		unsigned int flags, void *data)
{
	int pin, attr;

	if (lookup(path, &pin, &attr) != I2C || cmd != I2C_SLAVE)
		return -ENOTTY;
	if ((uintptr_t)arg > 0x7F)
		return -EINVAL;
	*(unsigned char *)(uintptr_t)fi->fh = (uintptr_t)arg;
	return 0;
}

/* A transfer with the selected slave's registers, the pointer moving up one a byte */
static int transfer(struct fuse_file_info *fi, char *buf, size_t size, int writing)
{
	unsigned char slave = *(unsigned char *)(uintptr_t)fi->fh;
	size_t i;

	if (writing && size > 0)
		pointers[slave] = buf[0];
	for (i = writing ? 1 : 0; i < size; i++) {
		if (writing)
			registers[slave][pointers[slave]++] = buf[i];
		else
			buf[i] = registers[slave][pointers[slave]++];
	}
	return size;
}

static int board_truncate(const char *path, off_t size, struct fuse_file_info *fi)
{
	int pin, attr;

	return lookup(path, &pin, &attr) == NONE ? -ENOENT : 0;
}

static int board_read(const char *path, char *buf, size_t size, off_t off, struct fuse_file_info *fi)
{
	int pin, attr, len;
	char text[ATTRLEN + 1];
	enum kind kind = lookup(path, &pin, &attr);

	if (kind == I2C)
		return transfer(fi, buf, size, 0);
	if (kind != ATTR)
		return -EIO;
	len = snprintf(text, sizeof(text), "%s\n", attrs[pin][attr]);
	if (off >= len)
		return 0;
	if (size > len - off)
		size = len - off;
	memcpy(buf, text + off, size);
	return size;
}

/* Sysfs ignores the offset: each write replaces the text, less a trailing newline */
static int board_write(const char *path, const char *buf, size_t size, off_t off,
		struct fuse_file_info *fi)
{
	int pin, attr;
	enum kind kind = lookup(path, &pin, &attr);
	size_t len = size > 0 && buf[size - 1] == '\n' ? size - 1 : size;
	char text[ATTRLEN], *end;
	long number;

	if (kind == I2C)
		return transfer(fi, (char *)buf, size, 1);
	if (kind == NONE || kind == DIR)
		return -EIO;
	if (len >= ATTRLEN)
		return -EINVAL;
	memcpy(text, buf, len);
	text[len] = '\0';
	if (kind == ATTR) {
		strcpy(attrs[pin][attr], text);
		return size;
	}
	number = strtol(text, &end, 10);
	if (!isdigit(text[0]) || *end != '\0' || number >= NPINS)
		return -EINVAL;
	pin = number;
	if (exported[pin])
		return -EBUSY;
	for (attr = 0; attr < NATTRS; attr++)
		strcpy(attrs[pin][attr], attrstart[attr]);
	exported[pin] = 1;
	return size;
}

static const struct fuse_operations board_ops = {
	.getattr	= board_getattr,
	.open		= board_open,
	.truncate	= board_truncate,
	.read		= board_read,
	.write		= board_write,
	.release	= board_release,
	.ioctl		= board_ioctl,
};

int main(int argc, char *argv[])
{
	return fuse_main(argc, argv, &board_ops, NULL);
}
