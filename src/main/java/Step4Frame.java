/*
 * Extends the receipt demo to asynchronous printing driven by device events. Before opening the
 * printer, the window registers itself for status, error and output-complete events. It then
 * opens, claims and enables the printer, registers a logo bitmap when supported, and turns on
 * asynchronous mode. The print button queues a receipt made of a logo, text and one Code39 bar
 * code inside a transaction. In async mode the final transactionPrint returns before the paper is
 * printed, and the result arrives later through outputCompleteOccurred or errorOccurred. Status
 * events enable or disable the print button as the cover, paper and power states change, and
 * closing() removes the listeners before disabling, releasing and closing the device.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class Step4Frame extends JFrame implements StatusUpdateListener,OutputCompleteListener,ErrorListener 
{

  
  /**
   * The printer handle shared by the window-open sequence, the three event callbacks, the print
   * handler and closing().
   */
  POSPrinter ptr = new POSPrinter();
	CashDrawer draw = new CashDrawer();

  JPanel contentPane;
  JPanel jPanel_Receipt = new JPanel();
  TitledBorder titledBorder1;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JButton jButton_AsynchronousPrinting = new JButton();
  JButton jButton_Close = new JButton();

  /**
   * Enables window events so processWindowEvent runs. setVisible at the end triggers
   * WINDOW_OPENED, which opens the printer after layout is done. Layout exceptions are only
   * printed.
   */
  public Step4Frame() 
  {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try 
    {
      jbInit();
      pack();
      setVisible(true);
    }
    catch(Exception e) 
    {
      e.printStackTrace();
    }
  }
  /**
   * Components' initialization
   */
  private void jbInit() throws Exception  
  {
    contentPane = (JPanel) this.getContentPane();
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Receipt");
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(300,300));
    // pack() in the constructor replaces this size with the components' preferred sizes.
    this.setTitle("Step 4  Asynbcronous Printing");
    jPanel_Receipt.setLayout(gridBagLayout2);
    jPanel_Receipt.setBorder(titledBorder1);
    jButton_AsynchronousPrinting.setText("Asynchronous Print");
    jButton_AsynchronousPrinting.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_AsynchronousPrinting_actionPerformed(e);
      }
    });
    jButton_Close.setText("Close");
    jButton_Close.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Close_actionPerformed(e);
      }
    });
    // The Receipt panel with the print button fills row 0 and the right-aligned Close button fills
    // row 1; the button gets 130 px of extra width.
    contentPane.add(jPanel_Receipt, 
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 20, 20));
    jPanel_Receipt.add(jButton_AsynchronousPrinting, 
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 130, 0));
    contentPane.add(jButton_Close, 
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
  }
  /**
   * Opens the printer when the window opens and releases it when the window is closing
   */
  protected void processWindowEvent(WindowEvent e) 
  {
    // The superclass processes the event before the printer code runs, so window listeners see it
    // first.
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) 
    {
      closing();
    }
    else if(e.getID() == WindowEvent.WINDOW_OPENED) 
    {
      // Listeners are added before open so that events raised once the device is enabled reach
      // this frame. They stay registered even if a later step fails, and closing() removes them.
      ptr.addStatusUpdateListener(this);
      ptr.addErrorListener(this);
      ptr.addOutputCompleteListener(this);
      try 
      {
        // A failure here returns without claiming, so the print button stays enabled, and any
        // press then fails inside the print handler.
        ptr.open("POSPrinter");
      } 
      catch(JposException ex) 
      {
        JOptionPane.showMessageDialog(this,"This device has not been registered, or cannot use.","",JOptionPane.WARNING_MESSAGE);
        return;
      }
      try 
      {
        // Waits up to 1000 ms for exclusive access. On failure the button is disabled and the
        // device stays open but unclaimed.
        ptr.claim(1000);
      } 
      catch(JposException ex) 
      {
        JOptionPane.showMessageDialog(this,"Fails to get the exclusive access for the device.","",JOptionPane.WARNING_MESSAGE);
        jButton_AsynchronousPrinting.setEnabled(false);
        return;
        }
      try 
      {
        ptr.setDeviceEnabled(true);
      } 
      catch(JposException ex) 
      {
 
        // Returning here leaves the device claimed but disabled and async mode off; closing()
        // still disables and releases it because getClaimed() is true.
        JOptionPane.showMessageDialog(this,"Now the device is disable to use.","",JOptionPane.WARNING_MESSAGE);
        return ;
      }
      try 
      {
        // Letter quality, bitmap registration and async mode share one try. If setBitmap fails,
        // for example because javapos.bmp is missing from the working directory, setAsyncMode is
        // skipped and printing runs synchronously.
        ptr.setRecLetterQuality(true);
        if(ptr.getCapRecBitmap())
        {
          // register the logo as bitmap 1, half the line width, centered
          ptr.setBitmap(1, POSPrinterConst.PTR_S_RECEIPT, ".\\javapos.bmp", ptr.getRecLineWidth()/2, POSPrinterConst.PTR_BM_CENTER);
        }
				// From here on, print calls return once their data is queued, and each finished
				// request is reported to outputCompleteOccurred.
				ptr.setAsyncMode(true);
      } 
      catch(JposException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  /**
   * Shows the output ID of a completed asynchronous print.
   * @param outComE Receives values implemented in OutputCompleteEvent.
   */
  public void outputCompleteOccurred(OutputCompleteEvent outComE){
    // The output ID tells which queued request finished; this handler only shows it in a modal
    // dialog.
    String stOutputCompleteEventText = Integer.toString(outComE.getOutputID());
		JOptionPane.showMessageDialog(this,"Complete printing : ID = " + stOutputCompleteEventText,"AsyncPrint",JOptionPane.PLAIN_MESSAGE);
	}
  /**
   * Displays the character string of the error event.
   * @param ee Receives values implemented in ErrorEvent.
   */
	public void errorOccurred(ErrorEvent ee){
		// Shows the error code and the extended, device-specific code as plain integers. The
		// handler sets no error response on the event.
		String stErrorCodeText = Integer.toString(ee.getErrorCode());
		String stErrorCodeExtended = Integer.toString(ee.getErrorCodeExtended());
		JOptionPane.showMessageDialog(this,
									  "ErrorCode = " + stErrorCodeText + "\n" +
										"ErrorCodeExtended = " + stErrorCodeExtended,"",JOptionPane.ERROR_MESSAGE);
	}
/**
   * Enables or disables the print button according to the printer status.
   * @param sue Receives values implemented in StatusUpdateEvent.
   */
	 public void statusUpdateOccurred(StatusUpdateEvent sue){
	 		// Only the listed statuses change the button, and any other status code leaves it as
	 		// it was. Near-empty paper still allows printing but shows a warning, while cover
	 		// open, paper empty and power off disable the button until the matching OK or online
	 		// status arrives.
	 		switch(sue.getStatus()){
			// Close Cover
			case POSPrinterConst.PTR_SUE_COVER_OK:
			jButton_AsynchronousPrinting.setEnabled(true);
			break;
			// Open Cover
			case POSPrinterConst.PTR_SUE_COVER_OPEN:
			jButton_AsynchronousPrinting.setEnabled(false);
			JOptionPane.showMessageDialog(this,"Cover Open","statusUpdateOccurred",
										  JOptionPane.INFORMATION_MESSAGE);
			break;
			// Non Paper
			case POSPrinterConst.PTR_SUE_REC_EMPTY:
			jButton_AsynchronousPrinting.setEnabled(false);
			JOptionPane.showMessageDialog(this,"Paper Empty","statusUpdateOccurred",
										  JOptionPane.INFORMATION_MESSAGE);
			break;
			// Paper near end
			case POSPrinterConst.PTR_SUE_REC_NEAREMPTY:
			jButton_AsynchronousPrinting.setEnabled(true);
			JOptionPane.showMessageDialog(this,"Paper Near Empty","statusUpdateOccurred",
										  JOptionPane.INFORMATION_MESSAGE);
			break;
			// Paper OK
			case POSPrinterConst.PTR_SUE_REC_PAPEROK:
			jButton_AsynchronousPrinting.setEnabled(true);
			break;
			// Power OFF
			case JposConst.JPOS_SUE_POWER_OFF:
			jButton_AsynchronousPrinting.setEnabled(false);
			JOptionPane.showMessageDialog(this,"Power OFF","statusUpdateOccurred",
										  JOptionPane.INFORMATION_MESSAGE);
			break;
			// Power online
			case JposConst.JPOS_SUE_POWER_ONLINE:
			jButton_AsynchronousPrinting.setEnabled(true);
			break;
		}
	}
  /**
   * Call the method to print
   */
  void jButton_AsynchronousPrinting_actionPerformed(ActionEvent e) 
  {
	// ESC begins each escape sequence embedded in the printNormal strings; LF ends each line.
	String ESC = "\033";
	String LF = "\n";
	String SPACES = "                                                                      ";
	  
   try 
    {
       // If the cover is open or the paper is out, the handler returns with no output and no
       // message; the button is normally already disabled by the status events in those cases.
       if(!ptr.getCoverOpen()) // cover shut
       {
        if(ptr.getRecEmpty()) // non-paper 
        {
        }
        else // paper exists/near end
        {
          // Start transaction
          ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_TRANSACTION);
          // printing
          if (ptr.getRecLineChars() == 42)
          {
						// print the bitmap registered as number 1
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|1B" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C" + ESC + "|bC" + "Receipt" + LF + LF);												   
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|rA" + ESC + "|bC" + "TEL (123)-456-7890" + LF);															   
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|bC" + "Thank you for coming to our shop!" + LF + LF);
						// Prices are right-aligned by literal space padding to 42 columns. A
						// changed item or amount must keep the line length.
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Chicken                             $10.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Hamburger                           $20.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Pizza                               $30.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Lemons                              $40.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Drink                               $50.00" + LF + LF);
						// The figures are fixed text, not computed: 10+20+30+40+50 = 150.00, 5%
						// tax is 7.50, the total is 157.50, and 200.00 paid gives 42.50 change.
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Excluded tax                       $150.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|uC" + "Tax(5%)                              $7.50" + LF);
						// Double-width characters halve the usable columns, so this line fits 21
						// characters: "Total" (5) + 9 spaces + "$157.50" (7).
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + ESC + "|2C" + "Total         $157.50" + LF + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Payment                            $200.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Change                              $42.50" + LF);
						    // if Bar Code exists
						    if(ptr.getCapRecBarCode()) 
						    {
			       				// height 40, full line width, centered, text below
				      			ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"1234567890", POSPrinterConst.PTR_BCS_Code39, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						    }
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C" + ESC + "|bC" + "Thank you" + LF);
          }
          else if (ptr.getRecLineChars() == 33)
          {
						// Unlike the 42-column branch, this reads the bitmap file at print time
						// instead of using registered bitmap 1.
						ptr.printBitmap(POSPrinterConst.PTR_S_RECEIPT, ".\\javapos.bmp", POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);

						// The 33-column receipt uses a smaller heading size sequence and shorter
						// padding; the bar code and closing line match the 42-column branch.
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|2C" + ESC + "|bC" + "Receipt" + LF + LF);												   
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|rA" + ESC + "|bC" + "TEL (123)-456-7890" + LF);															   
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|bC" + "Thank you for coming to our shop!" + LF + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Chicken                    $10.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Hamburger                  $20.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Pizza                      $30.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Lemons                     $40.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Drink                      $50.00" + LF + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Excluded tax              $150.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|uC" + "Tax(5%)                     $7.50" + LF);
						// At double width, 33 columns leave 16 characters: "Total" (5) + 4 spaces
						// + "$157.50" (7).
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + ESC + "|2C" + "Total    $157.50" + LF + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Payment                   $200.00" + LF);
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Change                     $42.50" + LF);
						    // if Bar Code exists
						    if(ptr.getCapRecBarCode()) 
						    {
			       				// height 40, full line width, centered, text below
				      			ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"1234567890", POSPrinterConst.PTR_BCS_Code39, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						    }
						ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C" + ESC + "|bC" + "Thank you" + LF);
          }
          // paper cut or skip
          if(ptr.getCapRecPapercut()) 
          {
            // Whether the receipt is cut or only fed, this is the last data inside the
            // transaction, so it is queued with the receipt.
            ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|100fP");// 100%-paper-feed & paper-cut
          }
          else 
          {
            ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, LF + LF + LF + LF + LF);// paper-feed
          }
          // End transaction
          ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_NORMAL);
        }
      }
    } 
    catch(JposException ex) 
    {
      // on error, end the transaction and discard the output it holds
      ex.printStackTrace();
      try 
      {
        // clearOutput discards the queued and buffered output. It sits in its own try because it
        // can throw too, and that failure is only printed.
        ptr.clearOutput();
      } 
      catch(JposException clear)
      {
        clear.printStackTrace();
      }
    }
  }
  /**
   * When the button is pushed, the window is closed
   */
  void jButton_Close_actionPerformed(ActionEvent e) 
  {
    // Uses the same cleanup as the window close control, so listeners and the device are released
    // either way.
    closing();
  }
  /**
   * When the window is closed
   */
  void closing() 
  {
    try 
    {
    	// Listeners are removed first so no event dialogs appear for a disposed frame. An unclaimed
    	// device is only closed. If any call throws, the remaining steps are skipped silently, and
    	// dispose still runs.
    	ptr.removeOutputCompleteListener(this);
  		ptr.removeErrorListener(this);
  		ptr.removeStatusUpdateListener(this);
      if(ptr.getClaimed())
      {
        ptr.setDeviceEnabled(false);
        ptr.release();
      }
      ptr.close();
    } 
    catch(JposException e) 
    {
    }
    // Runs even when a device call above threw a JposException, because that exception is caught
    // and ignored.
    dispose();
  }
}
