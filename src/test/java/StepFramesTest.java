// Tests of the four sample steps, started as the launcher starts them, against the printer stand-in in stubs/.
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;

public class StepFramesTest
{
    /**
     * JavaPOS escape sequences start with ESC then '|', and the receipts keep them verbatim, so
     * the assertions build them from this.
     */
    static final String ESC = "\u001b";
    /**
     * Both arrays are indexed by step - 1: FRAMES gives the class start() looks for, PRINT the
     * text of that step's print button.
     */
    static final Class<?>[] FRAMES = {Step1Frame.class, Step2Frame.class, Step3Frame.class, Step4Frame.class};
    static final String[] PRINT = {"Print Normal", "Print Bitmap", "Print BarCode", "Asynchronous Print"};
    /**
     * Every frame start() has returned, so a second start of the same step skips it, and closeAll
     * closes it; cleared after each test.
     */
    static final List<Frame> started = new ArrayList<Frame>();

    @TempDir
    Path dir;
    Path paper;

    @BeforeEach
    void readyPrinter()
    {
        // The registry entry is shared by the whole process and outlives a test, so each test
        // resets it to a 42-column printer with barcode, bitmap and cutter, cover shut and paper
        // fine, printing to a file in a fresh directory that does not exist until the first write.
        paper = dir.resolve("receipt.txt");
        set("RecLineChars", 42);
        set("CapRecBarCode", true);
        set("CapRecBitmap", true);
        set("CapRecPapercut", true);
        set("CoverOpen", false);
        set("RecEmpty", false);
        set("RecNearEnd", false);
        set("PaperFile", paper.toString());
    }

    @AfterEach
    void closeAll() throws Exception
    {
        // A dialog still up means an event no test consumed; dialog() dismisses it before the
        // frames close, and the assertion waits until every frame is closed so a failure still
        // frees the printer claims for the next test.
        String leftOver = showing() == null ? null : dialog();
        for(Frame frame : started)
        {
            close(frame);
        }
        started.clear();
        assertEquals(null, leftOver, "a dialog that no test expected");
    }

    static JposEntryRegistry registry()
    {
        return JposServiceLoader.getManager().getEntryRegistry();
    }

    static void set(String name, Object value)
    {
        registry().getJposEntry("POSPrinter").modifyPropertyValue(name, value);
    }

    /**
     * Starts a step with the launcher and returns its frame once its WINDOW_OPENED setup has run,
     * or has shown a dialog.
     */
    static JFrame start(int step) throws Exception
    {
        // main only posts the construction; the first invokeAndWait returns once that runnable has
        // run, and the second once the WINDOW_OPENED handler it queued has run, or has blocked on
        // a modal dialog whose own event loop lets the empty runnable through.
        Launcher.main(new String[] {String.valueOf(step)});
        EventQueue.invokeAndWait(() -> {});
        EventQueue.invokeAndWait(() -> {});
        for(Frame frame : Frame.getFrames())
        {
            // getFrames still lists disposed frames and earlier frames of the same step, so only a
            // displayable frame of the exact class not yet returned counts.
            if(frame.getClass() == FRAMES[step - 1] && frame.isDisplayable() && !started.contains(frame))
            {
                started.add(frame);
                return (JFrame) frame;
            }
        }
        throw new AssertionError("Step " + step + " did not start");
    }

    static JButton button(Container container, String text)
    {
        for(Component component : container.getComponents())
        {
            // Searches depth first in component order and returns the first button with that exact
            // text; null when none matches.
            JButton button = component instanceof JButton && text.equals(((JButton) component).getText()) ? (JButton) component
                           : component instanceof Container ? button((Container) component, text) : null;
            if(button != null)
            {
                return button;
            }
        }
        return null;
    }

    static void click(JButton button) throws Exception
    {
        // Runs the action listeners on the event thread and returns after them, so a synchronous
        // print is already in the file, unless a listener opened a modal dialog.
        EventQueue.invokeAndWait(() -> button.doClick());
    }

