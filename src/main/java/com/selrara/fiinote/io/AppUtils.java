/*
 * Static helpers for the note app. They encode and decode numbers and length-prefixed UTF-8
 * strings in big-endian order, over streams, byte arrays and DataWriter/DataReader. They also
 * name, hash, copy and atomically replace files, encrypt and decrypt with a seed-derived AES key
 * and a CRC32 check, and format dates, sizes and colors. The rest are Android UI, media, network
 * and licence-key helpers. Writers and readers pair by prefix width: writeShortString with
 * readString (1 byte), writeString with readShortString (2 bytes), and writeLongString with
 * readLongString (4 bytes). The only shared state is the lock that serializes readCpuSerial and
 * the NumberFormat used by formatSize. Several methods rethrow checked exceptions through
 * sneakyThrow without declaring them.
 */
package com.selrara.fiinote.io;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members, which the rest of the app calls directly.
 */
public final class AppUtils
{
	
	/**
	 * Monitor held by readCpuSerial, so concurrent key checks start only one cpuinfo reader
	 * process at a time.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Emits the int as four values, most significant first, each masked to 0..255 and handed to
	 * writeLength; e.g. 0x01020304 goes out as 1, 2, 3, 4. readInt(DataReader) combines four
	 * readByte results in the same order.
	 */
	public static void writeInt(DataWriter writer, int value) throws IOException
	{
		writer.writeLength((value >> 24) & 0x000000ff);
		writer.writeLength((value >> 16) & 0x000000ff);
		writer.writeLength((value >> 8) & 0x000000ff);
		writer.writeLength((value) & 0x000000ff);
	}
	
	/**
	 * Three-byte big-endian form of the low 24 bits; the top byte of value is dropped, so
	 * 0x12345678 is written as 0x34, 0x56, 0x78.
	 */
	public static void writeMedium(DataWriter writer, int value) throws IOException
	{
		writer.writeLength((value >> 16) & 0x000000ff);
		writer.writeLength((value >> 8) & 0x000000ff);
		writer.writeLength((value) & 0x000000ff);
	}
	
	/**
	 * Writes a 4-byte big-endian byte count and then the UTF-8 bytes. Null is written as count 0,
	 * which readLongString turns back into null, so an empty string also reads back as null.
	 * buffer is scratch space of at least 4 bytes and is overwritten.
	 */
	public static void writeLongString(OutputStream o, String strvalue, byte[] buffer) throws IOException
	{
		byte[] bytes = null;
		try
		{
			// UTF-8 is a charset every Java platform must support, so the empty catch is not
			// expected to run.
			if (strvalue != null) bytes = strvalue.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			
		}
		
		if (bytes != null)
		{
			int len = bytes.length;
			if (len > Integer.MAX_VALUE)
			{
				len = Integer.MAX_VALUE;
			}
			putInt(buffer, 0, len);
			o.write(buffer, 0, 4);
			o.write(bytes, 0, len);
		}
		else
		{
			putInt(buffer, 0, 0);
			o.write(buffer, 0, 4);
		}
	}
	
	/**
	 * Stores a pixel size as units of scale/50, clamped to DataWriter.maxLength. With scale 2, a
	 * size of 3 px gives (int)(3*50/2) = 75. Any size at or beyond maxLength/50*scale is written
	 * as maxLength. readDpSize multiplies back, so any fraction of a unit is truncated.
	 */
	public static void writeScaled(DataWriter writer, float size) throws IOException
	{
		if (size >= DataWriter.maxLength / 50f * AppSettings.scale)
		{
			writer.writeLength(DataWriter.maxLength);
		}
		else
		{
			writer.writeLength((int) (size * 50f / AppSettings.scale));
		}
	}
	
	/**
	 * Two bytes, high first, via putShort; buffer must hold at least 2 bytes.
	 */
	public static void writeShort(OutputStream o, short shortValue, byte[] buffer) throws IOException
	{
		putShort(buffer, 0, shortValue);
		o.write(buffer, 0, 2);
	}
	
	public static void writeInt(OutputStream o, int intvalue, byte[] buffer) throws IOException
	{
		putInt(buffer, 0, intvalue);
		o.write(buffer, 0, 4);
	}
	
	/**
	 * This int overload writes only the low 16 bits, high byte first, so 0x12345 becomes 0x23,
	 * 0x45.
	 */
	public static void writeShort(OutputStream o, int shortValue, byte[] buffer) throws IOException
	{
		
		buffer[0] = (byte) ((shortValue >> 8) & 0xff);
		buffer[1] = (byte) ((shortValue) & 0xff);
		o.write(buffer, 0, 2);
		
	}
	
	/**
	 * Eight bytes, most significant first, matching readLong(InputStream, byte[]).
	 */
	public static void writeLong(OutputStream o, long longvalue, byte[] buffer) throws IOException
	{
		
		putLong(buffer, 0, longvalue);
		o.write(buffer, 0, 8);
		
	}
	
	/**
	 * Writes a 2-byte length prefix and then the UTF-8 bytes, pairing with readShortString. Only
	 * the first Short.MAX_VALUE (32767) bytes are kept. Null or empty text writes just a zero
	 * length.
	 */
	public static void writeString(OutputStream o, String strvalue, byte[] buffer) throws IOException
	{
		byte[] bytes = null;
		try
		{
			if (strvalue != null) bytes = strvalue.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			
		}
		
		if (bytes != null)
		{
			int len = bytes.length;
			if (len > Short.MAX_VALUE)
			{
				len = Short.MAX_VALUE;
			}
			putShort(buffer, 0, (short) len);
			o.write(buffer, 0, 2);
			o.write(bytes, 0, len);
		}
		else
		{
			putShort(buffer, 0, (short) 0);
			o.write(buffer, 0, 2);
			
		}
	}
	
	/**
	 * Writes a one-byte length (0..255) and then at most 255 UTF-8 bytes; longer text keeps only
	 * its first 255 bytes. Pairs with readString, which reads the same prefix and maps 0 to null.
	 */
	public static void writeShortString(OutputStream o, String strvalue) throws IOException
	{
		byte[] bytes = null;
		try
		{
			if (strvalue != null) bytes = strvalue.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			
		}
		
		if (bytes != null)
		{
			int len = bytes.length;
			if (len > 0xff)
			{
				len = 0xff;
			}
			o.write(len);
			o.write(bytes, 0, len);
		}
		else
		{
			o.write(0);
		}
	}
	
