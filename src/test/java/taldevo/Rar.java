/*
 * Builds RAR files byte by byte for the tests, either single archives with any number of text
 * entries or one entry split across several volumes. Every header goes through block, which
 * prefixes a 16-bit CRC of the header, and fileHead places the entry data right after its header.
 * Each file is written as the fixed marker, a main header, the file headers and an end block.
 */
package taldevo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/**
 * Writes small stored-method RAR archives for the tests, as ../shared/mkrar.py does.
 */
public class Rar
{
	private static final byte[] MARK = { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 };

	private static long crc(byte[] b)
	{
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}

	private static byte[] block(int type, int flags, byte[] body, byte[] add)
	{
		ByteBuffer h = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		// The size field is 7 plus the body length: the 2 CRC bytes, 1 type byte, 2 flag bytes and
		// 2 size bytes, plus the body; add data is not counted.
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		ByteBuffer b = ByteBuffer.allocate(7 + body.length + add.length).order(ByteOrder.LITTLE_ENDIAN);
		// The CRC covers type, flags, size and body but neither itself nor the add data.
		return b.putShort((short) crc(h.array())).put(h.array()).put(add).array();
	}

	private static byte[] fileHead(String name, byte[] data, long fullCrc, int size, int flags)
	{
		byte[] n = name.getBytes();
		// 25 fixed bytes of fields before the name, whose byte length goes into a 16-bit field.
		ByteBuffer b = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN);
		// Packed size and unpacked size come from separate arguments so that a volume can hold
		// part of the data yet give the full size.
		b.putInt(data.length).putInt(size).put((byte) 2).putInt((int) fullCrc).putInt(0x21000000);
		b.put((byte) 29).put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n);
		return block(0x74, 0x8000 | flags, b.array(), data);
	}

	private static void write(File out, byte[]... parts) throws IOException
	{
		FileOutputStream f = new FileOutputStream(out);
		for(byte[] p : parts)
			f.write(p);
		f.close();
	}

	/** One archive; entries are name, text pairs, and a name that starts with ! is marked encrypted. */
	public static File archive(File out, String... entries) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(MARK);
		body.write(block(0x73, 0, new byte[6], new byte[0]));
		// Entries come in pairs, so an odd count fails with an index out of range on entries[i +
		// 1].
		for(int i = 0; i < entries.length; i += 2)
		{
			byte[] data = entries[i + 1].getBytes();
			boolean enc = entries[i].startsWith("!");
			body.write(fileHead(entries[i].substring(enc ? 1 : 0), data, crc(data), data.length, enc ? 4 : 0));
		}
		write(out, body.toByteArray(), block(0x7b, 0x4000, new byte[0], new byte[0]));
		return out;
	}

	/** One entry split over n volumes, base.part1.rar to base.partN.rar. */
	public static void volumes(File base, int n, String name, String text) throws IOException
	{
		byte[] data = text.getBytes();
		// Ceiling division: 20 bytes over 3 volumes gives step 7, so the parts are bytes 0-7, 7-14
		// and 14-20.
		int step = (data.length + n - 1) / n;
		for(int k = 0; k < n; k++)
		{
			// min keeps the bounds inside the data when n exceeds its length, so the trailing
			// parts are empty.
			byte[] part = java.util.Arrays.copyOfRange(data, Math.min(k * step, data.length),
					Math.min((k + 1) * step, data.length));
			// Bit 1 is set on every volume after the first and bit 2 on every volume before the
			// last; for n = 3 that gives 2, 3 and 1.
			int fl = (k > 0 ? 1 : 0) | (k < n - 1 ? 2 : 0);
			// Only the last volume carries the CRC of the whole text; the others carry the CRC of
			// their own part.
			long c = k == n - 1 ? crc(data) : crc(part);
			write(new File(base.getPath() + ".part" + (k + 1) + ".rar"), MARK,
					block(0x73, 0x0011 | (k == 0 ? 0x0100 : 0), new byte[6], new byte[0]),
					fileHead(name, part, c, data.length, fl),
					block(0x7b, 0x4000 | (k < n - 1 ? 1 : 0), new byte[0], new byte[0]));
		}
	}
}
