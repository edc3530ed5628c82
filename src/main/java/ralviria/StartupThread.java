package ralviria;

/**
 * Thread whose run loads the shared icon resources off the calling thread.
 */
final class StartupThread extends Thread
 {
   StartupThread (InboxFrame frame)
    {
    }
   
   public final void run ()
    {
      IconResources.load();
    }
 }
