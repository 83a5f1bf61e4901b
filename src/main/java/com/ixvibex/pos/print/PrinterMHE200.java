/*
 * Prints receipts through the Bluetooth printing library's static Print API rather than the
 * parent's socket. The constructor passes true, so the parent skips opening a socket when the
 * library port is open and Bluetooth is enabled, and it fails when either is not.
 * print(PrintableDocument) chooses bitmap or text mode from Static.Configs.printBillAsBitmap. Text
 * mode walks each parsed line, turns modifier codes into text-size commands and alignment flags
 * held in fields, and sends text through putLine, which word-wraps anything wider than
 * currentLineWidth. Bitmap mode renders and prints one line at a time with pauses, and cut, beep,
 * logo and setLineWidth do nothing.
 */
package com.ixvibex.pos.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.DeviceList;

import java.io.IOException;
import java.util.ArrayList;

import print.Print;
import print.PublicAction;

public class PrinterMHE200 extends PrinterEscPos {

    /**
     * Size codes understood by setTextSize; its switch compares them by value, so each must stay
     * distinct.
     */
    public static final int DOUBLE_W_TEXT_SIZE = 30;
    public static final int DOUBLE_H_TEXT_SIZE = 36;
    public static final int NORMAL_TEXT_SIZE = 24;
    private static final int HUGE_TEXT_SIZE = 48;
    private static final int BIG_TEXT_SIZE = 42;
    boolean negativePrint = false;
    private final Context context;
    /**
     * Column count used for padding, wrapping and separators; setTextSize sets it to 32 on each
     * call, whatever size is chosen.
     */
    private int currentLineWidth = getDefaultPrinterWidth();
    /**
     * Alignment flags for the line being printed; printAsText clears both at the start of each
     * line, and codes 9 to 11 set them.
     */
    boolean centerPrint = false;
    boolean rightPrint = false;

   
    public PrinterMHE200(Context context,
                         DeviceList.Device targetPrinter) throws IOException {
        // With true, the parent returns before opening a socket if the library port is open and
        // Bluetooth is enabled; the check below rejects every other state with IOException, so a
        // built instance starts with an open port.
        super(context, targetPrinter, true);
        if(!Print.IsOpened() || !MainClient.isBluetoothEnabled()){
            throw new IOException();
        }
        this.context = context;
    }


    @Override
    public void print(PrintableDocument doc) throws
            IOException, PrinterStatusException {
        // Port or Bluetooth loss at print time is reported as status 3, the IO error code; any
        // exception from text mode is also converted to status 3 after its stack trace is printed.
        if(!Print.IsOpened() || !MainClient.isBluetoothEnabled()){
            throw new PrinterStatusException(3);
        }else {
            if (Static.Configs.printBillAsBitmap)
                printAsBitmap(doc);
            else {
                try {
                    printAsText(doc);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new PrinterStatusException(3);
                }
            }
        }
    }

    public void printAsBitmap(String text) throws IOException,
            PrinterStatusException {
        // create a bitmap from the text
        BitmapPrinter r = new BitmapPrinter(context, text, getLineWidth());
        byte[] print = r.getPixels();

        int width = r.getWidth() / 8;
        int height = r.getHeight();

        // initialize printer and print bitmap

        byte[] data = cat(StInitPrinter, StPrintImage);
        print(data);

        data = cat(new byte[]{}, print);


        print(data);
    }

    public void print(byte[] data) throws IOException, PrinterStatusException {
        write(data);
    }

    /**
     * No-op: this printer receives no cut command.
     */
    @Override
    public void cut() throws IOException, PrinterStatusException {
    }

    @Override
    public void beep() throws IOException, PrinterStatusException {
    }

    @Override
    public void logo() throws IOException, PrinterStatusException {
    }

    @Override
    public void setLineWidth(int width) {}

    /**
     * Reports 0 and ignores setLineWidth; the layout code in this class uses currentLineWidth
     * instead.
     */
    @Override
    public int getLineWidth() {
        return 0;
    }

