// Stand-in for the receipt printer: a JavaPOS device service that JCL loads for POSPrinter, printing to a text file, its state read from the <prop>s of its jpos.xml entry.
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService12;

/**
 * The factory named in jpos.xml creates one service a control's open(): a Proxy over
 * POSPrinterService12 (a JposServiceInstance too), handled by a new instance of this class. Only
 * the members that the frames and jpos.POSPrinter call are written; any other fails with
 * JPOS_E_ILLEGAL.
 */
public class POSPrinterStandIn implements JposServiceInstanceFactory, InvocationHandler
{
    static final Pattern BITMAP = Pattern.compile("\u001b\\|(\\d+)B");

    JposEntry entry;
    EventCallbacks callbacks;
    FileChannel claimFile;
    FileLock claim;
    boolean enabled;
    boolean asyncMode;
    int outputID;
    // Output held between PTR_TP_TRANSACTION and PTR_TP_NORMAL; null outside a transaction.
    StringBuilder transaction;
    Map<Integer, String> bitmaps = new HashMap<Integer, String>();
    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, queue, r ->
    {
        Thread thread = new Thread(r, "POSPrinterStandIn output");
        thread.setDaemon(true);
        return thread;
    });

    public JposServiceInstance createInstance(String logicalName, JposEntry entry)
    {
        POSPrinterStandIn service = new POSPrinterStandIn();
        service.entry = entry;
        return (JposServiceInstance) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {POSPrinterService12.class}, service);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws JposException
    {
        String name = method.getName();
        switch(name)
        {
            case "open":
                callbacks = (EventCallbacks) args[1];
                return null;
            case "getDeviceServiceVersion":
                return 1002000;
            case "claim":
                claim((Integer) args[0]);
                return null;
            case "getClaimed":
                return claim != null;
            case "setDeviceEnabled":
                claimed();
                enabled = (Boolean) args[0];
                if(enabled)
                {
                    reportStatus();
                }
                return null;
            case "release":
                claimed();
                release();
                return null;
            case "close":
                if(claim != null)
                {
                    release();
                }
                worker.shutdownNow();
                return null;
            case "deleteInstance":
            // Accepted and ignored in this stub, unlike JavaPOS, where it sets RecLetterQuality.
            case "setRecLetterQuality":
                return null;
            case "setAsyncMode":
                asyncMode = (Boolean) args[0];
                return null;
            case "getRecLineChars":
            case "getRecLineWidth":
                return Integer.valueOf(prop(name.substring(3)));
            case "getCapRecBarCode":
            case "getCapRecBitmap":
            case "getCapRecPapercut":
            case "getCoverOpen":
            case "getRecEmpty":
                return flag(name.substring(3));
            case "setBitmap":
                enabled();
                // The station, width and alignment arguments are ignored and only a text line is
                // stored under the number, unlike JavaPOS, where they choose where and how wide
                // the logo prints.
                bitmaps.put((Integer) args[0], image((String) args[2]));
                return null;
            case "printNormal":
                // ESC|nB prints bitmap n; a number never registered prints nothing.
                print(BITMAP.matcher((String) args[1]).replaceAll(m -> Matcher.quoteReplacement(bitmaps.getOrDefault(Integer.valueOf(m.group(1)), ""))));
                return null;
            case "printBarCode":
                // The station is ignored here too, and the barcode becomes a text line instead of
                // printed bars.
                print("[barcode symbology=" + args[2] + " data=" + args[1] + " height=" + args[3] + " width=" + args[4]
                      + " alignment=" + args[5] + " textPosition=" + args[6] + "]\n");
                return null;
            case "printBitmap":
                // Width and alignment are ignored, unlike JavaPOS, where they scale and place the
                // image.
                print(image((String) args[1]) + "\n");
                return null;
            case "transactionPrint":
                enabled();
                if((Integer) args[1] == POSPrinterConst.PTR_TP_TRANSACTION)
                {
                    if(transaction == null)
                    {
                        transaction = new StringBuilder();
                    }
                }
                else if(transaction != null)
                {
                    // A failed write keeps the transaction held until clearOutput drops it.
                    output(transaction.toString());
                    transaction = null;
                }
                return null;
            case "clearOutput":
                transaction = null;
                queue.clear();
                return null;
        }
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The stand-in does not support " + name);
    }

    String prop(String name)
    {
        return String.valueOf(entry.getPropertyValue(name));
    }

    boolean flag(String name)
    {
        return Boolean.parseBoolean(prop(name));
    }

    void claimed() throws JposException
    {
        if(claim == null)
        {
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "The printer is not claimed");
        }
    }

    void enabled() throws JposException
    {
        if(!enabled)
        {
            throw new JposException(JposConst.JPOS_E_DISABLED, "The printer is not enabled");
        }
    }

    /**
     * Locks a file of the stand-in's own, so that one control at a time, in this program or
     * another, holds the printer. Waits up to the timeout (JPOS_FOREVER: no limit).
     */
    void claim(int timeout) throws JposException
    {
        long deadline = System.currentTimeMillis() + timeout;
        try
        {
            claimFile = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), entry.getLogicalName() + ".claim").toPath(),
                                         StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            while(true)
            {
                try
                {
                    claim = claimFile.tryLock();
                }
                catch(OverlappingFileLockException heldHere)
                {
                }
                if(claim != null)
                {
                    return;
                }
                if(timeout != JposConst.JPOS_FOREVER && System.currentTimeMillis() >= deadline)
                {
                    claimFile.close();
                    throw new JposException(JposConst.JPOS_E_CLAIMED, "The printer is claimed by another control");
                }
                Thread.sleep(50);
            }
        }
        catch(IOException | InterruptedException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot claim the printer", e);
        }
    }

    void release() throws JposException
    {
        enabled = false;
        claim = null;
        try
        {
            // Closing the channel releases its lock.
            claimFile.close();
        }
        catch(IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot release the printer", e);
        }
    }

    /**
     * Reports the cover, then the paper. An open cover is reported last, so that the last event
     * tells a listener that the printer cannot print.
     */
    void reportStatus()
    {
        int cover = flag("CoverOpen") ? POSPrinterConst.PTR_SUE_COVER_OPEN : POSPrinterConst.PTR_SUE_COVER_OK;
        int paper = flag("RecEmpty") ? POSPrinterConst.PTR_SUE_REC_EMPTY
                  : flag("RecNearEnd") ? POSPrinterConst.PTR_SUE_REC_NEAREMPTY : POSPrinterConst.PTR_SUE_REC_PAPEROK;
        for(int status : cover == POSPrinterConst.PTR_SUE_COVER_OPEN ? new int[] {paper, cover} : new int[] {cover, paper})
        {
            callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), status));
        }
    }

    /**
     * Reads an image file, its name's backslashes turned into this platform's separator, and
     * returns the line that prints it.
     */
    String image(String fileName) throws JposException
    {
        File file = new File(fileName.replace('\\', File.separatorChar));
        try
        {
            BufferedImage image = ImageIO.read(file);
            if(image != null)
            {
                return "[bitmap " + file.getPath() + " " + image.getWidth() + "x" + image.getHeight() + "]";
            }
        }
        catch(IOException e)
        {
        }
        throw new JposException(JposConst.JPOS_E_NOEXIST, "Cannot read the bitmap " + fileName);
    }

    void print(String text) throws JposException
    {
        enabled();
        if(transaction != null)
        {
            transaction.append(text);
        }
        else
        {
            output(text);
        }
    }

    /**
     * Writes at once in sync mode. In async mode the request is queued, OutputID names it, and
     * the worker fires OutputCompleteEvent, or ErrorEvent when the write fails.
     */
    void output(final String text) throws JposException
    {
        if(!asyncMode)
        {
            write(text);
            return;
        }
        final int id = ++outputID;
        worker.execute(() ->
        {
            try
            {
                write(text);
                callbacks.fireOutputCompleteEvent(new OutputCompleteEvent(callbacks.getEventSource(), id));
            }
            catch(JposException e)
            {
                // The response is fixed at JPOS_ER_CLEAR and never read back, so a listener that
                // asks for a retry, which JavaPOS honours, gets none here.
                callbacks.fireErrorEvent(new ErrorEvent(callbacks.getEventSource(), e.getErrorCode(), 0, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CLEAR));
            }
        });
    }

    /**
     * Appends to the file that stands for the paper.
     */
    void write(String text) throws JposException
    {
        try
        {
            Files.write(new File(prop("PaperFile")).toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch(IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot write to the paper " + prop("PaperFile"), e);
        }
    }
}
