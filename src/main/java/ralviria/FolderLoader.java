/*
 * Fills the frame's folder list off the event thread. doInBackground lists the store's folders and
 * publishes each qualifying name. process appends those names to folderModel on the event thread.
 * done then selects INBOX and re-enables the folder and paging controls. Like any SwingWorker, an
 * instance runs only once.
 */
package ralviria;

import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.swing.SwingWorker;

final class FolderLoader extends SwingWorker<Void, String>
 {
   private InboxFrame frame;
   
   FolderLoader (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   private Void loadFolders ()
    {
        try
         {
          // The "*" pattern lists folders at every level below the default folder, not only the
          // top level.
          Folder folders[] = MailService.getStore().getDefaultFolder().list("*");
          for (Folder folder : folders)
           {
             // Keeps folders that can hold messages and whose full name does not contain "Drafts".
             if ((folder.getType () & Folder.HOLDS_MESSAGES) != 0 && folder.getFullName().contains("Drafts") == false)
              {
                publish (folder.getFullName());
              }
           }
         }
        catch (MessagingException exception)
         {
           // A listing error is only printed; done still runs, so the controls are re-enabled with
           // whatever names were already published.
           exception.printStackTrace();
         }
      return null;  
    }
   
   protected final void process (List<String> chunks)
    {
      for (String folder : chunks)
       {
         frame.folderModel.addElement(folder);
       }
    }
   
   protected final void done ()
    {
      frame.folderSelector.setSelectedItem("INBOX");
      frame.setLoading(false);
      frame.getFolderSelector().setEnabled (true);
      if (frame.getFolderSelector().isEnabled())
        { 
          frame.getNextButton().setEnabled(true);
          frame.getPrevButton().setEnabled(true);
          frame.getPageSelector().setEnabled(true);
        }
    }
  
  protected final Void doInBackground ()
   {
     return loadFolders();
   }
 }
