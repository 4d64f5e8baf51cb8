/*
 * Converts between numbers, bytes, files, bitmaps and display strings. Ints, longs and chars are
 * turned to and from byte arrays, the int forms in a fixed or chosen byte order and the long and
 * char forms big-endian. Byte counts are scaled to KB, MB or GB as a MemoryStruct by
 * longToMemoryStruct. memoryConverse2 formats that result, and progressConverse uses it to build a
 * percent and a size text.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("DefaultLocale")
public class UnitTransfer {

	private static UnitTransfer instance;

	/**
	 * These flag values differ from the MemoryStruct codes, in which KB is 0 rather than 1.
	 */
	public static final int MEM_CONVERSE_FLAG_BYTE = 0;
	public static final int MEM_CONVERSE_FLAG_KB = 1;
	public static final int MEM_CONVERSE_FLAG_MB = 2;
	public static final int MEM_CONVERSE_FLAG_GB = 3;

	public static UnitTransfer getInstance() {

		if (instance == null) {
			instance = new UnitTransfer();
		}

		return instance;
	}

	public UnitTransfer() {

	}

	/**
	 * putInt runs before order, so the order change does not affect the bytes already written and
	 * the array is big-endian: 1 gives {0, 0, 0, 1}.
	 */
	public  byte [] intToByteArray ( final int i ) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.putInt(i);
		b.order(ByteOrder.LITTLE_ENDIAN);
		byte[] result = b.array();

		return result;
	}

	public byte[] intToByteArray(final int i, ByteOrder order) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(order);
		b.putInt(i);
		byte[] result = b.array();

		return result;
	}



	/**
	 * Uses the last four bytes of buf, zero-padding at the front when buf is shorter, then reads
	 * them little-endian: {0x01, 0x02} becomes {0, 0, 1, 2}, which is 0x02010000, or 33619968. A
	 * longer array drops its leading bytes.
	 */
	public  int byteArrayToInt ( final byte [] buf ) {
		// 사이즈 4로 alloc
        ByteBuffer allocate = ByteBuffer.allocate(4);

        // 4 자리를 채워준다.
        byte[] result = new byte[4];
        for(int i=0; i<4; i++) {
        	if((buf.length + i) < 4)
            {
                result[i] = (byte)0;
            }
            else
            {
                result[i] = buf[buf.length + i - 4];
            }
        }
        ByteBuffer wrapped = ByteBuffer.wrap(result);
		wrapped.order(ByteOrder.LITTLE_ENDIAN);
        int intValue = wrapped.getInt();

		return intValue;
	}

	/**
	 * Same padding as above, read in the given order; with BIG_ENDIAN, {0x01, 0x02} gives
	 * 0x00000102, or 258.
	 */
	public int byteArrayToInt(final byte[] buf, ByteOrder order) {
		// 사이즈 4로 alloc
		ByteBuffer allocate = ByteBuffer.allocate(4);

		// 4 자리를 채워준다.
		byte[] result = new byte[4];
		for(int i=0; i<4; i++) {
			if((buf.length + i) < 4)
			{
				result[i] = (byte)0;
			}
			else
			{
				result[i] = buf[buf.length + i - 4];
			}
		}
		ByteBuffer wrapped = ByteBuffer.wrap(result);
		wrapped.order(order);
		int intValue = wrapped.getInt();

		return intValue;
	}


	/**
	 * The array is sized from file.length(). read may return fewer bytes than asked, so the loop
	 * continues until the array is full or the stream ends, and a file that ends early raises
	 * IOException. The stream is closed in finally on every path.
	 */
	public byte[] getBytesFromFile(File file) throws IOException {

		InputStream is = new FileInputStream(file);
		try {
			byte[] bytes = new byte[(int) file.length()];
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
				offset += numRead;
			}
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file "+file.getName());
			}
			return bytes;
		} finally {
			is.close();
		}
	}

	/**
	 * Encodes as JPEG at quality 100; JPEG is lossy and has no alpha channel, so decoding the
	 * bytes gives a similar bitmap rather than identical pixels.
	 */
	public byte[] bitmapToByteArray(Bitmap bm) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * BitmapFactory returns null when the bytes cannot be decoded.
	 */
	public Bitmap byteArrayToBitmap(byte[] byteArray) {
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}



	/**
	 * Inner, non-static class, so instances need an enclosing UnitTransfer; nType holds one of the
	 * KB, MB and GB codes below.
	 */
	public class MemoryStruct {

		public static final int KB = 0;
		public static final int MB = 1;
		public static final int GB = 2;

		int nType = KB;
		double dSize = 0.0;
	}


	/**
	 * With a negative nType the unit is chosen by size: 0 bytes gives 0 KB, 1 to 1023 bytes give 1
	 * KB, below 1 MB the KB value is rounded up (1536 bytes gives 2 KB), then MB below 1024 MB,
	 * else GB. A non-negative nType forces that unit, and the switch falls through, so GB divides
	 * by 1024 three times, MB twice and KB once (3145728 with MB gives 3.0). Any other code
	 * divides nothing and leaves the size in bytes.
	 */
	public MemoryStruct longToMemoryStruct(long nTotal, int nType) {

		double dTotal = nTotal;

		// nType이 지정될 경우 무조건 nType으로 변환함..
		if (nType < 0) {

			if(nTotal == 0) {
				MemoryStruct ms = new MemoryStruct();
				ms.nType = MemoryStruct.KB;
				ms.dSize = 0;
				return ms;
			}

			if(nTotal < 1024) {
				MemoryStruct ms = new MemoryStruct();
				ms.nType = MemoryStruct.KB; // 1KB로 표시
				ms.dSize = (double)1.0;
				return ms;
			}

			dTotal /= 1024;
			if(dTotal < 1024) {
				MemoryStruct ms = new MemoryStruct();
				ms.nType = MemoryStruct.KB;
				ms.dSize = Math.ceil(dTotal);	// KB 단위는 올림 처리
				return ms;
			}

			dTotal /= 1024;
			if(dTotal < 1024) {
				MemoryStruct ms = new MemoryStruct();
				ms.nType = MemoryStruct.MB;
				ms.dSize = dTotal;
				return ms;
			}

			dTotal /= 1024;
			MemoryStruct ms = new MemoryStruct();
			ms.nType = MemoryStruct.GB;
			ms.dSize = dTotal;
			return ms;
		}
		else {

			switch (nType) {
			case MemoryStruct.GB :
				dTotal /= 1024;
			case MemoryStruct.MB :
				dTotal /= 1024;
			case MemoryStruct.KB :
				dTotal /= 1024;
			}

			MemoryStruct ms = new MemoryStruct();
			ms.nType = nType;

			// KB는 올림 처리
			if (ms.nType == MemoryStruct.KB)
				dTotal = Math.ceil(dTotal);

			ms.dSize = dTotal;

			return ms;
		}
	}



	/**
	 * KB sizes print as doubles such as 2.0 KB, while MB and GB are cut, not rounded, to one
	 * decimal, so 1.58 MB shows as 1.5 MB. Automatic mode only yields KB, MB or GB, so the final
	 * null is not reached.
	 */
	public String memoryConverse2(long nTotal) {

		MemoryStruct ms = longToMemoryStruct(nTotal, -1);

		switch (ms.nType) {
		case MemoryStruct.KB :
			return ms.dSize + " KB";

		case MemoryStruct.MB :
		case MemoryStruct.GB :
			ms.dSize = (int)(ms.dSize*10) / (double)10;
			return String.format("%s %s", ms.dSize, ms.nType == MemoryStruct.MB ? "MB" : "GB");			
		}


		return null;
	}






	public  class ProgressStruct{

		public int per;	  /* percent */
		public String progress;
	}



	/**
	 * Integer division by 1048576 (1024 × 1024) drops the remainder, so 1.9 MB worth of bytes
	 * gives 1MB, with no space before the unit.
	 */
	public String memoryConverseToMB(long nTotal) {

		long nSize =   nTotal/1048576;
		return String.valueOf(nSize) + "MB";
	}






	/**
	 * Current is clamped to total, so the percent never exceeds 100, and it is truncated: 512 of
	 * 2048 gives 25 and "25% [ 1.0 KB / 2.0 KB ]". A total of 0 clamps current to 0 as well, and
	 * 0.0 / 0.0 is NaN, which casts to 0.
	 */
	public ProgressStruct progressConverse(long nCurrent, long nTotal) {

		double dCurrent = (double)nCurrent;
		double dTotal = (double)nTotal;

		if(nCurrent > nTotal) {
			nCurrent = nTotal;
			dCurrent = (double)nTotal;
		}

		int nPer =  (int)(dCurrent / dTotal * 100);
		String strCurrent = memoryConverse2(nCurrent);
		String strTotal = memoryConverse2(nTotal);
		String strProgress = String.format("%d%% [ %s / %s ]", nPer, strCurrent, strTotal);

		ProgressStruct struct = new ProgressStruct();
		struct.per = nPer;
		struct.progress = strProgress;

		return struct;
	}



	/**
	 * Each pair of hex digits, in either case, becomes one byte. An odd final digit is ignored,
	 * and a non-hex pair throws NumberFormatException; "ff" parses to 255 and casts to -1.
	 */
	public byte[] hexToByteArray(String data) {
		String hex = data;

		if (hex == null || hex.length() == 0)
			return null;

		// Initialize the byte array with the right length
		byte[] bts = new byte[hex.length() / 2];

		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}

		return bts;
	}

	/**
	 * Masking with 0xff stops sign extension, and prefixing 0 then keeping the last two characters
	 * pads single digits: 0x0a gives 0a and 0xff gives ff. Output is lowercase.
	 */
	public String byteArrayToHex(byte[] ba) {

		if (ba == null || ba.length == 0)
			return null;

		StringBuffer hex = new StringBuffer(ba.length * 2);
		for (int i = 0; i < ba.length; i++) {
			String t = "0"+Integer.toHexString(ba[i] & 0xff); 
			hex.append(t.substring(t.length()-2));
		}

		return hex.toString();
	}


	/**
	 * Big-endian, with the most significant byte first, which is the layout byteArraytoLong reads.
	 */
	public byte[] longtoByteArray(long value) {

		return new byte[] {(byte)((value >> 56) & 0xff),
							(byte)((value >> 48) & 0xff),
							(byte)((value >> 40) & 0xff),
							(byte)((value >> 32) & 0xff),
							(byte)((value >> 24) & 0xff),
							(byte)((value >> 16) & 0xff),
							(byte)((value >> 8) & 0xff),
							(byte)((value >> 0) & 0xff)};
	}



	/**
	 * Any array that is null or not exactly 8 bytes long returns 0. Each byte is masked before
	 * widening so that negative bytes do not set the high bits.
	 */
	public long byteArraytoLong(byte[] bytes) {

		if(bytes == null || bytes.length != 8)
			return 0;

		long value = (long)(
						((long)(bytes[0] & 0xff)) << 56 | 
						((long)(bytes[1] & 0xff)) << 48 |
						((long)(bytes[2] & 0xff)) << 40 | 
						((long)(bytes[3] & 0xff)) << 32 |
						((long)(bytes[4] & 0xff)) << 24 | 
						((long)(bytes[5] & 0xff)) << 16 |
						((long)(bytes[6] & 0xff)) << 8  |
						((long)(bytes[7] & 0xff)) << 0      );

		return value;
	}

	/**
	 * Two bytes, high byte first; byteArraytoChar reverses this and returns 0 for an array that is
	 * null or not exactly 2 bytes long.
	 */
	public byte[] chartoByteArray(char value) {
		return new byte[] {(byte)((value >> 8) & 0xff),
							(byte)((value >> 0) & 0xff)};

	}


	public char byteArraytoChar(byte[] bytes) {

		if(bytes == null || bytes.length != 2)
			return 0;

		char value = (char)(
						((long)(bytes[0] & 0xff)) << 8 |
						((long)(bytes[1] & 0xff)) << 0		);

		return value;

	}
}
