package qline.qtr.cfgexport;

import qline.config.TabDefinitionBlock;
import qline.database.Table;

/**
 * Przechowuje definicję tablicy oraz tablicę.
 * 
 *
 */
public class TabdefAndTable {
	
	/**
	 * Holds a table together with the definition that describes its structure.
	 */
	private TabDefinitionBlock tabdef;
	
	private Table t;
	
	/**
	 * Konstruktor inicjalizuje klasę.
	 * @param tabdef Definicja tabeli.
	 * @param t Tablica
	 */
	public TabdefAndTable(TabDefinitionBlock tabdef, Table t)
	{
		this.tabdef = tabdef;
		this.t = t;
	}
	
	/**
	 * Funkcja zwraca tabelę.
	 * @return Tabela
	 */
	public Table getTable()
	{
		return t;
	}
	
	/**
	 * Funkcja zwraca definicję struktury.
	 * @return Definicja.
	 */
	public TabDefinitionBlock getTabDefinitionBlock()
	{
		return tabdef;
	}
}
