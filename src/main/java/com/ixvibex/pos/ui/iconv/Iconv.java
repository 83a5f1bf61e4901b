/*
 * Converts Unicode text to printer bytes. It picks, from an ordered list of code pages, one that
 * can encode each character, and inserts printer commands whenever the chosen page changes; it
 * also decodes printer bytes back through the current page. currentCP holds the index of the
 * active page and is shared state: findCP and setCurrentCP overwrite it, cat reads it to decide
 * whether a switch command is needed, and getString needs it set beforehand. resetCurrentCp makes
 * the next cat emit a switch.
 */
package com.ixvibex.pos.ui.iconv;

import com.ixvibex.pos.print.PosPrinter;
import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

/**
 * Character set conversion between Unicode and the printer's code pages.
 * <p>
 * Code pages are tried in order of preference (first chosen first)
 * <OL>
 * <LI>{@link CP1252}</LI>
 * <LI>{@link CP737}</LI>
 * <LI>{@link CP866}</LI>
 * <LI>{@link CP852}</LI>
 * <LI>{@link CP1255}</LI>
 * <LI>{@link JISX0201}</LI>
 * <LI>{@link GB18030}</LI>
 * </OL>
 * In the Myanmar version only {@link CPCustomMyanmar} is used.
 */
public class Iconv {
	static final String CHINESE_CP_FOR_PRINTER = "GB18030";
	
	/**
	 * List order is preference order: the searches scan from index 0 and keep the first match, and
	 * index 0 is the fallback page.
	 */
	ArrayList<CP> cpList = new ArrayList<CP>();
	/**
	 * Holds an index into cpList, or -1 when no page is active.
	 */
	int currentCP = -1;
    
    static final int UNMAPPED_CHAR = 0x20; // default unmapped char (space)
    
    static final int ESC = 0x1b;
    static final int SELECT_CHAR_CODE_TABLE = 0x74;

    public boolean supportDoubleChineseChar = true;

	public Iconv() {
        if (Static.Configs.versione_birmana) {
            cpList.add(new CPCustomMyanmar());
        }
        else {
            cpList.add(new CP1252());
            cpList.add(new CP737());
            cpList.add(new CP866());
            cpList.add(new CP852());
            cpList.add(new CP1255());
            cpList.add(new JISX0201());

            cpList.add(new GB18030());
        }
	}
	
	CP getCurrentCP() {
		if(currentCP ==-1) return null;
		return cpList.get(currentCP);
	}

	public void resetCurrentCp() {
		currentCP = -1;
	}

	/**
	 * Looks up a page by cpId, not by list position, and the first match wins. When nothing
	 * matches it returns null and leaves currentCP unchanged.
	 */
	CP setCurrentCP(int cp_id) {
		int i=0;
		for(CP cp : cpList)
		    if(cp.cpId==cp_id) {
			currentCP = i;
			return cp;
		    } else {
			++i;
		    }
			
		return null;
	}

	/**
	 * As a side effect, currentCP moves to the first page that can encode the code point.
	 */
	CP findCP(int uni) {
		int i=0;
		for(CP cp : cpList) {
			if(cp.uni2cp(uni)!=null) {
				currentCP = i;
				return cp;
			} else {
				++i;
			}
		}
		return null;
	}
	
	/**
	 * A page whose rank equals the string length is taken at once. Otherwise the earliest page
	 * with the highest rank is kept, and if no page ranks above 0, index 0 is chosen. currentCP is
	 * always overwritten.
	 */
	CP findCP(String uni) {
		int bestI = 0;
		int bestL = 0;

		int i=0;
		for(CP cp : cpList) {
			int a =  cp.rank(uni);
			if(a == uni.length()) {
				currentCP = i;
				return cp;
			} else if(a > bestL) {
			    bestI = i;
			    bestL = a;
			}
			++i;
		}
		currentCP = bestI;
		return cpList.get(currentCP);
	}

	public String getString(byte [] raw) {
		int a;
		byte b[] = new byte[0];
		CP cp = getCurrentCP();
		if(cp ==null) return null;

		for (int i=0; i<raw.length; i++) {
			a = raw[i]&0x000000FF;
			// Each raw byte goes through cp2uni and is appended as UTF-8; the String constructor
			// then decodes the bytes with the platform default charset.
			b = cat(b, encodeUTF8(cp.cp2uni(a)));
		}
		return new String(b);
	}

	public byte[] cat(byte[] org, String uni) {
	    CP current;
	    byte[] temp = org;
	    CP found;

	    // current must be read before findCP runs, because findCP overwrites currentCP.
	    current = getCurrentCP();
	    if (temp == null) {
			temp = new byte[0];
		}
	    found = findCP(uni);
	    // A switch command is written only when the page picked for the whole string differs from
	    // the active one, so consecutive strings on the same page carry no repeated commands.
	    if ((current == null) || (current.cpId != found.cpId)) {
			if (supportDoubleChineseChar) {
				temp = addOrRemoveChineseEsc(temp, found);
			}
			current = setCurrentCP(found.cpId);
			if (current == null) {
				current = cpList.get(0);
			}
	    }

	    for(int i=0; i<uni.length(); i++) {
	    	int codePoint = uni.codePointAt(i);
	    	i += Character.charCount(codePoint) - 1;
		int out[] = current.uni2cp(codePoint);
		
		// In the Myanmar setup, characters the page cannot encode are dropped, with no fallback
		// and no placeholder.
		if(Static.Configs.versione_birmana) {
			if (out != null) {
				temp = cat(temp, out);
			}
		} else {
		    if (out == null) {
			// current code page doesn't support the char, search for
			// a more suitable one
			current = findCP(codePoint);
			if(current==null) current = cpList.get(0);
			// add HW switch
			temp = addOrRemoveChineseEsc(temp, current);
			out = current.uni2cp(codePoint);
		    }

		    if (out == null) {
				out = new int[] { UNMAPPED_CHAR };
		    }

		    temp = cat(temp, out);
		}
	    }

	    return temp;
	}

