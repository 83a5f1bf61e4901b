/*
 * Draws a parsed PrintableDocument as black text and QR codes on a white bitmap sized for a
 * thermal printer, then packs that bitmap into one bit per pixel for sending to the printer.
 * textAsBitmap runs renderBitmap twice: first with a null canvas, which only adds up row heights,
 * then on a real canvas of exactly that height. renderBitmap reads each document line's tokens,
 * turns modifier codes into Paint settings or into the shared alignment and negative flags, and
 * passes text to putLines (word wrap and QR codes) or putTwoInOneLine (left/right pair). The flags
 * are fields, so they carry over from token to token and line to line until another modifier
 * changes them. getPixels reads the drawn image back, and reset releases it.
 */
package com.ixvibex.pos.print;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.ixvibex.pos.utils.FontUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The instance holds one rendered image at a time; textAsBitmap must run before getPixels or
 * getBitmap return anything.
 */
public class BitmapPrinter {

    Context context;
    PrintableDocument doc;

    int lineWidth = PrintUtils.getDefaultPrinterWidth();
    /**
     * Pixel width of the rendered image and the wrap limit for all text; the second constructor
     * keeps 576 for any printer width other than 32 or 48.
     */
    private int bitmapWidth = 576;
    private Bitmap image;

    /**
     * Horizontal text scale factors for Paint.setTextScaleX: 1.4 stretches glyphs for double-width
     * modes, .7 narrows them for the tall mode, 1 is unscaled.
     */
    private float doubleWScaleX = 1.4f;
    private float doubleHScaleX = .7f;
    private float normalScaleX = 1f;

    /**
     * Static, so it is shared by every instance; putLine sets the paint back to this colour on
     * every row that is not negative.
     */
    public static int textColor = Color.BLACK;

    public static final float NORMAL_TEXT_SIZE = 25;
    public static final float DOUBLE_H_TEXT_SIZE = 40;
    private static final float BIG_TEXT_SIZE = 50;
    private static final float HUGE_TEXT_SIZE = 65;

    /**
     * These flags are set by modifier tokens, read by putLine and putQRCode, and survive between
     * document lines; calculateBitmapHeight saves and restores them around the measuring pass.
     */
    boolean negativePrint = false;
    boolean centerPrint = false;
    boolean rightPrint = false;

    String printableFilePath;

    public BitmapPrinter(Context context, PrintableDocument doc, int printerWidth) {
        this.context = context;
        lineWidth = printerWidth;
        this.doc = doc;
        // Scales the 32-column width of 384 px linearly, multiplying before dividing so integer
        // division loses less: 48 columns give 384*48/32 = 576 px, 40 columns give 480 px.
        bitmapWidth = 384 * printerWidth / 32;
    }

