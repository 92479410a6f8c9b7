/*
 * Shows a small window with Print Normal and Close buttons, and drives one JavaPOS receipt printer
 * from setup to shutdown. When the window first opens, the frame registers itself for the
 * printer's status, error and output-complete events, then opens, claims and enables the device.
 * Pressing Print Normal checks the cover and paper, then sends a fixed sample receipt inside one
 * print transaction, choosing the layout by the printer's characters per line. Status events turn
 * the print button on or off as the cover, paper and power change. Closing, by button or by
 * window, disables, releases and closes the device before disposing the frame.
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

//POSPrinter から受けとるEventに対して、本クラスも"Listener"(お聴き)になります

public class Step1Frame extends JFrame implements StatusUpdateListener,OutputCompleteListener,ErrorListener
{
    /**
     * One device object for the life of the frame; it is connected only on the window-opened event
     * and disconnected in closing(), and every handler below works through it.
     */
    POSPrinter ptr = new POSPrinter();

    JPanel contentPane;
    JPanel jPanel_Receipt = new JPanel();
    TitledBorder titledBorder1;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JButton jButton_PrintNormal = new JButton();
    JButton jButton_Close = new JButton();

    //コンストラクタ
    public Step1Frame()
    {
        // Turns on window events for this frame without adding a listener, so processWindowEvent
        // below receives WINDOW_OPENED and WINDOW_CLOSING; it must come before setVisible, since
        // showing the frame fires the opened event that sets up the printer.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            jbInit();
            pack();
            setVisible(true);
        }
        catch(Exception e)
        {
            // A failure while building or showing the frame is only printed, so the constructor
            // still returns and no printer setup may have happened.
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout: the titled Receipt panel sits in grid row 0 with 20 pixels of inner
     * padding each way, the print button fills that panel with 130 extra pixels of width, and
     * Close sits in row 1, anchored to the right edge.
     */
    private void jbInit() throws Exception
    {
        contentPane = (JPanel) this.getContentPane();
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Receipt");
        contentPane.setLayout(gridBagLayout1);
        this.setSize(new Dimension(300, 300));
        this.setTitle("Step 1  Print Normal");
        jPanel_Receipt.setLayout(gridBagLayout2);
        jPanel_Receipt.setBorder(titledBorder1);
        jButton_PrintNormal.setText("Print Normal");
        jButton_PrintNormal.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton_PrintNormal_actionPerformed(e);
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
        jPanel_Receipt.add(jButton_PrintNormal, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 130, 0));
        contentPane.add(jButton_Close, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
    }

    //ウィンドウイベントを処理するメソッドです。
    protected void processWindowEvent(WindowEvent e)
    {
        // The superclass call comes first so the normal frame handling of the event still runs
        // before any printer work.
        super.processWindowEvent(e);

        //ウィンドウが終了処理をされた場合は、closing()メソッドを呼び出します
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            // closing() both shuts down the device and disposes the frame, so nothing further runs
            // for this window.
            this.closing();
        }
        //ウィンドウが開始処理をされた場合は、デバイスの接続・初期化処理をおこないます
        else if(e.getID() == WindowEvent.WINDOW_OPENED)
        {
            /////////////////////////////////////////////////////////////////////////////////
            //1.  本クラスを POSPrinterの "Listener"(お聴き)として登録する //
            /////////////////////////////////////////////////////////////////////////////////
            ptr.addStatusUpdateListener(this);
            // Listeners are registered before the device is opened so they are in place once it is
            // enabled and starts reporting; they stay registered even if a later setup step fails
            // and returns.
            ptr.addErrorListener(this);
            ptr.addOutputCompleteListener(this);


            /////////////////////////////////////////////////////////////////////////////////
            //2.  POSPrinterのデバイスを使用可能な状態にする //
            /////////////////////////////////////////////////////////////////////////////////
            //デバイスとの接続をする
            try
            {

                // open takes a logical device name that the JavaPOS configuration maps to a
                // service; if it fails, setup stops and the frame stays up with no connected
                // device.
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
                // Asks for exclusive access, waiting up to 1000 milliseconds for another holder to
                // give it up; on failure the print button is disabled, because printing needs a
                // claimed device.
                ptr.claim(1000);
            }
            catch(JposException ex)
            {
                JOptionPane.showMessageDialog(this, "Fails to get the exclusive access for the device.", "", JOptionPane.WARNING_MESSAGE);
                jButton_PrintNormal.setEnabled(false);
                return;
            }

            // 上記で、デバイスの初期化処理はすべて完了です。
            //下記はデバイスの動作可能状態にするしない場合に false になります。
            try
            {
                // Enabling lets the device report status and accept output; if it fails the device
                // stays claimed, which closing() still undoes because it checks getClaimed.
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
                // Letter quality is optional here: the empty catch lets a printer that rejects it
                // carry on with its default quality.
                ptr.setRecLetterQuality(true);
            }
            catch(JposException opos)
            {
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //各Listenerからのインプリメント
    /////////////////////////////////////////////////////////////////////////////////
    public void outputCompleteOccurred(OutputCompleteEvent outComE)
    {
        //Outputが正常に終了したことのイベント
        String stOutputCompleteEventText = Integer.toString(outComE.getOutputID());
        // The ID shown is the output ID carried by the event, which ties the message to the output
        // request that finished.
        JOptionPane.showMessageDialog(this,"Complete printing : ID = " + stOutputCompleteEventText , "AsyncPrint", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Reports the device's error codes as plain numbers in a dialog; the extended code carries
     * device-specific detail beside the main JavaPOS code, and the event's error response is not
     * changed here.
     */
    public void errorOccurred(ErrorEvent ee)
    {
        String stErrorCodeText = Integer.toString(ee.getErrorCode());
        String stErrorCodeExtended = Integer.toString(ee.getErrorCodeExtended());
        JOptionPane.showMessageDialog(this,"ErrorCode = " + stErrorCodeText + "\nErrorCodeExtended = " + stErrorCodeExtended , "", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Keeps the print button in step with the printer. Cover open, paper empty and power off
     * disable it and show a dialog; cover closed, paper OK and power online enable it silently.
     * For example, opening the cover disables the button with a message, and closing it re-enables
     * the button with no message.
     */
    public void statusUpdateOccurred(StatusUpdateEvent sue)
    {
        //イベントが発生した場合に、そのイベントを取得します
        switch (sue.getStatus())
        {
            case POSPrinterConst.PTR_SUE_COVER_OPEN:
                //プリンタのカバーが開いた場合に発生するイベントです
                jButton_PrintNormal.setEnabled(false);
                JOptionPane.showMessageDialog(this,"Cover Open" , "statusUpdateOccurred", JOptionPane.INFORMATION_MESSAGE);
                break;

            case POSPrinterConst.PTR_SUE_COVER_OK:
                //プリンタのカバーが閉じた場合に発生するイベントです
                jButton_PrintNormal.setEnabled(true);
                break;

            case POSPrinterConst.PTR_SUE_REC_EMPTY:
                //レシートのペーパーエンプティーになった場合
                jButton_PrintNormal.setEnabled(false);
                JOptionPane.showMessageDialog(this,"Paper Empty" , "statusUpdateOccurred", JOptionPane.INFORMATION_MESSAGE);
                break;

            // Near empty still allows printing, so the button is enabled and only a warning is
            // shown.
            case POSPrinterConst.PTR_SUE_REC_NEAREMPTY:
                //レシートのペーパーニアエンプティーになった場合
                jButton_PrintNormal.setEnabled(true);
                JOptionPane.showMessageDialog(this,"Paper Near Empty" , "statusUpdateOccurred", JOptionPane.INFORMATION_MESSAGE);
                break;

            case POSPrinterConst.PTR_SUE_REC_PAPEROK:
                //レシートの印字が準備オーケーになった場合
                jButton_PrintNormal.setEnabled(true);
                break;

            case JposConst.JPOS_SUE_POWER_OFF:
                //電源が切れた場合に発生するイベントです
                jButton_PrintNormal.setEnabled(false);
                JOptionPane.showMessageDialog(this,"Power OFF" , "statusUpdateOccurred", JOptionPane.INFORMATION_MESSAGE);
                break;
            case JposConst.JPOS_SUE_POWER_ONLINE:
                //電源中状態の場合に発生するイベントです
                jButton_PrintNormal.setEnabled(true);
                break;

            // Any other status code leaves the button as it is.
            default:
                //プリンタの操作に影響をおよぼすことのないステータス・イベントです
        }
    }

    //////////////////////////////////////////////////////
    //ボタン"Print Normal"が押された時の処理
    void jButton_PrintNormal_actionPerformed(ActionEvent e)
    {
        //プリンタの改行・印字オプションの送信文字列
        String ESC = "\u001b";
        // ESC starts each JavaPOS escape sequence, such as |cA or |bC, which the service reads as
        // formatting instead of printing; LF ends a printed line.
        String LF = "\n";
        String SPACES = "                                                                      ";

        // The cover and paper are read again at press time, and if either check fails nothing is
        // printed and no message is shown. Starting a transaction makes the service hold every
        // receipt call below until the PTR_TP_NORMAL call at the end, so the receipt prints as one
        // piece.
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
                    //レシートの文字列
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|4C"+ //キャラクタ幅4倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Receipt"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|rA"+ //文字揃え右
                                    ESC+"|bC"+ //フォント太文字印刷

                                    "TEL (123)-456-7890"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you for coming to our shop!"+LF+LF);

                    // Item rows are plain text, and the space run between name and price is sized
                    // for each name so every price ends in the same column. That is why the 42-
                    // and 33-column branches carry different padding. A line-chars value that is
                    // neither 42 nor 33 prints no body at all, only the feed or cut below.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Chicken"+"                             $10.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Hamburger"+"                           $20.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Pizza"+"                               $30.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Lemons"+"                              $40.00"+LF);
                    // The second LF leaves a blank line between the items and the totals.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Drink"+"                               $50.00"+LF+LF);
                    // The amounts are fixed text: 10 + 20 + 30 + 40 + 50 gives the 150.00 before
                    // tax.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Excluded tax"+"                       $150.00"+LF);
                    // 5% of 150.00 is 7.50, and 150.00 + 7.50 gives the 157.50 total printed next.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|uC"+//フォント下線
                                    "Tax(5%)"+"                              $7.50"+LF);

                    // With double-width characters each character takes two columns, so the total
                    // line uses fewer spaces than the item rows and no separate padding string.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|bC"+ //フォント太文字
                                    ESC+"|2C"+ //キャラクタ幅2倍
                                    "Total         $157.50"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|bC"+ //フォント太文字
                                    "Payment"+"                            $200.00"+LF);

                    // Change is payment minus total: 200.00 - 157.50 = 42.50.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|bC"+ //フォント太文字
                                    "Change"+"                              $42.50"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|4C"+ //キャラクタ幅4倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you"+LF);
                }
                else if(ptr.getRecLineChars()==33)
                {

                    // The same receipt for a 33-column roll: the heading uses double width instead
                    // of four times, and the padding strings below are shorter so prices end
                    // within the narrower line.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|2C"+ //キャラクタ幅2倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Receipt"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|rA"+ //文字揃え右
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "TEL (123)-456-7890"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you for coming to our shop!"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Chicken"+"                    $10.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Hamburger"+"                  $20.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Pizza"+"                      $30.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Lemons"+"                     $40.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Drink"+"                      $50.00"+LF+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,"Excluded tax"+"              $150.00"+LF);
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|uC"+//フォント下線
                                    "Tax(5%)"+"                     $7.50"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|bC"+ //フォント太文字
                                    ESC+"|2C"+ //キャラクタ幅2倍
                                    "Total    $157.50"+LF+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|bC"+ //フォント太文字
                                    "Payment"+"                   $200.00"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|bC"+ //フォント太文字
                                    "Change"+"                     $42.50"+LF);

                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|cA"+ //文字寄せセンター
                                    ESC+"|4C"+ //キャラクタ幅4倍
                                    ESC+"|bC"+ //フォント太文字印刷
                                    "Thank you"+LF);
                }

                //レシートをペーパーカットする準備をします
                if(ptr.getCapRecPapercut())
                {
                    // When the printer can cut, this escape asks the service to feed and cut the
                    // paper, with the number giving the cut as a percentage (100 for a full cut).
                    // It is sent inside the transaction so it runs after the receipt body.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    ESC+"|100fP");
                }
                else
                {
                    // Without a cutter, the paper is advanced five lines past the last printed
                    // line instead.
                    ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                    LF+LF+LF+LF+LF
                                   );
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
            // A failure anywhere in the sequence, including in the ending transactionPrint, lands
            // here; clearOutput discards output the service is still holding, so a half-built
            // receipt is not printed later.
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
     * rest. The empty catch lets dispose() run even when the device was never opened.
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
