package qline.qwindows;

import qline.basics.ReadOnlyArray;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.QImage;

/**
 * A displayed tree node. Subclasses supply the children, name, unique name and value. Click
 * handlers and the marked, collapsed and selected states are kept here.
 */
public abstract class STreeElement
{
  /**
   * Flaga decyduje czy element drzewa został rozwiniety czy schowany
   */
  protected boolean collapsed;

  /**
   * Flaga znacznika elementu drzewa
   */
  protected boolean marked;

  /**
   * Runnable wywolywane w przypadku prawego klikniecia myszy na dany
   * element drzewa
   */
  protected Runnable rightClickProc;

  /**
   * Runnable wywolywane w przypadku double-clicka myszy na dany
   * element drzewa
   */
  protected Runnable dblClickProc;

  /**
   * Runnable wywolywane w przypadku klikniecia myszy na dany
   * element drzewa
   */
  protected Runnable clickProc;

  /**
   * Metoda sprawdza czy element jest zwinięty
   */
  public boolean isCollapsed()
  { return collapsed;
  }

  public void setMark(boolean marked)
  { this.marked=marked;
  }

  public boolean getMark()
  { return marked;
  }

  /**
   * Metoda służąca do zmiany statusu zwinięcia
   * @param collapsed wartość true oznacza zwinięcie a false oznacza rozwinięcie
   */
  public void setCollapsed(boolean collapsed)
  { this.collapsed=collapsed;
  }

  /**
   * Metoda zwracajaca array z dziecmi obiektu
   */
  public abstract ReadOnlyArray getChildren();

  /**
   * czy wyświetlana jest ikona folderu
   */
  public abstract boolean isFolderIconDisplayed();

  /**
   * Metoda zwracajaca nazwę nadaną elementowi do wyświetlenia
   */
  public abstract String getName();

  /**
   * Metoda zwraca unikalny string po którym elementy o tej samej nazwie będą
   * rozróżniane.
   */
  public abstract String getUniqName ();

  /**
   * Metoda zwracajaca objekt-wartosc w jakiej przechowywane są dane
   * elementu
   */
  public abstract Object getValue();

  /**
   * New elements start collapsed and unmarked, and selected also starts false.
   */
  public STreeElement()
  { collapsed=true;
    marked=false;
    // With no handler set, click, rightClick and doubleClick do nothing.
    clickProc=null;
    rightClickProc=null;
    dblClickProc=null;
  }

  /**
   * Metoda służąca do ustawienia objektu mającego odebrać single click
   * myszy
   */
  public void setClickProc(Runnable clickProc)
  { this.clickProc=clickProc;
  }

  /**
   * Metoda służąca do ustawienia objektu mającego odebrać right click
   * myszy
   */
  public void setRightClickProc(Runnable rightClickProc)
  { this.rightClickProc=rightClickProc;
  }

  /**
   * Metoda służąca do ustawienia objektu mającego odebrać double click
   * myszy
   */
  public void setDblClickProc(Runnable dblClickProc)
  { this.dblClickProc=dblClickProc;
  }

  /**
   * Metoda służąca uruchomienia funkcji obsługującej single click na
   * danym elemencie drzewa
   */
  public void click()
  { if(clickProc!=null) clickProc.run();
  }

  /**
   * Metoda służąca uruchomienia funkcji obsługującej prawy click na
   * danym elemencie drzewa
   */
  public void rightClick()
  { if(rightClickProc!=null) rightClickProc.run();
  }

  /**
   * Metoda służąca uruchomienia funkcji obsługującej double click na
   * danym elemencie drzewa
   */
  public void doubleClick()
  { if(dblClickProc!=null) dblClickProc.run();
  }

  /**
   * Metoda służy pobraniu fontu elementu (domyślnie Win.DEFAULT_FONT)
   */
  public Font getFont()
  { return Win.DEFAULT_FONT;
  }

  /**
   * Metoda sprawdza czy dany wezeł jest folderem (czy posiada jakiekolwiek
   * dzieci)
   */
  public boolean isFolderNode()
  {
    // getChildren is called each time, so the answer follows the current children.
    ReadOnlyArray children=getChildren();

    // A null or empty children array both mean a leaf. For example, getSize() of 0 gives false.
    return (children!=null && children.getSize()>0);
  }

  /**
   * Metoda zwraca obrazek elementu (domyślnie brak)
   */
  public QImage getImage()
  { return null;
  }

  /**
   * Metoda zwraca obiekt klasy Color, ktory dotyczy
   * wszystkich wartości przechowywanych w elemencie drzewa
   * a więc wszystkich elementów danych
   */
  public Color getColor()
  { return Win.CONTROL_TEXT_COLOR;
  }

  /**
   * selected is kept apart from marked, and setting one never changes the other.
   */
  private boolean selected = false;

  public boolean isSelected () {
    return selected;
  }

  public void setSelected (boolean selected) {
    this.selected=selected;
  }
}
