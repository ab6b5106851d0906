/*
 * Represents an unsigned 160-bit value as five 32-bit ints, most significant first, and converts
 * it to and from ints, longs, byte arrays, hex strings and seeded random sources. Every
 * constructor fills a fresh five-int array and no method writes to it afterwards, so an instance
 * never changes; xor and number96 return new objects. Byte and hex forms are big-endian and
 * right-aligned, so shorter inputs fill the least significant end. Ordering, equality and hashing
 * all read the ints as unsigned. Static helpers derive keys by seeding java.util.Random, by
 * delegating to Utils.makeSHAHash, or from a uid string, and main prints such hashes for a
 * built-in list of string pairs.
 */
package net.tomp2p.peers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tomp2p.utils.Utils;

/**
 * Unsigned 160 bit number, stored as five ints with the most significant int first.
 * 
 */
public final class Number160 extends Number implements Comparable<Number160> {
	/**
	 * The width constants depend on each other: 160 bits = 20 bytes = 5 ints of 32 bits, and each
	 * int prints as 8 hex chars. The shift arithmetic in the constructors (i >> 3 for hex digits,
	 * j >> 2 for bytes) assumes exactly these ratios.
	 */
	public static final int BITS = 160;
	public static final int BYTE_ARRAY_SIZE = 20;
	public static final int INT_ARRAY_SIZE = 5;
	public static final int CHARS_PER_INT = 8;
	/**
	 * Auto generated identifier.
	 */
	private static final long serialVersionUID = -6386562272459272306L;
	/**
	 * Always exactly INT_ARRAY_SIZE ints, index 0 most significant. Only constructors assign it,
	 * other instances only read it, and toIntArray hands out a copy, so the value is fixed once
	 * construction ends.
	 */
	private final int[] val;
	/**
	 * All 160 bits set. getNumberFromUid returns it for a null uid. The varargs constructor
	 * right-aligns the five ints, so every position is filled.
	 */
	public static final Number160 MAX_VALUE = new Number160(0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff,
			0xffffffff);
	/**
	 * The number of digits required to represent a [[Number160]] in hexadecimal format
	 */
	private final static int STRING_LENGTH = BYTE_ARRAY_SIZE * 2 + 2;
	/**
	 * Constants needed to create the hexadecimal string
	 */
	private static final int CHAR_MASK = 0x0f;
	private static final int BYTE_MASK = 0xff;
	private static final long LONG_MASK = 0xffffffffL;
	/**
	 * Lowercase digits indexed by a 4-bit nibble, which toHex selects with CHAR_MASK, so hex
	 * output is always lowercase.
	 */
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };
	/**
	 * An unsigned integer with no bytes set
	 */
	public static final Number160 ZERO = new Number160(0);
	/**
	 * An unsigned integer with the last bit set
	 */
	public static final Number160 ONE = new Number160(1);

	/**
	 * Create Number160 and initialize it with zero values
	 */
	public Number160() {
		// Java zero-fills new int arrays, so this gives the same value as ZERO.
		this.val = new int[INT_ARRAY_SIZE];
	}

	/**
	 * Create Number160 and initialize the right most ints. E.g. the number int[] {0x00000001, 0x10000001} is
	 * equivalent to "0x110000001" (in hex).
	 * 
	 * @param val
	 *            Int array to initialize the last values
	 */
	public Number160(int... val) {
		// Longer arrays are rejected rather than truncated. An empty array gives zero.
		if (val.length > INT_ARRAY_SIZE) {
			throw new IllegalArgumentException("Can only deal with arrays of smaller or equal " + INT_ARRAY_SIZE
					+ ". Your array has " + val.length);
		}
		this.val = new int[INT_ARRAY_SIZE];
		// Copies from the end of both arrays so the input is right-aligned: {0x00000001,
		// 0x10000001} lands in val[3] and val[4], leaving val[0..2] zero. Copying also keeps the
		// caller's array separate from val, which is what lets xor pass its scratch array here.
		for (int i = val.length - 1, j = INT_ARRAY_SIZE - 1; i >= 0; i--, j--) {
			this.val[j] = val[i];
		}
	}

	/**
	 * Initialize the Number160 by a hex string
	 * 
	 * @param val
	 *            Create a Number160 from a string
	 */
	public Number160(String val) {
		// The limit is 42 chars: the "0x" prefix plus 40 hex digits. A null string throws
		// NullPointerException here.
		if (val.length() > STRING_LENGTH) {
			throw new IllegalArgumentException("Can only deal with strings of size smaller or equal than "
					+ (STRING_LENGTH) + ". Your string has " + val.length());
		}
		// indexOf must be exactly 0, so the string has to start with "0x"; "0X" or no prefix are
		// rejected. "0x" alone passes and yields zero.
		if (val.indexOf("0x") != 0) {
			throw new IllegalArgumentException(val + " is not in hexadecimal form. " +
					"Decimal form is not supported yet");
		}
		this.val = new int[INT_ARRAY_SIZE];
		final char[] tmp = val.toCharArray();
		// i is the position of the digit within the 40 hex digits, j the position within the string
		for (int i = STRING_LENGTH - tmp.length, j = 2; j < tmp.length; i++, j++) {
			// i >> 3 picks the int holding digit i, because each int holds 8 digits; shifting left
			// by 4 makes room for the next nibble. Example "0x1f": tmp.length is 4, so i starts at
			// 38 (int 4), val[4] becomes 0x1, then at i 39 it becomes 0x1f.
			this.val[i >> 3] <<= 4;
			// Character.digit accepts uppercase A-F as well as lowercase and returns -1 for
			// characters that are not hex digits, which the next check turns into an exception.
			int digit = Character.digit(tmp[j], 16);
			if (digit < 0) {
				throw new RuntimeException("Not a hexadecimal number \"" + tmp[j] + "\". The range is [0-9a-f]");
			}
			this.val[i >> 3] += (digit & 0xf);
		}
	}

	/**
	 * Java picks this constructor over the varargs one for a single int argument. The int is
	 * stored as raw bits in the lowest int without sign extension, so new Number160(-1) is
	 * 0xffffffff, not MAX_VALUE.
	 */
	public Number160(int val) {
		this.val = new int[INT_ARRAY_SIZE];
		this.val[INT_ARRAY_SIZE - 1] = val;
	}

	/**
	 * Create Number160 from a long.
	 * 
	 * @param val
	 *            Long to create Number160 from
	 */
	public Number160(long val) {
		this.val = new int[INT_ARRAY_SIZE];
		// The casts keep the low 32 bits and the shifted high 32 bits. val[0..2] stay zero even
		// for negative longs, so new Number160(-1L) is 2^64 - 1 rather than MAX_VALUE.
		this.val[4] = (int) val;
		this.val[3] = (int) (val >> 32);
	}

	/**
	 * Create Number160 and initialize the right most digits. E.g. the number byte[] {0x01, 0x10, 0x11} is
	 * equivalent to "0x11011" (in hex)
	 * 
	 * @param val
	 *            Byte array to initialize the right most digits
	 */
	public Number160(byte[] val) {
		// Reads the whole array. Arrays longer than 20 bytes are rejected by the delegated
		// constructor.
		this(val, 0, val.length);
	}

	/**
	 * Create Number160 and initialize the right most digits. E.g. the number byte[] {0x01, 0x10, 0x11} is
	 * equivalent to "0x11011" (in hex)
	 * 
	 * @param val
	 *            Byte array to initialize the right most digits
	 * @param offset
	 *            Offset within the byte array
	 * @param length
	 *            Maximum number of elements that we want to read
	 */
	public Number160(byte[] val, int offset, int length) {
		// Only length is checked. An offset or length that runs past the array throws
		// ArrayIndexOutOfBoundsException in the loop, and a length of zero or less leaves the
		// value zero.
		if (length > BYTE_ARRAY_SIZE) {
			throw new IllegalArgumentException("Can only deal with byte arrays of size smaller or equal than " + 20
					+ ". Your array has " + length);
		}
		this.val = new int[INT_ARRAY_SIZE];
		// start with the last byte, so the bytes end up as the least significant ones
		for (int i = length + offset - 1, j = BYTE_ARRAY_SIZE - 1, k = 0; i >= offset; i--, j--, k++) {
			// j >> 2 chooses the int for byte slot j (4 bytes per int), and (k % 4) << 3 shifts
			// the byte by 0, 8, 16 or 24 bits. Masking with 0xff stops a negative byte from
			// sign-extending over its neighbours. Example {0x01, 0x10, 0x11}: 0x11 at shift 0,
			// 0x10 at 8 and 0x01 at 16, giving val[4] = 0x011011.
			this.val[j >> 2] |= (val[i] & 0xff) << ((k % 4) << 3);
		}
	}

	/**
	 * Initialize the Number160 with random values.
	 * 
	 * @param random
	 *            The random generator to take the values from
	 */
	public Number160(Random random) {
		this.val = new int[INT_ARRAY_SIZE];
		// Draws five ints in order, most significant first, so a Random with the same seed always
		// yields the same value; both numeric createHash methods rely on this.
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			this.val[i] = random.nextInt();
		}
	}

	/**
	 * Convenience constructor for set a timestamp and an id. The variables will be concatenated.
	 * 
	 * @param timestamp
	 *            The timestamp for the first 64 bits
	 * @param number96
	 *            A key with 96 bits
	 */
	public Number160(long timestamp, Number160 number96) {
		this.val = new int[INT_ARRAY_SIZE];
		// The upper 32 bits of the timestamp go to val[0] and the lower 32 to val[1]. Only the
		// lower 96 bits of number96 are copied and its top 64 bits are ignored. timestamp() and
		// number96() split the value back apart.
		val[0] = (int) (timestamp >> 32);
		val[1] = (int) timestamp;
		val[2] = number96.val[2];
		val[3] = number96.val[3];
		val[4] = number96.val[4];
	}

	/**
	 * Get the timestamp of this Number160. The timestamp is encoded in the first 64 bits
	 * 
	 * @return The timestamp
	 */
	public long timestamp() {
		// unsignedInt keeps val[1] from sign-extending: read as signed, a low half of 0x80000000
		// would subtract 2^31 instead of adding it. Shifting the high half left by 32 restores the
		// original long, including negative timestamps. Example: val[0] = 1 and val[1] = 2 give
		// 0x100000002.
		return (unsignedInt(0) << 32) + unsignedInt(1);
	}

	/**
	 * Return a key 96 bits long. First 64 bits are zero
	 * 
	 * @return A key 96 bits long
	 */
	public Number160 number96() {
		// Zeroes the top 64 bits and keeps the lower 96. Five ints passed to the varargs
		// constructor fill every position.
		return new Number160(0, 0, val[2], val[3], val[4]);
	}

	/**
	 * Bitwise XOR of other Number160. This operation corresponds to addition/subtraction in the key space
	 * 
	 * @param key
	 *            Other Number160 to xor this with
	 * @return The result of a bitwise XOR of two Number160s
	 */
	public Number160 xor(final Number160 key) {
		// Builds the result in a scratch array that the constructor then copies. XOR of a value
		// with itself is ZERO, and XOR with ZERO returns an equal value.
		final int[] result = new int[INT_ARRAY_SIZE];
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			result[i] = val[i] ^ key.val[i];
		}
		return new Number160(result);
	}

	/**
	 * Returns a copy the int array of the number.
	 * 
	 * @return A int array
	 */
	public int[] toIntArray() {
		// A fresh copy, so callers cannot change this instance's internal array.
		int[] retVal = new int[INT_ARRAY_SIZE];
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			retVal[i] = val[i];
		}
		return retVal;
	}

	/**
	 * Writes 20 bytes big-endian starting at offset, the inverse of the byte-array constructor. It
	 * returns offset + 20 so calls can be chained when packing several values into one buffer.
	 * Throws RuntimeException if fewer than 20 bytes remain after offset.
	 */
	public int toByteArray(byte[] me, int offset) {
		if (offset + BYTE_ARRAY_SIZE > me.length) {
			throw new RuntimeException("array too small");
		}
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			// i << 2 is the byte position of int i, and the four casts take its bytes from most to
			// least significant.
			int idx = offset + (i << 2);
			me[idx + 0] = (byte) (val[i] >> 24);
			me[idx + 1] = (byte) (val[i] >> 16);
			me[idx + 2] = (byte) (val[i] >> 8);
			me[idx + 3] = (byte) (val[i]);
		}
		return offset + BYTE_ARRAY_SIZE;
	}

	/**
	 * Same big-endian layout as toByteArray(byte[], int), written into a new 20-byte array.
	 */
	public byte[] toByteArray() {
		byte[] retVal = new byte[BYTE_ARRAY_SIZE];
		toByteArray(retVal, 0);
		return retVal;
	}

	/**
	 * @return Hexadecimal string representation of this Number160, optionally without leading zeros.
	 */
	public String toString(boolean removeLeadingZero) {
		final StringBuilder ret = new StringBuilder();
		// removeZero stays true only while every int so far is zero. Once a non-zero int is
		// printed, later ints are padded to 8 digits so inner zeros are kept. Example: ints {0, 0,
		// 0, 1, 0x1f} print as "0x10000001f". For ZERO nothing follows the prefix, so the result
		// is "0x".
		boolean removeZero = removeLeadingZero;
		ret.append("0x");
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			toHex(val[i], removeZero, ret);
			if (removeZero && val[i] != 0)
				removeZero = false;
		}
		return ret.toString();
	}

	/**
	 * @return True if this Number160 is zero
	 */
	public boolean isZero() {
		// Stops at the first non-zero int. Only when all five ints are zero does it reach true.
		for (int i = 0; i < INT_ARRAY_SIZE; i++)
			if (val[i] != 0) {
				return false;
			}
		return true;
	}

	/**
	 * @return The number of bits in the minimal two's-complement representation of this Number160, excluding a sign
	 *         bit.
	 */
	public int bitLength() {
		int bits = 0;
		// Bit length is 0 for val == 0
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			// Finds the most significant non-zero int, counts its used bits, then adds 32 for each
			// less significant int. The ++i moves past the found int so INT_ARRAY_SIZE - i counts
			// only the ints below it. Example {0, 0, 0, 1, 0}: 1 bit at i 3, then (5 - 4) * 32 =
			// 32, for a total of 33, the bit length of 2^32. The break is needed because i was
			// changed inside the loop.
			if (val[i] != 0) {
				bits += 32 - Integer.numberOfLeadingZeros(val[i]);
				bits += (INT_ARRAY_SIZE - ++i) * 32;
				break;
			}
		}
		return bits;
	}

	public String toString() {
		// The default form drops leading zeros.
		return toString(true);
	}

	@Override
	public double doubleValue() {
		// Uses Horner's scheme in base 2^32: the running total is multiplied by 2^32 and then the
		// next int, read as unsigned, is added. A double carries a 53-bit mantissa, so values
		// above 2^53 are rounded.
		double d = 0;
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			d *= 0x100000000L; // 4294967296.0d (2^32)
			d += unsignedInt(i);
		}
		return d;
	}

	@Override
	public float floatValue() {
		// Narrows the double result, so precision is at most that of a float.
		return (float) doubleValue();
	}

	@Override
	public int intValue() {
		// Returns the lowest 32 bits as a signed int, so values with bit 31 set come out negative
		// and the higher ints are dropped.
		return val[INT_ARRAY_SIZE - 1];
	}

	/**
	 * Masks an int to its unsigned value 0 to 2^32 - 1 as a long, e.g. 0xffffffff becomes
	 * 4294967295 instead of -1.
	 */
	long unsignedInt(int pos) {
		return val[pos] & 0xffffffffL;
	}

	@Override
	public long longValue() {
		// Keeps only the lowest 64 bits and drops the top 96. The result is negative when bit 63
		// is set.
		return (unsignedInt(INT_ARRAY_SIZE - 2) << 32) + unsignedInt(INT_ARRAY_SIZE - 1);
	}

	@Override
	public int compareTo(Number160 o) {
		// compare the ints as unsigned values, most significant first
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			// Reading as unsigned matters: as signed ints, 0x80000000 would sort below 0x7fffffff.
			// The first int that differs decides, so the more significant int wins. The result is
			// 0 only when all five match, which agrees with equals.
			long b1 = unsignedInt(i);
			long b2 = o.unsignedInt(i);
			if (b1 < b2) {
				return -1;
			}
			if (b1 > b2) {
				return 1;
			}
		}
		return 0;
	}

	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof Number160)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		final Number160 key = (Number160) obj;
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			if (key.val[i] != val[i]) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// Mixes the ints in order with multiplier 31. Casting back to int keeps the low 32 bits,
		// the same result as plain int arithmetic. Equal values give equal hashes because both
		// read the same five ints.
		int hashCode = 0;
		for (int i = 0; i < INT_ARRAY_SIZE; i++) {
			hashCode = (int) (hashCode * 31 + (val[i] & 0xffffffffL));
		}
		return hashCode;
	}

	/**
	 * Fills buf from the right with one hex digit per 4-bit nibble and appends only the filled
	 * tail. When removeLeadingZero is true the loop stops once the remaining bits are zero, so
	 * 0x1f yields "1f" and 0 yields nothing. Otherwise it always writes 8 digits, e.g. "0000001f".
	 */
	private static void toHex(int value, boolean removeLeadingZero, final StringBuilder sb) {
		final char[] buf = new char[CHARS_PER_INT];
		int charPos = CHARS_PER_INT;
		// >>> shifts in zeros, so a negative int is handled like its unsigned value and reaches
		// zero within 8 shifts.
		for (int i = 0, integer = value; i < CHARS_PER_INT && (!removeLeadingZero || integer != 0); integer >>>= 4, i++) {
			buf[--charPos] = DIGITS[integer & CHAR_MASK];
		}
		sb.append(buf, charPos, (CHARS_PER_INT - charPos));
	}

	/**
	 * Create a hash for an integer, seeded by the integer.
	 * 
	 * @param integerValue
	 *            The value from which we should create a key
	 */
	public static Number160 createHash(int integerValue) {
		// A Random with a fixed seed is deterministic, so the same int always gives the same
		// Number160.
		final Random r = new Random(integerValue);
		return new Number160(r);
	}

	/**
	 * Create a hash for a long, seeded by the long.
	 * 
	 * @param longValue
	 *            The long value from which we should create a key
	 */
	public static Number160 createHash(long longValue) {
		// The int is widened to the same seed, so createHash(5) and createHash(5L) return equal
		// values.
		final Random r = new Random(longValue);
		return new Number160(r);
	}

	/**
	 * Create a SHA hash for a string.
	 * 
	 * @param string
	 *            The value from which we should create a key
	 */
	public static Number160 createHash(String string) {
		// The result comes entirely from Utils.makeSHAHash.
		return Utils.makeSHAHash(string);
	}

	public static Number160 getNumberFromUid(String uid) {
		// Three cases: null gives MAX_VALUE, a uid containing "_" is hashed through
		// createHash(String), and any other uid uses its String.hashCode placed in the lowest int.
		if (uid == null) {
			return MAX_VALUE;
		}
		else if (uid.contains("_")) {
			return createHash(uid);
		}
		else {
			// Only the lowest 32 bits can be set here, and distinct uids with the same
			// String.hashCode map to the same Number160. The int constructor does not sign-extend,
			// so a negative hash code sets bit 31 and nothing above it.
			return new Number160(uid.hashCode());
		}
	}

	// prints the hash of each country code and number pair
	public static void main(String[] Args) {
		// Each pair is joined with "_", the same form getNumberFromUid sends down its
		// createHash(String) branch. The printed index is the pair's position in the list.
		List<String[]> l = loadData();
		int i = 0;
		for (String[] k : l) {
			System.out.println(i + ": " + createHash(k[0] + "_" + k[1]));
			i++;
		}

	}
	
	private static List<String[]> loadData()
	{
		// Builds two-element string arrays in a fixed order. Repeated pairs are kept, so main
		// prints the same input more than once under different indexes.
		List<String[]> numbers = new ArrayList<String[]>();
		numbers.add(new String[]{"249","5550000001"});numbers.add(new String[]{"91","5550000002"});
		numbers.add(new String[]{"91","5550000003"});numbers.add(new String[]{"91","5550000003"});
		numbers.add(new String[]{"91","5550000004"});numbers.add(new String[]{"91","5550000005"});
		numbers.add(new String[]{"1","5550000006"});numbers.add(new String[]{"91","5550000007"});
		numbers.add(new String[]{"91","5550000008"});numbers.add(new String[]{"977","5550000009"});
		numbers.add(new String[]{"91","5550000010"});numbers.add(new String[]{"91","5550000011"});
		numbers.add(new String[]{"977","5550000012"});numbers.add(new String[]{"977","5550000013"});
		numbers.add(new String[]{"961","5550000014"});numbers.add(new String[]{"98","5550000015"});
		numbers.add(new String[]{"977","5550000016"});numbers.add(new String[]{"971","5550000017"});
		numbers.add(new String[]{"977","5550000018"});numbers.add(new String[]{"91","5550000019"});
		numbers.add(new String[]{"91","5550000020"});numbers.add(new String[]{"977","5550000021"});
		numbers.add(new String[]{"971","5550000022"});numbers.add(new String[]{"977","5550000023"});
		numbers.add(new String[]{"977","5550000024"});numbers.add(new String[]{"81","5550000025"});
		numbers.add(new String[]{"977","5550000026"});numbers.add(new String[]{"977","5550000027"});
		numbers.add(new String[]{"977","5550000028"});numbers.add(new String[]{"91","5550000029"});
		numbers.add(new String[]{"977","5550000030"});numbers.add(new String[]{"91","5550000031"});
		numbers.add(new String[]{"977","5550000032"});numbers.add(new String[]{"977","5550000033"});
		numbers.add(new String[]{"977","5550000034"});numbers.add(new String[]{"977","5550000035"});
		numbers.add(new String[]{"977","5550000036"});numbers.add(new String[]{"977","5550000037"});
		numbers.add(new String[]{"977","5550000038"});numbers.add(new String[]{"971","5550000039"});
		numbers.add(new String[]{"91","5550000040"});numbers.add(new String[]{"977","5550000041"});
		numbers.add(new String[]{"1","5550000042"});numbers.add(new String[]{"61","5550000043"});
		numbers.add(new String[]{"977","5550000044"});numbers.add(new String[]{"977","5550000045"});
		numbers.add(new String[]{"977","5550000046"});numbers.add(new String[]{"977","5550000047"});
		numbers.add(new String[]{"91","5550000048"});numbers.add(new String[]{"91","5550000049"});
		numbers.add(new String[]{"91","5550000050"});numbers.add(new String[]{"91","5550000051"});
		numbers.add(new String[]{"977","5550000052"});numbers.add(new String[]{"91","5550000053"});
		numbers.add(new String[]{"91","5550000054"});numbers.add(new String[]{"977","5550000055"});
		numbers.add(new String[]{"91","5550000056"});numbers.add(new String[]{"880","5550000057"});
		numbers.add(new String[]{"977","5550000058"});numbers.add(new String[]{"977","5550000059"});
		numbers.add(new String[]{"91","5550000060"});numbers.add(new String[]{"977","5550000061"});
		numbers.add(new String[]{"977","5550000062"});numbers.add(new String[]{"977","5550000063"});
		numbers.add(new String[]{"977","5550000064"});numbers.add(new String[]{"977","5550000065"});
		numbers.add(new String[]{"977","5550000066"});numbers.add(new String[]{"977","5550000067"});
		numbers.add(new String[]{"66","5550000068"});numbers.add(new String[]{"91","5550000069"});
		numbers.add(new String[]{"91","5550000070"});numbers.add(new String[]{"91","5550000071"});
		numbers.add(new String[]{"977","5550000072"});numbers.add(new String[]{"977","5550000073"});
		numbers.add(new String[]{"977","5550000074"});numbers.add(new String[]{"91","5550000075"});
		numbers.add(new String[]{"353","5550000075"});numbers.add(new String[]{"977","5550000076"});
		numbers.add(new String[]{"977","5550000077"});numbers.add(new String[]{"977","5550000078"});
		numbers.add(new String[]{"91","5550000079"});numbers.add(new String[]{"977","5550000080"});
		numbers.add(new String[]{"91","5550000081"});numbers.add(new String[]{"977","5550000082"});
		numbers.add(new String[]{"977","5550000083"});numbers.add(new String[]{"91","5550000084"});
		numbers.add(new String[]{"86","5550000085"});numbers.add(new String[]{"966","5550000086"});
		numbers.add(new String[]{"977","5550000087"});numbers.add(new String[]{"91","5550000088"});
		numbers.add(new String[]{"977","5550000089"});numbers.add(new String[]{"1","5550000090"});
		numbers.add(new String[]{"91","5550000091"});numbers.add(new String[]{"977","5550000092"});
		numbers.add(new String[]{"91","5550000093"});numbers.add(new String[]{"91","5550000094"});
		numbers.add(new String[]{"977","5550000095"});numbers.add(new String[]{"91","5550000096"});
		numbers.add(new String[]{"977","5550000097"});numbers.add(new String[]{"977","5550000098"});
		numbers.add(new String[]{"977","5550000099"});numbers.add(new String[]{"977","5550000100"});
		numbers.add(new String[]{"91","5550000101"});numbers.add(new String[]{"977","5550000102"});
		numbers.add(new String[]{"977","5550000103"});numbers.add(new String[]{"966","5550000104"});
		numbers.add(new String[]{"971","5550000105"});numbers.add(new String[]{"977","5550000106"});
		numbers.add(new String[]{"977","5550000107"});numbers.add(new String[]{"977","5550000108"});
		numbers.add(new String[]{"977","5550000109"});numbers.add(new String[]{"977","5550000110"});
		numbers.add(new String[]{"91","5550000111"});numbers.add(new String[]{"977","5550000112"});
		numbers.add(new String[]{"977","5550000113"});numbers.add(new String[]{"977","5550000114"});
		numbers.add(new String[]{"91","5550000115"});numbers.add(new String[]{"961","5550000116"});
		numbers.add(new String[]{"977","5550000117"});numbers.add(new String[]{"91","5550000118"});
		numbers.add(new String[]{"91","5550000119"});numbers.add(new String[]{"91","5550000120"});
		numbers.add(new String[]{"91","5550000121"});numbers.add(new String[]{"63","5550000122"});
		numbers.add(new String[]{"91","5550000123"});numbers.add(new String[]{"91","5550000124"});
		numbers.add(new String[]{"91","5550000125"});numbers.add(new String[]{"977","5550000126"});
		numbers.add(new String[]{"91","5550000127"});numbers.add(new String[]{"63","5550000128"});
		numbers.add(new String[]{"63","5550000129"});numbers.add(new String[]{"63","5550000130"});
		numbers.add(new String[]{"63","5550000131"});numbers.add(new String[]{"91","5550000132"});
		numbers.add(new String[]{"91","5550000133"});numbers.add(new String[]{"91","5550000134"});
		numbers.add(new String[]{"91","5550000135"});numbers.add(new String[]{"91","5550000136"});
		numbers.add(new String[]{"91","5550000137"});numbers.add(new String[]{"91","5550000138"});
		numbers.add(new String[]{"91","5550000139"});numbers.add(new String[]{"91","5550000140"});
		numbers.add(new String[]{"91","5550000141"});numbers.add(new String[]{"1","5550000142"});
		numbers.add(new String[]{"91","5550000143"});numbers.add(new String[]{"91","5550000144"});
		numbers.add(new String[]{"977","5550000145"});numbers.add(new String[]{"63","5550000146"});
		numbers.add(new String[]{"91","5550000147"});numbers.add(new String[]{"91","5550000148"});
		numbers.add(new String[]{"91","5550000149"});numbers.add(new String[]{"91","5550000150"});
		numbers.add(new String[]{"91","5550000151"});numbers.add(new String[]{"63","5550000152"});
		numbers.add(new String[]{"966","5550000153"});numbers.add(new String[]{"971","5550000154"});
		numbers.add(new String[]{"91","5550000155"});numbers.add(new String[]{"91","5550000156"});
		numbers.add(new String[]{"91","5550000157"});numbers.add(new String[]{"91","5550000158"});
		numbers.add(new String[]{"977","5550000159"});numbers.add(new String[]{"233","5550000160"});
		numbers.add(new String[]{"974","5550000161"});numbers.add(new String[]{"91","5550000162"});
		numbers.add(new String[]{"977","5550000163"});numbers.add(new String[]{"977","5550000164"});
		numbers.add(new String[]{"91","5550000165"});numbers.add(new String[]{"91","5550000166"});
		numbers.add(new String[]{"91","5550000167"});numbers.add(new String[]{"91","5550000168"});
		numbers.add(new String[]{"91","5550000169"});numbers.add(new String[]{"91","5550000170"});
		numbers.add(new String[]{"91","5550000171"});numbers.add(new String[]{"91","5550000005"});
		numbers.add(new String[]{"63","5550000172"});numbers.add(new String[]{"91","5550000173"});
		numbers.add(new String[]{"91","5550000174"});numbers.add(new String[]{"91","5550000175"});
		numbers.add(new String[]{"971","5550000176"});numbers.add(new String[]{"91","5550000177"});
		numbers.add(new String[]{"91","5550000178"});numbers.add(new String[]{"91","5550000179"});
		numbers.add(new String[]{"91","5550000180"});numbers.add(new String[]{"91","5550000181"});
		numbers.add(new String[]{"91","5550000182"});numbers.add(new String[]{"91","5550000183"});
		numbers.add(new String[]{"91","5550000184"});numbers.add(new String[]{"91","5550000185"});
		numbers.add(new String[]{"91","5550000186"});numbers.add(new String[]{"91","5550000187"});
		numbers.add(new String[]{"91","5550000188"});numbers.add(new String[]{"91","5550000189"});
		numbers.add(new String[]{"91","5550000190"});numbers.add(new String[]{"91","5550000191"});
		numbers.add(new String[]{"91","5550000192"});numbers.add(new String[]{"91","5550000193"});
		numbers.add(new String[]{"91","5550000194"});numbers.add(new String[]{"91","5550000195"});
		numbers.add(new String[]{"63","5550000196"});numbers.add(new String[]{"91","5550000197"});
		numbers.add(new String[]{"91","5550000198"});numbers.add(new String[]{"91","5550000199"});
		numbers.add(new String[]{"91","5550000200"});numbers.add(new String[]{"91","5550000201"});
		numbers.add(new String[]{"91","5550000202"});numbers.add(new String[]{"91","5550000203"});
		numbers.add(new String[]{"91","5550000204"});numbers.add(new String[]{"91","5550000205"});
		numbers.add(new String[]{"91","5550000206"});numbers.add(new String[]{"91","5550000207"});
		numbers.add(new String[]{"91","5550000208"});numbers.add(new String[]{"91","5550000209"});
		numbers.add(new String[]{"91","5550000210"});numbers.add(new String[]{"91","5550000211"});
		numbers.add(new String[]{"91","5550000212"});numbers.add(new String[]{"91","5550000213"});
		numbers.add(new String[]{"91","5550000214"});numbers.add(new String[]{"91","5550000215"});
		numbers.add(new String[]{"65","5550000216"});numbers.add(new String[]{"91","5550000217"});
		numbers.add(new String[]{"91","5550000218"});numbers.add(new String[]{"91","5550000219"});
		numbers.add(new String[]{"91","5550000220"});numbers.add(new String[]{"91","5550000221"});
		numbers.add(new String[]{"91","5550000222"});numbers.add(new String[]{"91","5550000223"});
		numbers.add(new String[]{"91","5550000224"});numbers.add(new String[]{"91","5550000225"});
		numbers.add(new String[]{"91","5550000226"});numbers.add(new String[]{"91","5550000227"});
		numbers.add(new String[]{"91","5550000228"});numbers.add(new String[]{"91","5550000229"});
		numbers.add(new String[]{"91","5550000230"});numbers.add(new String[]{"91","5550000231"});
		numbers.add(new String[]{"91","5550000232"});numbers.add(new String[]{"91","5550000233"});
		numbers.add(new String[]{"91","5550000234"});numbers.add(new String[]{"91","5550000235"});
		numbers.add(new String[]{"91","5550000236"});numbers.add(new String[]{"91","5550000237"});
		numbers.add(new String[]{"91","5550000238"});numbers.add(new String[]{"91","5550000239"});
		numbers.add(new String[]{"91","5550000240"});numbers.add(new String[]{"63","5550000241"});
		numbers.add(new String[]{"91","5550000242"});numbers.add(new String[]{"91","5550000243"});
		numbers.add(new String[]{"91","5550000244"});numbers.add(new String[]{"91","5550000245"});
		numbers.add(new String[]{"91","5550000246"});numbers.add(new String[]{"91","5550000247"});
		numbers.add(new String[]{"91","5550000248"});numbers.add(new String[]{"91","5550000249"});
		numbers.add(new String[]{"91","5550000250"});numbers.add(new String[]{"91","5550000251"});
		numbers.add(new String[]{"91","5550000252"});numbers.add(new String[]{"91","5550000253"});
		numbers.add(new String[]{"91","5550000254"});numbers.add(new String[]{"91","5550000255"});
		numbers.add(new String[]{"91","5550000256"});numbers.add(new String[]{"91","5550000257"});
		numbers.add(new String[]{"91","5550000258"});numbers.add(new String[]{"91","5550000259"});
		numbers.add(new String[]{"91","5550000260"});numbers.add(new String[]{"91","5550000261"});
		numbers.add(new String[]{"91","5550000262"});numbers.add(new String[]{"91","5550000263"});
		numbers.add(new String[]{"91","5550000264"});numbers.add(new String[]{"91","5550000265"});
		numbers.add(new String[]{"91","5550000266"});numbers.add(new String[]{"91","5550000267"});
		numbers.add(new String[]{"91","5550000268"});numbers.add(new String[]{"91","5550000269"});
		numbers.add(new String[]{"91","5550000270"});numbers.add(new String[]{"91","5550000271"});
		numbers.add(new String[]{"91","5550000272"});numbers.add(new String[]{"91","5550000273"});
		numbers.add(new String[]{"91","5550000274"});numbers.add(new String[]{"91","5550000275"});
		numbers.add(new String[]{"91","5550000276"});numbers.add(new String[]{"63","5550000277"});
		numbers.add(new String[]{"91","5550000278"});numbers.add(new String[]{"977","5550000279"});
		numbers.add(new String[]{"977","5550000280"});numbers.add(new String[]{"91","5550000281"});
		numbers.add(new String[]{"91","5550000282"});numbers.add(new String[]{"91","5550000283"});
		numbers.add(new String[]{"91","5550000284"});numbers.add(new String[]{"91","5550000285"});
		numbers.add(new String[]{"91","5550000286"});numbers.add(new String[]{"91","5550000287"});
		numbers.add(new String[]{"91","5550000288"});numbers.add(new String[]{"91","5550000289"});
		numbers.add(new String[]{"91","5550000290"});numbers.add(new String[]{"91","5550000291"});
		numbers.add(new String[]{"91","5550000292"});numbers.add(new String[]{"91","5550000293"});
		numbers.add(new String[]{"91","5550000294"});numbers.add(new String[]{"91","5550000295"});
		numbers.add(new String[]{"91","5550000296"});numbers.add(new String[]{"91","5550000297"});
		numbers.add(new String[]{"91","5550000298"});numbers.add(new String[]{"91","5550000299"});
		numbers.add(new String[]{"91","5550000300"});numbers.add(new String[]{"91","5550000301"});
		numbers.add(new String[]{"91","5550000302"});numbers.add(new String[]{"91","5550000303"});
		numbers.add(new String[]{"91","5550000304"});numbers.add(new String[]{"91","5550000305"});
		numbers.add(new String[]{"91","5550000306"});numbers.add(new String[]{"91","5550000307"});
		numbers.add(new String[]{"91","5550000308"});numbers.add(new String[]{"91","5550000309"});
		numbers.add(new String[]{"91","5550000310"});numbers.add(new String[]{"91","5550000311"});
		numbers.add(new String[]{"91","5550000312"});numbers.add(new String[]{"91","5550000313"});
		numbers.add(new String[]{"91","5550000314"});numbers.add(new String[]{"91","5550000315"});
		numbers.add(new String[]{"91","5550000316"});numbers.add(new String[]{"91","5550000317"});
		numbers.add(new String[]{"91","5550000318"});numbers.add(new String[]{"91","5550000319"});
		numbers.add(new String[]{"91","5550000320"});numbers.add(new String[]{"91","5550000321"});
		numbers.add(new String[]{"91","5550000322"});numbers.add(new String[]{"91","5550000323"});
		numbers.add(new String[]{"91","5550000324"});numbers.add(new String[]{"65","5550000325"});
		numbers.add(new String[]{"91","5550000326"});numbers.add(new String[]{"91","5550000327"});
		numbers.add(new String[]{"971","5550000328"});numbers.add(new String[]{"91","5550000329"});
		numbers.add(new String[]{"91","5550000330"});numbers.add(new String[]{"91","5550000331"});
		numbers.add(new String[]{"91","5550000332"});numbers.add(new String[]{"91","5550000333"});
		numbers.add(new String[]{"91","5550000334"});numbers.add(new String[]{"91","5550000335"});
		numbers.add(new String[]{"91","5550000336"});numbers.add(new String[]{"91","5550000337"});
		numbers.add(new String[]{"91","5550000338"});numbers.add(new String[]{"91","5550000339"});
		numbers.add(new String[]{"91","5550000340"});numbers.add(new String[]{"91","5550000341"});
		numbers.add(new String[]{"91","5550000342"});numbers.add(new String[]{"91","5550000343"});
		numbers.add(new String[]{"91","5550000344"});numbers.add(new String[]{"91","5550000345"});
		numbers.add(new String[]{"91","5550000346"});numbers.add(new String[]{"91","5550000347"});
		numbers.add(new String[]{"65","5550000348"});numbers.add(new String[]{"91","5550000349"});
		numbers.add(new String[]{"65","5550000350"});numbers.add(new String[]{"91","5550000351"});
		numbers.add(new String[]{"91","5550000352"});numbers.add(new String[]{"91","5550000353"});
		numbers.add(new String[]{"91","5550000354"});numbers.add(new String[]{"91","5550000355"});
		numbers.add(new String[]{"91","5550000356"});numbers.add(new String[]{"91","5550000357"});
		// Returns a mutable ArrayList, which main only iterates.
		return numbers;
	}
}
