/*
 * Stand-in for print.Print, the static API of the Bluetooth receipt printer SDK (a device this
 * machine does not have), with only the members the app calls. PortOpen("Bluetooth,<MAC>")
 * opens an in-memory port for that address (no radio is involved); while it is open, everything
 * the app prints goes to that port as the ESC/POS bytes a printer would receive, and is kept in
 * Print.received for whoever reads it (tests). The SDK's return codes: 0 = ok, -1 = failure.
 */
package print;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Print {
	static final String BLUETOOTH_PREFIX = "Bluetooth,";

	/** the bytes the port received, in order, over every open port */
	public static final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/** the address of the open port, null when closed */
	static String openAddress = null;
	/** text encoding, chosen by PublicAction.LanguageEncode */
	static Charset encoding = Charset.forName("GBK");

	public static synchronized int PortOpen(Context context, String portSetting) {
		if (portSetting == null || !portSetting.startsWith(BLUETOOTH_PREFIX))
			return -1;
		String address = portSetting.substring(BLUETOOTH_PREFIX.length()).trim();
		if (!BluetoothAdapter.checkBluetoothAddress(address))
			return -1;
		openAddress = address;
		return 0;
	}

	public static synchronized boolean IsOpened() {
		return openAddress != null;
	}

	public static synchronized void PortClose() {
		openAddress = null;
	}

	/** ESC @ */
	public static int Initialize() {
		return write(new byte[] { 0x1B, 0x40 });
	}

	/** ESC 3 n: line spacing of n dots */
	public static int SetTextLineSpace(byte n) {
		return write(new byte[] { 0x1B, 0x33, n });
	}

	public static int PrintText(String text) {
		if (text == null)
			return -1;
		return write(text.getBytes(encoding));
	}

	/**
	 * The bitmap as a GS v 0 raster image, one bit per pixel, black where the pixel is darker than
	 * mid grey. The SDK's two int arguments (alignment and scaling) are not used.
	 */
	public static int PrintBitmap(Bitmap bitmap, int alignment, int scale) {
		if (bitmap == null)
			return -1;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0;
		data[4] = (byte) (rowBytes % 256);
		data[5] = (byte) (rowBytes / 256);
		data[6] = (byte) (height % 256);
		data[7] = (byte) (height / 256);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int p = bitmap.getPixel(x, y);
				int grey = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
				if (Color.alpha(p) > 127 && grey < 128)
					data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
			}
		return write(data);
	}

	static synchronized int write(byte[] bytes) {
		if (openAddress == null)
			return -1;
		received.write(bytes, 0, bytes.length);
		return 0;
	}
}
