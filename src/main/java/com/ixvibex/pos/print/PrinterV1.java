/*
 * Prints a parsed document on the built-in printer through the AidlUtil print service. print walks
 * each document line and turns token modifier codes into font size, alignment and inverse flags.
 * It hands text to putLine, which expands separator markers, wraps text wider than the current
 * column count and prints QR codes. The font size chosen by setTextSize also sets
 * currentLineWidth, the column count every wrap and padding step relies on, so it must be set
 * before any text is measured.
 */
package com.ixvibex.pos.print;

import android.content.Context;
import android.util.Log;

import com.ixvibex.pos.utils.data.DeviceList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrinterV1 extends PrinterEscPos {
    private final AidlUtil printer;
    private final Context ctx;

    /**
     * Connects to the print service only when it is not yet connected, but initializes the printer
     * on every construction.
     */
    public PrinterV1(Context context, DeviceList.Device _printer) throws IOException {
        super(context, _printer, false);
        this.ctx = context;
        // Ottengo la istanza del servizio di stampa interna
        printer = AidlUtil.getInstance();
        if (!printer.isConnect()) {
            // Se il servizio non è connesso lo creo e lo inizializzo
            printer.connectPrinterService(ctx);
        }
        printer.initPrinter();
    }

    /**
     * Font size passed to printText and the matching number of text columns; both change only
     * through setTextSize, and print resets them to NORMAL_TEXT_SIZE (32 columns) at the start of
     * every line.
     */
    private int currentFontSize;
    private int currentLineWidth;

    /**
     * Never changed here, so every printText call prints bold and not underlined.
     */
    private boolean isBold = true;
    private boolean isUnderline = false;
    /**
     * Set by modifiers 9, 10 and 11 and cleared at the start of each line, so an alignment lasts
     * only for the rest of that line's tokens.
     */
    private boolean centerPrint;
    private boolean rightPrint;
    private boolean negativePrint;

    /**
     * Font sizes handed to printText; setTextSize maps each one to a column count, and
     * DOUBLE_H_TEXT_SIZE shares the value 36 with MEDIUM_TEXT_SIZE.
     */
    private static final int BIG_TEXT_SIZE = 42;
    public static final int DOUBLE_H_TEXT_SIZE = 36;
    public static final int DOUBLE_W_TEXT_SIZE = 30;
    private static final int HUGE_TEXT_SIZE = 48;
    public static final int NORMAL_TEXT_SIZE = 24;
    private static final int MEDIUM_TEXT_SIZE = 36;

    @Override
    public void print(PrintableDocument pd) throws IOException, PrinterStatusException {
        iconv.resetCurrentCp();

        for (int i = 0; i < pd.lines.size(); i++) {

            DocumentLine line = pd.parseLine(i);
            // Every line starts at normal size and left alignment, so a size or alignment set on
            // one line never carries into the next.
            setTextSize(NORMAL_TEXT_SIZE);

            centerPrint = false;
            rightPrint = false;

            // riga con testo allineato a sinistra e a destra
            if (line.getLayoutType() == 1) {
                line.getFirstModifierForDualAlignement();
                line.getSecondModifierForDualAlignement();

                // i codici modificatore impostano dimensione e stile del carattere
                for (LineToken token1 : line.tokens) {
                    switch (token1.modifierCode) {
                        case 0:
                        case 1:
                            setTextSize(NORMAL_TEXT_SIZE);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            setTextSize(MEDIUM_TEXT_SIZE);
                            break;
                        case 6:
                            negativePrint = true;
                            setTextSize(NORMAL_TEXT_SIZE);
                            break;
                        case 7:
                        case 8:
                            negativePrint = false;
                            setTextSize(NORMAL_TEXT_SIZE);
                            break;
                        case 12:
                            setTextSize(BIG_TEXT_SIZE);
                            break;
                        case 13:
                            setTextSize(HUGE_TEXT_SIZE);
                            break;
                    }
                }

                String left = line.getLeft();
                String right = line.getRight();
                // Pads between the left and right text so the result fills currentLineWidth
                // columns, using the width set by the token loop above.
                String text = getTwoInOneLinePrintableSpacesFormatted(left, right);

                text += "\n";

                line.getSecondModifierForDualAlignement();

                printer.printText(text,currentFontSize, isBold, isUnderline) ;

            // riga standard
            } else if (line.getLayoutType() == 0) {

                    // Each token goes out as its own printText call ending in a newline, so every
                    // token becomes a separate printed line; a size or alignment modifier applies
                    // to its own token and to every later token on the same line.
                    for (LineToken token : line.tokens) {
                        if (token.modifierCode == -1) {
                            putLine(token);
                        } else {
                            switch (token.modifierCode) {
                                case 0:
                                case 1:
                                    setTextSize(NORMAL_TEXT_SIZE);
                                    putLine(token);
                                    break;
                                case 2:
                                case 4:
                                    setTextSize(MEDIUM_TEXT_SIZE);
                                    putLine(token);
                                    break;
                                // Modifier 3 keeps whatever size is already in effect.
                                case 3:
                                    putLine(token);
                                    break;
                                case 6:
                                    negativePrint = true;
                                    putLine(token);
                                    break;
                                case 7:
                                case 8:
                                    negativePrint = false;
                                    putLine(token);
                                    break;
                                case 9:
                                    centerPrint = false;
                                    rightPrint = false;

                                    putLine(token);

                                    break;
                                case 10:
                                    centerPrint = true;
                                    rightPrint = false;

                                    putLine(token);

                                    break;
                                case 11:
                                    centerPrint = false;
                                    rightPrint = true;

                                    putLine(token);

                                    break;
                                case 12:
                                    setTextSize(BIG_TEXT_SIZE);
                                    putLine(token);
                                    break;
                                case 13:
                                    setTextSize(HUGE_TEXT_SIZE);
                                    putLine(token);
                                    break;

                                // Unknown codes print the token with the current settings
                                // unchanged.
                                default:
                                    putLine(token);
                                    break;
                            }
                        }
                    }
            }
        }

        printer.print3Line();
    }

    /**
     * Empty, like close, cut, logo and setLineWidth below, so calls to these from shared printing
     * code have no effect on this printer.
     */
    @Override
    public void beep() throws IOException, PrinterStatusException {
    }

    @Override
    public void close() throws IOException, PrinterStatusException {
    }

    @Override
    public void cut() throws IOException, PrinterStatusException {
    }

    /**
     * Always 0, independent of currentLineWidth, which is the width the wrapping here actually
     * uses.
     */
    @Override
    public int getLineWidth() {
        return 0;
    }

    @Override
    public void logo() throws IOException, PrinterStatusException {
    }

    @Override
    public void setLineWidth(int lineWidth) {
    }

    /**
     * QR tokens go to printQR whatever their length; empty text prints nothing, not even a blank
     * line; separator markers are expanded, and text wider than currentLineWidth is wrapped by
     * splitLine.
     */
    private void putLine(LineToken token) {

        if (token.type == LineToken.QRCODE_TYPE) {
            printQR(token.s);
        } else if (token.s.length() > 0) {
            String text = checkLine(token.s);

            if (text.length() > currentLineWidth) {
                splitLine(text);
            } else {
                putLine(text);
            }
        }
    }

    static final String QRCODE_PREFIX = "<QRCODE^";
    static final String QRCODE_POSTFIX = "</QRCODE>";

    /**
     * Expects the form <QRCODE^size>data</QRCODE>. For "<QRCODE^4>ABC</QRCODE>" the size is 4, and
     * printQr receives "ABC" with 6. If any marker is missing, nothing prints and nothing is
     * logged. A non-numeric size, or a '>' placed before the prefix, throws inside the try and is
     * only logged.
     */
    private void printQR(String text) {
        int start_pos = -1;
        int end_pos = -1;
        int start_size_pos = -1;
        int qr_size = -1;

        if((start_pos = text.indexOf(QRCODE_PREFIX)) >= 0) {
            // The prefix holds no '>', so the first '>' normally closes the size tag.
            if((start_size_pos = text.indexOf(">")) >= 0) {
                if((end_pos = text.indexOf(QRCODE_POSTFIX)) >= 0) {
                    try {
                        qr_size = Integer.parseInt(text.substring(start_pos + QRCODE_PREFIX.length(), start_size_pos));
                        String data = text.substring(start_size_pos + 1, end_pos);

                        printer.printQr(data, qr_size + 2,2) ;
                    } catch (Exception e) {
                        Log.e("printQR", "Non è stato possibile recuperare la dimensione del QRCode");
                    }
                }
            }
        }
    }

    /**
     * Left alignment is restored after a centered or right-aligned line, so the service is
     * left-aligned again for the next call.
     */
    private void putLine(String text) {
        // Testo da stampare (con ritorno a capo finale)
        text = text + "\n";

        // allineamento: 0 sinistra, 1 centro, 2 destra
        if(centerPrint) {
            printer.setAlignment(1);

            printer.printText(text, currentFontSize, isBold, isUnderline);
            printer.setAlignment(0);
        } else if(rightPrint) {
            printer.setAlignment(2);

            printer.printText(text, currentFontSize, isBold, isUnderline);
            printer.setAlignment(0);
        } else {
            printer.printText(text, currentFontSize, isBold, isUnderline);
        }
    }

    /**
     * Only a token that matches a separator tag exactly is replaced; any other text passes through
     * unchanged.
     */
    private String checkLine(String text) {

        if (text.equals("<SEPARATOR_LINE1>")) {
            text = getSeparatorLineAsSpaces('*');
        } else if (text.equals("<SEPARATOR_LINE2>")) {
            text = getSeparatorLineAsSpaces('-');
        } else if (text.equals("<SEPARATOR_LINE3>")) {
            text = getSeparatorLineAsSpaces('=');
        }
        return text;
    }

    /**
     * Builds ceil(currentLineWidth / 2) pairs of the character and a space. At 32 columns that is
     * 16 pairs, 32 characters, printed as is. At 21 columns it is 11 pairs, 22 characters, which
     * putLine sends to splitLine, where the trailing space is dropped and the 21-character line
     * fits.
     */
    private String getSeparatorLineAsSpaces(char c) {
        String out = "";
        for (int i = 0; i < currentLineWidth; i += 2) {
            out = out + c + " ";
        }
        return out;
    }

    /**
     * Wraps text on single spaces by greedy packing. Words longer than the line are first cut into
     * chunks of exactly currentLineWidth characters; a 70-character word at 32 columns becomes 32,
     * 32 and 6. Consecutive spaces yield empty words, which survive as extra spaces.
     */
    private void splitLine(String text) {

        final String SPACE = " ";
        String[] words_split = text.split(SPACE);

        String add_word = "";
        List<String> words_list = new ArrayList<String>();

        // String.split drops trailing empty strings, so text made only of spaces gives an empty
        // array and is printed unwrapped.
        if (words_split.length == 0) {
            putLine(text);
        } else {
            for (int i = 0; i < words_split.length; i++) {
                if (words_split[i].length() > currentLineWidth) {
                    String current_word = words_split[i];
                    add_word = "";
                    while (current_word.length() > currentLineWidth) {
                        String sub_current_word = current_word;

                        // Trims one character at a time until the chunk fits, leaving its first
                        // currentLineWidth characters.
                        while (sub_current_word.length() > currentLineWidth) {
                            sub_current_word = sub_current_word.substring(0, sub_current_word.length() - 1);
                        }

                        add_word = sub_current_word;
                        words_list.add(add_word);

                        current_word = current_word.substring(add_word.length());
                    }

                    if (current_word.length() > 0) {
                        words_list.add(current_word);
                    }

                } else {
                    words_list.add(words_split[i]);
                }
            }

            int i = 0;
            while (i < words_list.size()) {
                String line_text = "";
                boolean break_text = false;

                // Adds words while the text so far plus the next word still fits; the space added
                // after each word is removed below, so "aaa bbb" fits exactly 7 columns. With a
                // positive width every word fits alone, so each outer pass takes at least one word
                // and the loop ends.
                while ((break_text == false) && (i < words_list.size()) ) {
                    if ((line_text + words_list.get(i)).length() <= currentLineWidth) {
                        line_text += words_list.get(i) + SPACE ;
                        i++;
                    } else {
                        break_text = true;
                    }
                }
                if (line_text.length() > 0) {
                    line_text = line_text.substring(0, line_text.length() - 1);
                }
                putLine(line_text);
            }
        }
    }

    /**
     * Counts code points at or above 0x4E00, the start of the CJK ideograph range, as two columns
     * and all others as one. The right text is always kept whole; the left text is cut once its
     * width reaches currentLineWidth minus the right width minus 2, and spaces fill the gap. At 32
     * columns, "Totale" (6) and "12,50" (5) get 21 spaces between them.
     */
    private String getTwoInOneLinePrintableSpacesFormatted(String left, String right) {
        String text_left = "";
        String text_right = "";
        int text_right_width = 0;
        int text_left_max_width = 0;
        int text_left_width = 0;

        while (text_right.length() < right.length()) {
            int position = text_right.length();
            text_right += right.charAt(position);

            if (Character.codePointAt(right, position) >= 0x4e00) {
                text_right_width += 2;
            } else {
                text_right_width += 1;
            }

        }

        text_left_max_width = currentLineWidth - text_right_width - 2;

        // The width test runs before each character is added, so a final double-width character
        // can push the left text one column past its limit.
        while ((text_left.length() < left.length()) && (text_left_width < text_left_max_width)) {
            int position = text_left.length();
            text_left += left.charAt(position);

            if (Character.codePointAt(left, position) >= 0x4e00) {
                text_left_width += 2;
            } else {
                text_left_width += 1;
            }
        }

        // Negative when the right text alone is wider than the line; the loop then adds no spaces.
        int spaceCount = currentLineWidth - text_left_width - text_right_width;

        for (int i = 0; i < spaceCount; i++) {
            text_left += " ";
        }

        return text_left + text_right;
    }

    /**
     * Sizes not listed, such as DOUBLE_W_TEXT_SIZE (30), change the font but keep the previous
     * column count.
     */
    public void setTextSize(int textsize) {
        currentFontSize = textsize;

        switch (textsize) {
            case NORMAL_TEXT_SIZE:
                currentLineWidth = 32;
                break;
            case 28:
                currentLineWidth = 27;
                break;
            case MEDIUM_TEXT_SIZE:
                currentLineWidth = 21;
                break;
            case BIG_TEXT_SIZE:
                currentLineWidth = 18;
                break;
            case HUGE_TEXT_SIZE:
                currentLineWidth = 16;
                break;
        }
    }
}
