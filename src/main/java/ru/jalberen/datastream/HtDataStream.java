/*
 * Parses a recording from a byte stream and keeps its samples in memory as interleaved
 * little-endian 16-bit values, one per channel per frame. open(String) opens the file and passes
 * the stream to open(InputStream), which runs readStream. readStream reads the header fields in a
 * fixed order, then resets, skips the fixed-size header and copies the rest into signalBuffer.
 * GetSignal, GetLimits and GetPrm read the state that parse sets, so they need a successful open
 * first.
 */
package ru.jalberen.datastream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import ru.jalberen.datasource.DataLimits;
import ru.jalberen.datasource.McSignalCfg;

public class HtDataStream implements IDataStream {

	public final static short HTSD_MAX_CHANNELS = 9;

	private final static String SIGNATURE_01_01   = "Ates Medica soft ECG ver 1.1";
	private final static String SIGNATURE_01_02   = "ATES MEDICA ECG for Windows ver. 1.2";
	private final static String SIGNATURE_01_03   = "ATES MEDICA ECG for Windows ver. 1.3";
	private final static String SIGNATURE_01_04   = "ATES MEDICA ECG for Windows ver. 1.4";
	private final static String CURRENT_ECG_SIGNATURE   = SIGNATURE_01_04;
	private final static short VERSION_DOS        = 0;
	private final static short VERSION_000        = 1;
	private final static short VERSION_001        = 2;
	private final static short VERSION_002        = 3;
	private final static short VERSION_003        = 4;
	private final static short VERSION_004        = 5;
	private final static short VERSION_005        = 6;
	private final static short VERSION_006		  = 7;
	private final static short VERSION_007		  = 8;
	private final static short VERSION_008		  = 9;
	private final static short CURRENT_VERSION = VERSION_008;
	// Константы
	private final static short SIGNATURESIZE = 128;              // Размер сигнатуры
	/**
	 * readStream uses this both as the mark limit and as the byte count skipped before the
	 * samples, so every header field must lie inside it.
	 */
	private final static short WIN_HEADER_SIZE 		= 2048;
	
	private short duration = 0;
	
	private short sampleRate;
	private short channelCount;
	private short[] channelIds;

	private int   vecTotal; // = (sampleRate*duration)
	private short fileVersion = CURRENT_VERSION;

	public HtDataStream() {
		super();
		channelIds = new short[HTSD_MAX_CHANNELS];
	}

	private double  	unitsInMkV;
	private boolean   	serviceChannel;

	/**
	 * begin and end are inclusive frame indices, and frame i starts at i*channelCount; with 3
	 * channels, begin 2 and end 4 give position 6 and limit 15. The duplicate has its own position
	 * and limit, so signalBuffer's stay put.
	 */
	@Override
	public ShortBuffer GetSignal(int begin, int end) {
		final ShortBuffer t = signalBuffer.duplicate();
		t.position(channelCount * begin);
		t.limit((end+1) * channelCount);
		return t;
	}

	@Override
	public DataLimits GetLimits() {
		// Integer division drops a trailing partial frame: 1000 shorts over 3 channels give 333
		// frames.
		return new DataLimits(0, signalBuffer.limit() / channelCount, signalBuffer.limit() / channelCount);
	}

	@Override
	public McSignalCfg GetPrm() {
		McSignalCfg s = new McSignalCfg();
		s.setChannels(channelCount);
		s.setSampleRate(sampleRate);
		s.setServiceChannel(serviceChannel);
		for (short ch=0; ch<channelCount; ch++) {
			s.setSignalUPerPhU(unitsInMkV, ch);
		}
		return s;
	}

	private InputStream inputStream;
	private OutputStream outputStream;

	private short readShort(InputStream is) throws IOException {
		final ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		is.read(bb.array(), 0, bb.limit());
		return bb.asShortBuffer().get();
	}
	
	private double readDouble(InputStream is) throws IOException {
		final ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		is.read(bb.array(), 0, bb.limit());
		return bb.asDoubleBuffer().get();
	}