	public static byte[] addOrRemoveChineseEsc(byte[] temp, CP andOrRemove) {
		byte[] result;
		// A switch to the page named GB18030 enables Chinese mode and unsets double Chinese
		// characters. Any other page first leaves Chinese mode, then selects its table with ESC t
		// and the page's cpId.
		if (andOrRemove.name.equals(Iconv.CHINESE_CP_FOR_PRINTER)) {
			result = Iconv.cat(
					Iconv.cat(temp, PosPrinter.StSpecifyCineseMode),
					PosPrinter.StUnsetDoubleCineseChar);
		} else {
			// leave Chinese mode and select the code page on the printer
			result = Iconv.addEscCodePage(Iconv.cat(Iconv.cat(temp,
					PosPrinter.StUnsetDoubleCineseChar), PosPrinter.StCancelCineseMode), andOrRemove.cpId);
		}
		return result;
	}

	public static byte[] addEscCodePage(byte[] dst, int codePage) {
		byte[] bytes = new byte[dst.length + 3];
		System.arraycopy(dst, 0, bytes, 0, dst.length);
		// Appends the ESC t n command; for cpId 1 the added bytes are 1B 74 01.
		bytes[dst.length] = 0x1B;
		bytes[dst.length + 1] = SELECT_CHAR_CODE_TABLE;
		bytes[dst.length + 2] = (byte) codePage;
		return bytes;
	}

	public static byte[] cat(byte[] org, byte byte2) {
	    byte[] temp;
	    temp = org;

	    // Unlike the other cat overloads, this one needs org to be non-null.
	    temp = new byte[temp.length+1];
	    System.arraycopy(org, 0, temp, 0, org.length);
	    temp[temp.length-1]= byte2;

	    return temp;
	}

	public static byte[] cat(byte[] org, byte[] array2) {
	    byte[] temp;
	    if (org == null) {
	    	return array2;
	    }
	    temp = org;
	    byte[] array1 = temp;

	    temp = new byte[array1.length+array2.length];
	    System.arraycopy(array1, 0, temp, 0, array1.length);
	    System.arraycopy(array2, 0, temp, array1.length, array2.length);

	    return temp;
	}

	public static byte[] cat(byte[] org, int[] out) {
		byte[] r = new byte[out.length];

	    for(int i=0; i<out.length; i++) {
		// Each int keeps only its low 8 bits, so code page values must already fit in a byte.
		r[i] = (byte) out[i];
	    }

	    if (org == null) {
	    	return r;
	    }
	    
	    byte[] temp;
	    temp = org;
	    byte[] array1 = temp;

	    temp = new byte[array1.length+r.length];
	    System.arraycopy(array1, 0, temp, 0, array1.length);
	    System.arraycopy(r, 0, temp, array1.length, r.length);

	    return temp;
	}

	private static final int SIX_BIT_MASK = 0x003F;
	private static final int CONTINUATION_BYTE_MARKER = 0x80;

	public static byte[] encodeUTF8(int code_value) {
		// Code points up to 0x7F become one byte. Larger ones, up to 0x10FFFF, are built from the
		// low bits upward in utf8_values and then returned in reverse order.
		if (code_value <= 0x7F) {
			// It is just ascii
			byte value = (byte) ((code_value) & 0xFF);
			return new byte[] { value };
		} else {
			if (code_value > 0x10FFFF) {
				throw new IllegalArgumentException("Invalid code point: "
						+ code_value);
			}

			// It is multibyte
			byte[] utf8_values = new byte[4];
			int sizeMask = 0x0020; // Halved after each continuation byte
			int byteIndex = 0; // No bytes yet

			do {
				// Write on the current byte an 0x80 marker and six bits
				utf8_values[byteIndex] = (byte) (CONTINUATION_BYTE_MARKER | (SIX_BIT_MASK & code_value));
				// pop out the writed value
				code_value >>>= 6;
				// Increase the byte position
				byteIndex++;

				// sizeMask starts at 0x20 and halves after each continuation byte, giving the
				// payload room of the lead byte (5, 4, then 3 bits). Example: 0xE9 writes
				// continuation byte 0xA9 and leaves 3, which is below 0x20, so the lead byte is
				// 0xC0|3 = 0xC3 and the result is C3 A9.
				if (code_value < sizeMask) {
					// It will ends. Write on the old byte the "size of
					// message" mask. Basically a 0xC0 for the first written
					// value, 0xE0 for the second written, 0xF0 for the third
					// written value.
					// In binary: 0xC0 will be
					// 11000000 for the first byte
					// 11100000 for the second byte
					// 11110000 for the third byte
					int marker = 0x00;
					switch (byteIndex) {
					case 1:
						marker = 0xC0;
						break;
					case 2:
						marker = 0xE0;
						break;
					case 3:
						marker = 0xF0;
						break;
					default:
						throw new IllegalStateException();
					}
					utf8_values[byteIndex] = (byte) (marker | code_value);

					// Make the byte count of the codepoint this value
					// follows available for the caller
					byteIndex++;

					switch (byteIndex) {
					case 2:
						return new byte[] { utf8_values[1], utf8_values[0] };
					case 3:
						return new byte[] { utf8_values[2], utf8_values[1],
								utf8_values[0] };
					case 4:
						return new byte[] { utf8_values[3], utf8_values[2],
								utf8_values[1], utf8_values[0] };
					default:
						throw new IllegalStateException();
					}
				}
				sizeMask >>>= 1;
			} while (true);
		}
	}
	
}