    public int getDefaultPrinterWidth() {
        return 32;
    }

    private void printAsText(PrintableDocument doc) throws Exception{

        // Setup order is: initialise the library, zero the line spacing on APEJ platforms, set the
        // language encoding, run the pre-print action and feed one blank line. AfterPrintAction
        // runs only if every line succeeds, because any exception skips it.
        PublicAction mPublicAction = new PublicAction(context);
        Print.Initialize();
        if(Platform.isAPEJ()){
            Print.SetTextLineSpace((byte) 0);
        }
        mPublicAction.LanguageEncode();
        mPublicAction.BeforePrintActionText();
        Print.PrintText("\n");

        for (int i = 0; i < doc.lines.size(); i++) {


            DocumentLine parsedLine = doc.parseLine(i);

            int prectype = parsedLine.getLayoutType();

            // Each line starts at normal size and left alignment, so sizes and alignments never
            // carry over to the next line.
            setTextSize(NORMAL_TEXT_SIZE);
            centerPrint = false;
            rightPrint = false;


            if (prectype == 1) { // dual line

                // Dual lines only apply size codes; alignment codes 9 to 11 are ignored, and the
                // pair is always padded to the full width. A PrintText result of -1 is raised as
                // RemoteException, which print turns into status 3.
                for (LineToken token : parsedLine.tokens) {

                    switch (token.modifierCode) {
                        case 0:
                        case 1:
                            setTextSize(NORMAL_TEXT_SIZE);
                            break;
                        case 2:
                            setTextSize(DOUBLE_H_TEXT_SIZE);
                            break;
                        case 3:
                            setTextSize(DOUBLE_W_TEXT_SIZE);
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
                        case 4:
                            setTextSize(DOUBLE_H_TEXT_SIZE);
                            break;
                        case 12:
                            setTextSize(BIG_TEXT_SIZE);
                            break;
                        case 13:
                            setTextSize(HUGE_TEXT_SIZE);
                            break;
                    }

                }
                if (Print.PrintText(getTwoInOneLinePrintableSpacesFormatted(parsedLine.getLeft(),
                        parsedLine.getRight()) + "\n") == -1) {
                    throw new RemoteException();
                }

            } else if (prectype == 0) { // single line

                // Tokens without a modifier print with the current state. Each code first changes
                // the size, the inversion flag or the alignment and then prints its token's text,
                // so a modifier affects its own token and later ones on the same line. Unknown
                // codes print the text unchanged.
                for (LineToken token : parsedLine.tokens) {
                    if (token.modifierCode == -1) {
                        putLine(token);
                        continue;
                    }
                    switch (token.modifierCode) {
                        case 0:
                        case 1:
                            setTextSize(NORMAL_TEXT_SIZE);
                            putLine(token);
                            continue;
                        case 2:
                        case 4:
                            setTextSize(DOUBLE_H_TEXT_SIZE);
                            putLine(token);
                            continue;
                        case 3:
                            setTextSize(DOUBLE_W_TEXT_SIZE);
                            putLine(token);
                            continue;
                        case 6:
                            negativePrint = true;
                            putLine(token);
                            continue;
                        case 7:
                        case 8:
                            negativePrint = false;
                            putLine(token);
                            continue;
                        case 9: // left alignment
                            centerPrint = false;
                            rightPrint = false;
                            putLine(token);
                            continue;
                        case 10: // center alignment
                            centerPrint = true;
                            rightPrint = false;
                            putLine(token);
                            continue;
                        case 11: // right alignment
                            centerPrint = false;
                            rightPrint = true;
                            putLine(token);
                            continue;
                        case 12:
                            setTextSize(BIG_TEXT_SIZE);
                            putLine(token);
                            continue;
                        case 13:
                            setTextSize(HUGE_TEXT_SIZE);
                            putLine(token);
                            continue;
                        default:
                            putLine(token);
                    }
                }

            }
        }
        mPublicAction.AfterPrintAction();
    }


