package qline.simplereport.settings.scmeditor;

import qline.basics.Param;
import qline.basics.Record;
import qline.simplereport.settings.SRColumnSettings;
import qline.simplereport.settings.SRReportSettings;

/**
 * Opakowuje obiekt SRReportSettings dodając listę selekcji do zaznaczenia kol. i obsługę zmian.
 * 
 */
public class SRSettingsWrapper {
	
	private SRReportSettings settings;
	private Param settingsChangeParam;
	private Param editorChangeParam;
	/**
	 * -1 means there is no active column.
	 */
	private int activeColumn=-1;
	/**
	 * Selection is keyed by column id rather than index, so a selection stays with its column when
	 * columns move.
	 */
	private Record selectedColumns; // selectedColumns.hasField(id) - okresla czy kol jest zaznaczona.
	
	public SRSettingsWrapper(SRReportSettings settings){
		this.settings=settings;
		this.settingsChangeParam=new Param();
		this.editorChangeParam=new Param();
		this.selectedColumns=new Record();
	}
	
	public int getColumnCount(){
		return settings.getColumnCount();
	}
	
	public SRColumnSettings getColumnSettings(int i){
		return settings.getColumn(i);
	}
	
	public SRColumnSettings getActiveColumnSettings(){
		if(isActiveColumn()) return settings.getColumn(activeColumn);
		return null;
	}
	
	/**
	 * Sprawdza czy istnieje aktywna kolumna i czy jest dostępna w ustawieniach.
	 */
	public boolean isColumnActive(){
		// Unlike isActiveColumn, this also requires the index to resolve to a column.
		if(activeColumn>-1 && settings.getColumn(activeColumn)!=null) return true;
		return false;
	}
	
	// changeparams
	public SRReportSettings getSettings(){
		return settings;
	}
	
	public void addSettingsChangeProc(Runnable r){ settingsChangeParam.addChangeProc(r);}
	public void addEditorChangeProc(Runnable r){ editorChangeParam.addChangeProc(r);}
	public void removeSettingsChangeProc(Runnable r){ settingsChangeParam.removeChangeProc(r);}
	public void removeEditorChangeProc(Runnable r){editorChangeParam.removeChangeProc(r);}
	
	/**
	 * A settings change notifies both listener groups, with editor listeners run second.
	 * Editor-only changes go through broadcastEditorChanges instead.
	 */
	public void broadcastSettingChanges(){
		settingsChangeParam.runChangeProc();
		editorChangeParam.runChangeProc();
	}
	
	/**
	 * Metoda powinna być uruchamiana przez edytor po 
	 * zajsciu zmian po stronie edytora, ktore nie wymagaja modyfikacji settings.
	 */	
	public void broadcastEditorChanges(){
		editorChangeParam.runChangeProc();
	}
	
	
	public int getActiveColumn(){
		return activeColumn;
	}
	
	public void setActiveColumn(int activeColumn){
		this.activeColumn=activeColumn;
	}
	
	public void moveColumn(int from, int to){
		
		settings.move(from, to);
		// The active index follows the column when the active column is the one being moved.
		if(activeColumn==from) activeColumn=to;
	}
	
	
	/**
	 * Usuwa podaną kolumnę.
	 * @param index
	 * Numer kolumny do usunięcia (w ramach SRReportSettings, które przechowuje)
	 */
	public void removeColumn(int index){
		// -1 is the no-column value and is ignored.
		if(index==-1) return; 		
		
		// The selection entry is dropped before removal, while the column's id can still be read
		// at index.
		if(selectedColumns.hasField(settings.getColumn(index).getId()))
			selectedColumns.removeField(settings.getColumn(index).getId());
		settings.remove(index);
		
		// Clears the active index once it points past the last remaining column. For example,
		// active index 4 is cleared after one of five columns is removed.
		if(isActiveColumn() && getActiveColumn() > getColumnCount()-1)
			activeColumn=-1;
	}
	
	/**
	 * Zmienia status zaznaczenia podanej kolumny.
	 * @param id
	 * Identyfikator kolumny do zaznaczenia
	 */
	public void setColumnSelected(String id, boolean selectState){
		
		if(selectState) selectedColumns.addField(id);
		else selectedColumns.removeField(id);
	}
	
	/**
	 * Ustala czy podana kolumna jest zaznaczona.
	 * @param id
	 * Identyfikator kolumny do wyszukania
	 * @return
	 * Zwraca true, jeśli kolumna jest zaznaczona, wpp false
	 */
	public boolean isColumnSelected(String id){
		return selectedColumns.hasField(id);
	}
	
	/**
	 * Jeśli istnieje aktywna kolumna, przełącza status zaznaczenia
	 * dla tej kolumny.
	 */
	public void toggleSelectedOnActiveColumn(){
		if(isActiveColumn())
			setColumnSelected(settings.getColumn(activeColumn).getId(), !isColumnSelected(settings.getColumn(activeColumn).getId()));
	}
	
	/**
	 * Przełącza status zaznaczenia dla wszystkich kolumn.
	 */
	public void toggleSelectedAll(){
		// Inverts each column's state separately. Use selectAll to give every column the same
		// state.
		for(int i=0;i<settings.getColumnCount();i++)
			setColumnSelected(settings.getColumn(i).getId(), !isColumnSelected(settings.getColumn(i).getId()));
	}
	
	/**
	 * Podaje liczbę kolumn zaznaczonych.
	 * @return
	 * Liczba kolumn
	 */
	public int getSelectedCount(){
		// Counts selected ids, which removeColumn drops together with their columns.
		return selectedColumns.getFields().getSize();
	}
	
	/**
	 * Sprawdza czy aktywna kolumna (musi być) jest zaznaczona. 
	 * @return
	 * true, jeśli w przypadku aktywnej kolumny jest zaznaczona. False, jeśli 
	 * nie jest zaznaczana lub nie istnieje aktywna kolumna.
	 */
	public boolean isCurrentSelected(){
		if(isActiveColumn()) return isColumnSelected(settings.getColumn(getActiveColumn()).getId());
		else return false;
	}
	
	/**
	 * Zaznacza/Odznacza wszystkie kolumny.
	 * true - żeby zaznaczyć
	 * false - żeby odznaczyć
	 */
	public void selectAll(boolean select){
		for(int i=0;i<settings.getColumnCount();i++){
			setColumnSelected(settings.getColumn(i).getId(), select);
		}
	}
	
	/**
	 * Sprawdza czy istnieje aktywna kolumna.
	 * @return
	 * true, jeśli tak istnieje, wpp false.
	 */
	public boolean isActiveColumn(){
		// Checks only the index. isColumnActive also checks that the column exists.
		if(activeColumn>-1) return true;
		return false;
	}
	
	/**
	 * Sprawdza czy w ogóle istnieje jakaś kolumna.
	 * @return
	 * true, jeśli jakaś istnieje.
	 */
	public boolean hasColumns(){
		if(settings.getColumnCount()>0) return true;
		return false;
	}
}
