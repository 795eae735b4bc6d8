package ir.allario.keyboard.latin;

/**
 * App-wide state. Nothing in this app sets mIsUprade: it stays false (not upgraded).
 */
public class Global {
    public static boolean mIsUprade = false;
}