    public void printAsBitmap(PrintableDocument doc) throws IOException,PrinterStatusException {


        // Three blank lines are added to the end of the document before it is split.
        doc.addBlankLines(3);

        ArrayList<String> lines = doc.getLines();
        // A capacity of 1 renders and prints each line as its own bitmap, with a 300 ms pause
        // after each; e.g. 10 lines plus the 3 blank ones give 13 images and about 3.9 s of
        // waiting.
        int done = 0, capacity = 1;
        while (done < lines.size()) {
            doc = new PrintableDocument();

            int n = 0;

            while (n < capacity && done < lines.size()) {
                doc.addRawLine(lines.get(done));
                n++;
                done++;
            };

            BitmapPrinter r = new BitmapPrinter(context, doc, currentLineWidth);
            int result = 0;
            Bitmap bitmap = null;
            // If rendering fails, the line is skipped silently; a library exception leaves result
            // at 0 and is only logged, while a result of -1 aborts with IOException.
            if (r.textAsBitmap()) {
                bitmap = Bitmap.createBitmap(r.getBitmap());
                r.reset(); // free memory!
                try {
                    result = Print.PrintBitmap(bitmap, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == -1) {
                    throw new IOException();
                }
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTextSize(int pTextSizeCode) throws Exception {
        // Every size code leaves the width at 32 columns, and unknown codes send nothing. Each
        // command byte array becomes a String in the platform charset and is printed as text.
        currentLineWidth = 32;
        switch (pTextSizeCode){
            case NORMAL_TEXT_SIZE:
                Print.PrintText(new String(StNormal));
                break;
            case DOUBLE_W_TEXT_SIZE:
                Print.PrintText(new String(StDblW));
                break;
            case DOUBLE_H_TEXT_SIZE:
                Print.PrintText(new String(StDblH));
                break;
            case BIG_TEXT_SIZE:
                Print.PrintText(new String(StBIGChar));
                break;
            case HUGE_TEXT_SIZE:
                Print.PrintText(new String(StHugeChar));
                break;
            default:
                break;
        }
    }
    /**
     * Measures display columns rather than chars: each char whose code point is 19968 or more
     * counts as two. The right part is kept whole, the left part stops growing once its width
     * reaches the room left minus two, and the gap is filled with spaces; if the parts together
     * exceed the line, no spaces are added. E.g. at 32 columns, left "Total" and right "12.50"
     * give a limit of 25 and 32-5-5 = 22 spaces.
     */
    private String getTwoInOneLinePrintableSpacesFormatted(String firstPart,
                                                           String secondPart) {
        String line = "";

        int accurateLength2=0; String remember2="";
        while(remember2.length()<secondPart.length()){
            int c = Character.codePointAt(secondPart, remember2.length());
            remember2+=secondPart.charAt(remember2.length());

            if(c>=19968)accurateLength2+=2; //hack su caratteri giapponesi/cinesi!
            else accurateLength2++;

        }

        int maxsec = currentLineWidth - accurateLength2;
        maxsec = maxsec-2; // margine sinistro

        int accurateLength1=0; String remember1="";
        while(remember1.length()<firstPart.length() && accurateLength1<maxsec){
            int c = Character.codePointAt(firstPart, remember1.length());
            remember1+=firstPart.charAt(remember1.length());

            if(c>=19968)accurateLength1+=2; //hack su caratteri giapponesi/cinesi!
            else accurateLength1++;

        }
        firstPart = remember1;

        line = firstPart;

        int spaces = currentLineWidth - accurateLength1 - accurateLength2;

        for (int numSpaces = 0; numSpaces < spaces; numSpaces++) {
            line = line + " ";
        }

        line = line + secondPart;

        return line;
    }

    /**
     * QR tokens become a bitmap and empty text is dropped; any other text has separator markers
     * expanded and is word-wrapped when it is longer than currentLineWidth.
     */
    private void putLine(LineToken line) throws Exception {
        if (line.type == LineToken.QRCODE_TYPE) {
            printQRCode(line);
        } else if (line.s.length() > 0) {
            String l = checkLine(line.s);
            if (l.length() > currentLineWidth) {
                splitLine(l);
            } else
                putLine(l);
        }
    }

    private void printQRCode(LineToken line) throws IOException {
        PrintableDocument temp = new PrintableDocument();
        temp.addRawLine(line.s);

        // QR content is rendered at a fixed width of 48, and a 3 s pause follows each QR token
        // even when rendering fails.
        BitmapPrinter r = new BitmapPrinter(context, temp, 48);
        int result = 0;
        Bitmap bitmap = null;
        if (r.textAsBitmap()) {
            bitmap = Bitmap.createBitmap(r.getBitmap());
            r.reset(); // free memory!
            try {
                result = Print.PrintBitmap(bitmap, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == -1) {
                throw new IOException();
            }
        }

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void putLine(String line) throws Exception {
        // Alignment commands wrap only this one line; left alignment is restored afterwards, so
        // later PrintText output starts left-aligned.
        if (centerPrint) {
            Print.PrintText(new String(StAlignCenter));
            Print.PrintText(line+"\n");
            Print.PrintText(new String(StAlignLeft));
        } else if (rightPrint) {
            Print.PrintText(new String(StAlignRight));
            Print.PrintText(line+"\n");
            Print.PrintText(new String(StAlignLeft));
        } else {
            Print.PrintText(line+"\n");
        }
    }

    private String checkLine(String l) {
        if (l.equals("<SEPARATOR_LINE1>"))
            l = getSeparatorLineAsSpaces('*');
        else if (l.equals("<SEPARATOR_LINE2>"))
            l = getSeparatorLineAsSpaces('-');
        else if (l.equals("<SEPARATOR_LINE3>"))
            l = getSeparatorLineAsSpaces('=');
        return l;
    }

    /**
     * Appends the character and a space for every two columns, e.g. 32 columns give 16 pairs, 32
     * chars in all.
     */
    private String getSeparatorLineAsSpaces(char what) {
        String res = "";
        for (int i = 0; i < (currentLineWidth); i += 2) {
            res = res + what + " ";
        }
        return res;
    }

    /**
     * Greedy word wrap: words longer than the line are first cut into pieces of currentLineWidth
     * chars, then the pieces are packed into lines joined by single spaces, and each line goes
     * through putLine(String). E.g. at width 10, "abc defghijklmnop" gives "abc", "defghijklm" and
     * "nop". Consecutive spaces produce empty words, which pack as extra spaces.
     */
    private void splitLine(String line) throws Exception {
        String[] words = line.split(" ");

        // Splitting a string made only of spaces returns no words, so such a line is printed as it
        // is.
        if (words.length == 0) {
            putLine(line);
            return;
        }

        ArrayList<String> pre = new ArrayList<String>();
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > currentLineWidth) {
                // break words longer than the line into line-sized pieces
                String w = words[i];
                while (w.length() > currentLineWidth) {
                    String ww = w;
                    while (ww.length() > currentLineWidth)
                        ww = ww.substring(0, ww.length() - 1);
                    pre.add(ww);

                    w = w.substring(ww.length());
                }
                if (w.length() > 0) pre.add(w);
            } else pre.add(words[i]);
        }


        int w = 0;
        while (w < pre.size()) {
            line = "";
            boolean full = false;
            while (!full && w < pre.size()) {
                // The fit test leaves out the space added after each word; that trailing space is
                // removed once the line is full.
                if ((line + pre.get(w)).length() <= currentLineWidth) {
                    line = line + pre.get(w) + " ";
                    w++;
                } else
                    full = true;
            }

            if (line.length() > 0) line = line.substring(0, line.length() - 1);

            putLine(line);
        }

    }

}
