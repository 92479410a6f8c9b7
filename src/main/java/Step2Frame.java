/*
 * Shows a window with Print Bitmap and Close buttons and prints a fixed sample receipt with a logo
 * and a barcode on a JavaPOS receipt printer. When the window first opens, the frame opens, claims
 * and enables the device and, if the printer supports bitmaps, registers a logo file as bitmap 1.
 * Pressing the button checks the cover and paper, then sends the logo, the receipt text and, where
 * supported, a Code 39 barcode inside one print transaction, with the layout picked by characters
 * per line. The frame registers no device event listeners, so printer status never switches the
 * button and the press-time check is the only readiness test. Closing undoes the setup and
 * disposes the frame.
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

public class Step2Frame extends JFrame
{
    /**
     * Shared by setup, printing and closing; it is connected only when the window-opened event
     * arrives.
     */
    POSPrinter ptr = new POSPrinter();

    JPanel contentPane;
    JPanel jPanel_Receipt = new JPanel();
    TitledBorder titledBorder1;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JButton jButton_PrintBitmap = new JButton();
    JButton jButton_Close = new JButton();

    //Construct the frame
    public Step2Frame()
    {
        // Enables window events before the frame is shown, so processWindowEvent receives the
        // opened event that sets up the printer.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            jbInit();
            pack();
            setVisible(true);
        }
        catch(Exception e)
        {
            // A failure while building or showing the frame is only printed, and the constructor
            // still returns.
            e.printStackTrace();
        }
    }

    /**
     * Lays out the titled Receipt panel in grid row 0 with 20 pixels of inner padding, the print
     * button inside it widened by 130 pixels, and Close in row 1 anchored to the right.
     */
    private void jbInit() throws Exception
    {
        contentPane = (JPanel) this.getContentPane();
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Receipt");
        contentPane.setLayout(gridBagLayout1);
        this.setSize(new Dimension(300, 300));
        this.setTitle("Step 2  Print Bitmap");
        jPanel_Receipt.setLayout(gridBagLayout2);
        jPanel_Receipt.setBorder(titledBorder1);
        jButton_PrintBitmap.setText("Print Bitmap");
        jButton_PrintBitmap.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton_PrintBitmap_actionPerformed(e);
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
        contentPane.add(jPanel_Receipt, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 20, 20));
        jPanel_Receipt.add(jButton_PrintBitmap, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 130, 0));
        contentPane.add(jButton_Close, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
    }

    //ウィンドウイベントを処理するメソッドです。
    protected void processWindowEvent(WindowEvent e)
    {
        // Superclass handling runs first; printer work then follows only for the closing and
        // opened events.
        super.processWindowEvent(e);

        //ウィンドウが終了処理をされた場合は、closing()メソッドを呼び出します
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            this.closing();
        }
        //ウィンドウが開始処理をされた場合は、デバイスの接続・初期化処理をおこないます
        else if(e.getID() == WindowEvent.WINDOW_OPENED)
        {
            //デバイスとの接続をする
            try
            {
                // Opens the device by its logical name from the JavaPOS configuration; on failure
                // setup stops, and the frame stays shown with no device connected.
                ptr.open("POSPrinter");
            }
            catch(JposException ex)
            {
                JOptionPane.showMessageDialog(this, "This device has not been registered, or cannot use.", "", JOptionPane.WARNING_MESSAGE);
                return;
            }

            //デバイスの占有・独占使用をする
            try
            {
                // Waits up to 1000 milliseconds for exclusive access and disables the print button
                // if it cannot get it.
                ptr.claim(1000);
            }
            catch(JposException ex)
            {
                JOptionPane.showMessageDialog(this, "Fails to get the exclusive access for the device.", "", JOptionPane.WARNING_MESSAGE);
                jButton_PrintBitmap.setEnabled(false);
                return;
            }

            // 上記で、デバイスの初期化処理はすべて完了です。
            //下記はデバイスの動作可能状態にするしない場合に false になります。
            try
            {
                // Enabling lets the device accept output; if it fails the claim remains, and
                // closing() releases it because it checks getClaimed.
                ptr.setDeviceEnabled(true);
            }
            catch(JposException ex)
            {
                JOptionPane.showMessageDialog(this, "Now the device is disable to use.", "", JOptionPane.WARNING_MESSAGE);
                return;
            }

            //ノーマルモード時にレター・クオリティで印字できる場合は、レター・クオリティで印字させます。
            try
            {
                // Letter quality and bitmap registration share one try with an empty catch, so if
                // the printer rejects letter quality the bitmap is not registered either, and any
                // failure here passes without a message.
                ptr.setRecLetterQuality(true);
                //ノーマルモードでビットマップを使う場合は、予め登録されたビットマップファイルを選択するか
                //または、予めノーマルモードでビットマップが使用できることを "getCapRecBitmap()"を使用してオーケーとなっていることが必要です
                if(ptr.getCapRecBitmap())
                {
                    // Registers the logo file on the receipt station, centred and scaled to half
                    // the line width in the printer's current units; for example, a line width of
                    // 512 gives a logo 256 wide. The file path is relative to the working
                    // directory.
                    ptr.setBitmap(1,//BitmapNumber: printNormal()内で "|1B" として呼び出す管理番号
                                  POSPrinterConst.PTR_S_RECEIPT,//Station
                                  ".\\javapos.bmp",//BitmapFileName
                                  ptr.getRecLineWidth()/2,//Width   ノーマルモード時にレシート用紙の半分のの幅に設定
                                  POSPrinterConst.PTR_BM_CENTER);//Alignement センター揃え
                }
            }
            catch(JposException opos)
            {
            }
        }
    }

    //ボタン"Print Bitmap"が押された時の処理
    void jButton_PrintBitmap_actionPerformed(ActionEvent e)
    {
        //プリンタの改行・印字オプションの送信文字列
        String ESC = "\u001b";
        // ESC starts each JavaPOS escape sequence, such as |cA or |1B, which the service reads as
        // formatting or a logo instead of printing; LF ends a printed line.
        String LF = "\n";
        String SPACES = "                                                                      ";

        // Prints only when the cover is closed and paper is present, with no message otherwise.
        // The transaction begun next holds every call below until PTR_TP_NORMAL, so logo, text,
        // barcode and cut come out together.
        try
        {
            //プリンタの準備ができているかどうかの処理
            if(!ptr.getCoverOpen() && !ptr.getRecEmpty())
            {
                /////////////////////////////////////////////////////////////////////////////////
                //3.       トランザクションを開始します。                                                                 //
                /////////////////////////////////////////////////////////////////////////////////
                //プリンタ印字をトランザクションの管理につみこみます
                ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT,POSPrinterConst.PTR_TP_TRANSACTION);

                /////////////////////////////////////////////////////////////////////////////////
                //4.       レシート用紙1行あたりの印字数にあった送信文字列を作成します
                /////////////////////////////////////////////////////////////////////////////////
                if(ptr.getRecLineChars()==42)
                {
                    //登録したビットマップ1を印字します
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,ESC+"|1B"+LF);

                    //レシートの文字列
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|4C"+ //キャラクタ幅4倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Receipt"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|rA"+ //文字揃え右
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "TEL (123)-456-7890"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you for coming to our shop!"+LF+LF);

                    // Item rows are padded with a space run sized for each name so every price
                    // ends in the same column. The sums are fixed text: 10+20+30+40+50 = 150.00,
                    // 5% tax is 7.50, the total is 157.50, and change from 200.00 is 42.50.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Chicken"+"                             $10.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Hamburger"+"                           $20.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Pizza"+"                               $30.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Lemons"+"                              $40.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Drink"+"                               $50.00"+LF+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Excluded tax"+"                       $150.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|uC"+//フォント下線
                                    "Tax(5%)"+"                              $7.50"+LF);

                    // Double-width characters take two columns each, so the total line needs fewer
                    // spaces than the item rows.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+ //フォント太文字
                                    ESC+"|2C"+ //キャラクタ幅2倍
                                    "Total         $157.50"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+ //フォント太文字
                                    "Payment"+"                            $200.00"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+ //フォント太文字
                                    "Change"+"                              $42.50"+LF);

                    //バーコード・ファームを使用できるタイプかどうかのチェックを実行します
                    if(ptr.getCapRecBarCode())
                        ptr.printBarCode( POSPrinterConst.PTR_S_RECEIPT, //Station
                                          "1234567890",               //Data string
                                          POSPrinterConst.PTR_BCS_Code39,                  //Symbology:Code39
                                          40,                                          //Height
                                          ptr.getRecLineWidth(),                          //Width
                                          POSPrinterConst.PTR_BC_CENTER,               //Alignment
                                          POSPrinterConst.PTR_BC_TEXT_BELOW);          //TextPosition

                    // On printers that report barcode support, the Code 39 barcode above encodes
                    // 1234567890, is printed 40 high across the full line width, and has its text
                    // below it; otherwise this greeting follows the change line directly.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|4C"+ //キャラクタ幅4倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you"+LF);
                }
                else if(ptr.getRecLineChars()==33)
                {
                    //レシートのビットマップの印字をします
                    ptr.printBitmap( POSPrinterConst.PTR_S_RECEIPT,
                                     ".\\javapos.bmp",
                                     POSPrinterConst.PTR_BM_ASIS,
                                     POSPrinterConst.PTR_BM_CENTER);


                    // On 33-column printers the logo is printed straight from the file at its own
                    // size, centred, rather than through registered bitmap 1, so this branch does
                    // not depend on setup having registered it; the heading uses double width
                    // instead of four times.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|2C"+ //キャラクタ幅2倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Receipt"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|rA"+ //文字揃え右
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "TEL (123)-456-7890"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you for coming to our shop!"+LF+LF);

                    // The padding here is shorter so each price still ends in a shared column
                    // within the narrower line.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Chicken"+"                    $10.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Hamburger"+"                  $20.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Pizza"+"                      $30.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Lemons"+"                     $40.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Drink"+"                      $50.00"+LF+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Excluded tax"+"              $150.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|uC"+//フォント下線
                                    "Tax(5%)"+"                     $7.50"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+ //フォント太文字
                                    ESC+"|2C"+ //キャラクタ幅2倍
                                    "Total    $157.50"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+ //フォント太文字
                                    "Payment"+"                   $200.00"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+ //フォント太文字
                                    "Change"+"                     $42.50"+LF);

                    //バーコード・ファームを使用できるタイプかどうかのチェックを実行します
                    if(ptr.getCapRecBarCode())
                        ptr.printBarCode( POSPrinterConst.PTR_S_RECEIPT,           //Station
                                          "1234567890",           //Data string
                                          POSPrinterConst.PTR_BCS_Code39,         //Symbology:Code39
                                          40,                                 //Height
                                          ptr.getRecLineWidth(),                    //Width
                                          POSPrinterConst.PTR_BC_CENTER,          //Alignment
                                          POSPrinterConst.PTR_BC_TEXT_BELOW);     //TextPosition

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|4C"+ //キャラクタ幅4倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you"+LF);
                }

                //レシートをペーパーカットする準備をします
                if(ptr.getCapRecPapercut())
                {
                    // A printer with a cutter gets the feed-and-cut escape, with 100 as the cut
                    // percentage for a full cut; it is sent inside the transaction so it runs
                    // after everything above. A line-chars value other than 42 or 33 reaches this
                    // point with no body printed.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|100fP");
                }
                else
                {
                    // Without a cutter, the paper is advanced five lines instead.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, LF+LF+LF+LF+LF);
                }

                /////////////////////////////////////////////////////////////////////////////////
                //5.       トランザクションを終了します。                                                                 //
                /////////////////////////////////////////////////////////////////////////////////
                ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_NORMAL);
            }
        }
        catch(JposException ex)
        {
            ///////////////////////////////////////////////////////////////////////////////////////////////
            //6.  万一JposExceptionエクセプションが発生したらトランザクションをリターンします。             //
            ///////////////////////////////////////////////////////////////////////////////////////////////
            ex.printStackTrace();
            // Any failure, including one from the ending transactionPrint, comes here; clearOutput
            // drops output the service still holds, so a partial receipt is not left queued.
            try
            {
                ptr.clearOutput();
            }
            catch(JposException c)
            {
                // A failure while clearing is only printed, and the handler returns either way.
                c.printStackTrace();
            }
        }
    }

    //ボタン[Close]が押された場合……メソッドclosing() を呼び出します
    void jButton_Close_actionPerformed(ActionEvent e)
    {
        //閉じる処理を行います
        this.closing();
    }

    /**
     * Undoes setup in reverse order: disable, release, close. A device that was opened but not
     * claimed is only closed. The calls share one try, so the first call that fails skips the
     * rest. dispose() still runs, even when setup never completed.
     */
    void closing()
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //7.  Formを閉じる処理で、占有・独占になっているデバイスの解除と、デバイスを使用不可能な状態に戻します              //
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        try
        {
            if(ptr.getClaimed())
            {
                ptr.setDeviceEnabled(false);
                ptr.release();
            }
            ptr.close();
        }
        catch(JposException e)
        {
            //e.g. Already released
            //e.g. Already closed
        }
        //////////////////////////////////////////////
        //8.  プログラムの終了処理                 //
        //////////////////////////////////////////////
        this.dispose();
    }
}
