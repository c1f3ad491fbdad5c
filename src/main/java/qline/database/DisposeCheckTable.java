package qline.database;

/** Tabela, której dispose zwalnia tabelę wewnętrzną tylko przy pierwszym wywołaniu
 */
public class DisposeCheckTable extends FastTunnelTable {
	
	private boolean disposed = false;
	
	public DisposeCheckTable(Table t) {
		super(t);
	}
	
	public void dispose() {
		// Later calls return at once, so the inner table is released only once.
		if (disposed) return;
		disposed = true;
		super.dispose();
	}
}
