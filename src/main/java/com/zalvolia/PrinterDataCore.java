/*
 * Converts an Android Bitmap into 1-bit-per-pixel printer raster data and wraps it in printer
 * command framing. PrintDataFormat first picks a halftoning routine by HalftoneMode. That routine
 * packs pixels most-significant-bit first into rows of BitmapWidth bytes and stores BitmapWidth
 * and PrintDataHeight in fields. CompressMode then picks the framing: banded raster blocks with
 * paper-feed commands, one raster header, raw bytes, or LZO output. The halftone step must run
 * first, because the framing reads the width and height fields it leaves behind. minColumn and
 * maxColumn are shared between packBands and addRasterBlocks, which zeroes them after each band.
 */
package com.zalvolia;

import LZO_Compress.LZOCompress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PrinterDataCore {
    /*图片数据格式化*/
    public byte HalftoneMode = 1; // 0 - 二值化, 1- 只能抖动  2 - 有序抖动
    /**
     * Copied into byte 3 of every block header built by addRasterBlocks; addSimpleRasterHeader
     * always writes 0 there instead.
     */
    public byte ScaleMode = 0;//缩放模式, 写入光栅头的第4字节
    /**
     * Any value other than 0 to 3 falls through and returns the unframed raster, the same as 2.
     */
    public byte CompressMode = 0; //压缩方式  0:分行压缩模式. 1:非压缩方式, 添加光栅头。 2:非压缩方式, 原始数据。3:lzo压缩

    /**
     * Leftmost and rightmost non-zero byte columns of the current band; packBands widens them row
     * by row and addRasterBlocks crops to them and then zeroes both.
     */
    private int minColumn = 0;
    private int maxColumn = 0;
    /**
     * Bytes per raster row: the pixel width rounded up to a multiple of 8, divided by 8 (385 px
     * gives 49).
     */
    public int BitmapWidth = 0;
    public int PrintDataHeight = 0;
    /***************************************
     * 生成指令数组
     *************************************/
    public byte[] PrintDataFormat(Bitmap bitmap,int width) {

        try {
            // The width argument is used as a brightness offset: Floyd-Steinberg subtracts it from
            // every grey value, Bayer adds it to the inverted grey, and binarizeBitmap ignores it
            // in favour of the Otsu threshold.
            int threshold = width;
            byte[] mBitmapData = null;
            if (HalftoneMode == 1) { // 只能抖动
                mBitmapData = ditherFloydSteinberg(bitmap,threshold);
            } else if (HalftoneMode == 0) { // 二值
                mBitmapData = binarizeBitmap(bitmap,threshold);
            }else if(HalftoneMode == 2) { //有序抖动
                mBitmapData = ditherBayer(bitmap,threshold);
            }

            if(CompressMode == 0){   //分行压缩模式
                // 200 reaches addFeedCommands as the dpi, which only treats 300 differently, so
                // blank runs here are fed at 8 per row unit.
                return  packBands(mBitmapData,200);
            }else if(CompressMode == 1){  //非压缩
                return addSimpleRasterHeader(mBitmapData);
            }else if(CompressMode == 2){  //非压缩, 原始数据
                return mBitmapData;
            }else if(CompressMode == 3){  //   lzo 压缩格式

                // The output buffer is twice the input so data that does not shrink still fits;
                // work is scratch space handed to the compressor.
                byte[] outdata = new byte[mBitmapData.length * 2];
                int[] outlen = new int[1];
                byte[] work = new byte[64000];

                // ret is only logged; the copied length comes from outlen[0] whatever ret says.
                int ret = new LZOCompress().lzoCompressData(mBitmapData, mBitmapData.length, outdata, outlen, work);

                PrinterHelper.logcat("lzo："+outlen[0]+"outData:"+outdata.length+"result:"+ret);
                // Trims the oversized buffer to exactly the outlen[0] bytes the compressor
                // reported.
                byte[] mDataZZip = new byte[outlen[0]];
                for (int i = 0; i < mDataZZip.length; i++) {
                    mDataZZip[i] = outdata[i];
                }
                return mDataZZip;
            }

            return mBitmapData;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception anywhere in the pipeline makes the caller receive null instead of data.
        return null;
    }



    //创建点阵图
    private byte[] binarizeBitmap(Bitmap bitmap,int threshold_width) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            byte[] mBitmapData = null;
            //每行字节数按8像素对齐
            int alignedWidth = width;
            // Pads the row to whole bytes, e.g. 100 px becomes 104 px and BitmapWidth 13.
            if (width % 8 != 0) {
                alignedWidth = ((width / 8) + 1) * 8;
            }

            BitmapWidth = alignedWidth / 8;
            PrintDataHeight = height;
            mBitmapData = new byte[height * BitmapWidth];
            // 使用像素值数组直接进行二值化处理
            int total_len = width * height;
            int[] pixels = new int[total_len];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < total_len; i++) {
                // Luminance weights sum to 1, so grey is 0..255; the byte cast wraps 128..255 to
                // negatives and & 0xFF restores them, keeping each value a valid histogram index.
                pixels[i] = ((byte) (Color.red(pixels[i]) * 0.29891
                        + Color.green(pixels[i]) * 0.58661
                        + Color.blue(pixels[i]) * 0.11448)) & 0xFF;
            }

            // Otsu picks the grey level that best separates dark from light pixels, replacing the
            // passed threshold_width.
            int threshold = getThreshold(pixels, width, height);//OTSU自动阈值算法

            Log.d("Print", "CreatePrintBitmpaData: threshold->" + threshold);
            for (int i = 0; i < mBitmapData.length; i++) {
                mBitmapData[i] = 0;
            }

            // i is the output byte index and byteCount the 1-based bit position inside it; the
            // ninth pixel of a byte rolls over to the next byte.
            int i = 0;
            for (int y = 0; y < height; y++) {
                // 逐行重新读取原始像素
                int[] rowPixels = new int[width];
                bitmap.getPixels(rowPixels, 0, width, 0, y, width, 1);
                int byteCount = 0;
                for (int x = 0; x < width; x++) {
                    byteCount++;
                    int color = rowPixels[x];
                    // For x = 8 byteCount becomes 9, so it resets to 1 and i advances, putting
                    // pixel 8 in the top bit of the second byte.
                    if (byteCount > 8) {
                        byteCount = 1;
                        i++;
                    }
                    // Fully opaque white is skipped outright and its bit stays 0, which is no dot.
                    if (color == 0xFFFFFFFF) //white
                        continue;

                    int grey = (int) (Color.red(color) * 0.29891
                            + Color.green(color) * 0.58661
                            + Color.blue(color) * 0.11448);

                    // Grey at or below the threshold sets a dot bit, top bit first: byteCount 3
                    // gives 0x80 >> 2 = 0x20.
                    if (grey <= threshold) { //black
                        mBitmapData[i] |= 0x80 >> (byteCount - 1);
                    }
                }
                // Jumps to the first byte of the next row, so padding bits after the last pixel
                // stay 0 wherever i stopped.
                i = BitmapWidth * (y + 1);
            }
            return mBitmapData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //Floyd-Steinberg抖动图像算法  实现黑白打印图像
    private byte[] ditherFloydSteinberg(Bitmap bitmap, int oldPixel) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            //每行字节数按8像素对齐
            int wBytes = ((width) + 7) >> (byte) 3;

            PrintDataHeight = height;
            BitmapWidth = wBytes;
            // 使用像素值数组直接进行二值化处理
            int total_len = width * height;
            int[] pixels = new int[total_len];

            // pixels is reused in place as signed grey values that carry diffused error, so
            // entries may leave the 0..255 range.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int y = 0, index = 0; y < height; y++) {
                for (int x = 0; x < width; x++, index++) {
                    int color = pixels[index];
                    // Subtracting the offset lowers every grey value, so a larger offset turns
                    // more pixels into dots.
                    pixels[index] = (((byte) (Color.red(color) * 0.29891
                            + Color.green(color) * 0.58661
                            + Color.blue(color) * 0.11448)) & 0xFF) - oldPixel;
                }
            }


            for (int y = 0, i = 0; y < height; y++) {
                for (int x = 0; x < width; x++, i++) {
                    int error;

                    // Quantises at 128: above becomes white 255, otherwise black 0. The difference
                    // is the error; e.g. value 100 gives error 100, and the right neighbour gains
                    // 100 * 7 / 16 = 43 after integer truncation.
                    if (pixels[i] > 128) {
                        error = pixels[i] - 255; //若大于阀值，误差值=原值-255
                        pixels[i] = 255;      //变255（8位灰度图极大值为255）
                    } else {
                        //若小于阀值，误差值=原值-0
                        error = pixels[i] - 0;
                        pixels[i] = 0;      //变0
                    }
                    //向周围像素点散发误差error
                    //第i + 1个像素点，设置为原值加上7/16的误差
                    if (x < width - 1) {
                        // Error only goes to pixels not yet visited, the right neighbour and the
                        // row below, so the row-major scan order is required.
                        pixels[i + 1] += error * 7 / 16;
                    }

                    // The last row has no row below to receive error.
                    if (y < (height - 1)) {
                        if (x > 0) {
                            //第i+width-1个像素点，设置为原值加上3/16的误差
                            pixels[i + width - 1] += error * 3 / 16;
                        }
                        //第i+width个像素点，设置为原值加上5/16的误差
                        pixels[i + width] += error * 5 / 16;
                        //第i+width+1个像素点，设置为原值加上1/16的误差
                        if (x < (width - 1)) {
                            pixels[i + width + 1] += error * 1 / 16;
                        }
                    }

                }
            }

            // A fresh array starts at zero, so bits never written in a partial last byte mean no
            // dot.
            byte[] mBitmapData = new byte[wBytes * height];

            int offset = 0;
            int byteIdx = 0;
            for (int row = 0; row < height; row++) {
                offset = width * row;
                // Each row restarts at byte row * wBytes, keeping rows aligned even when width is
                // not a multiple of 8.
                byteIdx = wBytes * row;
                int bitIdx = 0, k = 0;
                int v = 0;

                for (int x = 0; x < width; x++) {
                    // Stores a full byte before the ninth pixel is added to v.
                    if (bitIdx == 8) {
                        bitIdx = 0;
                        mBitmapData[byteIdx++] = (byte) v;
                        v = 0;
                    }

                    int i = offset + x;
                    k = pixels[i];
                    // A printed 1 is a black dot: every pixel left at or below 128 after
                    // diffusion.
                    k = k > 128 ? 0 : 1;

                    v |= k << (7 - bitIdx);
                    bitIdx++;
                }

                // Flushes the partial last byte of the row; its unused low bits stay 0.
                if (bitIdx > 0) {
                    mBitmapData[byteIdx++] = (byte) v;
                    v = 0;
                }
            }

            return mBitmapData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //Bayer抖动256图像算法
    private byte[] ditherBayer(Bitmap bitmap, int oldPixel) {
        byte[] mBitmapData = null;
        // Each entry is compared with the pixel darkness divided by 4, indexed by row and column
        // modulo 8.
        byte dither[][] =
                {
                        {24,10,12,26,35,47,49,37},
                        { 8, 0, 2,14,45,59,61,51},
                        {22, 6, 4,16,43,57,63,53},
                        {30,20,18,28,33,41,55,39},
                        {34,46,48,36,25,11,13,27},
                        {44,58,60,50, 9, 1, 3,15},
                        {42,56,62,52,23, 7, 5,17},
                        {32,40,54,38,31,21,19,29}
                };
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //Resize the bitmap to be multiple of 8 pixels wide.
        int wBytes = ((width) + 7) >> (byte) 3;

        if (PrinterHelper.isLog) {
            Log.d("Print", "HTBayerCluster-> wBytes:" + wBytes);
        }
        // Change the original size because the original size is not a multiple of 8.
        if (width % 8 != 0) {
            // Tobitmap stretches the image to wBytes * 8 pixels wide, so padding columns hold
            // scaled image content rather than blank pixels.
            bitmap = Tobitmap(bitmap, (wBytes * 8), height);
        }

        // Re-read so the loops below use the padded width, a multiple of 8.
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        PrintDataHeight = height;
        BitmapWidth = wBytes;
        // 使用像素值数组直接进行二值化处理
        int total_len = width * height;
        int[] pixels = new int[total_len];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0, index = 0; y < height; y++) {
            for (int x = 0; x < width; x++, index++) {
                int color = pixels[index];
                // 灰度取反, 越黑值越大
                pixels[index] = 255 - (((byte) (Color.red(color) * 0.29891
                        + Color.green(color) * 0.58661
                        + Color.blue(color) * 0.11448))
                        & 0xFF);
                pixels[index] += oldPixel;

            }
        }

        int nR1 = 8;
        int nC1 = 8;
        int offset = 0;
        int i = 0, k = 0, row = 0, byteIdx = 0, bitIdx = 0, v = 0;

        mBitmapData = new byte[wBytes * height];
        for (row = 0; row < height; row++) {
            offset = width * row;
            byteIdx = wBytes * row;
            bitIdx = 0;
            k = 0;
            v = 0;

            for (int x = 0; x < width; x++) {
                if (bitIdx == 8) {
                    bitIdx = 0;
                    mBitmapData[byteIdx++] = (byte) v;
                    v = 0;
                }

                i = offset + x;
                // A dot is set when darkness / 4 is non-zero and at least the matrix entry; & (8 -
                // 1) acts as modulo 8 because 8 is a power of two. E.g. darkness 100 gives 25, so
                // a dot appears wherever the entry is at most 25.
                k = ((pixels[i] >> 2) == 0 || (pixels[i] >> 2) < dither[row & (nR1 - 1)][x & (nC1 - 1)] ? 0
                        : 1);
                v |= k << (7 - bitIdx);
                bitIdx++;

            }

            // Because the width here is a multiple of 8, bitIdx is always 8 at the end of a row
            // and this stores the row's final byte.
            if (bitIdx > 0) {
                mBitmapData[byteIdx++] = (byte) v;
                v = 0;
            }
        }
        return mBitmapData;
    }


    //分行添加走纸指令
    private byte[] addFeedCommands(List<byte[]> listLocalByte, int dpi_) {
        // Row units per feed step: 8 normally, 12 when dpi is 300.
        int feedPerLine = 8;

        if (dpi_ == 300) {
            feedPerLine = 12;
        }

        try {
            List<byte[]> result = new ArrayList<>();
            int feedCount = listLocalByte.size();
            int semdCount = 240;

            //添加走纸指令，每次最多走纸240点
            for (int i = 0; i < feedCount; i += semdCount) {
                byte[] send = {27, 74, 0}; //走纸指令, 每次最多走240点的距离
                int feedLine = feedCount - i;

                // A chunk of more than 240 rows feeds 240; the last chunk feeds feedLine * 8 /
                // feedPerLine, e.g. 30 rows at 300 dpi give 20.
                if (feedLine > semdCount) {
                    send[2] = (byte) semdCount;//走240点
                } else {
                    send[2] = (byte) (feedLine * 8 / feedPerLine);//走纸行数
                }

                result.add(send);
            }

            // Concatenates the feed commands in order.
            byte[] buffer = sysCopy(result);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //图片指令 光栅模式 打印
    private byte[] addRasterBlocks(List<byte[]> rasterLines) {
        try {
            // Each output row keeps only columns minColumn..maxColumn inclusive, e.g. 5..20 gives
            // 16 bytes.
            int _eachLineLen = maxColumn - minColumn + 1;
            int rasterLineLen = rasterLines.size();
            int outSize = _eachLineLen * rasterLineLen;

            int blockSize = 2300;
            // Ceiling division into blocks of at most 2300 rows, each with its own 8-byte header.
            int blockCount = rasterLineLen % blockSize > 0 ? (rasterLineLen / blockSize) + 1 : rasterLineLen / blockSize;
            outSize = outSize + blockCount * 8;

            byte[] outData = new byte[outSize];
            for (int i = 0, block = 0; i < rasterLineLen; i += blockSize, block++) {
                int lineCount = (i + blockSize) < rasterLineLen ? blockSize : (rasterLineLen - i);
                // 前面各块的数据加上各自8字节头
                int idx = i * _eachLineLen + block * 8;

                outData[idx + 0] = (byte) 0x1D;
                outData[idx + 1] = (byte) 'v';
                outData[idx + 2] = (byte) '0';
                outData[idx + 3] = ScaleMode;
                // Bytes per row and row count are written low byte first, then high byte.
                outData[idx + 4] = (byte) (_eachLineLen % 256);
                outData[idx + 5] = (byte) (_eachLineLen / 256);
                outData[idx + 6] = (byte) (lineCount % 256);
                outData[idx + 7] = (byte) (lineCount / 256);

                for (int line = i; line < i + lineCount; line++) {
                    byte[] rasterLine = rasterLines.get(line);
                    // Copies each row starting at minColumn, which crops the unused left margin.
                    System.arraycopy(rasterLine, minColumn, outData, (line - i) * _eachLineLen + idx + 8, _eachLineLen);
                }
            }

            // Zeroed so the next band's cropping is measured from scratch.
            minColumn = 0;
            maxColumn = 0;
            return outData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*图片数据分行压缩 把图片分成行  把每行和空白行分成块，判断是否放到集合 打印最后还有走越空白行*/
    private byte[] packBands(byte[] mBmpData,int dpi) {
        try {
            List<byte[]> listLocalByte = new ArrayList<>();
            List<byte[]> listMultLocalByte = new ArrayList<>();
            List<byte[]> list = new ArrayList<>();
            // 图像行输出脚本
            int _eachLineLen = BitmapWidth;
            for (int line = 0; line < PrintDataHeight; line++) {
                int startIdx = line * _eachLineLen;//行开始
                byte[] oneLine = new byte[_eachLineLen]; //每一行用于存放数据的对象
                // Stays true while every byte of the row is zero, marking a blank row.
                boolean final_ = true;
                int lineColumn_start = 0;
                int lineColumn_end = 0;
                for (int x = 0; x < _eachLineLen; x++) { //打印数据是每个像素点的byte值
                    byte dat = mBmpData[startIdx + x];
                    if (dat != 0) { //如果像素点的byte值不为0,则该行非空白行
                        if (x == 0) {
                            lineColumn_start = 0;
                        } else if (lineColumn_start > lineColumn_end) {
                            lineColumn_start = lineColumn_end;
                        }

                        // Records the last non-zero byte column of the row.
                        lineColumn_end = x;
                        final_ = false;
                    }
                    oneLine[x] = dat;
                }

                if (final_ == false) {
                    // minColumn of 0 is treated as unset, so the first non-blank row sets it
                    // directly.
                    if (minColumn == 0) {
                        minColumn = lineColumn_start;
                    } else { // 获得打印图片的最左和最右的列.为切割图片使用.只切左右,不切上下.

                        if (minColumn < lineColumn_start) {
                            minColumn = minColumn;
                        } else {
                            minColumn = lineColumn_start;
                        }
                    }

                    int blanklineCount = listLocalByte.size();//计算空白行的长度
                    if (blanklineCount > 0) {

                        // A pending run of more than 24 blank rows ends the current band and
                        // becomes feed commands; shorter runs are kept as image rows inside the
                        // band.
                        if (blanklineCount > 24) { //空白行超过24行时改为走纸, 否则并入图片数据

                            if (listMultLocalByte.size() > 0) {
                                byte[] lineData = addRasterBlocks(listMultLocalByte); //获取当前数据并给定个头文件，添加成新的数据（适用打印带有头文件的图片）
                                list.add(lineData); //把添加头文件的数据放到集合里面
                            }

                            byte[] bufferLine = addFeedCommands(listLocalByte, dpi);//添加走纸指令
                            list.add(bufferLine);
                            listMultLocalByte = new ArrayList<>();
                        } else {
                            listMultLocalByte.addAll(listLocalByte);
                        }

                        listLocalByte = new ArrayList<>();
                    }
                    // Widens the band's right edge to the furthest non-zero column seen.
                    maxColumn = maxColumn >= lineColumn_end ? maxColumn : lineColumn_end;
                    listMultLocalByte.add(oneLine);

                    // A band is flushed at 100 rows, which keeps each raster block small.
                    if (listMultLocalByte.size() == 100) {
                        byte[] mByte = addRasterBlocks(listMultLocalByte);
                        list.add(mByte);
                        listMultLocalByte = new ArrayList<>();
                    }

                } else {
                    // Blank rows wait here until a later non-blank row or the end decides whether
                    // they become feed or image rows.
                    listLocalByte.add(oneLine);
                }
            }

            // Trailing blank rows follow the same 24-row rule as blank runs inside the image.
            int blanklineCount2 = listLocalByte.size();
            if (blanklineCount2 > 0) {
                if (blanklineCount2 > 24) { //最后把点走纸指令数据添加到集合里面
                    if (listMultLocalByte.size() > 0) {
                        byte[] mByte = addRasterBlocks(listMultLocalByte);
                        list.add(mByte);
                    }

                    byte[] bufferLine = addFeedCommands(listLocalByte, dpi);
                    list.add(bufferLine);
                } else {
                    listMultLocalByte.addAll(listLocalByte);
                    byte[] lineData = addRasterBlocks(listMultLocalByte);
                    list.add(lineData);
                }
            } else {
                // With no trailing blanks the pending band is flushed; an empty band yields an
                // empty array and adds nothing.
                byte[] lineData = addRasterBlocks(listMultLocalByte); //获取当前数据并给定个头文件，添加成新的数据（适用打印带有头文件的图片）
                list.add(lineData); //把添加头文件的数据放到集合里面
            }

            //返回添加好头文件的把指令打印数据（每一行数据可能都已添加头文件）
            byte[] buffer = sysCopy(list);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //添加栅格位图头文件
    private byte[] addSimpleRasterHeader(byte[] mBmpData) {
        try {
            byte[] data = mBmpData;
            // Eight header bytes precede the whole raster; byte 3 is always 0 here.
            byte[] printdata = new byte[data.length + 8];
            printdata[0] = (byte) 0x1D;
            printdata[1] = (byte) 'v';
            printdata[2] = (byte) '0';
            printdata[3] = (byte) 0x00;
            // Width in bytes and height are split low then high, e.g. height 600 gives 88 and 2.
            printdata[4] = (byte) (BitmapWidth % 256);
            printdata[5] = (byte) (BitmapWidth / 256);
            printdata[6] = (byte) (PrintDataHeight % 256);
            printdata[7] = (byte) (PrintDataHeight / 256);

            for (int i = 0; i < data.length; i++)
                printdata[i + 8] = data[i];

            return printdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //添加LZO指令压缩头文件
    private byte[] addRasterHeader(byte[] mBmpData, int BitmapWidth, int PrintDataHeight) {
        try {
            byte[] data = mBmpData;
            // A 12-byte header: byte 3 is the character '0' and bytes 8..11 hold the compressed
            // length low byte first.
            byte[] printdata = new byte[data.length + 12];
            printdata[0] = (byte) 0x1D;
            printdata[1] = (byte) 'v';
            printdata[2] = (byte) '0';
            printdata[3] = (byte) '0';
            printdata[4] = (byte) (BitmapWidth % 256);
            printdata[5] = (byte) (BitmapWidth / 256);
            printdata[6] = (byte) (PrintDataHeight % 256);
            printdata[7] = (byte) (PrintDataHeight / 256);
            byte[] datalen = intTo4Bytes(mBmpData.length);
            for (int i = 0; i < datalen.length; i++) {
                printdata[i + 8] = datalen[i];
            }

            for (int i = 0; i < data.length; i++)
                printdata[i + 12] = data[i];

            return printdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /****************************************
     * LZO压缩
     *************************************/
    //压缩数据并添加头文件
    public byte[] SubcontractingLzo(byte[] mBmpData,int BitmapWidth, int PrintDataHeight) {
        // The header uses the width and height passed in, not the fields set by the halftone step.
        byte[] mDataZZip = compressLzo(mBmpData);
        byte[] mData = addRasterHeader(mDataZZip, BitmapWidth, PrintDataHeight);
        return mData;
    }

    //lzo压缩数据
    private byte[] compressLzo(byte[] mBmpDataSplit) {
        byte[] outdata = new byte[mBmpDataSplit.length * 2];
        int[] outlen = new int[1];
        byte[] work = new byte[64000];

        // The return value is discarded; only outlen[0] sets the result length.
        new LZOCompress().lzoCompressData(
                mBmpDataSplit, mBmpDataSplit.length, outdata, outlen, work);
        Log.d("Print", "原图：" + mBmpDataSplit.length + "压缩后：" + outlen[0]);
        byte[] mDataZZip = new byte[outlen[0]];
        for (int i = 0; i < mDataZZip.length; i++) {
            mDataZZip[i] = outdata[i];
        }
        return mDataZZip;
    }

    /****************************************
     * 合并数据
     *************************************/

    public byte[] sysCopy(List<byte[]> dataList) {
        // Two passes: sum the lengths, then copy each array in list order into one buffer.
        int len = 0;
        for (byte[] data : dataList) {
            len += data.length;
        }

        byte[] buffer = new byte[len];
        int idx = 0;
        for (byte[] data : dataList) {
            System.arraycopy(data, 0, buffer, idx, data.length);
            idx += data.length;
        }

        return buffer;
    }

    /****************************************
     * 图片方法
     *************************************/
    //把Bitmap重新按给定的宽度和高度画出
    public static Bitmap Tobitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // The copy keeps the source config; drawing with a null source rect stretches the whole
        // bitmap to fill the new size.
        Bitmap mBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(mBitmap);
        Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        canvas.drawBitmap(bitmap, null, rect, null);
        return mBitmap;
    }

    //根据原始宽高比例, 更新显示高度
    public static int getHeight(int width, int allwidth, int height) {
        // Scales height by width / allwidth, e.g. 384, 768 and 1000 give 500.
        double rate = (double) width / (double) allwidth;
        return (int) (height * rate);
    }

    //OTSU自动阈值化算法
    public static int getThreshold(int[] input, int w, int h) {
        // Builds a 256-bin histogram, so every input value must be in 0..255.
        int[] data = new int[256];
        int totalpx = w * h;
        int sumall = 0;
        int sum = 0;
        int nf1 = 0;
        int nf2 = 0;
        double maxvar = 0.0;
        double u1, u2, p1, p2, var;
        int threshold = 0;

        //得到灰度分布
        for (int i = 0; i < input.length; i++) {
            int value = input[i];
            sumall += value;
            data[value]++;
        }

        // Levels before the first pixel are skipped, and the loop stops once the lower class holds
        // every pixel.
        for (int i = 0; i < 256; i++) {
            sum += i * data[i];
            nf1 += data[i];

            if (nf1 != 0) {
                nf2 = totalpx - nf1;
            } else {
                continue;
            }

            if (nf2 == 0)
                break;

            p1 = nf1 * 1.0 / totalpx;
            p2 = 1 - p1;

            u1 = sum * 1.0 / nf1;
            u2 = (sumall - sum) * 1.0 / nf2;

            // Between-class variance; strict > keeps the lowest level among ties, and a
            // single-grey image returns 0.
            var = p1 * p2 * (u1 - u2) * (u1 - u2);
            if (var > maxvar) {
                maxvar = var;
                threshold = i;
            }
        }

        return threshold;
    }

    //int => byte[] (低位在前)

    public byte[] intTo4Bytes(int rs) {
        byte[] bytes = new byte[4];
        // Low byte first: 300 becomes 44, 1, 0, 0.
        bytes[0] = (byte) (rs & 0xFF);
        bytes[1] = (byte) ((rs >> 8) & 0xFF);
        bytes[2] = (byte) ((rs >> 16) & 0xFF);
        bytes[3] = (byte) ((rs >> 24) & 0xFF);

        return bytes;
    }

}
