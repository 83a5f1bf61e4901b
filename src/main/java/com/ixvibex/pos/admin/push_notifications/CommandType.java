/*
 * Defines refresh commands as single-bit flags of a long, so several can travel together in one
 * value. toBitMask and fromBitMask convert between sets of commands and masks. The byte methods
 * convert a mask to and from an 8-byte big-endian array.
 */
package com.ixvibex.pos.admin.push_notifications;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public enum CommandType {

	/**
	 * Each value is a distinct power of two, which keeps every combined mask unambiguous.
	 */
	REFRESH_TABLES(0x1L),
	REFRESH_BILLS(0x2L),
	REFRESH_PAYMENTS(0x4L),
	REFRESH_ROOMS(0x8L),
	REFRESH_NOTES(0x10L),
	REFRESH_MENUS(0x20L),
	REFRESH_PRODUCTS(0x40L),
	REFRESH_CATEGORIES(0x80L),
	REFRESH_DEVICES(0x100L),
	REFRESH_MESSAGES(0x200L),
	REFRESH_PHASES(0x400L),
	REFRESH_VARIANTS(0x800L),
	REFRESH_RETURNABLES(0x1000L),
	REFRESH_VAR_PRODUCTS(0x2000L),
	REFRESH_VAR_CATEGORIES(0x4000L),
	REFRESH_OPERATORS(0x8000L),
	REFRESH_VATS(0x10000L),
	REFRESH_COVER_CHARGE(0x20000L),
	REFRESH_SETTINGS(0x40000L),
	REFRESH_PREFERENCES(0x80000L),
	REFRESH_HAPPY_HOURS(0x100000L),
	REFRESH_TABLES_SHOW_MESSAGE(0x200000L);

	private final long command;

	CommandType(long l) {command = l;}

	public long longValue() { return command; }

	public static long toBitMask(SortedSet<CommandType> types) {
		if (types == null || types.isEmpty())
			throw new IllegalArgumentException("Null or empty SortedSet<CommandType>");

		// Worked case: {REFRESH_TABLES, REFRESH_PAYMENTS} gives 0x1 | 0x4 = 0x5.
		long result = 0;

		for (CommandType type : types)
			result |= type.longValue();

		return result;
	}

	public static SortedSet<CommandType> fromBitMask(long bitMask) {

		final SortedSet<CommandType> result = Collections.synchronizedSortedSet(
			new TreeSet<CommandType>());

		for (CommandType l : CommandType.values()) {
			// Bits with no matching constant are ignored. The TreeSet keeps declaration order, so
			// 0x5 yields REFRESH_TABLES, then REFRESH_PAYMENTS.
			if ((l.longValue() & bitMask) != 0x0L) result.add(l);
		}
		return result;
	}

	public static Long getBitMaskFromByteData(byte[] data) {
		// ByteBuffer defaults to big-endian. With fewer than 8 bytes the long view is empty, so
		// get(0) throws and null is returned.
		LongBuffer buffer = ByteBuffer.wrap(data).asLongBuffer();
		Long bitMask = null;
		try {
			bitMask = buffer.get(0);
		} catch (IndexOutOfBoundsException e) {
			Log.w("CommandType", "data is incomplete or empty");
		}

		return bitMask;
	}

	public static byte[] getByteDataFromBitMask(long bitMask) {
		ByteBuffer bb = ByteBuffer.allocate(CommandType.size());
		bb.putLong(bitMask);

		return bb.array();
	}

	public static int size() {
		// 64 / 8 = 8 bytes.
		return Long.SIZE / Byte.SIZE;
	}

	public static SortedSet<CommandType> getAllRefreshCommands() {

		final SortedSet<CommandType> commands =
			Collections.synchronizedSortedSet(new TreeSet<>());

		for (CommandType type : CommandType.class.getEnumConstants()) {
			// Selection is by name prefix; every current constant starts with REFRESH, so all of
			// them are returned.
			if (type.toString().startsWith("REFRESH")) commands.add(type);
		}

		return commands;
	}
}