	/**
	 * Writes, flushes and fsyncs the descriptor, so the bytes have reached storage when the method
	 * returns. The stream is closed on every path, including when write or sync throws; errors
	 * from close are ignored.
	 */
	public static void writeAndSync(FileOutputStream out, byte[] data) throws IOException
	{
		try
		{
			out.write(data);
			out.flush();
			out.getFD().sync();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Stores id big-endian into buffer[index..index+7]; the array needs 8 bytes from index.
	 */
	private static void putLong(byte[] buffer, int index, long id)
	{
		buffer[index] = (byte) ((id >> 56) & 0xffL);
		buffer[index + 1] = (byte) ((id >> 48) & 0xffL);
		buffer[index + 2] = (byte) ((id >> 40) & 0xffL);
		buffer[index + 3] = (byte) ((id >> 32) & 0xffL);
		buffer[index + 4] = (byte) ((id >> 24) & 0xffL);
		buffer[index + 5] = (byte) ((id >> 16) & 0xffL);
		buffer[index + 6] = (byte) ((id >> 8) & 0xffL);
		buffer[index + 7] = (byte) ((id) & 0xffL);
		
	}
	
	/**
	 * Stores id big-endian into buffer[index..index+3]; e.g. 258 becomes 0, 0, 1, 2.
	 */
	public static final void putInt(byte[] buffer, int index, int id)
	{
		buffer[index] = (byte) ((id >> 24) & 0x000000ff);
		buffer[index + 1] = (byte) ((id >> 16) & 0x000000ff);
		buffer[index + 2] = (byte) ((id >> 8) & 0x000000ff);
		buffer[index + 3] = (byte) ((id) & 0x000000ff);
	}
	
	/**
	 * Stores id big-endian into buffer[index..index+1].
	 */
	public static final void putShort(byte[] buffer, int index, short id)
	{
		buffer[index] = (byte) ((id >> 8) & 0x00ff);
		buffer[index + 1] = (byte) ((id) & 0x00ff);
	}
	
	/**
	 * Inverse of writeScaled: a stored count v becomes v/50*scale pixels, so 75 with scale 2 gives
	 * 3.0.
	 */
	public static float readDpSize(DataReader reader) throws IOException
	{
		int v = reader.readByte();
		return v / 50f * AppSettings.scale;
	}
	
	/**
	 * Sign-extends the result: bytes 0xFF, 0xFE give -2, while readUnsignedShort gives 65534 for
	 * the same bytes.
	 */
	public static final short readShort(byte[] buffer, int index)
	{
		return (short) (((buffer[index] & 0xff) << 8) | (buffer[index + 1] & 0xff));
	}
	
	public static final int readUnsignedShort(byte[] buffer, int index)
	{
		return ((buffer[index] & 0xff) << 8) | (buffer[index + 1] & 0xff);
	}
	
	/**
	 * Each byte is masked with 0xff before shifting so that sign extension cannot set the higher
	 * bits.
	 */
	public static final int readInt(byte[] buffer, int index)
	{
		return ((buffer[index] & 0xff) << 24) | ((buffer[index + 1] & 0xff) << 16) | ((buffer[index + 2] & 0xff) << 8) | (buffer[index + 3] & 0xff);
	}
	
	/**
	 * Each byte is widened to long before shifting. In Java an int shifted by 32 or more wraps its
	 * shift distance, so without the casts the high bytes would be lost.
	 */
	public static final long readLong(byte[] buffer, int index)
	{
		return ((long) (buffer[index] & 0xff)) << 56L | ((long) (buffer[index + 1] & 0xff)) << 48L | ((long) (buffer[index + 2] & 0xff)) << 40L | ((long) (buffer[index + 3] & 0xff)) << 32L
			| ((long) (buffer[index + 4] & 0xff)) << 24L | ((long) (buffer[index + 5] & 0xff)) << 16L | ((long) (buffer[index + 6] & 0xff)) << 8L | ((long) (buffer[index + 7] & 0xff));
	}
	
	/**
	 * Reads a 4-byte length and then that many UTF-8 bytes; a length of 0 yields null. A buffer
	 * too small for the text is replaced only by a local array, and the caller's array keeps its
	 * size. Each read must return every requested byte, or IOException is thrown.
	 */
	public static String readLongString(InputStream in, byte[] buffer) throws IOException
	{
		if (4 != in.read(buffer, 0, 4))
		{
			throw new IOException();
		}
		int strlen = readInt(buffer, 0);
		
		String ret;
		if (strlen == 0)
		{
			ret = null;
		}
		else
		{
			if (buffer.length < strlen)
			{
				buffer = new byte[strlen];
			}
			if (strlen != in.read(buffer, 0, strlen))
			{
				throw new IOException();
			}
			ret = new String(buffer, 0, strlen, "UTF-8");
		}
		return ret;
	}
	
	/**
	 * Null or empty input yields null rather than "". For example, {"a","b"} with '/' gives "a/b".
	 */
	public static String join(String[] a, char delimiter)
	{
		if (a == null || a.length == 0) return null;
		StringBuilder buffer = new StringBuilder(a[0]);
		for (int i = 1; i < a.length; i++)
		{
			buffer.append(delimiter).append(a[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * Comma-joined, so {1,2,3} gives "1,2,3", which parseIntList turns back into an array.
	 */
	public static String join(int[] a)
	{
		if (a == null || a.length == 0) return null;
		StringBuilder buffer = new StringBuilder();
		buffer.append(a[0]);
		for (int i = 1; i < a.length; i++)
		{
			buffer.append(',').append(a[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * Splits on every ch and keeps empty fields, unlike String.split. The first pass counts
	 * separators to size the array (separators + 1), and the second pass cuts the fields out. For
	 * example, "a,,b," split on ',' gives {"a","","b",""}, and "" gives {""}.
	 */
	public static String[] split(String s, char ch)
	{
		char[] cs = s.toCharArray();
		int count = 1;
		for (int i = 0; i < cs.length; i++)
		{
			if (cs[i] == ch) count++;
		}
		
		String[] ret = new String[count];
		int lastindex = -1;
		int lastposition = 0;
		for (int i = 0; i < cs.length; i++)
		{
			if (cs[i] == ch)
			{
				if (lastindex + 1 == i)
				{
					ret[lastposition] = "";
				}
				else
				{
					ret[lastposition] = s.substring(lastindex + 1, i);
				}
				lastposition++;
				lastindex = i;
			}
		}
		
		// The text after the last separator is always a field, and it is empty when ch is the
		// final character.
		if (lastindex + 1 == cs.length)
		{
			ret[lastposition] = "";
		}
		else
		{
			ret[lastposition] = s.substring(lastindex + 1);
		}
		return ret;
	}
	
	/**
	 * Reads a one-byte length (0..255) and that many UTF-8 bytes, matching writeShortString. A
	 * length of 0 returns null, and end of stream or a short read throws IOException.
	 */
	public static String readString(InputStream in) throws IOException
	{
		int strlen = in.read();
		if (-1 == strlen)
		{
			throw new IOException();
		}
		String ret;
		if (strlen == 0)
		{
			ret = null;
		}
		else
		{
			byte[] buffer = new byte[strlen];
			if (strlen != in.read(buffer, 0, strlen))
			{
				throw new IOException();
			}
			ret = new String(buffer, 0, strlen, "UTF-8");
		}
		return ret;
	}
	
	/**
	 * Big-endian signed short; throws IOException unless the stream returns both bytes in one
	 * read.
	 */
	public static short readShort(InputStream in, byte[] buffer) throws IOException
	{
		if (2 != in.read(buffer, 0, 2))
		{
			throw new IOException();
		}
		return readShort(buffer, 0);
	}
	
	/**
	 * Declares no checked exception, yet a short read still throws IOException through
	 * sneakyThrow. A caller that wants to handle it must catch Exception or Throwable, because the
	 * compiler rejects catch IOException here.
	 */
	public static int readUnsignedShort(InputStream in, byte[] buffer)
	{
		try
		{
			if (2 != in.read(buffer, 0, 2))
			{
				throw new IOException();
			}
			return readUnsignedShort(buffer, 0);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Same contract as readUnsignedShort(InputStream, byte[]), for four bytes.
	 */
	public static int readInt(InputStream in, byte[] buffer)
	{
		try
		{
			if (4 != in.read(buffer, 0, 4))
			{
				throw new IOException();
			}
			return readInt(buffer, 0);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Returns 0..255, or throws IOException at end of stream instead of returning -1.
	 */
	public static int readByte(InputStream in) throws IOException
	{
		int value = in.read();
		if (value == -1)
		{
			throw new IOException();
		}
		return value;
	}
	
	/**
	 * Eight bytes via one read, decoded by readLong(byte[], int).
	 */
	public static long readLong(InputStream in, byte[] buffer) throws IOException
	{
		if (8 != in.read(buffer, 0, 8))
		{
			throw new IOException();
		}
		return readLong(buffer, 0);
		
	}
	
	/**
	 * Reads the 2-byte prefix written by writeString, then that many UTF-8 bytes. Length 0 returns
	 * null. A buffer that is too small is replaced locally, as in readLongString.
	 */
	public static String readShortString(InputStream in, byte[] buffer) throws IOException
	{
		if (2 != in.read(buffer, 0, 2))
		{
			throw new IOException();
		}
		int strlen = readShort(buffer, 0);
		
		String ret;
		if (strlen == 0)
		{
			ret = null;
		}
		else
		{
			if (buffer.length < strlen)
			{
				buffer = new byte[strlen];
			}
			if (strlen != in.read(buffer, 0, strlen))
			{
				throw new IOException();
			}
			
			ret = new String(buffer, 0, strlen, "UTF-8");
		}
		return ret;
	}
	
	/**
	 * Length 0 gives null. If UTF-8 decoding throws, it retries with the platform default charset.
	 */
	public static String decodeString(byte[] buffer, int offset, int length)
	{
		String ret;
		try
		{
			ret = length == 0 ? null : new String(buffer, offset, length, "UTF-8");
		}
		catch (Exception e)
		{
			ret = new String(buffer, offset, length);
		}
		return ret;
	}
	
	/**
	 * MD5 of s (encoded in the platform default charset) as 32 uppercase hex characters, two per
	 * byte with the high nibble first. Returns only the 8 characters at indices 9 to 16. verifyKey
	 * compares a key's last field against this value.
	 */
	public static String hashToHex(String s)
	{
		byte[] bytes = md5(s.getBytes());
		String filename = new String();
		for (byte b : bytes)
		{
			
			int n = (int) (char) (b >>> 4 & 15);
			if (n >= 10) n = (int) ('A' + n - 10);
			else n = (int) ('0' + n);
			filename += (char) n;
			
			n = (int) (char) (b & 15);
			if (n >= 10) n = (int) ('A' + n - 10);
			else n = (int) ('0' + n);
			filename += (char) n;
			
		}
		return filename.substring(9, 17);
	}
	
	/**
	 * MD5 is a digest every Java platform must provide, so the IllegalStateException only covers a
	 * provider that lacks it.
	 */
	private static byte[] md5(byte[] data)
	{
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e1)
		{
			throw new IllegalStateException("Could not find MD5 MessageDigest");
		}
		
		md5.update(data);
		return md5.digest();
	}
	
	/**
	 * Creates dir if needed, then returns the first free name: filename+extname, else
	 * filename_2+extname, filename_3+extname and so on. If note.txt and note_2.txt exist, it
	 * returns note_3.txt. Only existence is checked, and the file itself is not created here.
	 */
	public static File uniqueFile(String dir, String filename, String extname)
	{
		File folder = new File(dir);
		folder.mkdirs();
		File f = new File(folder, filename + extname);
		if (f.exists())
		{
			int count = 2;
			do
			{
				f = new File(folder, filename + "_" + count + extname);
				count++;
			}
			while (f.exists());
		}
		
		return f;
	}
	
	/**
	 * Gives file a content-derived name, <length>_<md5 hex><extname>, inside appDir. If the file
	 * already sits directly in appDir, or delmove is set, it is hashed and renamed in place, and a
	 * name that already matches returns the same File. Otherwise, or when that rename fails, the
	 * content is copied to a temporary file in appDir while being hashed. The temporary file is
	 * then renamed over any existing file of the target name. Returns null when hashing or copying
	 * fails.
	 */
	public static File renameWithHash(File file, String appDir, String extname, boolean delmove)
	{
		File itemPhoto = null;
		File pathfile = new File(appDir);
		pathfile.mkdirs();
		if (pathfile.compareTo(file.getParentFile()) == 0 || delmove)
		{
			String hash = md5OfFile(file);
			if (hash == null) return null;
			String photofile = file.length() + "_" + hash + extname;
			if (photofile.equals(file.getName())) return file;
			itemPhoto = new File(pathfile, photofile);
			if (file.renameTo(itemPhoto)) return itemPhoto;
		}
		try
		{
			File tmp = new File(pathfile, "fiinote_.tmp");
			String hash = copyWithMd5(file, tmp);
			if (hash != null)
			{
				// tmp.length() is read after the copy has been synced, so it equals the number of
				// bytes written.
				String photofile = tmp.length() + "_" + hash + extname;
				
				itemPhoto = new File(pathfile, photofile);
				if (itemPhoto.exists())
				{
					itemPhoto.delete();
				}
				if (tmp.renameTo(itemPhoto)) return itemPhoto;
			}
			
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
		
	}
	
	/**
	 * Depth-first: children go before their directory, because a non-empty directory cannot be
	 * deleted. Individual delete failures are ignored.
	 */
	public static void deleteRecursive(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					deleteRecursive(files[i]);
				}
			}
		}
		file.delete();
	}
	
	/**
	 * Copies a file or a whole directory tree. A missing or unreadable source throws through
	 * sneakyThrow, and copying a path onto itself does nothing. For a directory, dst is created
	 * and each child is copied recursively. A child equal to dst is skipped, so copying a folder
	 * into its own subfolder does not recurse into the copy. Existing files are kept unless
	 * override is true.
	 */
	public static void copyFile(File src, File dst, boolean override)
	{
		try
		{
			if (!src.exists())
			{
				throw new Exception();
			}
			if (!src.canRead())
			{
				throw new Exception();
			}
			
			if (src.compareTo(dst) == 0) return;
			
			if (src.isDirectory())
			{
				if (!dst.exists())
				{
					if (!dst.mkdirs())
					{
						throw new Exception();
					}
				}
				String[] files = src.list();
				for (int i = 0; i < files.length; i++)
				{
					File cursrc = new File(src, files[i]);
					if (cursrc.compareTo(dst) == 0) continue;
					File curdst = new File(dst, files[i]);
					copyFile(cursrc, curdst, override);
				}
			}
			else
			{
				if (!override && dst.exists())
				{
					return;
				}
				FileChannel inChannel = null;
				FileChannel outChannel = null;
				try
				{
					inChannel = new FileInputStream(src).getChannel();
					outChannel = new FileOutputStream(dst).getChannel();
					inChannel.transferTo(0, inChannel.size(), outChannel);
				}
				finally
				{
					// Both channels are closed even if the transfer throws, and closing each
					// channel also closes its stream.
					if (inChannel != null) inChannel.close();
					if (outChannel != null) outChannel.close();
				}
			}
			
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
		
	}
	
	/**
	 * Streams the file through MD5 in 60 KB chunks and returns the hex digest from HexEncoder. Any
	 * failure returns null instead of throwing.
	 */
	private static String md5OfFile(File src)
	{
		InputStream in = null;
		byte[] buffer = new byte[60 * 1024];
		
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
			in = new FileInputStream(src);
			int size;
			while ((size = in.read(buffer)) > 0)
			{
				md5.update(buffer, 0, size);
			}
			return HexEncoder.encode(md5.digest());
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
			
		}
		
	}
	
	/**
	 * Copies src to dst and hashes it in the same pass, then fsyncs dst and returns the MD5 hex.
	 * Returns null when src equals dst or is a directory. A missing or unreadable source throws
	 * through sneakyThrow.
	 */
	private static String copyWithMd5(File src, File dst)
	{
		
		try
		{
			if (!src.exists())
			{
				throw new Exception();
			}
			if (!src.canRead())
			{
				throw new Exception();
			}
			if (src.compareTo(dst) == 0) return null;
			
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
			InputStream in = null;
			FileOutputStream out = null;
			byte[] buffer = new byte[60 * 1024];
			
			try
			{
				if (src.isDirectory() || !src.canRead()) return null;
				
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
				
				int size;
				while ((size = in.read(buffer)) > 0)
				{
					md5.update(buffer, 0, size);
					out.write(buffer, 0, size);
				}
				out.flush();
				out.getFD().sync();
				return HexEncoder.encode(md5.digest());
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception e)
					{
					}
				}
				
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
		
	}
	
	public static File toFile(String uri)
	{
		
		return new File(stripFilePrefix(uri));
	}
	
	public static String stripFilePrefix(String uri)
	{
		String uriLower = uri.toLowerCase();
		if (uriLower.startsWith("file://"))
		{
			uri = uri.substring(7);
		}
		else if (uriLower.startsWith("file:"))
		{
			uri = uri.substring(5);
		}
		
		return uri;
	}
	
	/**
	 * Reverses encrypt: AES/CBC/PKCS5Padding with the key from deriveKey(seed) and the same IV
	 * bytes. It then checks that the first 8 bytes equal the CRC32 of the rest. A wrong seed
	 * normally fails at the padding or the CRC check, and every failure is rethrown unchecked. The
	 * returned array still starts with the 8 CRC bytes, so callers must skip them.
	 */
	public static byte[] decrypt(final String seed, final byte[] encrypted)
	{
		try
		{
			final Cipher dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec ivSpec = new IvParameterSpec("eaf274425e6fas7f".getBytes("UTF-8"));
			dcipher.init(Cipher.DECRYPT_MODE, deriveKey(seed), ivSpec);
			byte[] decryped = dcipher.doFinal(encrypted);
			
			// A CRC32 value fits in 32 bits, but encrypt stores it as a full 8-byte long, so it is
			// read back the same way.
			long expectedCRC = readLong(decryped, 0);
			if (expectedCRC != crc32(decryped, 8, decryped.length - 8))
			{
				throw new Exception("crc error");
			}
			
			return decryped;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Prepends the CRC32 of clear as an 8-byte big-endian long, then encrypts the whole buffer
	 * with AES/CBC/PKCS5Padding under the seed-derived key. For example, 10 bytes of input become
	 * 18 bytes of plaintext, which pad to 32 bytes of ciphertext.
	 */
	public static byte[] encrypt(final String seed, final byte[] clear) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		
		final Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec ivSpec = new IvParameterSpec("eaf274425e6fas7f".getBytes());
		ecipher.init(Cipher.ENCRYPT_MODE, deriveKey(seed), ivSpec);
		
		byte[] toencrypt = new byte[8 + clear.length];
		long crc = crc32(clear, 0, clear.length);
		putLong(toencrypt, 0, crc);
		System.arraycopy(clear, 0, toencrypt, 8, clear.length);
		
		return ecipher.doFinal(toencrypt);
		
	}
	
	private static long crc32(byte[] data, int offset, int length)
	{
		CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		return crc.getValue();
	}
	
	/**
	 * PBKDF2 with HMAC-SHA1, 1000 iterations and the salt from the literal, giving 256 key bits.
	 * The encoded bytes are rewrapped as an AES key, because the factory's key carries the PBKDF2
	 * algorithm name rather than AES.
	 */
	private static SecretKey deriveKey(final String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		byte[] salt = "SALT_PLACEHOLDER".getBytes("UTF-8");
		PBEKeySpec keySpec = new PBEKeySpec(seed.toCharArray(), salt, 1000, 256);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		SecretKey keyTmp = keyFactory.generateSecret(keySpec);
		return new SecretKeySpec(keyTmp.getEncoded(), "AES");
	}
	
	/**
	 * Linear search; returns the first matching position or -1.
	 */
	public static int indexOf(int[] is, int i)
	{
		for (int j = 0; j < is.length; j++)
		{
			if (is[j] == i) return j;
		}
		return -1;
	}
	
	/**
	 * Uses example.equals, so null entries never match, but a null example throws
	 * NullPointerException.
	 */
	public static int indexOf(String[] strings, String example)
	{
		for (int i = 0; i < strings.length; i++)
		{
			if (example.equals(strings[i])) return i;
		}
		return -1;
	}
	
	/**
	 * Reads month and day in the default time zone; the month is zero-based here, and
	 * formatMonthDay adds one.
	 */
	public static final String formatDate(boolean ddmm, long m)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(m);
		return formatMonthDay(ddmm, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * mon is zero-based, as in Calendar.MONTH. The output is two zero-padded fields joined by '/',
	 * day first when ddmm is set. For example, mon 0 and day 5 give "05/01" with ddmm and "01/05"
	 * without it.
	 */
	public static final String formatMonthDay(boolean ddmm, int mon, int day)
	{
		mon += 1;
		StringBuilder buffer = new StringBuilder(5);
		if (ddmm)
		{
			if (day < 10)
			{
				buffer.append('0');
			}
			buffer.append(day);
			buffer.append('/');
			if (mon < 10)
			{
				buffer.append('0');
			}
			buffer.append(mon);
		}
		else
		{
			if (mon < 10)
			{
				buffer.append('0');
			}
			buffer.append(mon);
			buffer.append('/');
			if (day < 10)
			{
				buffer.append('0');
			}
			buffer.append(day);
		}
		return buffer.toString();
	}
	
	/**
	 * 24-hour, zero-padded; (9, 5) gives "09:05" and (13, 30) gives "13:30".
	 */
	public static final String formatTime(int hourOfDay, int minute)
	{
		StringBuilder buffer = new StringBuilder(5);
		
		if (hourOfDay < 10)
		{
			buffer.append('0');
		}
		buffer.append(hourOfDay);
		buffer.append(':');
		if (minute < 10)
		{
			buffer.append('0');
		}
		buffer.append(minute);
		return buffer.toString();
	}
	
	/**
	 * Bits 0 to 6 each select a weekday index for AppSettings.getWeekday, and the names are
	 * comma-joined in bit order. For example, 0b101 lists days 0 and 2. Higher bits are ignored,
	 * and 0 gives "".
	 */
	public final static String flagsToString(int newvalue)
	{
		StringBuilder str = new StringBuilder(7);
		
		for (int i = 0; i < 7; i++)
		{
			if ((newvalue & (1 << i)) == 1 << i)
			{
				if (str.length() > 0) str.append(',');
				str.append(AppSettings.getWeekday(i));
			}
		}
		
		return str.toString();
	}
	
	/**
	 * Saves all notes only when notRunning, then resets NoteManager state. It sets FiiNote's
	 * currentMode to 3 and notifies a ScrollSettleListener before finishing. The clear-task flags
	 * drop the old back stack, so the new FiiNote is the only activity left in its task.
	 */
	public static void restartActivity(Activity activity, boolean notRunning)
	{
		if(notRunning)
		{
			NoteManager.saveAll(activity);
		}
		
		NoteManager.resetAll();
		if (activity instanceof FiiNote)
		{
			((FiiNote) activity).currentMode = 3;
		}
		
		if (activity instanceof ScrollSettleListener)
		{
			((ScrollSettleListener) activity).onScrollSettled();
		}
		
		activity.finish();
		Intent intent = new Intent(activity, FiiNote.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
			| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}
	
	/**
	 * Combines four readByte results high byte first; the result is correct only when each of them
	 * lies in 0..255.
	 */
	public static int readInt(DataReader reader)throws IOException
	{
		return (reader.readByte() << 24) | (reader.readByte() << 16) | (reader.readByte() << 8) | reader.readByte();
	}
	
	/**
	 * atan2(skewX, scaleX) converted to degrees and rounded, so the result lies in -180..180. For
	 * a matrix built by setRotate(30), MSKEW_X holds -sin and MSCALE_X holds cos, which gives -30.
	 */
	public static float matrixRotation(Matrix m)
	{
		float[] matrixValues = new float[9];
		m.getValues(matrixValues);
		return (float) Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180.0 / Math.PI));
	}
	
	public static final void createNoMediaFile()
	{
		// appDir is concatenated directly with ".nomedia", so it is expected to end with a path
		// separator.
		String appDir = AppSettings.load(null).appDir;
		File f = new File(appDir + ".nomedia");
		if (!f.exists())
		{
			try
			{
				// The empty .nomedia file tells Android's media scanner to skip the folder's
				// images; creation errors are ignored.
				f.createNewFile();
			}
			catch (IOException e)
			{
			}
			
		}
	}
	
	public static void showMessage(Context context, int msg)
	{
		// Inside a FiiNoteBase the activity's own showToast is used; any other context gets a
		// plain long Toast.
		if (context instanceof FiiNoteBase)
		{
			((FiiNoteBase) context).showToast(msg, Toast.LENGTH_LONG);
		}
		else
		{
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	// True for small and normal screen layouts.
	public static final boolean isTablet(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_NORMAL || size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
	
	public static boolean isStorageMounted()
	{
		// True only in the MEDIA_MOUNTED state; a read-only mount or a shared state counts as not
		// mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static boolean isDark(int color)
	{
		// Alpha is ignored; only the low 24 bits are read as red, green and blue.
		int blue = color & 0xff, green = (color >> 8) & 0xff, red = (color >> 16) & 0xff;
		
		int avg = blue * blue + green * green + red * red;
		
		// Dark means the root-mean-square of the channels is below 0x6c (108). For example,
		// 0x404040 gives 3*64², which is dark, while 0x808080 gives 3*128², which is not.
		return avg < 0x6c * 0x6c * 3;
	}
	
	/**
	 * If the context hosts an AutoSaver, pending saves are cancelled and the saver is reset first.
	 * When saveImageToo is set and save(true) returns true, a second save(false) decides whether
	 * the task waits for attachments. The saver is then marked saving, and postProcess runs later
	 * from a SaveTask under a progress dialog. Otherwise any dirty state is saved and postProcess
	 * runs at once on the calling thread.
	 */
	public static void runWithProgress(Context context, Runnable postProcess, boolean saveImageToo)
	{
		if(context instanceof AutoSaveHost)
		{
			final AutoSaver autoSaver = ((AutoSaveHost)context).getAutoSaver();
			autoSaver.cancelPending();
			autoSaver.reset();
			if(saveImageToo && autoSaver.save(true))
			{
				
				boolean waitAttachments = autoSaver.save(false);
				autoSaver.setSaving(true);
				new ProgressTaskDialog(context, R.string.prompt_processing, -1 ,new SaveTask(autoSaver, context, waitAttachments, postProcess)).show();
				
			}
			else
			{
				autoSaver.saveIfDirty(false, true);
				postProcess.run();
			}
		}
		else
		{
			postProcess.run();
		}
		
		
	}
	
	public static void openUrl(Context context, String url)
	{
		try
		{
			// Any failure, such as no app handling the URL, is swallowed.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Before API 9 the edits are written synchronously with commit. From API 9, apply is found and
	 * invoked by reflection, which avoids a direct reference to a method absent on older
	 * platforms, and commit is the fallback if that call fails.
	 */
	public static final void applyEdits(SharedPreferences.Editor editor)
	{
		if (Build.VERSION.SDK_INT < 9)
		{
			editor.commit();
		}
		else
		{
			try
			{
				editor.getClass().getMethod("apply").invoke(editor);
			}
			catch (Exception e)
			{
				editor.commit();
			}
		}
	}
	
	public static final void tintBitmap(Bitmap bitmap, int tint)
	{
		if (bitmap != null)
		{
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					// Keeps each pixel's alpha and replaces its RGB with the tint's RGB; e.g.
					// 0x80112233 tinted with 0xFFFF0000 becomes 0x80FF0000. setPixel needs a
					// mutable bitmap, and the bitmap is changed in place.
					bitmap.setPixel(x, y, ~0x00ffffff & bitmap.getPixel(x, y) | 0x00ffffff & tint);
				}
			}
		}
	}
	
	/**
	 * Builds a chooser from the activities that handle intent's action and type, minus those whose
	 * class name appears in excluding. Each remaining target gets a clone of intent pinned to its
	 * component, and the clones are sorted by label with SimpleNameComparator. If nothing matches
	 * or every match is excluded, a plain chooser for intent is returned.
	 */
	public static Intent createChooserExcluding(Context context, Intent intent, final String[] excluding)
	{
		List<Intent> targetIntents = new ArrayList<Intent>();
		List<HashMap<String, String>> infoItems = new ArrayList<HashMap<String, String>>();
		// The query intent copies only the action and type, so intent's data URI and extras do not
		// narrow the match.
		Intent aimIntent = new Intent(intent.getAction());
		aimIntent.setType(intent.getType());
		List<ResolveInfo> listInfo = context.getPackageManager().queryIntentActivities(aimIntent, 0);
		if (!listInfo.isEmpty())
		{
			for (ResolveInfo resolveInfo : listInfo)
			{
				if (resolveInfo.activityInfo == null) continue;
				if (!Arrays.asList(excluding).contains(resolveInfo.activityInfo.name))
				{
					HashMap<String, String> info = new HashMap<String, String>();
					info.put("packageName", resolveInfo.activityInfo.packageName);
					info.put("className", resolveInfo.activityInfo.name);
					info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
					infoItems.add(info);
				}
			}
			
			if (!infoItems.isEmpty())
			{
				Collections.sort(infoItems, new SimpleNameComparator());
				for (HashMap<String, String> info : infoItems)
				{
					Intent targeted = (Intent) intent.clone();
					targeted.setPackage(info.get("packageName"));
					targeted.setClassName(info.get("packageName"), info.get("className"));
					targetIntents.add(targeted);
				}
				// The last sorted target becomes the chooser's main intent, and the others are
				// passed as EXTRA_INITIAL_INTENTS.
				Intent chooserIntent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), null);

				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetIntents.toArray(new Parcelable[] {}));
				return chooserIntent;
			}
		}
		return Intent.createChooser(intent, null);
	}
	
	public static void hideKeyboard(View view)
	{
		try
		{
			// Failures, such as a view with no context service, are only printed.
			InputMethodManager inputMan = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMan.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the MediaStore orientation of the most recently added image whose size in bytes
	 * equals the file's size, so the match is by size alone, not by path. A value not divisible by
	 * 90 becomes 0, and the others are brought into 0..360. When no row is found it falls back to
	 * the EXIF tag.
	 */
	public static int getImageRotation(Context context, String path)
	{
		long filesize = toFile(path).length();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns.SIZE },
			MediaStore.MediaColumns.SIZE + "=?", new String[] { String.valueOf(filesize) }, "date_added desc");
		
		int rotation = -1;
		if (cursor != null)
		{
			if (cursor.moveToFirst()) rotation = cursor.getInt(0);
			try
			{
				cursor.close();
			}
			catch (Exception e)
			{
			}
		}
		
		if (rotation != -1)
		{
			if (rotation % 90 != 0) rotation = 0;
			while (rotation < 0)
				rotation += 360;
			while (rotation > 360)
				rotation -= 360;
			return rotation;
		}
		else
		{
			return getExifRotation(path);
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to degrees. The mirrored TRANSPOSE and TRANSVERSE values map
	 * to 270 and 90, and their flip is dropped. An unreadable file or a missing tag gives 0.
	 */
	public static final int getExifRotation(String path)
	{
		int rotation = 0;
		ExifInterface exif;
		try
		{
			exif = new ExifInterface(stripFilePrefix(path));
		}
		catch (IOException e)
		{
			return rotation;
		}
		
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
		{
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				rotation = 90;
				break;
			default:
				break;
		}
		return rotation;
	}
	
	/**
	 * Needs API 10 for MediaMetadataRetriever; returns null below that level or when any step
	 * fails. The retriever is released in every case.
	 */
	public static Bitmap getVideoThumbnail(String path)
	{
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT >= 10)
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				retriever.setDataSource(path);
				// frame from the middle of the video, duration is in ms, frame time in us
				long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				// For example, a 4000 ms video asks for the frame at 2,000,000.
				bitmap = retriever.getFrameAtTime((long) (0.5f * (1000L * duration)));
			}
			catch (Throwable e)
			{
			}
			finally
			{
				try
				{
					retriever.release();
				}
				catch (Throwable e)
				{
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * A key is six '_'-separated fields, and its last field must equal hashToHex of everything
	 * before the last '_'. Field 3 must equal this device's CPU serial, and field 4 the
	 * manufacturer and model joined by '+'. When context and language are given, the current
	 * locale's lowercased language must equal language. If country is also non-null, the
	 * uppercased country must equal it. Fields 0 to 2 are not checked here.
	 */
	public static boolean verifyKey(Context context, String key, String language, String country)
	{
		String[] params = split(key, '_');
		if (params.length != 6) return false;
		
		int hashstart = key.lastIndexOf('_');
		String hash = key.substring(hashstart + 1);
		
		if (!hash.equals(hashToHex(key.substring(0, hashstart))))
		{
			return false;
		}
		
		String cpuSerial = readCpuSerial();
		String manufacturer = Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER;
		String buildModel = Build.MODEL == null ? "UNKNOWN" : Build.MODEL;
		
		// '_' is the key's field separator, so it is turned into '+'; manufacturer "A" with model
		// "B_C" gives "A+B+C".
		String model = (manufacturer + "+" + buildModel).replace('_', '+');
		
		if (!(params[3].equals(cpuSerial) && params[4].equals(model))) return false;
		
		if (context != null && language != null)
		{
			if (!language.equals(context.getResources().getConfiguration().locale.getLanguage().toLowerCase())) return false;
			
			if (country != null && !country.equals(context.getResources().getConfiguration().locale.getCountry().toUpperCase())) return false;
		}
		
		return true;
		
	}
	
	/**
	 * Runs cat on /proc/cpuinfo and returns the trimmed text after ':' on the first line
	 * containing "Serial", scanning at most 99 lines. If no such line is found or reading fails,
	 * the default string is returned. '_' becomes '+' so the value cannot contain the key
	 * separator.
	 */
	private static String readCpuSerial()
	{
		synchronized (lock)
		{
			String serial = "0000000000000000";

			LineNumberReader input = null;
			Process execp = null;
			try
			{
				execp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
				
				input = new LineNumberReader(new InputStreamReader(execp.getInputStream()));
				
				int i = 1;
				while (i < 100)
				{
					String line = input.readLine();
					if (null != line)
					{
						if (line.indexOf("Serial") >= 0)
						{
							serial = line.substring(line.indexOf(":") + 1, line.length()).trim();
							break;
						}
						
						i++;
					}
					else
					{
						break;
					}
					
				}
			}
			catch (IOException e)
			{
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (Exception e1)
					{
					}
				}
				if (execp != null)
				{
					try
					{
						// The process is destroyed even after an early break, so the cat child
						// does not linger.
						execp.destroy();
					}
					catch (Exception e1)
					{
					}
				}
			}

			return serial.replace('_', '+');

		}
	}
	
	/**
	 * When no suitable network is up, shows a dialog whose positive button leads toward Wi-Fi
	 * settings, then returns false at once without waiting for the user. The title appends entry 0
	 * or 1 of internet_list, chosen by isMobile.
	 */
	public static boolean checkNetwork(Context context, boolean isMobile)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean available = isNetworkAvailable(connectivityManager, isMobile);
		if (!available)
		{
			new AlertDialog.Builder(context).setOnCancelListener(new NoInternetListener(context)).setPositiveButton(android.R.string.yes, new WifiSettingsListener(context))
				.setNegativeButton(android.R.string.no, new CancelDialogListener()).setCancelable(true)
				.setTitle(context.getString(R.string.preference) + "[" + context.getResources().getStringArray(R.array.internet_list)[isMobile ? 0 : 1] + "]").setMessage(R.string.prompt_wifi)
				.show();
		}
		return available;
	}
	
	public static float pointDistance(float x1, float y1, float x2, float y2)
	{
		// Squared Euclidean distance; zero returns early without calling sqrt.
		float distance = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		if (distance == 0f) return 0f;
		return FloatMath.sqrt(distance);
	}
	
	public static boolean isNetworkAvailable(ConnectivityManager connectivityManager, boolean ifWifi)
	{
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Requires an active network that is available and connected. When ifWifi is set it must
		// also be Wi-Fi, so an active mobile connection then returns false.
		return info != null && info.isAvailable() && info.isConnected() && !(ifWifi && info.getType() != ConnectivityManager.TYPE_WIFI);
	}
	
	// mode 1 never matches; other modes except 0 match any non-touchscreen source
	public static boolean isTouchEvent(MotionEvent event, int mode, boolean true_)
	{
		if (mode == 1)
		{
			return false;
		}
		if (mode != 0)
		{
			if (Build.VERSION.SDK_INT >= 9)
			{
				return event.getSource() != InputDevice.SOURCE_TOUCHSCREEN;
			}
			return true;
		}
		// Mode 0 matches only when true_ is set, and from API 9 it also requires a source other
		// than the touchscreen.
		if (Build.VERSION.SDK_INT >= 9)
		{
			return true_ && event.getSource() != InputDevice.SOURCE_TOUCHSCREEN;
		}
		return true_;
	}
	
	public static boolean equalsNullable(String s1, String s2)
	{
		// Two nulls are equal, and a null never equals a non-null string.
		return s1 == null ? s2 == null:s1.equals(s2);
	}
	
	/**
	 * Writes data to a synced temporary file in path, then replaces absolutePath by renaming it.
	 * With expectedLastModified other than -1, an existing target must still carry that timestamp
	 * at whole-second precision (e.g. 1234567 is compared as 1234000). Unless expectedLastModified
	 * is 0, its length must also match. On a mismatch the temporary file is deleted and false is
	 * returned, and the target is left untouched. The rename works only within one file system, so
	 * path should sit on the same volume as absolutePath.
	 */
	public static boolean writeAtomically(String path, String absolutePath, String prefix, byte[] data, long expectedLastModified, long expectedLength) throws IOException
	{
		
		File folder = new File(path);
		folder.mkdirs();
		File file = File.createTempFile(prefix, null, folder);
		
		writeAndSync(new FileOutputStream(file), data);
		
		File targetFile = new File(absolutePath);
		if (targetFile.exists())
		{
			if (expectedLastModified != -1)
			{
				if (expectedLastModified != targetFile.lastModified() / 1000 * 1000 || (expectedLastModified != 0 && expectedLength != targetFile.length()))
				{
					file.delete();
					return false;
				}
			}
			// The old target is deleted before the rename, so between these two steps only the
			// temporary file holds the data.
			targetFile.delete();
		}
		
		return file.renameTo(targetFile);
	}
	
	public static boolean endsWithAny(String target, String[] exts)
	{
		// Null exts means no filter, so every target matches.
		if (exts == null) return true;
		
		target = target.toLowerCase();
		for (int i = 0; i < exts.length; i++)
		{
			// Each entry loses its first character, so "*.jpg" tests endsWith(".jpg"). Entries of
			// 2 characters or fewer are skipped. Only the target is lowercased, so entries must
			// already be lowercase to match.
			if (exts[i].length() <= 2) continue;
			if (target.endsWith(exts[i].substring(1))) return true;
		}
		
		return false;
	}
	
	public static byte[] readAll(InputStream input, FileLock lock) throws IOException
	{
		return readAllLimited(input, lock, Integer.MAX_VALUE);
	}
	
	/**
	 * Sizes the array as min(available(), max) and fills it with a single read; returns null when
	 * that size is 0. This relies on available() reporting the whole remainder, as file streams
	 * do, and a short read throws. The lock is released and the stream closed on every path, so
	 * both pass to this method's ownership.
	 */
	public static byte[] readAllLimited(InputStream input, FileLock lock, int max) throws IOException
	{
		try
		{
			byte[] data = new byte[Math.min(input.available(), max)];
			if (data.length == 0) return null;
			
			if (data.length != input.read(data)) throw new IOException();
			
			return data;
		}
		finally
		{
			if (lock != null)
			{
				try
				{
					lock.release();
				}
				catch (Exception e)
				{
				}
			}
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		
	}
	
	public final static String getExtension(String s)
	{
		int idx = s.lastIndexOf('.');
		// Includes the dot: "a.tar.gz" gives ".gz", while a trailing dot or no dot gives "".
		if (idx != -1 && idx < s.length() - 1) return s.substring(idx);
		return "";
	}
	
	public static String sanitizeName(String s)
	{
		// Replaces \ / : * ? " < > | . and ; with '_', and a leading $ or # with '_'; e.g. "#a.b"
		// becomes "_a_b".
		s = s.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\<\\>\\|\\.\\;]", "_");
		if (s.startsWith("$") || s.startsWith("#")) s = "_" + s.substring(1);
		return s;
	}
	
	public static String sanitizeFileName(String s)
	{
		// Same characters without '.' and ';', so extensions survive: "a:b.txt" gives "a_b.txt".
		s = s.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "_");
		return s;
	}
	
	public final static String getFileName(String s)
	{
		int idx = s.lastIndexOf('/');
		// Returns the text after the last '/'; a trailing slash or no slash returns s unchanged,
		// so "dir/" stays "dir/".
		if (idx != -1 && idx != s.length() - 1)
		{
			return s.substring(idx + 1);
		}
		
		return s;
	}
	
	public static String stackTraceToString(Throwable e)
	{
		final ByteArrayOutputStream writer = new ByteArrayOutputStream();
		final PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		printWriter.flush();
		// The bytes are turned into text with the platform default charset.
		return writer.toString();
	}
	
	public static float getTouchOffsetX(WindowManager.LayoutParams params, MotionEvent event)
	{
		// Raw screen X minus the window's layout x, which gives a position relative to a window
		// placed by params; null params leaves screen coordinates.
		return params == null ? event.getRawX() : event.getRawX() - params.x ;
	}
	
	public static float getTouchOffsetY(WindowManager.LayoutParams params, MotionEvent event)
	{
		return params == null ? event.getRawY() : event.getRawY() - params.y ;
	}
	
	public final static int orDefaultColor(int color)
	{
		// Opaque black is swapped for the configured whiteColor; any other value, including
		// transparent black, passes through unchanged.
		return color == Color.BLACK ? AppSettings.load(null).whiteColor : color;
	}
	
	public static void setEnabledAlpha(View view, boolean enabled)
	{
		// Acts only when the state changes. The pressed state is cleared first so a view being
		// disabled does not stay highlighted.
		if (view.isEnabled() != enabled)
		{
			view.setPressed(false);
			view.setEnabled(enabled);
			
			if (view instanceof ImageView)
			{
				// ImageViews dim to 127 of 255. Other views, except Buttons, use View.setAlpha,
				// which exists from API 11. Buttons only change their enabled state.
				if (enabled)
				{
					((ImageView) view).setAlpha(255);
				}
				else
				{
					((ImageView) view).setAlpha(127);
				}
			}
			else if (!(view instanceof Button) && Build.VERSION.SDK_INT >= 11)
			{
				if (enabled)
				{
					view.setAlpha(1f);
				}
				else
				{
					view.setAlpha(.5f);
				}
			}
			
		}
	}
	
	public static void setColorLabel(Button button, int color)
	{
		boolean isDark = AppUtils.isDark(color);
		// toHexString drops leading zeros, so opaque colors show eight digits (0xFF336699 gives
		// "FF336699") and fully transparent ones fewer.
		String hex = Integer.toHexString(color).toUpperCase();
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder("# " + hex);
		int textColor = isDark ? AppSettings.load(null).whiteColor : Color.BLACK;
		// Only the hex part is colored. Its text is white or black, chosen by isDark, so it stays
		// readable on its own background color.
		spanBuilder.setSpan(new ForegroundColorSpan(textColor), spanBuilder.length() - hex.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new BackgroundColorSpan(color), spanBuilder.length() - hex.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(spanBuilder);
	}
	
	public static void refreshImage(ImageView image)
	{
		// With dpiScale at 100 nothing changes. Otherwise a BitmapDrawable is retargeted to
		// DENSITY_DEFAULT (160) times scale dpi.
		if (AppSettings.load(null).dpiScale != 100)
		{
			Drawable drawable = image.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable)
			{
				((BitmapDrawable) drawable).setTargetDensity((int) (DisplayMetrics.DENSITY_DEFAULT * AppSettings.scale));
				// Setting and clearing the selected state changes the view state and restores it,
				// prompting the view to refresh with the new density.
				image.setSelected(true);
				image.setSelected(false);
			}
		}
	}
	
	public static int parseIntOr(String value, int or)
	{
		try
		{
			// Null, blank, non-numeric or out-of-range text all return or.
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return or;
		}
	}
	
	
	/**
	 * Works like split on ',' but parses each field, and empty fields take default_. For example,
	 * "1,,3," gives {1, default_, 3, default_}, and "" gives {default_}. Fields are not trimmed,
	 * so " 2" or "x" throws NumberFormatException.
	 */
	public static int[] parseIntList(String values, int default_)
	{
		char[] cs = values.toCharArray();
		int count = 1;
		for (int i = 0; i < cs.length; i++)
		{
			if (cs[i] == ',') count++;
		}
		
		int[] ret = new int[count];
		int lastindex = -1;
		int lastposition = 0;
		for (int i = 0; i < cs.length; i++)
		{
			if (cs[i] == ',')
			{
				if (lastindex + 1 == i)
				{
					ret[lastposition] = default_;
				}
				else
				{
					ret[lastposition] = Integer.parseInt(values.substring(lastindex + 1, i));
				}
				lastposition++;
				lastindex = i;
			}
		}
		
		if (lastindex + 1 == cs.length)
		{
			ret[lastposition] = default_;
		}
		else
		{
			ret[lastposition] = Integer.parseInt(values.substring(lastindex + 1));
		}
		return ret;
		
	}


	public static int readRgb(DataReader reader)throws IOException
	{
		// Java evaluates arguments left to right, so the three bytes are read as red, green and
		// blue in that order.
		return makeColor(reader.readByte(), reader.readByte(), reader.readByte());
	}
	
	public static final int makeColor(int r, int g, int b)
	{
		// Components are not masked, so each must be 0..255; (0x12, 0x34, 0x56) gives 0xFF123456.
		return (0xff << 24) | (r << 16) | (g << 8) | b;
	}
	
	public static int withAlpha(int alpha, int color)
	{
		// Keeps the RGB and replaces the alpha; (0x80, 0xFF112233) gives 0x80112233.
		return color & 0x00ffffff | (alpha << 24); 
	}
	
	public final static float vectorLength(float dx, float dy)
	{
		// FloatMath.hypot is used from API 17; older platforms use Math.hypot and cast the result
		// to float.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? android.util.FloatMath.hypot(dx, dy) : (float)Math.hypot(dx, dy);
	}

	/**
	 * Default-locale formatter with grouping turned on, shared by formatSize.
	 */
	private final static NumberFormat numberFormat = NumberFormat.getNumberInstance();
	
	static
	{
		numberFormat.setGroupingUsed(true);
	}
	
	public final static String formatSize(long size)
	{
		// Below 2048 the size is shown in bytes, and from 2048 up in whole kilobytes, truncated.
		// So 1500 gives "1500 B", 5000 gives "4 KB", and 2,097,152 gives "2,048 KB" in an English
		// locale.
		return size < 2048 ? size + " B" : numberFormat.format(size / 1024) + " KB";
	}
	
	public final static String longsToHex(long hi64, long lo64)
	{
		// hi64 fills bytes 0 to 7 and lo64 bytes 8 to 15, both big-endian, giving 32 hex
		// characters.
		byte[] bytes = new byte[16];
		putLong(bytes, 0, hi64);
		putLong(bytes, 8, lo64);
		return HexEncoder.encode(bytes);
	}

	public static String getFilePath(Context context, Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		
		String path = null;
		// Unlike stripFilePrefix, these prefix checks are case-sensitive. getPath returns the
		// decoded path, while a bare file: prefix is cut from the raw text.
		if (uri.toString().startsWith("file://"))
		{
			path = uri.getPath();
		}
		else if (uri.toString().startsWith("file:"))
		{
			path = uri.toString().substring(5);
		}
		else
		{
			String[] projection =
			{ MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try
			{
				// Other URIs are resolved through their DATA column. A query that throws is logged
				// and leaves path null.
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
			}
			catch (Throwable e)
			{
				Log.d("FreeNote", "getFilePathFromUri", e);
			}
			if (cursor != null)
			{
				path = null;
				// No row leaves path null, and the cursor is closed either way.
				if (cursor.moveToFirst())
				{
					path = cursor.getString(cursor.getColumnIndex(projection[0]));
				}
				
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return path;
	}
	
	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is erased at run time, so the cast never fails and the original throwable is thrown
		// unchanged. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(t)", so the compiler treats that path as ending.
		throw (T) thrown;
	}

}
