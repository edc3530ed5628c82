/*
 * Builds and drives the main mail window: a message table with a folder selector and paging
 * controls on the left, a BrowserCanvas with reply, forward, download and compose buttons in the
 * middle, and an attachment list on the right that starts hidden. An Actions/Help menu bar and,
 * where the platform has a system tray, a tray menu reuse the same listener objects. The
 * constructor assembles the panels, starts a StartupThread, disposes the previous window, shows
 * itself maximized, starts a timer feeding a TaskQueueAction and loads the default folder. Table,
 * paging and worker state live in package-private fields shared with the action and worker
 * classes, each of which is built with this frame. Selecting a row appends a MessageFetcher to the
 * workers list instead of running it.
 */
package ralviria;

import com.google.gdata.util.ServiceException;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import ralviria.config.Settings;

/**
 * The frame is its own listener for table row selection and for both paging buttons.
 */
public class InboxFrame extends JFrame implements ActionListener,
		ListSelectionListener {

	private JPanel mainPanel = null;
	private JScrollPane tableScroll = null;
	JTable mailTable = null;
	DefaultTableModel tableModel = null;
	Message[] messages = null;
	JProgressBar progressBar = null;
	private JButton replyButton = null;
	private JButton replyAllButton = null;
	private JButton forwardButton = null;
	private JButton downloadButton = null;
	Boolean loading = false;
	BrowserCanvas bodyCanvas;
	JLabel titleLabel = null;
	JButton shrinkButton = null;
	private JButton prevButton = null;
	private JButton nextButton = null;
	private JButton composeButton = null;
	JButton collapseButton = null;
	JPanel attachmentPanel = null;
	JList attachmentList = null;

	/**
	 * Set to this frame in the constructor.
	 */
	JFrame window = null;

	Message currentMessage = null;
	DefaultListModel attachmentModel = new DefaultListModel();
	/**
	 * Built for every frame, but only added to the system tray when the platform supports one. The
	 * relative resource path resolves inside the ralviria package.
	 */
	TrayIcon trayIcon = new TrayIcon(new ImageIcon(
			InboxFrame.class.getResource("images/icon.png")).getImage());
	/**
	 * Configured in the constructor to pick directories only, starting in the folder named by the
	 * mail.download.folder setting.
	 */
	JFileChooser downloadChooser = new JFileChooser();

	/**
	 * Hex colours for HTML labels; here colorYellow styles the attachment header.
	 */
	String colorYellow = "#FFC600";
	String colorBlue = "#BED6FF";
	String colorGreen = "#C7DD0C";

	/**
	 * Position in messages of the newest message on the current page, recomputed by
	 * actionPerformed on each page change.
	 */
	int index;

	JComboBox pageSelector;
	/**
	 * Zero-based; the page selector shows pageIndex + 1.
	 */
	int pageIndex;
	int pageCount;
	/**
	 * Cleared by actionPerformed before it sets the page selector itself; uncheckSelected sets it
	 * again.
	 */
	boolean autoSelect = true;

	/**
	 * The MessageFetcher most recently created by a row selection.
	 */
	private SwingWorker rowLoader;

	SwingWorker loader;
	/**
	 * valueChanged appends fetchers here rather than executing them.
	 */
	LinkedList<SwingWorker> workers = new LinkedList<SwingWorker>();

	boolean busy;

	JComboBox folderSelector;
	DefaultComboBoxModel folderModel = new DefaultComboBoxModel();
	DefaultComboBoxModel pageModel = new DefaultComboBoxModel();

	/**
	 * Set true by loadFolders when it starts a FolderLoader, and set equal to loading by
	 * setLoading.
	 */
	boolean pending;

	/**
	 * One instance is shared by the menu-bar and tray Reload items; the folder selector gets its
	 * own RefreshAction2.
	 */
	private ActionListener reloadListener = new RefreshAction2(
			this);

	private ActionListener signOutListener = new LogoutAction(this);

	private ActionListener exitListener = new ExitAction(this);

	/**
	 * Shared by the menu-bar and tray Compose items.
	 */
	private ActionListener composeListener = new OpenSettingsAction(this);

	private ActionListener changeDirListener = new DownloadFolderAction(this);

	private ActionListener taskQueueListener = new TaskQueueAction(this);

	/**
	 * The order matters: buildContentPane creates mailTable, which loadMessages needs at the end.
	 * The StartupThread starts before the old window is disposed, and the browser is initialised
	 * only after the frame is shown.
	 */
	public InboxFrame(JFrame oldWindow) {
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("/ralviria/images/icon.png")));
		window = this;
		setMaximizedBounds(GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds());
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
		setContentPane(buildContentPane());
		setTitle("RalviRia - Inbox");
		addWindowListener(new MainWindowListener(this));
		// The mail.download.folder property must be set, since a null path would make the File
		// constructor throw.
		downloadChooser.setCurrentDirectory(new File(Settings.getProperties()
				.getProperty("mail.download.folder")));
		downloadChooser.setDialogTitle("Download Directory");
		downloadChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		downloadChooser.setAcceptAllFileFilterUsed(false);
		new StartupThread(this).start();
		oldWindow.dispose();
		pack();
		setVisible(true);
		// OR-ing keeps the frame's other state bits while adding maximization in both directions.
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getBrowser().initBrowser();

		// A Swing Timer, so the listener runs on the event dispatch thread: the first tick comes
		// after 1000 ms, then one every 100 ms.
		Timer taskQueuer = new Timer(100, taskQueueListener);
		taskQueuer.setInitialDelay(1000);
		taskQueuer.start();
		// A null folder name is handed to MessageLoader for the first load.
		loadMessages(null);

	}

	/**
	 * Creates the one-column model and its MessageCellRenderer on the first call and reuses them
	 * afterwards. It then queues a ResetFolderViewTask on the event thread and starts a
	 * MessageLoader on a worker thread, so the reset runs after this method returns. mailTable
	 * must already exist.
	 */
	public final void loadMessages(String folderName) {
		if (tableModel == null) {
			tableModel = new DefaultTableModel();
			tableModel.addColumn("");
			mailTable.setModel(tableModel);
			TableColumn messageColumn = mailTable.getColumnModel().getColumn(0);
			messageColumn.setCellRenderer(new MessageCellRenderer());
		}
		SwingUtilities.invokeLater(new ResetFolderViewTask(this));
		new MessageLoader(this, folderName).execute();
	}

	/**
	 * Built once; later calls return the same mainPanel. The null checks keep any buttons and
	 * labels that already exist.
	 */
	@SuppressWarnings("unchecked")
	private JPanel buildContentPane() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());

			JPanel tablePanel = new JPanel(new BorderLayout());
			tablePanel.add(getTableScroll(), BorderLayout.CENTER);

			JPanel tableBottom = new LayoutPanel(new BorderLayout());
			tableBottom.add(getProgressBar(), BorderLayout.CENTER);
			
			JPanel navPanel = new LayoutPanel(new FlowLayout());

			navPanel.add(getPrevButton());
			navPanel.add(getNextButton());
			navPanel.add(getPageSelector());
			
			tableBottom.add(navPanel, BorderLayout.EAST);
			
			tablePanel.add(tableBottom, BorderLayout.SOUTH);

			JPanel tableHeader = new LayoutPanel(new BorderLayout());
			tableHeader.add(getFolderSelector(), BorderLayout.CENTER);

			JLabel logo = new JLabel();
			// If the icon URL lookup throws ServiceException or IOException, the stack trace is
			// printed and the header shows no logo.
			try {
				URL logoPath = IconResources.getIconUrl();
				ImageIcon icon = new ImageIcon(logoPath);
				Image image = icon.getImage();
				// Scaled to 50 by 50 pixels.
				Image newImage = image.getScaledInstance(50, 50,
						Image.SCALE_SMOOTH);
				icon = new ImageIcon(newImage);
				logo.setIcon(icon);
				logo.setBorder(BorderFactory.createRaisedBevelBorder());
				tableHeader.add(logo, BorderLayout.WEST);
			} catch (ServiceException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			tablePanel.add(tableHeader, BorderLayout.NORTH);

			// Table on the west, message view in the centre, attachment sidebar on the east.
			mainPanel.add(tablePanel, BorderLayout.WEST);

			JPanel messagePanel = new LayoutPanel(new BorderLayout());

			messagePanel.setBorder(BorderFactory
					.createRaisedBevelBorder());
			if (titleLabel == null) {
				titleLabel = new JLabel();
				titleLabel.setOpaque(false);
				titleLabel.setForeground(Color.white);
			}
			messagePanel.add(titleLabel, BorderLayout.WEST);
			if (shrinkButton == null) {
				shrinkButton = new LabelButton("Shrink");
				shrinkButton.addActionListener(new ToggleDetailsAction(this));
			}
			messagePanel.add(shrinkButton, BorderLayout.SOUTH);

			JPanel browserPanel = new JPanel(new BorderLayout());
			browserPanel.add(messagePanel, BorderLayout.NORTH);
			browserPanel.add(getBrowser(), BorderLayout.CENTER);

			JPanel messageButtonPanel = new LayoutPanel(new FlowLayout());

			if (forwardButton == null) {
				forwardButton = new LabelButton("Forward");
				forwardButton.addActionListener(new ForwardAction(this));
			}
			messageButtonPanel.add(forwardButton);
			if (replyButton == null) {
				replyButton = new LabelButton("Reply");
				replyButton.addActionListener(new ReplyAction(this));
			}
			messageButtonPanel.add(replyButton);
			if (replyAllButton == null) {
				replyAllButton = new LabelButton("Reply to all");
				replyAllButton.addActionListener(new ReplyAllAction(this));
			}
			messageButtonPanel.add(replyAllButton);

			if (downloadButton == null) {
				downloadButton = new LabelButton("Download Attachment(s)");
				downloadButton.addActionListener(new DownloadAttachmentsAction(this));
			}
			messageButtonPanel.add(downloadButton);

			if (composeButton == null) {
				composeButton = new LabelButton("Compose");
				composeButton.addActionListener(new RefreshAction(this));
			}
			messageButtonPanel.add(composeButton);

			browserPanel.add(messageButtonPanel, BorderLayout.SOUTH);
			mainPanel.add(browserPanel, BorderLayout.CENTER);
			attachmentPanel = new JPanel(new BorderLayout());

			JPanel attachmentHeader = new LayoutPanel(new BorderLayout());

			JLabel label = new JLabel(
					"<html><span style='color:" + colorYellow
							+ "'><b>Attachment(s)</b></html>");
			label.setHorizontalAlignment(SwingConstants.CENTER);

			attachmentHeader.add(label, BorderLayout.CENTER);
			// Hidden at start; the collapse button beside it is given a ToggleSidebarAction.
			attachmentPanel.setVisible(false);
			attachmentPanel.add(attachmentHeader, BorderLayout.NORTH);
			attachmentPanel.add(new JScrollPane(getAttachmentList()),
					BorderLayout.CENTER);

			JPanel eastPanel = new LayoutPanel(new BorderLayout());
			if (collapseButton == null) {
				collapseButton = new LabelButton("\u25C4");
				// Fixed at 20 by 32 pixels so the button stays a narrow strip beside the sidebar.
				collapseButton.setPreferredSize(new Dimension(20, 32));
				collapseButton.addActionListener(new ToggleSidebarAction(this));
			}
			eastPanel.add(collapseButton, BorderLayout.WEST);
			eastPanel.add(attachmentPanel, BorderLayout.CENTER);
			mainPanel.add(eastPanel, BorderLayout.EAST);
			MenuBar menuBar = new MenuBar();
			Menu actionsMenu = new Menu("Actions");
			Menu helpMenu = new Menu("Help");

			MenuItem compose = new MenuItem("Compose");
			compose.addActionListener(composeListener);
			MenuItem reload = new MenuItem("Reload");
			reload.addActionListener(reloadListener);
			MenuItem signOut = new MenuItem("Sign Out");
			signOut.addActionListener(signOutListener);
			MenuItem changeDir = new MenuItem("Change Download Directory");
			changeDir.addActionListener(changeDirListener);
			MenuItem exit = new MenuItem("Exit");
			exit.addActionListener(exitListener);
			MenuItem about = new MenuItem("About RalviRia");
			about.addActionListener(new AboutAction(this));

			actionsMenu.add(compose);
			actionsMenu.add(reload);
			actionsMenu.addSeparator();
			actionsMenu.add(changeDir);
			actionsMenu.add(signOut);
			actionsMenu.addSeparator();
			actionsMenu.add(exit);
			helpMenu.add(about);

			menuBar.add(actionsMenu);
			menuBar.add(helpMenu);
			setMenuBar(menuBar);

			// The tray menu repeats the Actions menu, without About, using the same listener
			// instances, so both behave identically.
			if (SystemTray.isSupported()) {
				PopupMenu trayMenu = new PopupMenu();
				MenuItem trayCompose = new MenuItem("Compose");
				trayCompose.addActionListener(composeListener);
				MenuItem trayReload = new MenuItem("Reload");
				trayReload.addActionListener(reloadListener);
				MenuItem traySignOut = new MenuItem("Sign Out");
				traySignOut.addActionListener(signOutListener);
				MenuItem trayChangeDir = new MenuItem("Change Download Directory");
				trayChangeDir.addActionListener(changeDirListener);
				MenuItem trayExit = new MenuItem("Exit");
				trayExit.addActionListener(exitListener);
				trayMenu.add(trayCompose);
				trayMenu.add(trayReload);
				trayMenu.addSeparator();
				trayMenu.add(trayChangeDir);
				trayMenu.add(traySignOut);
				trayMenu.addSeparator();
				trayMenu.add(trayExit);
				trayIcon.setPopupMenu(trayMenu);
				trayIcon.setImageAutoSize(true);
				trayIcon.setToolTip("RalviRia");
				trayIcon.addActionListener(new RestoreWindowAction(this));
				try {
					// If the tray rejects the icon, the error is printed and the window keeps
					// working without it.
					SystemTray.getSystemTray().add(trayIcon);
				} catch (AWTException e1) {
					e1.printStackTrace();
				}

			}

		}
		return mainPanel;
	}

	/**
	 * Calling getMailTable here is what creates mailTable during buildContentPane; the width is
	 * set to 1000 and the height to the preferred height.
	 */
	private JScrollPane getTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getMailTable());
			tableScroll.setSize(1000, (int) tableScroll.getPreferredSize()
					.getHeight());
		}
		return tableScroll;
	}

	/**
	 * Always works on MailService's inbox, whatever folder is selected. An opening failure is
	 * printed, not rethrown, so callers go on with a closed folder.
	 */
	public static void ensureConnected() {
		if (!MailService.getInbox().isOpen()) {
			try {
				MailService.getInbox().open(Folder.READ_WRITE);
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Skips events still adjusting and events where nothing is selected, which happens after the
	 * clearSelection calls in paging. Otherwise it queues one MessageFetcher. Index-out-of-bounds
	 * errors are ignored.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		try {
			if (event.getValueIsAdjusting()) {
				return;
			}
			if (mailTable.getSelectedRow() == -1) {
				return;
			}
			ensureConnected();
			rowLoader = new MessageFetcher(this);
			workers.add(rowLoader);
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Rows are 80 pixels high, and whole rows are selected. The frame registers here as selection
	 * listener, which drives valueChanged.
	 */
	final JTable getMailTable() {
		if (mailTable == null) {
			mailTable = new ReadOnlyTable(this, tableModel);
			mailTable.setRowSelectionAllowed(true);
			mailTable.setColumnSelectionAllowed(false);
			mailTable.getSelectionModel().addListSelectionListener(this);
			mailTable.setRowHeight(80);
		}
		return mailTable;
	}
	
	

	final JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
		}
		return progressBar;
	}

	

	/**
	 * Lazily created, so buildContentPane and the constructor's initBrowser call get the same
	 * canvas.
	 */
	final public BrowserCanvas getBrowser() {
		if (bodyCanvas == null) {
			bodyCanvas = new BrowserCanvas();
		}
		return bodyCanvas;
	}

	/**
	 * Both paging buttons share this frame as their listener; actionPerformed tells them apart by
	 * source.
	 */
	final public JButton getPrevButton() {
		if (prevButton == null) {
			prevButton = new LabelButton("Prev");
			prevButton.addActionListener(this);
		}
		return prevButton;
	}

	final public JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new LabelButton("Next");
			nextButton.addActionListener(this);
		}
		return nextButton;
	}

	/**
	 * Any source other than nextButton is treated as Prev. Next runs only while pageIndex <
	 * pageCount - 1, and Prev only while pageIndex > 0. Example: 30 messages, moving from page 0
	 * to page 1 gives index = 29 - 9 = 20. Both branches need messages loaded and a folder
	 * selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == nextButton) {
			if (pageIndex < (pageCount - 1)) {
				ensureConnected();
				pageIndex++;
				// pages hold nine messages, newest first
				index = messages.length - 1;
				index -= (pageIndex * 9);
				// Cleared first because setSelectedItem can fire the page selector's action
				// listener.
				autoSelect = false;
				pageSelector.setSelectedItem(pageIndex + 1);
				mailTable.clearSelection();
				loadMessages(getFolderSelector().getSelectedItem()
						.toString());
			}

		} else {
			if (pageIndex > 0) {
				ensureConnected();
				pageIndex--;
				index = messages.length - 1;
				index -= (pageIndex * 9);
				autoSelect = false;
				pageSelector.setSelectedItem(pageIndex + 1);
				mailTable.clearSelection();
				loadMessages(getFolderSelector().getSelectedItem()
						.toString());
			}
		}
	}

	/**
	 * Backed by attachmentModel, which exists from construction, so it can be filled before the
	 * list is created.
	 */
	public final JList getAttachmentList() {
		if (attachmentList == null) {
			attachmentList = new JList(attachmentModel);
		}
		return attachmentList;
	}

	@SuppressWarnings("unchecked")
	public final JComboBox getPageSelector() {
		if (pageSelector == null) {
			pageSelector = new JComboBox(pageModel);
			pageSelector.addActionListener(new SpinnerFolderListener(this));
		}
		return pageSelector;
	}

	/**
	 * Called when the folders are listed: the folder selector's changes are let through again.
	 */
	public final void setLoading(boolean loading) {
		this.loading = loading;
		this.pending = loading;
	}

	/**
	 * Clears the table's selection and lets the page selector load a picked page again.
	 */
	public final void uncheckSelected(boolean autoSelect) {
		mailTable.clearSelection();
		this.autoSelect = autoSelect;
	}

	/**
	 * Runs a FolderLoader only while the folder model is empty, so repeated calls add no duplicate
	 * entries; a worker is still created on each call.
	 */
	public final void loadFolders() {
		SwingWorker folderLoader = new FolderLoader(this);
		if (folderModel.getSize() <= 0) {
			folderLoader.execute();
			this.pending = true;
		}
	}

	/**
	 * Starts disabled and gets its own RefreshAction2, separate from reloadListener.
	 */
	@SuppressWarnings("unchecked")
	public final JComboBox getFolderSelector() {
		if (folderSelector == null) {
			folderSelector = new JComboBox(folderModel);
			folderSelector.setEnabled(false);
			folderSelector.addActionListener(new RefreshAction2(this));
		}
		return folderSelector;
	}
}
