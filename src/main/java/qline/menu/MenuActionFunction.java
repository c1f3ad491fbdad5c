package qline.menu;

import qline.basics.FinalRecord;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 * Interfejs do obsługi akcji wywoływanych z menu, ale nie stanowiących
 * okna brzowsera, rekordu w stosie okien (przez Menu) ani nie tworzących
 * okna dialogowego. Obiekty wołane takie mają ModalParent (zazwyczaj uruchomioną  MenuWindow), 
 * ale nie muszą go używać 
 */
public interface MenuActionFunction extends Runnable {

	/** 
	 * Ustaw parametry dla metody run()
	 * @param mp - ModalParent, czyli okno z którego uruchamialiśmy funkcję
	 * @param parentWindow - rodzic okna
	 * @param owner - MenuWindow funkcji (jeśli funkcja uruchomiona/powiązana z jakimś oknem MenuWindow)
	 * @param params - parametry
	 */
	public void setParams( ModalParent mp, Window parentWindow, 
			MenuWindow owner, FinalRecord params ); 
}