    public BitmapPrinter(Context context, String printableFilePath, int printerWidth) {
        this.context = context;
        lineWidth = printerWidth;
        this.printableFilePath = printableFilePath;

        switch (printerWidth) {
            case 32:
                bitmapWidth = 384;
                break;
            case 48:
                bitmapWidth = 576;
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and leaves the image untouched when the measuring pass yields zero height, for
     * example when every token's text is empty.
     */
    public boolean textAsBitmap() {
        int height = calculateBitmapHeight();
        if(height == 0)
            return false;

        image = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Only glyphs, negative boxes and QR codes are drawn, so the background must be filled
        // white first.
        canvas.drawColor(Color.WHITE);
        renderBitmap(canvas);
        return true;
    }

    /**
     * renderBitmap changes the flags while it walks the document; restoring them means the drawing
     * pass starts from the same state the measuring pass did, so both passes agree on every row.
     */
    private int calculateBitmapHeight() {
        boolean savedNegative = negativePrint;
        boolean savedCenter = centerPrint;
        boolean savedRight = rightPrint;
        int height = renderBitmap(null);
        negativePrint = savedNegative;
        centerPrint = savedCenter;
        rightPrint = savedRight;
        return height;
    }

    /**
     * Returns the y position below the last row. With a null canvas each put method still advances
     * yPos but draws nothing. A fresh Paint is made for each document line, so size and typeface
     * reset per line while the alignment and negative flags do not.
     */
    private int renderBitmap(Canvas canvas) {

        int yPos = 0;
        for (int i=0; i<doc.lines.size(); i++) {

            Paint paint = new Paint();
            paint.setTextSize(NORMAL_TEXT_SIZE);
            paint.setTextScaleX(normalScaleX);
            paint.setTypeface(FontUtils.regular);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.LEFT);

            DocumentLine line = doc.parseLine(i);
            int layout = line.getLayoutType();

            // Two-column line: modifier tokens only configure the paint, and putTwoInOneLine then
            // draws the left and right text on one row with those settings.
            if(layout == 1) {

                line.getFirstModifierForDualAlignement();
                line.getSecondModifierForDualAlignement();
                // only apply the modifiers here, the text is written afterwards in one line
                for (LineToken token : line.tokens) {
                    switch (token.modifierCode) {
                        case 0:
                        case 1:
                            paint.setTextSize(NORMAL_TEXT_SIZE);
                            paint.setTextScaleX(normalScaleX);
                            paint.setTypeface(FontUtils.regular);
                            break;
                        case 2:
                            paint.setTextSize(DOUBLE_H_TEXT_SIZE);
                            paint.setTextScaleX(doubleWScaleX);
                            paint.setTypeface(FontUtils.bold);
                            break;
                        case 3:
                            // Code 3 changes only scale and typeface, so the text size stays
                            // whatever it was before, normal at the start of a line.
                            paint.setTextScaleX(doubleWScaleX);
                            paint.setTypeface(FontUtils.bold);
                            break;
                        case 4:
                            paint.setTextSize(DOUBLE_H_TEXT_SIZE);
                            paint.setTextScaleX(doubleHScaleX);
                            paint.setTypeface(FontUtils.bold);
                            break;
                        case 6:
                            negativePrint = true;
                            break;
                        case 7:
                        case 8:
                            negativePrint = false;
                            break;
                        case 12:
                            paint.setTextSize(BIG_TEXT_SIZE);
                            paint.setTextScaleX(normalScaleX);
                            break;
                        case 13:
                            paint.setTextSize(HUGE_TEXT_SIZE);
                            paint.setTextScaleX(normalScaleX);
                            break;
                    }
                }
                yPos = putTwoInOneLine(line.getLeft(), line.getRight(), canvas, paint, yPos);

            } else if(layout == 0) {

                // Tokens are handled in order. A modifier changes the paint or flags and then
                // draws its own text, if any, so it also affects every later token on the line.
                // Code -1 is plain text drawn with the current paint.
                for (LineToken token : line.tokens) {

                    if(token.modifierCode == -1) {
                        yPos = putLines(token, canvas, paint, yPos);
                    } else {

                        switch (token.modifierCode) {
                            case 0:
                            case 1:
                                paint.setTextSize(NORMAL_TEXT_SIZE);
                                paint.setTextScaleX(normalScaleX);
                                paint.setTypeface(FontUtils.regular);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 2:
                                paint.setTextSize(DOUBLE_H_TEXT_SIZE);
                                paint.setTextScaleX(doubleWScaleX);
                                paint.setTypeface(FontUtils.bold);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 3:
                                paint.setTextScaleX(doubleWScaleX);
                                paint.setTypeface(FontUtils.bold);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 4:
                                paint.setTextSize(DOUBLE_H_TEXT_SIZE);
                                paint.setTextScaleX(doubleHScaleX);
                                paint.setTypeface(FontUtils.bold);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 6:
                                negativePrint = true;
                                // White is set here, but putLine picks the colour again from
                                // negativePrint on every row it draws.
                                paint.setColor(Color.WHITE);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 7:
                            case 8:
                                negativePrint = false;
                                paint.setColor(Color.BLACK);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            // Codes 9, 10 and 11 select left, centre and right alignment; they
                            // always leave at most one of centerPrint and rightPrint true.
                            case 9:
                                centerPrint = false;
                                rightPrint = false;
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 10:
                                centerPrint = true;
                                rightPrint = false;
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 11:
                                centerPrint = false;
                                rightPrint = true;
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 12:
                                //modifier point size to 50
                                paint.setTextSize(BIG_TEXT_SIZE);
                                paint.setTextScaleX(normalScaleX);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            case 13:
                                paint.setTextSize(HUGE_TEXT_SIZE);
                                paint.setTextScaleX(normalScaleX);
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                            default:
                                if (token.s.length() > 0)
                                    yPos = putLines(token, canvas, paint, yPos);
                                break;
                        }
                    }
                }

            }
        }
        return yPos;
    }

    /**
     * Distance from the top of a row to the text baseline. ascent() is negative, so negating it
     * gives a positive offset, for example ascent -23.2 gives 23.7.
     */
    private float getTextBaseline(Paint paint) {
        return -paint.ascent() + .5f; // ascent() is negative

    }

    /**
     * Full row height. With ascent -23.2 and descent 6.1 this gives 23.7 + 6.1 + .5 = 30.3, which
     * putLine rounds up to 31 px.
     */
    private float getTextHeight(Paint paint) {
        return getTextBaseline(paint) + paint.descent() + .5f;
    }

    /**
     * QR tokens go to putQRCode. Other text is split on single spaces and refilled greedily into
     * rows that fit bitmapWidth. words is empty only when the text holds nothing but spaces,
     * because split drops trailing empty strings; that text is passed through unchanged.
     */
    private int putLines(LineToken token, Canvas canvas, Paint paint, int yPos) {
        if(token.type == LineToken.QRCODE_TYPE) {
            return putQRCode(token, canvas, paint, yPos);
        } else {
            String text = token.s;
            String[] words = text.split(" ");

            if (words.length == 0) {
                yPos = putLine(text, canvas, paint, yPos);
            } else {

                ArrayList<String> lineWords = new ArrayList<String>();

                for (int wIndex = 0; wIndex < words.length; wIndex++) {

                    // A word wider than the paper is cut into chunks: characters are dropped from
                    // the end until the piece fits, that piece is kept, and the rest is cut the
                    // same way, so every chunk fits on a row alone.
                    if (paint.measureText(words[wIndex]) > bitmapWidth) {
                        //né controllare tutte le parole una ad una se sono minori dalla lunghezza della carta e nel caso spezzare
                        String toDiv = words[wIndex];
                        while (paint.measureText(toDiv) > bitmapWidth) {
                            String smallerDivider = toDiv;
                            while (paint.measureText(smallerDivider) > bitmapWidth) {
                                smallerDivider = smallerDivider.substring(0, smallerDivider.length() - 1);
                            }
                            lineWords.add(smallerDivider);
                            toDiv = toDiv.substring(smallerDivider.length());
                        }
                        if (toDiv.length() > 0)
                            lineWords.add(toDiv);
                    } else {
                        lineWords.add(words[wIndex]);
                    }
                }

                int wIndex = 0;
                // Greedy fill: the next word is measured together with the row so far, including
                // its trailing space, and added only if it fits. Every chunk fits by itself, so
                // each row takes at least one word and the loop always advances.
                while (wIndex < lineWords.size()) {
                    String rowTxt = "";
                    boolean found = false;
                    while (!found && wIndex < lineWords.size()) {
                        if (paint.measureText(rowTxt + lineWords.get(wIndex)) <= bitmapWidth) {
                            rowTxt += lineWords.get(wIndex) + " ";
                            wIndex++;
                        } else {
                            found = true;
                        }
                    }
                    if (rowTxt.length() > 0) {
                        // Drops the single trailing space added after the last word of the row.
                        rowTxt = rowTxt.substring(0, rowTxt.length() - 1);
                    }
                    yPos = putLine(rowTxt, canvas, paint, yPos);
                }
            }
        }

        return yPos;
    }

    /**
     * Carriage returns and newlines are removed. Empty text returns yPos unchanged, so it takes no
     * height. The row height is computed before the canvas check so the measuring and drawing
     * passes advance identically.
     */
    private int putLine(String text, Canvas canvas, Paint paint, int yPos) {
        text = text.replaceAll("(\\r|\\n)", "");

        if (text == null || text.length() == 0) {
            return yPos;
        } else {

            float x = 0;
            float y = yPos + getTextBaseline(paint);
            int moveY = (int)Math.ceil(getTextHeight(paint));

            if(canvas != null) {
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns any colour in textColor into gray, keeping output monochrome.
                cm.setSaturation(0);

                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);

                boolean isSeparator = false;
                // A separator marker is replaced by its character repeated until it is at least as
                // wide as the paper, so it can overrun slightly. It is forced to centre, and
                // isSeparator clears centerPrint again after drawing.
                if (text.equals("<SEPARATOR_LINE1>")) {
                    text = "*";
                    while(paint.measureText(text) < bitmapWidth) {
                        text += "*";
                    }
                    centerPrint = true;
                    isSeparator = true;
                }
                //Delimitatore 2
                if (text.equals("<SEPARATOR_LINE2>")) {
                    text = "-";
                    while (paint.measureText(text) < bitmapWidth) {
                        text += "-";
                    }
                    centerPrint = true;
                    isSeparator = true;
                }
                //Delimitatore 3
                if (text.equals("<SEPARATOR_LINE3>")) {
                    text = "=";
                    while (paint.measureText(text) < bitmapWidth) {
                        text += "=";
                    }
                    centerPrint = true;
                    isSeparator = true;
                }

                // Centring example: bitmapWidth 384 and text measuring 200 give x = 92; right
                // alignment gives x = 184.
                if (centerPrint) {
                    x = getXShiftForCenterPrint(text, paint);
                } else if (rightPrint) {
                    x = getXShiftForRightPrint(text, paint);
                }

                // Negative rows get a black box as wide as the text and as tall as the row behind
                // white text. The box starts at x, so it follows the alignment.
                if (negativePrint) {
                    Paint paintNegativo = new Paint();
                    paintNegativo.setColor(Color.BLACK);
                    canvas.drawRect(x, yPos, paint.measureText(text) + x, getTextHeight(paint) + yPos, paintNegativo);
                    paint.setColor(Color.WHITE);
                } else {
                    //reset to default
                    paint.setColor(BitmapPrinter.textColor);
                }

                canvas.drawText(text, x, y, paint);

                if (isSeparator)
                    centerPrint = false;
            }

            return yPos + moveY;
        }
    }

