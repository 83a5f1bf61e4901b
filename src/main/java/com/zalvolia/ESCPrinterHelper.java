/*
 * A static front end for an ESC printer, built on PrinterHelper. The port-opening methods lazily
 * create one shared PrinterHelper instance. Most other methods forward to PrinterHelper's static
 * commands and return its int status, and several callers treat -1 as failure. The text methods
 * copy LanguageEncode into PrinterHelper before they forward. A few methods run a request/response
 * exchange: drain the read buffer, write a command, read a reply within a timeout and interpret
 * its bytes. Card-swipe mode starts a TrackReadThread that waits for one read and reports through
 * CardReader. It works with trackReaderActive, trackReaderThread and cancelTrackCardReaderMode.
 */
package com.zalvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class ESCPrinterHelper {
    /**
     * The first portOpen* call creates this shared instance, and it is then kept; later portOpen*
     * calls with another Context reuse it. getSocket and TrackReadThread read it, and it stays
     * null until some port has been opened.
     */
    private static PrinterHelper printerHelper;

    /**
     * cancelTrackCardReaderMode clears this flag, and setTrackCardReaderMode sets it again just
     * before starting a new read thread. A TrackReadThread whose read finishes after a cancel sees
     * false and returns without calling back.
     */
    private static boolean trackReaderActive = true;

    /**
     * Callback pair for one card-swipe attempt. Failure gets 1 when entering the mode failed
     * (called on the caller's thread), 2 when the read returned nothing and 3 when the read threw
     * (both called on the TrackReadThread). Succeed is also called on the TrackReadThread.
     */
    public interface CardReader {
        void Succeed(byte[] track);

        void Failure(int ret);
    }

    public static final int ACTIVITY_IMAGE_FILE = 1;
    public static final int ACTIVITY_PRNFILE = 2;
    public static final int ACTIVITY_CONNECT_BT = 3;
    public static final int ACTIVITY_CONNECT_WIFI = 4;

    /**
     * Byte values for cut actions; cutPaper takes an int, so passing one of these widens it
     * without change.
     */
    public static final byte FULL_CUT = 0;
    public static final byte FULL_CUT_FEED = 65;
    public static final byte PARTIAL_CUT = 1;
    public static final byte PARTIAL_CUT_FEED = 66;

    public static final int MODEL_PROPERTY_CONNECT_TYPE = 4;
    public static final int MODEL_PROPERTY_KEY_BARCODE = 150;
    public static final int MODEL_PROPERTY_KEY_BEEP = 146;
    public static final int MODEL_PROPERTY_KEY_BITMAPMODE = 151;
    public static final int MODEL_PROPERTY_KEY_CUT = 147;
    public static final int MODEL_PROPERTY_KEY_CUT_SPACING = 148;
    public static final int MODEL_PROPERTY_KEY_DESCRIPTION = 35;
    public static final int MODEL_PROPERTY_KEY_DRAWER = 145;
    public static final int MODEL_PROPERTY_KEY_GET_REMAINING_POWER = 152;
    public static final int MODEL_PROPERTY_KEY_ID = 1;
    public static final int MODEL_PROPERTY_KEY_IDENTITY = 34;
    public static final int MODEL_PROPERTY_KEY_MANUFACTURE = 33;
    public static final int MODEL_PROPERTY_KEY_NAME = 2;
    public static final int MODEL_PROPERTY_KEY_PAGEMODE = 129;
    public static final int MODEL_PROPERTY_KEY_PAGEMODE_AREA = 130;
    public static final int MODEL_PROPERTY_KEY_PID = 38;
    public static final int MODEL_PROPERTY_KEY_PRINT_RECEIPT = 130;
    public static final int MODEL_PROPERTY_KEY_STATUS_MODEL = 153;
    public static final int MODEL_PROPERTY_KEY_TEAR_SPACING = 149;
    public static final int MODEL_PROPERTY_KEY_VID = 37;
    public static final int MODEL_PROPERTY_KEY_WIDTH = 36;
    public static final int MODEL_PROPERTY_PRINTER_CLASS = 3;

    /**
     * The most recently started read thread; cancelTrackCardReaderMode nulls this field and then
     * interrupts the thread.
     */
    private static TrackReadThread trackReaderThread;

    /**
     * 打开蓝牙打印机端口
     *
     * @param activity
     * @param mac
     * @return
     */
    public static int portOpenBT(Context activity, String mac) throws Exception {
        // The instance is built only on the first open; the static PortOpen then receives a
        // connection string of the form "Bluetooth,<mac>".
        if (printerHelper == null) printerHelper = new PrinterHelper(activity, "");
        return PrinterHelper.PortOpen("Bluetooth," + mac);
    }

    /**
     * 打开串口打印机端口
     *
     * @param activity
     * @param serial
     * @return
     */
    public static int portOpenSerial(Context activity, String serial, String baund) throws Exception {
        if (printerHelper == null) printerHelper = new PrinterHelper(activity, "");
        // The baud rate comes before the device in the connection string: serial "/dev/ttyS1" with
        // baund "115200" gives "Serial,115200,/dev/ttyS1".
        return PrinterHelper.PortOpen("Serial," + baund + "," + serial);
    }

    /**
     * 打开USB打印机端口
     *
     * @param activity
     * @param easyPOSUSBDevice
     * @return
     */
    public static int portOpenUSB(Context activity, UsbDevice easyPOSUSBDevice) throws Exception {
        if (printerHelper == null) printerHelper = new PrinterHelper(activity, "");
        // USB is opened with the UsbDevice object itself rather than a connection string.
        return PrinterHelper.PortOpen(easyPOSUSBDevice);
    }

    /**
     * wifi 连接
     *
     * @param activity
     * @param dest_address
     * @return
     */
    public static int portOpenWIFI(Context activity, String dest_address) throws Exception {
        if (printerHelper == null) printerHelper = new PrinterHelper(activity, "");
        // Port 9100 is appended, so dest_address must hold only the host: an address A becomes
        // "A,9100".
        return PrinterHelper.PortOpen(dest_address + ",9100");
    }

    /**
     * printText(String,int,int,int), setCharacterSet, setCodePage and printSiYuanText copy this
     * value into PrinterHelper.LanguageEncode before forwarding, so set it before calling them.
     * printText(String) does not copy it.
     */
    public static String LanguageEncode = "";


    /**
     * 关闭打印机端口
     *
     * @return
     */
    public static boolean portClose() throws Exception {
        // Forwards straight to PrinterHelper; the shared printerHelper instance is kept after
        // closing, so a later open reuses it.
        return PrinterHelper.PortClose();
    }

    /**
     * 取是否已经链接
     *
     * @return
     */
    public static boolean isOpened() {

        // Reports PrinterHelper's own connection state; it does not check whether printerHelper
        // was ever created.
        return PrinterHelper.IsOpened();
    }

    /**
     * 返回 WiFi 连接的 Socket
     *
     * @return
     */
    public static Socket getSocket() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        PrinterHelper helper = printerHelper;
        if (helper != null) {
            return helper.getWifiSocket();
        }
        return null;
    }

    /**
     * 清空读缓冲区
     *
     * @return 读取出错时返回 false
     */
    public static boolean cleanRead() {
        // Reads in 100 ms slices until a read returns an empty array. This discards stale bytes,
        // so the next reply read belongs to the next command. A null from readData makes .length
        // throw NullPointerException, which is caught and reported as false like any other read
        // error.
        try {
            while (readData(100).length != 0) ;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 设置打印机密度
     *
     * @param density
     * @return
     */
    public static int setPrintDensity(byte density) throws Exception {
        return PrinterHelper.SetPrintDensity(density);
    }

    /**
     * 设置打印速度
     *
     * @param nSpeed
     * @return
     */
    public static int setPrintSpeed(byte nSpeed) throws Exception {
        return PrinterHelper.SetPrintSpeed(nSpeed);
    }

    /**
     * 选择字体。
     *
     * @param n
     * @return
     * @throws Exception
     */
    public static int selectCharacterFont(byte n) throws Exception {
        return PrinterHelper.SelectCharacterFont(n);
    }

    /**
     * 函数功能：实现字符模式下的字符打印。
     *
     * @param charset   要打印的字符
     * @param original
     * @param times
     * @param alignment
     * @return
     * @throws Exception
     */
    public static int printText(String charset, int original, int times, int alignment) throws Exception {
        //语言必须跟着来设置一下
        PrinterHelper.LanguageEncode = ESCPrinterHelper.LanguageEncode;
        return PrinterHelper.PrintText(charset, original, times, alignment);
    }

    /**
     * 函数功能：实现字符模式下的字符打印。
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static int printText(String data) throws Exception {
        // Unlike the four-argument overload, this one does not refresh LanguageEncode, so
        // PrinterHelper uses whatever value it last received.
        return PrinterHelper.PrintText(data);
    }


    /**
     * 选择字符集。
     *
     * @param n
     * @return
     * @throws Exception
     */
    public static int setCharacterSet(byte n) throws Exception {
        //语言必须跟着来设置一下
        PrinterHelper.LanguageEncode = ESCPrinterHelper.LanguageEncode;
        return PrinterHelper.SetCharacterSet(n);
    }

    /**
     * 设置代码页
     *
     * @param codepage
     * @return
     * @throws Exception
     */
    public static int setCodePage(int codepage) throws Exception {
        //语言必须跟着来设置一下
        PrinterHelper.LanguageEncode = ESCPrinterHelper.LanguageEncode;
        return PrinterHelper.setCodePage(codepage);
    }


    /**
     * 设置行间距。
     *
     * @param n
     * @return
     * @throws Exception
     */
    public static int setTextLineSpace(byte n) throws Exception {
        return PrinterHelper.SetTextLineSpace(n);
    }

    /**
     * 恢复默认的文本行间距。
     *
     * @return
     * @throws Exception
     */
    public static int setDefaultTextLineSpace() throws Exception {
        return PrinterHelper.SetDefaultTextLineSpace();
    }


    /**
     * 设置左边距。
     *
     * @param n
     * @return int
     * @throws Exception
     */
    public static int setLeftMargin(int n) throws Exception {
        return PrinterHelper.SetLeftMargin(n);
    }

    /**
     * 设置对齐方式。
     *
     * @param n
     * @return int
     * @throws Exception
     */
    public static int setJustification(int n) throws Exception {
        return PrinterHelper.SetJustification(n);
    }

    /**
     * 打印并进纸。
     *
     * @param n
     * @return int
     * @throws Exception
     */
    public static int printAndFeed(int n) throws Exception {
        return PrinterHelper.PrintAndFeed(n);
    }


    /**
     * 打印并换行*/
    public static int printAndLineFeed() throws Exception {
        return PrinterHelper.PrintAndLineFeed();
    }

    /**
     * 打印并反向进纸*/
    public static int printAndReverseFeed(int n) throws Exception {
        return PrinterHelper.PrintAndReverseFeed(n);
    }

    /**
     * 打印并反向进纸N行*/
    public static int printAndReverseFeedNLine(int n) throws Exception {
        return PrinterHelper.PrintAndReverseFeedNLine(n);
    }

    /**
     * 打印并进纸N行。
     * @param n
     * @return int
     * @throws Exception
     */

    public static int printAndFeedNLine(int n) throws Exception {
        // The int is narrowed to a byte, so values above 127 wrap to negative numbers: 200 is sent
        // as -56.
        return PrinterHelper.PrintAndFeedNLine((byte) n);
    }


    /**
     * 打印并返回标准模式。
     *
     * @return int
     * @throws Exception
     */
    public static int printAndReturnStandardMode() throws Exception {
        return PrinterHelper.PrintAndReturnStandardMode();
    }


    /**
     * 选择字符放大倍数。
     *
     * @param n
     * @return int
     * @throws Exception
     */

    public static int setCharacterSize(int n) throws Exception {
        // The same byte narrowing applies here: 300 becomes 44, because only the low eight bits
        // are kept.
        return PrinterHelper.SetCharacterSize((byte) n);
    }


    /**
     * 按字号（42、36、32）选择对应字体后打印一行文本
     *
     * @param whichtable
     * @return
     * @throws Exception
     */
    public static int printSiYuanText(int whichtable, String data) throws Exception {

        // The encoding is copied here because the printText(String) overload used below does not
        // copy it.
        PrinterHelper.LanguageEncode = ESCPrinterHelper.LanguageEncode;

        // Each supported size selects both the character font and the CN character font with the
        // same code. Any other whichtable leaves the current fonts as they are and prints with
        // them.
        if (whichtable == 42) {
            selectCharacterFont((byte) 0x33);
            PrinterHelper.SelectCNCharacterFont(0x33);
        } else if (whichtable == 36) {
            selectCharacterFont((byte) 0x34);
            PrinterHelper.SelectCNCharacterFont(0x34);
        } else if (whichtable == 32) {
            selectCharacterFont((byte) 0x35);
            PrinterHelper.SelectCNCharacterFont(0x35);
        }

        // CRLF is appended, so each call prints exactly one line; the result is PrintText's
        // status.
        int n = printText(data + "\r\n");

        return n;
    }


    /**
     * 进入页模式。
     *
     * @return int
     * @throws Exception
     */
    public static int selectPageMode() throws Exception {
        return PrinterHelper.SelectPageMode();
    }


    /**
     * 页模式下打印。
     *
     * @return int
     * @throws Exception
     */
    public static int printDataInPageMode() throws Exception {
        return PrinterHelper.PrintDataInPageMode();
    }


    /**
     * 页模式下设置绝对位置。
     *
     * @param nL int
     * @param nH int
     * @return int
     * @throws Exception
     */
    public static int setPageModeAbsolutePosition(int nL, int nH) throws Exception {
        return PrinterHelper.SetPageModeAbsolutePosition(nL, nH);
    }

    /**
     * 页模式下设置打印区域。
     *
     * @return int
     * @throws Exception
     */
    public static int setPageModePrintArea(int nX1, int nY1, int nX2, int nY2) throws Exception {
        return PrinterHelper.SetPageModePrintArea(nX1, nY1, nX2, nY2);
    }

    /**
     * 页模式下设置打印方向。*/
    public static int setPageModePrintDirection(int n) throws Exception {
        return PrinterHelper.SetPageModePrintDirection(n);
    }

    /**
     * 页模式下，清除所设置的打印区域。
     *
     * @return int
     * @throws Exception
     */
    public static int clearPageModePrintAreaData() throws Exception {
        return PrinterHelper.ClearPageModePrintAreaData();
    }

    /**
     * 页模式下画线。
     */
    public static int printPageLine(int x0, int y0, int x1, int y1, int width) throws Exception {
        return PrinterHelper.PrintPageLine(x0, y0, x1, y1, width);
    }

    /**
     * 页模式下画矩形。
     */
    public static int printPageRectangle(int x0, int y0, int x1, int y1, int width) throws Exception {
        return PrinterHelper.PrintPageRectangle(x0, y0, x1, y1, width);
    }


    /**
     * 打印机执行自检。
     *
     * @throws Exception
     */
    public static void printSelf() throws Exception {
        writeData(new byte[]{});
    }

    /**
     * 函数功能：用户定义位图并保存在NV存储器中。
     *
     * @param pathArray 要定义位图的文件路径列表。
     * @param mHandler
     * @return
     * @throws Exception
     */
    public static int defineNVImage(String pathArray[], Handler mHandler) throws Exception {
        return PrinterHelper.DefineNVImage(pathArray, mHandler);
    }

    /**
     * 函数功能：更新打印机中保存的位图列表。
     *
     * @param list 位图数据列表
     * @return
     * @throws Exception
     */
    public static int refreshImageList(List<byte[]> list) throws Exception {
        return PrinterHelper.RefreshImageList(list);
    }

    /**
     * 函数功能：删除指定的NV位图。
     *
     * @param charset 要删除的位图
     * @return
     * @throws Exception
     */
    public static int deleteSpecifiedNVImage(String charset) throws Exception {
        return PrinterHelper.DeleteSpecifiedNVImage(charset);
    }

    /**
     * 函数功能：删除所有NV位图。
     *
     * @return
     * @throws Exception
     */
    public static int deleteAllNVImage() throws Exception {
        return PrinterHelper.DeleteAllNVImage();
    }

    /**
     * 函数功能：查询NV存储剩余容量。
     *
     * @return intValue中放置NV空间剩余容量值
     * @throws Exception
     */
    public static int queryNVStoreRemainingCapacity(int[] intValue) throws Exception {
        return PrinterHelper.QueryNVStoreRemainingCapacity(intValue);

    }

    /**
     * 函数功能：查询NV存储容量。
     *
     * @return intValue中放置NV空间容量值
     * @throws Exception
     */
    public static int queryNVStoreCapacity(int[] intValue) throws Exception {
        return PrinterHelper.QueryNVStoreCapacity(intValue);
    }


    /**
     * 函数功能：打印指定的NV位图。
     *
     * @param printSizeMode
     * @param charset       要打印的位图名称。
     * @return
     * @throws Exception
     */
    public static int printNVImage(String charset, int printSizeMode) throws Exception {
        return PrinterHelper.PrintNVImage(charset, printSizeMode);
    }

    /**
     * Barcode type codes for the type argument of both printBarCode overloads; they run
     * consecutively from 65 to 73.
     */
    public static final int BC_UPCA = 65;
    public static final int BC_UPCE = 66;
    public static final int BC_EAN13 = 67;
    public static final int BC_EAN8 = 68;
    public static final int BC_CODE39 = 69;
    public static final int BC_ITF = 70;
    public static final int BC_CODEBAR = 71;
    public static final int BC_CODE93 = 72;
    public static final int BC_CODE128 = 73;

    /**
     * 功能描述:打印一维条码
     *
     * @param type 条码类型，见 BC_ 常量
     * @param data
     * @return
     * @throws Exception
     */
    public static int printBarCode(int type, String data) throws Exception {
        return PrinterHelper.PrintBarCode(type, data);
    }

    /**
     * 功能描述: 打印条码的函数
     *
     * @param type
     * @param data
     * @param width     条码宽度的设置
     * @param height    条码高度的设置
     * @param hri       文字打印的位置设置
     * @param font
     * @return
     * @throws Exception
     */
    public static int printBarCode(int type, String data, int width, int height, int hri, int font) throws Exception {
        return PrinterHelper.PrintBarCode(type, data, width, height, hri, font);
    }


    /**
     * 函数功能：打印二维码。
     *
     * @param data 要打印的二维码数据。
     * @return
     * @throws Exception
     */
    public static int printQRCode(String data) throws Exception {
        return PrinterHelper.PrintQRCode(data);
    }


    /**
     * 4.1函数：initialize
     * 函数功能：初始化Printer。
     *
     * @return
     * @throws Exception
     */
    public static int initialize() throws Exception {
        return PrinterHelper.Initialize();
    }

    /**
     * 函数功能：向设备写入数据。
     *
     * @param writeBuf 写入的数据。
     * @return
     * @throws Exception
     */
    public static int writeData(byte[] writeBuf) throws Exception {
        // Raw write used by the request/response helpers below; each of them treats a return of -1
        // as a failed write.
        return PrinterHelper.WriteData(writeBuf);
    }

    /**
     * 函数功能：从设备中读取数据 timeout:读取的超时时间，单位为毫秒
     *
     * @return
     * @throws Exception
     */
    public static byte[] readData(int timeout) throws Exception {
        // cleanRead and the query methods treat an empty array as "nothing arrived within
        // timeout"; only some of them also check for null.
        return PrinterHelper.ReadData(timeout);
    }

    /**
     * 函数功能：获取打印机实时状态。
     *
     * @param id byte 定义了读取哪个状态.
     * @return
     */
    public static byte[] getRealTimeStatus(byte id) throws Exception {
        return PrinterHelper.GetRealTimeStatus(id);
    }

    public static byte[] getTransmitStatus(int id) throws Exception {
        return PrinterHelper.GetTransmitStatus(id);
    }

    /**
     * 函数功能：本函数用于切纸。
     *
     * @param n int 切刀动作
     * @return
     * @throws Exception
     */
    public static int cutPaper(int n) throws Exception {
        return PrinterHelper.CutPaper(n);
    }

    public static int cutPaper(int m, int n) throws Exception {
        return PrinterHelper.CutPaper(m, n);
    }

    /**
     * 函数功能：打印图片文件。
     *
     * @param param2
     * @param param3
     * @param scale
     * @return
     * @throws Exception
     */
    public static int printImage(String path, byte param2, byte param3, int scale) throws Exception {
        return PrinterHelper.PrintImage(path, param2, param3, scale);
    }

    /**
     * 打印二进制文件
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static boolean printBinaryFile(String path) throws Exception {
        return PrinterHelper.PrintBinaryFile(path);
    }


    /**
     * 位图打印
     *
     * @param bitmap
     * @param l_aligment
     * @param printmode
     * @return
     * @throws Exception
     */
    public static int printBitmap(Bitmap bitmap, int l_aligment, int printmode) throws Exception {
        // The alignment is narrowed to a byte, and the third argument is always fixed at 0.
        return PrinterHelper.PrintBitmap(bitmap, (byte) l_aligment, (byte) 0, printmode);
    }

    /**
     * 位图打印
     *
     * @param bitmap
     * @param l_aligment
     * @param printmode
     * @return
     * @throws Exception
     */
    public static int printBitmapLZO(Bitmap bitmap, int l_aligment, int printmode) throws Exception {
        return PrinterHelper.PrintBitmapLZO(bitmap, l_aligment, printmode);
    }


    /**
     * 函数功能：打印PDF417条码。
     *
     * @param charset
     * @param row         行数
     * @param col         列数
     * @param width       条码的宽度
     * @param eccLevel    纠错等级
     * @param pq
     * @param isTruncated
     * @param area
     * @return
     * @throws Exception
     */
    public static int printPDF417(String charset, byte row, byte col, byte width, byte eccLevel, byte pq, byte isTruncated, byte area) throws Exception {
        return PrinterHelper.PrintPDF417(charset, row, col, width, eccLevel, pq, isTruncated, area);
    }

    /**
     * 函数功能：打印二维码。
     *
     * @param charset      要打印的二维码数据。
     * @param moduleSize
     * @param correctLevel 二维码错误校正等级。
     * @param mode
     * @return
     * @throws Exception
     */
    public static int printQRCode(String charset, int moduleSize, int correctLevel, int mode) throws Exception {
        return PrinterHelper.PrintQRCode(charset, moduleSize, correctLevel, mode);
    }

    /**
     * 查询打印站数量
     *
     * @return 数量；-1 打印机错误，-2 打印机不支持
     */
    public static int getPrinterQuantity() {
        // -1 remains the result when draining fails, when the write returns -1, or when any
        // exception is swallowed by the empty catch below.
        int ret = -1;
        try {
            if (!cleanRead()) return -1;

            // The command bytes come from CommandBuilder under the name "bat_ratio".
            if (writeData(CommandBuilder.command("bat_ratio")) == -1) return -1;
            byte[] data = readData(2000);
            // A reply counts only when it is exactly two bytes with a zero second byte, and the
            // first byte is the count: {3, 0} returns 3. Any other reply, including null or {3,
            // 1}, falls through to -2.
            if (data != null && data.length == 2 && data[1] == 0) return data[0];
            ret = -2;
        } catch (Exception e) {
        }
        return ret;
    }


    public static int gotoNextLabel() throws Exception {
        return PrinterHelper.GotoNextLabel();
    }


    /**
     * Worker that does one read of up to timeout ms for swiped track data, reports the outcome to
     * reader once, and then ends.
     */
    static class TrackReadThread extends Thread {

        CardReader reader;
        int timeout = 0;

        public TrackReadThread(CardReader sreader, int times) {
            reader = sreader;
            timeout = times;

        }

        @Override
        public void run() {
            super.run();
            try {
                // Waits here for track data; once the read returns, the flag below decides whether
                // anyone still wants the result.
                byte[] reads = printerHelper.ReadData(timeout);
                // If cancelTrackCardReaderMode ran while this read was waiting, the thread exits
                // silently and reader gets no callback.
                if (!trackReaderActive) return;

                // Null and empty both mean no card was read. Either way reader gets code 2 and
                // card mode is left, which also clears the flag and this thread's field.
                if (reads == null) {
                    reader.Failure(2);
                    cancelTrackCardReaderMode();
                } else if (reads.length == 0) {
                    reader.Failure(2);
                    cancelTrackCardReaderMode();
                } else reader.Succeed(reads);
            } catch (Exception e) {
                // On the exception path, reader gets code 3, but card mode is not cancelled here.
                reader.Failure(3);
            }
        }
    }

    /**
     * 函数功能：设置为刷卡模式。
     *
     * @param mode    取值如下：
     *                1：1道刷卡器；
     *                2：2道刷卡器；
     *                3：1道和2道刷卡器；
     *                4：1道、2道和3道刷卡器；
     *                5：3道刷卡器
     * @param timeout 读卡超时时间。单位：毫秒
     * @throws Exception
     */
    public static void setTrackCardReaderMode(int mode, CardReader reader, int timeout) throws Exception {
        // Invalid arguments return silently with no callback: a null reader, a negative timeout,
        // or a mode outside 1..5. A timeout of 0 is accepted.
        if (reader == null) return;
        else if (timeout < 0) return;
        else if (mode < 1) return;
        else if (mode > 5) return;

        boolean ret = true;
        // Each mode maps to exactly one PrinterHelper command, and a -1 from that command counts
        // as failure. Because mode is already limited to 1..5, one case always runs.
        switch (mode) {
            case 1:
                ret = PrinterHelper.Set1TrackCardReaderMode() != -1;
                break;

            case 2:
                ret = PrinterHelper.Set2TrackCardReaderMode() != -1;
                break;

            case 3:
                ret =  PrinterHelper.Set12TrackCardReaderMode() != -1;
                break;

            case 4:
                ret =  PrinterHelper.Set123TrackCardReaderMode() != -1;
                break;

            case 5:
                ret =  PrinterHelper.Set3TrackCardReaderMode() != -1;
                break;
        }

        // The flag is set before the thread starts, so an earlier cancel does not suppress the
        // callbacks of this new read.
        if (ret) {
            trackReaderActive = true;
            trackReaderThread = new TrackReadThread(reader, timeout);
            trackReaderThread.start();
        } else {
            // When entering the mode fails, no thread is started and Failure(1) runs synchronously
            // on the calling thread.
            reader.Failure(1);
        }
    }

    /**
     * 函数功能：取消刷卡模式。
     *
     * @return 函数返回true表示取消正常，返回false表示没有正常取消
     * @throws Exception
     */
    public static boolean cancelTrackCardReaderMode() throws Exception {
        // If the printer command fails, the method returns false with the flag and thread left as
        // they were, so a pending read can still call back.
        if (PrinterHelper.CancelTrackCardReaderMode() == -1) return false;

        // The flag is cleared before the interrupt, so when the thread's read returns it sees
        // inactive and skips its callbacks.
        trackReaderActive = false;
        // The field is nulled before the interrupt. When the read thread itself calls this from
        // its failure path, it interrupts its own thread, which only sets its interrupt status.
        Thread thread = trackReaderThread;
        if (thread != null) {
            trackReaderThread = null;
            thread.interrupt();
        }

        return true;
    }

    public static int beepBuzzer(byte param1, byte param2, byte param3) throws Exception {
        return PrinterHelper.BeepBuzzer(param1, param2, param3);
    }

    public static int openCashDrawer(int type) throws Exception {
        return PrinterHelper.OpenCashdrawer(type);
    }

    /**
     * 获取打印机序列号
     *
     * @return
     */
    public static String getPrintSN() throws Exception {

        byte[] writeData = new byte[]{};


        while (readData(100).length != 0) ;

        // Null signals a failed write; if the drain loop above reads null, .length throws out of
        // this method instead.
        if (writeData(writeData) == -1) return null;

        // A reply shorter than two bytes triggers exactly one retry: the same write, then another
        // 1000 ms read. If that reply is still short, the method returns null.
        byte[] reads = readData(1000);
        if (reads.length < 2) {
            writeData(writeData);
            reads = readData(1000);
            if (reads.length < 2) return null;
        }

        // Drops the first and last byte of the reply, so a 10-byte reply keeps bytes 1 through 8.
        // The kept bytes are decoded with the platform default charset.
        reads = Arrays.copyOfRange(reads, 1, reads.length - 1);
        return new String(reads);
    }

    /**
     * 读取开关的值
     *
     * @return
     */
    public static int getKhemrSwitch() throws Exception {

        byte[] writeData = new byte[]{};


        while (readData(500).length != 0) ;

        // -1 covers a failed write; the drain loop above waits in 500 ms slices until a read comes
        // back empty.
        if (writeData(writeData) == -1) return -1;

        // Only two-byte replies are interpreted, and the second byte is never examined. A first
        // byte of 0 returns 0 and 1 returns 1; any other first byte, another length or null
        // returns -1.
        byte[] reads = readData(2000);
        if (reads != null && reads.length == 2) {
            if (reads[0] == (byte) 0)
                return 0;
            else if (reads[0] == (byte) 0x01)
                return 1;
        }
        return -1;
    }

    /**
     * 设置 khmer_mode 开关
     *
     * @return
     */
    public static int setKhmerSwitch(boolean boxtone) throws Exception {

        byte[] writeData;

        // The command is fixed except for one byte, fourth from the end, which boxtone sets to one
        // of two values.
        writeData = new byte[]{(byte) 0x1b, (byte) 0x1c, (byte) 0x26, (byte) 0x20,
                0x56, (byte) 0x31, (byte) 0x20, 0x73, 0x65, 0x74, 0x76, 0x61, 0x6c, 0x20,
                0x22, 0x6b, 0x68, 0x6d, 0x65, 0x72, 0x5f, 0x6d, 0x6f, 0x64, 0x65, 0x22,
                0x20, 0x22, boxtone ? (byte) 0x31 : (byte) 0x30, 0x22, 0x0d, 0x0a};

        if (writeData(writeData) == -1) return -1;

        // Success here means only that the write did not return -1; no reply is read to confirm
        // the setting.
        return 1;
    }

    /**
     * 结束，高棉语
     *
     * @return
     */
    public static int setKhemrEnd() throws Exception {

        byte[] writeData = new byte[]{};

        // The status is 1 whenever the write does not report -1; no reply is awaited.
        if (writeData(writeData) == -1) return -1;

        return 1;
    }

    public static int setKhemrOrder() throws Exception {

        byte[] writeData = new byte[]{};

        if (writeData(writeData) == -1) return -1;

        // Same contract as setKhemrEnd: 1 unless the write returned -1, with nothing read back.
        return 1;
    }

    //	字节数组转十六进制字符串
    public static String setByteToHex(byte[] buffer) {
        return PrinterHelper.bytetohex(buffer);
    }


    /**
     * 设置打印分辨率
     *
     * @param x
     * @param y
     * @return
     * @throws Exception
     */
    public static int setPrintResolution(int x, int y) throws Exception {
        return PrinterHelper.setPrintResolution(x, y);
    }
}
