/*
 * Picks one of four sample frames from the first command-line argument and constructs it on the
 * Swing event thread; any other argument, or none, only prints a usage line to standard error.
 */
import java.awt.EventQueue;

/**
 * Starts the sample window of the step given as the argument, 1 to 4. Each frame shows itself, and
 * its WINDOW_OPENED handler opens the printer.
 */
public class Launcher
{
    public static void main(final String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // A missing argument becomes the empty string, so it falls to the default case
                // instead of failing on args[0].
                switch(args.length > 0 ? args[0] : "")
                {
                    case "1":
                        new Step1Frame();
                        break;
                    case "2":
                        new Step2Frame();
                        break;
                    case "3":
                        new Step3Frame();
                        break;
                    case "4":
                        new Step4Frame();
                        break;
                    default:
                        System.err.println("Usage: Launcher 1|2|3|4");
                }
            }
        });
    }
}
