package ralviria;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a message row, the sender, subject and date that MessageLoader put in the cell, as an
 * HTML label in the inbox window's colours.
 */
final class MessageCellRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		InboxFrame frame = ((ReadOnlyTable) table).frame;
		String[] cell = (String[]) value;
		String html = "<html><b style='color:" + frame.colorYellow + "'>"
				+ MailService.escape(cell[0]) + "</b><br><span style='color:"
				+ frame.colorBlue + "'>" + MailService.escape(cell[1])
				+ "</span><br><span style='color:" + frame.colorGreen + "'>" + cell[2]
				+ "</span></html>";
		super.getTableCellRendererComponent(table, html, isSelected, hasFocus, row, column);
		setBackground(isSelected ? LayoutPanel.BACKGROUND.brighter() : LayoutPanel.BACKGROUND);
		return this;
	}
}
