package ralviria;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The message table of an inbox window. Its cells are not editable.
 */
final class ReadOnlyTable extends JTable {
	final InboxFrame frame;

	ReadOnlyTable(InboxFrame frame, TableModel model) {
		super(model);
		this.frame = frame;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