	private boolean readStream() {
		// BufferedInputStream supports mark and reset, and the mark stays valid as long as parsing
		// stays within the header-size limit.
		final InputStream is = new BufferedInputStream(inputStream);
		is.mark(this.FileHeaderSize());
		
		try {

			// read filesize
			readShort(is);
			// read durations
			duration = readShort(is);
			// read signature
			byte[] buffer = new byte[SIGNATURESIZE + 1];
			// The two shorts plus these 124 bytes end the signature at byte 128; the spare buffer
			// bytes stay zero.
			is.read(buffer, 0, SIGNATURESIZE - 4);
			// check signature
			final String s = new String(buffer, "Cp1251");
			// Cp1251 gives one char per byte, and the zero tail guarantees a NUL at index 124 or
			// earlier, which ends the signature.
			int n = 129;
			for (int i = 0; i < 129; i++)
				if ((int) s.charAt(i) == 0) {
					n = i;
					break;
				}
			String from;
			if (n < 0) {
				from = "";
			} else {
				from = s.substring(0, n);
			}
			if (from.equals(SIGNATURE_01_01)){
				fileVersion = VERSION_005;
			} else if (from.equals(SIGNATURE_01_02)){
				fileVersion = VERSION_006;
			} else if (from.equals(SIGNATURE_01_03)){
				fileVersion = VERSION_007;
			} else if (from.equals(SIGNATURE_01_04)){
				fileVersion = VERSION_008;				
			}else {
				fileVersion = VERSION_004;
			}
			// read unitsInMkV
			if (fileVersion <= VERSION_004) {
				unitsInMkV = 285;
			} else {
				unitsInMkV = readDouble(is);
			}
			// read sampleRate
			sampleRate = readShort(is);
			// read channelCount
			channelCount = readShort(is);

			// Rejecting 0 here also keeps GetLimits from dividing by zero.
			if (channelCount < 1 || channelCount > HTSD_MAX_CHANNELS) {
				return false;
			}
			// read service channel flg
			final short f = readShort(is);
			
			serviceChannel = (channelCount == 9) || (((fileVersion >= VERSION_008) && (channelCount != 9)) ||
					((fileVersion >= VERSION_006) && (channelCount == 2))) && ((f & 0x100) != 0);
					
			// read channelids
			// Exactly 8 ids are always read, whatever channelCount is. The ninth slot of
			// channelIds is never written here.
			for (int i = 0; i < 8; i++) {
				channelIds[i] = readShort(is);
			}

			readShort(is);

			final short len = readShort(is);
			// read anotation
			if (len > 0) {
				final short[] comment_10_11 = new short[100];
				for (int i = 0; i < 100; i++) {
					comment_10_11[i] = readShort(is);
				}
			}

			if (duration < 0 || sampleRate < 0) {
				return false;
			}

			vecTotal = duration * sampleRate;

			// Two bytes per sample, in long arithmetic; duration 3600, rate 500 and 9 channels
			// give 32400000 bytes.
			final long bufferSize = (long) vecTotal * channelCount * 16 / 8;
			if (bufferSize > Integer.MAX_VALUE) {
				return false;
			}
			final int dataLimit = (int) bufferSize;

			// skip may return 0 before the end, so one read() tells a stall from end of stream and
			// advances a byte.
			is.reset();
			for (long left = this.FileHeaderSize(); left > 0; ) {
				long k = is.skip(left);
				if (k <= 0) {
					if (is.read() < 0) {
						break;
					}
					k = 1;
				}
				left -= k;
			}

			try {
				byte[] b = new byte[16 * 64];
				final ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(dataLimit, b.length));
				// Open fails as soon as the accumulated byte count would exceed dataLimit.
				while (is.available() > 0) {
					int l = is.read(b);
					if (l < 0) {
						break;
					}
					// Checked before writing; a zero duration or rate gives dataLimit 0, so any
					// data byte fails open.
					if (dataLimit < data.size() + l) {
						return false;
					} else {
						data.write(b, 0, l);
					}
				}
				// The order is set before the short view is taken, so the view reads
				// little-endian; an odd trailing byte is left out.
				ByteBuffer buf = ByteBuffer.allocateDirect(data.size());
				buf.order(ByteOrder.LITTLE_ENDIAN);
				buf.put(data.toByteArray());
				buf.flip();
				signalBuffer = buf.asShortBuffer();
			} catch (EOFException e) {
				// end of file
			} 

			return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	@Override
	public boolean open(InputStream s) {
		inputStream = s;
		return readStream();
	}

	@Override
	public boolean open(String s) {
		// Closing the file on return is harmless because readStream has already copied the samples
		// into memory.
		try (InputStream in = new BufferedInputStream(new FileInputStream(s))) {
			return open(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private ShortBuffer signalBuffer;
	
	short FileHeaderSize()                                      { return WIN_HEADER_SIZE; }

	@Override
	public long add(ShortBuffer b) {
		return 0;
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public boolean open(OutputStream s) {
		return false;
	}

	@Override
	public boolean save() {
		return false;
	}

}