    static void close(Frame frame) throws Exception
    {
        // Goes through the frame's own closing listeners, as a click on the title bar's close box
        // would.
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    /**
     * The newest dialog on the screen, or null.
     */
    static JDialog showing()
    {
        // Keeps the last showing JDialog in the order getWindows returns; null when no dialog is
        // up.
        JDialog dialog = null;
        for(Window window : Window.getWindows())
        {
            if(window instanceof JDialog && window.isShowing())
            {
                dialog = (JDialog) window;
            }
        }
        return dialog;
    }

    /**
     * Waits for a message dialog, closes it and returns its text once the handler that showed it
     * has gone on.
     */
    static String dialog() throws Exception
    {
        long deadline = System.currentTimeMillis() + 10000;
        while(showing() == null && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(20);
        }
        JDialog dialog = showing();
        assertTrue(dialog != null, "no dialog");
        // A JOptionPane message dialog holds its pane as the content pane's only child.
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        // Setting the value hides the dialog; waiting until it is disposed and then draining the
        // event queue lets the handler that showed it finish before the caller checks the paper.
        EventQueue.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        while(dialog.isDisplayable())
        {
            Thread.sleep(20);
        }
        EventQueue.invokeAndWait(() -> {});
        return String.valueOf(pane.getMessage());
    }

    String paper() throws Exception
    {
        // Gives "" until the first write creates the file.
        return Files.exists(paper) ? Files.readString(paper) : "";
    }

    /**
     * Every price line fills the receipt's width.
     */
    void assertPriceLines(int width) throws Exception
    {
        for(String line : paper().split("\n"))
        {
            // Lines with "$" are price lines; the total is skipped because it carries escape
            // sequences. At 42 columns "Total" plus padding plus "$157.50" would not be checked,
            // but every item line must be exactly 42 long.
            if(line.contains("$") && !line.contains(ESC))
            {
                assertEquals(width, line.length(), line);
            }
        }
    }

    @Test
    void launcherStartsEachStepWithItsPrinterClaimedAndEnabled() throws Exception
    {
        for(int step = 1; step <= 4; step++)
        {
            JFrame frame = start(step);
            assertTrue(frame.getTitle().startsWith("Step " + step), frame.getTitle());
            // A second control opens the same logical name; claim(0) tries the lock once, and the
            // frame's service holds it, so it must fail with JPOS_E_CLAIMED.
            POSPrinter other = new POSPrinter();
            other.open("POSPrinter");
            try
            {
                other.claim(0);
                fail("a second control claimed the printer of step " + step);
            }
            catch(JposException e)
            {
                assertEquals(JposConst.JPOS_E_CLAIMED, e.getErrorCode());
            }
            other.close();
            ((POSPrinter) frame.getClass().getDeclaredField("ptr").get(frame)).printNormal(POSPrinterConst.PTR_S_RECEIPT, "Step " + step + "\n");
            if(step == 4)
            {
                // Step 4 prints asynchronously, so this direct print also raises its completion
                // dialog; the ID is 1 because it is that service's first output.
                assertEquals("Complete printing : ID = 1", dialog());
            }
            close(frame);
        }
        assertEquals("Step 1\nStep 2\nStep 3\nStep 4\n", paper());
    }

    @Test
    void printNormalPrintsTheReceiptThenCuts() throws Exception
    {
        click(button(start(1), "Print Normal"));
        String receipt = paper();
        assertTrue(receipt.startsWith(ESC + "|cA" + ESC + "|4C" + ESC + "|bCReceipt\n\n"), receipt);
        // The double-wide total is 21 characters, 5 for "Total", 9 spaces and 7 for "$157.50",
        // filling half of 42 columns.
        assertTrue(receipt.contains(ESC + "|bC" + ESC + "|2CTotal         $157.50\n\n"), receipt);
        assertTrue(receipt.endsWith("Thank you\n" + ESC + "|100fP"), receipt);
        assertPriceLines(42);
    }

    @Test
    void eachStepHasItsOwn33ColumnLayoutAndFeedsWithoutACutter() throws Exception
    {
        set("RecLineChars", 33);
        set("CapRecPapercut", false);
        String logo = "[bitmap ." + File.separator + "javapos.bmp 256x64]\n" + ESC + "|cA" + ESC + "|2C" + ESC + "|bCReceipt\n\n";
        // Steps 1 and 3 start with the header, steps 2 and 4 with the logo; at 33 columns the
        // header is ESC|2C, not ESC|4C as at 42.
        String[] starts = {ESC + "|cA" + ESC + "|2C" + ESC + "|bCReceipt\n\n", logo, ESC + "|cA" + ESC + "|2C" + ESC + "|bCReceipt\n\n", logo};
        // Barcode counts per step at 33 columns; step 3 prints seven here against nine at 42
        // columns.
        int[] barcodes = {0, 1, 7, 1};
        for(int step = 1; step <= 4; step++)
        {
            JFrame frame = start(step);
            click(button(frame, PRINT[step - 1]));
            if(step == 4)
            {
                assertEquals("Complete printing : ID = 1", dialog());
            }
            close(frame);
            String receipt = paper();
            assertTrue(receipt.startsWith(starts[step - 1]), receipt);
            // At 33 columns the double-wide total shrinks to 16 characters: 5 + 4 spaces + 7, half
            // of 33 rounded down.
            assertTrue(receipt.contains(ESC + "|2CTotal    $157.50\n\n"), receipt);
            // Without a cutter the receipt ends in line feeds instead of ESC|100fP.
            assertTrue(receipt.endsWith("Thank you\n\n\n\n\n\n"), receipt);
            // Splitting counts occurrences as pieces - 1; this holds because no receipt ends with
            // "[barcode".
            assertEquals(barcodes[step - 1], receipt.split("\\[barcode").length - 1, receipt);
            assertPriceLines(33);
            // Each step must start on an empty file, or startsWith would see the previous receipt.
            Files.delete(paper);
        }
    }

    @Test
    void printBitmapPrintsTheLogoRegisteredAtOpenAndACode39Barcode() throws Exception
    {
        click(button(start(2), "Print Bitmap"));
        String receipt = paper();
        assertTrue(receipt.startsWith("[bitmap ." + File.separator + "javapos.bmp 256x64]\n" + ESC + "|cA" + ESC + "|4C"), receipt);
        // The Code39 barcode follows the last price line, with data 1234567890, height 40, width
        // 512, centred, text below.
        assertTrue(receipt.contains("$42.50\n[barcode symbology=" + POSPrinterConst.PTR_BCS_Code39 + " data=1234567890 height=40 width=512 alignment="
                                    + POSPrinterConst.PTR_BC_CENTER + " textPosition=" + POSPrinterConst.PTR_BC_TEXT_BELOW + "]\n"), receipt);
        assertPriceLines(42);
    }

    @Test
    void printBarCodePrintsNineBarcodesOnlyOnAPrinterWithBarcodes() throws Exception
    {
        JFrame frame = start(3);
        click(button(frame, "Print BarCode"));
        close(frame);
        assertEquals(9, paper().split("\\[barcode").length - 1, paper());
        // One of the nine has symbology value 123 and 22 digits of data.
        assertTrue(paper().contains("[barcode symbology=123 data=1234567890123456789012 "), paper());
        assertPriceLines(42);

        set("CapRecBarCode", false);
        // A new step-3 frame reads the capability at open and disables its button when the printer
        // has no barcodes.
        assertFalse(button(start(3), "Print BarCode").isEnabled());
    }

    @Test
    void asynchronousPrintReportsCompletionOrTheFailedWrite() throws Exception
    {
        JFrame frame = start(4);
        click(button(frame, "Asynchronous Print"));
        assertEquals("Complete printing : ID = 1", dialog());
        assertTrue(paper().startsWith("[bitmap ." + File.separator + "javapos.bmp 256x64]\n"), paper());
        assertTrue(paper().endsWith("Thank you\n" + ESC + "|100fP"), paper());
        assertPriceLines(42);

        set("PaperFile", dir.toString());
        click(button(frame, "Asynchronous Print"));
        assertEquals("ErrorCode = " + JposConst.JPOS_E_FAILURE + "\nErrorCodeExtended = 0", dialog());
    }

    @Test
    void statusEventsSetThePrintButtonWithTheirNotices() throws Exception
    {
        // Each row is the property, the notice expected, and whether the print button stays
        // enabled: only a near-empty roll still lets the step print.
        Object[][] states = {{"CoverOpen", "Cover Open", false}, {"RecEmpty", "Paper Empty", false}, {"RecNearEnd", "Paper Near Empty", true}};
        for(int step : new int[] {1, 4})
        {
            for(Object[] state : states)
            {
                set((String) state[0], true);
                JFrame frame = start(step);
                // Enabling fires the status events during the WINDOW_OPENED setup; exactly one
                // notice is expected, since closeAll would report another.
                assertEquals(state[1], dialog());
                assertEquals(state[2], button(frame, PRINT[step - 1]).isEnabled(), "Step " + step + ", " + state[1]);
                close(frame);
                set((String) state[0], false);
            }
        }
    }

    @Test
    void aClickPrintsNothingWithTheCoverOpenOrThePaperEmpty() throws Exception
    {
        // Steps 2 and 3 are only clicked here; with the cover open or paper empty neither may
        // write anything, so the file never appears.
        for(String state : new String[] {"CoverOpen", "RecEmpty"})
        {
            set(state, true);
            for(int step = 2; step <= 3; step++)
            {
                JFrame frame = start(step);
                click(button(frame, PRINT[step - 1]));
                close(frame);
            }
            set(state, false);
        }
        assertEquals("", paper());
    }

    @Test
    void setupWarnsOfAnUnregisteredOrClaimedPrinter() throws Exception
    {
        JposEntry entry = registry().getJposEntry("POSPrinter");
        // With the entry gone every step's open fails; the finally puts it back so later tests and
        // the second half still have a printer.
        registry().removeJposEntry("POSPrinter");
        try
        {
            for(int step = 1; step <= 4; step++)
            {
                start(step);
                assertEquals("This device has not been registered, or cannot use.", dialog());
            }
        }
        finally
        {
            registry().addJposEntry(entry);
        }

        for(int step = 1; step <= 4; step++)
        {
            JFrame first = start(step);
            // The first frame still holds the claim, so the second gets the exclusive-access
            // notice and a disabled print button.
            JFrame second = start(step);
            assertEquals("Fails to get the exclusive access for the device.", dialog());
            assertFalse(button(second, PRINT[step - 1]).isEnabled());
            // The second frame closes first, as it never owned the printer.
            close(second);
            close(first);
        }
    }

    @Test
    void aFailedPrintLeavesNoPartOfItsReceiptBehind() throws Exception
    {
        for(int step = 1; step <= 4; step++)
        {
            JFrame frame = start(step);
            if(step == 4)
            {
                // As when its logo could not be registered at open, Step 4 prints synchronously.
                ((POSPrinter) frame.getClass().getDeclaredField("ptr").get(frame)).setAsyncMode(false);
            }
            set("PaperFile", dir.toString());
            click(button(frame, PRINT[step - 1]));
            set("PaperFile", paper.toString());
            click(button(frame, PRINT[step - 1]));
            assertEquals(1, paper().split("Thank you for coming").length - 1, "Step " + step);
            close(frame);
            Files.delete(paper);
        }
    }

    @Test
    void closeReleasesThePrinterForTheNextWindow() throws Exception
    {
        for(int step = 1; step <= 4; step++)
        {
            JFrame frame = start(step);
            // The Close button must dispose the frame and release the printer, so the next start
            // of the step claims it without any notice.
            click(button(frame, "Close"));
            assertFalse(frame.isDisplayable());
            JFrame next = start(step);
            assertEquals(null, showing(), "Step " + step);
            close(next);
        }
    }
}
