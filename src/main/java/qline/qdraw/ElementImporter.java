package qline.qdraw;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.TabDefinitionBlock;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;

/**
 * ElementImporter umożliwia import wcześniej wyeksportowanych
 * elementów graficznych. Powiązania z polami bazy, których nie ma
 * w bieżącej definicji tabel, użytkownik może przetłumaczyć
 * w oknie LinksTranslationWindow.
 */
public class ElementImporter {

  private ReadOnlyRecord imported;

  /** Konstruktor klasy, wymaga podania danych potencjalnego importu. */
  public ElementImporter(ReadOnlyRecord imported){
    this.imported = imported;
  }

  /**
   * Tworzy element z importowanych danych bez sprawdzania
   * powiązań z bazą.
   */
  public DesktopElement importAsPrintout() {
    return Qdraw.createElement(imported);
  }

  /**
   * Importuje element do wskazanego kontenera, sprawdzając,
   * czy się w nim mieści. Dodatkowo przeprowadzane
   * jest sprawdzenie powiązań z bazą.
   */
  public void importIntoContainer(Window parentw, DesktopElement container){
    DesktopElement d = Qdraw.createElement(imported);
    // An element larger than the container in either dimension is rejected before the link check,
    // so the user is never asked to translate links for an element that would be discarded. Equal
    // size still fits.
    if (d.width.getDouble() > container.width.getDouble() ||
        d.height.getDouble() > container.height.getDouble()){
      Application.app.messageBox(
          parentw.getFrame(),
          Application.app.translate("QM_LABELS", "niedobrze"),
          Application.app.translate("QM_LABELS", "etykieta nie mie\u015bci si\u0119 na tej stronie !!!"),
          MessageWindow.STYLE_OK);
      return;
    }
    // False means the user gave up translating links, so nothing is added to the container.
    if (!updateDbaseLinks(d, parentw)){
      Application.app.messageBox(
          parentw.getFrame(),
          Application.app.translate("QM_LABELS", "niedobrze"),
          Application.app.translate("QM_LABELS", "nie poprawiono wszystkich z\u0142ych dowi\u0105za\u0144..."),
          MessageWindow.STYLE_OK);
      return;
    }
    // The extended list is assigned back through set, so the container's elements param receives
    // the change as a whole.
    Array a = new Array(container.elements.getArray());
    d.x.set(0.0);
    d.y.set(0.0);
    a.add(d);
    // element trafia do kontenera w lewym górnym rogu
    container.elements.set(a);
    Application.app.messageBox(
        parentw.getFrame(),
        Application.app.translate("QM_LABELS", "ok"),
        Application.app.translate("QM_LABELS", "Etykieta umieszczona zosta\u0142a w g\u00f3rnym lewym rogu strony..."),
        MessageWindow.STYLE_OK);
    return;
  }

  /**
   * Przebudowuje wskazany element na podstawie importowanych danych.
   */
  public void importRebuild(DesktopElement element, Window parentw){
    // Unlike importIntoContainer, there is no size check here; only links are verified before the
    // rebuild.
    DesktopElement d = Qdraw.createElement(imported);
    if (!updateDbaseLinks(d, parentw)){
      Application.app.messageBox(
          parentw.getFrame(),
          Application.app.translate("QM_LABELS", "niedobrze"),
          Application.app.translate("QM_LABELS", "nie poprawiono wszystkich z\u0142ych dowi\u0105za\u0144..."),
          MessageWindow.STYLE_OK);
      return;
    }
    // The rebuild uses the record of the created element, so any translated links are included.
    element.build(d.toRecord());
  }

  /**
   * Poprawia powiązania elementu, których nie ma w bieżącej
   * definicji tabel. Zwraca false, gdy użytkownik zrezygnował.
   */
  private boolean updateDbaseLinks(DesktopElement d, Window parentw){
    // Valid names are all table fields, "field.foreignField" for each field with a foreign base
    // (for example "client" with foreign field "name" gives "client.name"), and the system table
    // names. Any element field outside that set is collected as illegal.
    Array source = d.getFieldsArray();
    Array possible = new Array(); // możliwości bazodanowe ...
    Array illegal = new Array();
    TabDefinitionBlock tabdef = Qdraw.getTabDef();
    possible = new Array(tabdef.getAllTableFields());
    // dodajemy pola tabel obcych w postaci "pole.poleObce"
    ReadOnlyArray sourceFields = tabdef.getAllTableFields();
    new Record();
    for (int i = 0; i < sourceFields.getSize(); i++){
      BaseTabDefBlock btb = tabdef.getForeignEVHBase(sourceFields.getString(i));
      if (btb != null){
        ReadOnlyArray foreignFields = btb.getTabDefinitionBlock().getAllTableFields();
        for (int j = 0; j < foreignFields.getSize(); j++){
          possible.add(sourceFields.getString(i) + '.' + foreignFields.getString(j));
        }
      }
    }
    // Dodajemy pozycje specjalne
    ReadOnlyArray sysTabNames = Qdraw.getAllSysTabNames();
    for (int k = 0; k < sysTabNames.getSize(); k++) {
      possible.add(sysTabNames.getString(k));
    }
    // porównujemy
    for (int i = 0; i < source.getSize(); i++){
      String s = source.getString(i);
      if (possible.find(s) == -1) illegal.add(s);
    }

    // The translation window appears only when at least one illegal link exists.
    if (illegal.getSize() > 0){
      LinksTranslationWindow lw = new LinksTranslationWindow(illegal);
      lw.runCenter(parentw);
      // A null result means the window was closed without a translation, and the import is
      // cancelled.
      if (lw.getResult() == null) return false;
      d.translateLinks(illegal, lw.getResult());
    }

    return true;
  }
}