    /**
     * Draws textB flush right, then trims textA one character at a time, also trimming spaces,
     * until it fits the room left. Example: bitmapWidth 384 and textB plus "XXX" measuring 120
     * leave 264 px for textA. If nothing is left, textA is omitted. The row advances unless both
     * texts are empty.
     */
    private int putTwoInOneLine(String textA, String textB, Canvas canvas, Paint paint, int yPos) {

        textA = textA.replaceAll("(\\r|\\n)", "");
        textB = textB.replaceAll("(\\r|\\n)", "");
        if ((textA == null || textA.length() == 0) && (textB == null || textB.length() == 0))
            return yPos;
        else {

            float x = 0;
            float y = yPos + getTextBaseline(paint);
            int moveY = (int) Math.ceil(getTextHeight(paint));

            if(canvas != null) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);

                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);

                // An empty textB gets x 0 from getXShiftForRightPrint and draws nothing visible.
                x = getXShiftForRightPrint(textB, paint);
                //scrivo il testo a DX sempre
                canvas.drawText(textB, x, y, paint);

                //calcolo lo spazio disponibile per scrivere a sx
                String reserver = "XXX";
                // The three X characters keep a gap between the left and right text.
                float maxLen = bitmapWidth - paint.measureText(textB + reserver);

                if (maxLen > 0) {
                    while (paint.measureText(textA) > maxLen) {
                        textA = textA.substring(0, textA.length() - 1).trim();
                    }
                    //scrivo il testo a SX
                    canvas.drawText(textA, 0, y, paint);
                }
            }
            return yPos + moveY;
        }
    }

    /**
     * Expects token text shaped like "<QRCODE^n>value</QRCODE>". The encoded value lies between
     * the first '>' and the closing tag. Returns yPos advanced by the square's side, or unchanged
     * if a tag is missing.
     */
    private int putQRCode(LineToken token, Canvas canvas, Paint paint, int yPos) {
        //Codice per la stampa del codice QR impostato con il modificatore <QRCODE>

        int measure = 0;
        String text = token.s;


        int startTag = text.indexOf("<QRCODE^");
        if(startTag >= 0) {

            int endTag = text.indexOf(">");
            if(endTag >= 0) {

                int endTagSet = text.indexOf("</QRCODE>");
                if(endTagSet >= 0) {

                    try {
                        String qrCodeSetStr = text.substring(startTag + 8, endTag);

                        // A non-numeric size makes parseInt throw before measure is set, so the
                        // exception is logged and the token takes no height.
                        measure = Integer.parseInt(qrCodeSetStr);
                        measure = 10;

                        int width = getWidth();
                        // Divides before multiplying: with measure 10, a 384 px width gives 384 /
                        // 16 * 10 = 240 px and 576 gives 360 px.
                        measure = width / 16 * measure;

                        if(canvas != null) {
                            float x = 0;
                            if (centerPrint) {
                                // Integer arithmetic: (384 - 240) / 2 places the square at x 72.
                                x = (width - measure) / 2;
                            } else if (rightPrint) {

                                x = width - measure;
                            }
                            int y = yPos;

                            //calcola il testo contenuto in <QRCODE^></QRCODE>
                            String qrCodeVal = text.substring(endTag + 1, endTagSet);

                            QRCodeWriter qrWriter = new QRCodeWriter();
                            // If encoding throws, measure is already set, so the catch below logs
                            // the error and the space is still reserved in both passes with
                            // nothing drawn.
                            BitMatrix matrix = qrWriter.encode(qrCodeVal, BarcodeFormat.QR_CODE, measure, measure);

                            Bitmap bitmap = Bitmap.createBitmap(measure, measure, Bitmap.Config.RGB_565);

                            // The BitMatrix is read as get(x, y), so i is the column and j the
                            // row; every module pixel is copied as pure black or white.
                            for (int i = 0; i < measure; i++) {
                                for (int j = 0; j < measure; j++) {
                                    if (matrix.get(i, j) == false)
                                        bitmap.setPixel(i, j, Color.WHITE);
                                    else
                                        bitmap.setPixel(i, j, Color.BLACK);
                                }
                            }

                            canvas.drawBitmap(bitmap, x, y, paint);

                        }
                    } catch (Exception ex) {
                        Log.e("getQRCodeSet", "Non è stato possibile recuperare la dimensione del QRCode");
                    }
                }
            }
        }

        return yPos + measure;
    }


    /**
     * Opens the named file from the app's assets and decodes it. Returns null if it cannot be
     * opened or decoded. The stream is closed in the finally block whether decoding succeeds or
     * not.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();


        Bitmap bitmap = null;

        InputStream is = null;
        try {
            is = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    /**
     * Packs the image row by row, eight pixels per byte with the most significant bit first. A bit
     * is 1 only for pixels exactly equal to opaque Color.BLACK, so gray antialiased edges come out
     * as 0. Example: pixel 9 sets bit 6 of byte 1. Before textAsBitmap the array is empty.
     */
    public byte[] getPixels() {
        if (image == null)
            return new byte[0];

        int width = getWidth();
        int height = getHeight();
        int size = width * height;

        int pixels[] = new int[size];

        image.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rounded up so a pixel count that is not a multiple of 8 still gets a last, partly filled
        // byte.
        byte[] data = new byte[(int) Math.ceil((double) (width * height) / (double) 8)];

        for (int i = 0; i < size; i++) {
            int pixel = (pixels[i] == Color.BLACK) ? 1 : 0;
            data[i / 8] |= pixel << (7 - (i % 8));
        }

        return data;
    }

    /**
     * Compute the start of x for centered text.
     */
    private float getXShiftForCenterPrint(String text, Paint paint) {
        text.replaceAll("(\\r|\\n)", "");

        if (text == null || text.length() == 0) {
            return 0;
        }

        // Text wider than the paper, such as an overrunning separator, gives a negative x, so it
        // is clipped equally at both ends.
        float x = (bitmapWidth - paint.measureText(text)) / 2;

        return x;
    }

    private float getXShiftForRightPrint(String text, Paint paint) {
        text.replaceAll("(\\r|\\n)", "");

        if (text == null || text.length() == 0) {
            return 0;
        }

        // Places the text so it ends exactly at the right edge of the bitmap.
        float x = bitmapWidth - paint.measureText(text);

        return x;
    }

    /**
     * Returns the configured width, which is also the width of the image textAsBitmap creates.
     */
    public int getWidth() {
        return bitmapWidth;

    }

    public int getHeight() {
        return (image != null) ? image.getHeight() : 0;
    }

    /**
     * Frees the bitmap's pixel memory and clears the alignment and negative flags, so the next
     * render starts left-aligned and not negative.
     */
    public void reset(){
        if(image != null)
            image.recycle();
        negativePrint = false;
        centerPrint = false;
        rightPrint = false;

        printableFilePath = null;
    }

    /**
     * Returns the rendered bitmap itself, or null before textAsBitmap has run.
     */
    public Bitmap getBitmap() {
        return image;
    }
}
