/*
 * Shows a small Swing window that runs a JavaPOS receipt printer through its whole lifecycle. When
 * the window first opens, the printer is opened, claimed and enabled. When the window closes,
 * through its close control or the Close button, the printer is disabled, released and closed. In
 * between, the Print BarCode button prints a sample receipt whose layout depends on the receipt's
 * characters per line, followed by a run of bar codes in several symbologies when the printer
 * supports them. The one POSPrinter field is the state every handler shares, so printing works
 * only after the open sequence has succeeded.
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

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class Step3Frame extends JFrame 
{

  
  /**
   * Starts unopened and becomes usable only once open("POSPrinter") in the WINDOW_OPENED branch
   * succeeds; closing() releases and closes it.
   */
  POSPrinter ptr = new POSPrinter();

  JPanel contentPane;
  JPanel jPanel_Receipt = new JPanel();
  TitledBorder titledBorder1;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JButton jButton_PrintBarCode = new JButton();
  JButton jButton_Close = new JButton();

  /**
   * Window events must be enabled here, or processWindowEvent never sees WINDOW_OPENED and
   * WINDOW_CLOSING. An exception during layout is only printed, so the window may still appear
   * without its printer wiring being reached.
   */
  public Step3Frame() 
  {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try 
    {
      jbInit();
      pack();
      // Making the frame visible is what fires WINDOW_OPENED, so the printer is opened only after
      // layout and pack have finished.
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
    // pack() in the constructor later resizes the frame to the components' preferred sizes,
    // replacing this 300 by 300 size.
    this.setSize(new Dimension(300,300));
    this.setTitle("Step 3  Print BarCode");
    jPanel_Receipt.setLayout(gridBagLayout2);
    jPanel_Receipt.setBorder(titledBorder1);
    jButton_PrintBarCode.setText("Print BarCode");
    jButton_PrintBarCode.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_PrintBarCode_actionPerformed(e);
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
    // The titled Receipt panel takes row 0 with 15 px above it and 20 px of internal padding each
    // way, and the Close button takes row 1, aligned right. Inside the panel the print button
    // stretches horizontally and gets 130 px of extra width.
    contentPane.add(jPanel_Receipt, 
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 20, 20));
    jPanel_Receipt.add(jButton_PrintBarCode, 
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
    // The superclass handles the event first, so window listeners and the default close operation
    // run before the printer is touched.
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) 
    {
      closing();
    }
    else if(e.getID() == WindowEvent.WINDOW_OPENED) 
    {
      // Open, claim and enable are separate steps so each failure gets its own message. A failure
      // returns early and leaves the later steps undone, and closing() then closes only as much as
      // was reached.
      try 
      {
        // The argument is the logical device name, which must match an entry in the JavaPOS
        // configuration.
        ptr.open("POSPrinter");
      } 
      catch(JposException ex) 
      {
        JOptionPane.showMessageDialog(this,"This device has not been registered, or cannot use.","",JOptionPane.WARNING_MESSAGE);
        return;
      }
      try 
      {
        // Waits up to 1000 ms for exclusive access. On failure the device stays open but
        // unclaimed, the print button is disabled, and closing() will only close it.
        ptr.claim(1000);
      } 
      catch(JposException ex) 
      {
        JOptionPane.showMessageDialog(this,"Fails to get the exclusive access for the device.","",JOptionPane.WARNING_MESSAGE);
        jButton_PrintBarCode.setEnabled(false);
        return;
        }
      try 
      {
        // If enabling fails, the print button stays enabled; a later print attempt then throws
        // JposException, which the print handler catches and prints.
        ptr.setDeviceEnabled(true);
      } 
      catch(JposException ex) 
      {
 
        JOptionPane.showMessageDialog(this,"Now the device is disable to use.","",JOptionPane.WARNING_MESSAGE);
        return ;
      }
      try 
      {
        // A failure here is ignored and also skips the bar code check below, so the print button
        // stays enabled.
        ptr.setRecLetterQuality(true);
        // The handler checks bar code support again before printing any bar code, but disabling
        // the button here stops the receipt text from printing on such printers too.
        if(!ptr.getCapRecBarCode())
        {
          jButton_PrintBarCode.setEnabled(false);
        }
      } 
      catch(JposException e1) 
      {
      }
    }
  }
  /**
   * Call the method to print
   */
  void jButton_PrintBarCode_actionPerformed(ActionEvent e) 
  {
	// ESC begins each escape sequence embedded in the printNormal strings; LF ends each printed
	// line.
	String ESC = "\033";
	String LF = "\n";
	String SPACES = "                                                                      ";
	  
   try 
    {
       // Printing happens only when the cover is shut and the receipt station has paper. In either
       // other case the handler returns with no output and no message.
       if(!ptr.getCoverOpen()) 
       {
        if(ptr.getRecEmpty()) 
        {
        }
        else 
        {
          // Start transaction
          ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_TRANSACTION);
          // printing
          if (ptr.getRecLineChars() == 42)
          {
        	    // Only 42 and 33 characters per line get a layout; any other width puts just the
        	    // cut or feed into the transaction. The lines are held by the transaction and
        	    // reach the printer together when PTR_TP_NORMAL ends it.
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C" + ESC + "|bC" + "Receipt" + LF + LF);												   
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|rA" + ESC + "|bC" + "TEL (123)-456-7890" + LF);															   
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|bC" + "Thank you for coming to our shop!" + LF + LF);
        	    // Amounts are right-aligned by literal space padding to 42 columns. A changed item
        	    // name or price must keep the line length, or the price column shifts.
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Chicken                             $10.00" + LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Hamburger                           $20.00" + LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Pizza                               $30.00" + LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Lemons                              $40.00" + LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Drink                               $50.00" + LF+ LF);
        	    // These figures are fixed text, not computed: 10+20+30+40+50 = 150.00, 5% of that
        	    // is 7.50, 150.00+7.50 = 157.50, and 200.00 paid leaves 42.50 change. Changing one
        	    // figure means editing the others by hand in both layouts.
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Excluded tax                       $150.00" + LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|uC" + "Tax(5%)                              $7.50" + LF);
        	    // Double-width characters halve the usable columns, so this line is padded to 21
        	    // characters: "Total" (5) + 9 spaces + "$157.50" (7).
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + ESC + "|2C" + "Total         $157.50" + LF+ LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Payment                            $200.00" + LF);
        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Change                              $42.50" + LF);
        	    
			    if(ptr.getCapRecBarCode()) 
			    {
				      // height 40, full line width, centered, text below
				      ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"1234567890", POSPrinterConst.PTR_BCS_Code39, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"12345",POSPrinterConst.PTR_BCS_Code39, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"0123498765",POSPrinterConst.PTR_BCS_Code93, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"0987654321",POSPrinterConst.PTR_BCS_ITF, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						// The Code128 data strings start with a "{A", "{B" or "{C" code-set
						// selector, while the Code128_Parsed symbol below gets plain digits and
						// leaves the code-set choice to the service.
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"{ACODE 128",POSPrinterConst.PTR_BCS_Code128, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"{BCode 128",POSPrinterConst.PTR_BCS_Code128, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"{C12345",POSPrinterConst.PTR_BCS_Code128, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"A1029384756A",POSPrinterConst.PTR_BCS_Codabar, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
						ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"1234567890123456789012",POSPrinterConst.PTR_BCS_Code128_Parsed, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
					  }

        	    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C" + ESC + "|bC" + "Thank you" + LF);
          }
          else if (ptr.getRecLineChars() == 33)
          {
        	  // Same receipt for 33 columns. The heading uses a smaller size sequence, the padding
        	  // is shortened, and the bar code run leaves out the "12345" Code39 symbol and the
        	  // Code128_Parsed symbol.
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|2C" + ESC + "|bC" + "Receipt" + LF+ LF);												   
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|rA" + ESC + "|bC" + "TEL (123)-456-7890" + LF);															   
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|bC" + "Thank you for coming to our shop!" + LF + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Chicken                    $10.00" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Hamburger                  $20.00" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Pizza                      $30.00" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Lemons                     $40.00" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Drink                      $50.00" + LF+ LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Excluded tax              $150.00" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|uC" + "Tax(5%)                     $7.50" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + ESC + "|2C" + "Total    $157.50" + LF+ LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Payment                   $200.00" + LF);
        	  ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Change                     $42.50" + LF);
        	    
			    if(ptr.getCapRecBarCode()) 
			    {
				      // height 40, full line width, centered, text below
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"1234567890",POSPrinterConst.PTR_BCS_Code39, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"0123498765",POSPrinterConst.PTR_BCS_Code93, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"0987654321",POSPrinterConst.PTR_BCS_ITF, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"{ACODE 128",POSPrinterConst.PTR_BCS_Code128, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"{BCode 128",POSPrinterConst.PTR_BCS_Code128, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"{C12345",POSPrinterConst.PTR_BCS_Code128, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
							ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT,"A1029384756A",POSPrinterConst.PTR_BCS_Codabar, 40, ptr.getRecLineWidth(), POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
					  }

        	      ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C" + ESC + "|bC" + "Thank you" + LF);
          }


          // paper cut or skip
          if(ptr.getCapRecPapercut()) 
          {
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
      // on error, discard the remaining buffered output
      ex.printStackTrace();
      try 
      {
        // clearOutput discards the output the failed transaction was holding. It sits in its own
        // try because it can throw as well, and that failure is only printed.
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
    // Shares closing() with the window close path, so both ways of closing release the printer the
    // same way.
    closing();
  }
  /**
   * When the window is closed
   */
  void closing() 
  {
    try 
    {
      // Reverse of the opening order; an unclaimed device is only closed. If the device was never
      // opened or any step throws, the remaining steps are skipped silently, and dispose still runs.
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
    // Runs even when releasing or closing the device threw a JposException, because that exception
    // is caught and ignored above.
    dispose();
  }
}
