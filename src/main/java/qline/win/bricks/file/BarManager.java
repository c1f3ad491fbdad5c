/*
 * Builds the three control bars of a FileWindow from controls bound to the Params held by
 * ParamControl, so using a control changes the window's state through those Params. The top bar
 * holds the drive list, the sort list when propEngine is not a directory window, and a toolbar of
 * image buttons driven by actionManager. The folder bar shows the current folder read-only. The
 * bottom bar holds the file name, filter and confirm controls.
 */
package qline.win.bricks.file;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.bricks.LineListEdit;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.layout.TwoColumnPanel;
import qline.win.Graph3d;

public class BarManager {
  /**
   * Grey background that marks the folder field as not editable.
   */
  private Color READONLY_COLOR = new Color(210, 210, 210);
  private FileWindow w;

  private ParamControl paramControl;
  private FileWindowActionManager actionManager;
  private PropertiesFileEngine propEngine;

  public BarManager(FileWindow w, ParamControl paramControl,
                    FileWindowActionManager actionManager, PropertiesFileEngine propEngine) {
    this.w = w;
    this.paramControl = paramControl;
    this.actionManager = actionManager;
    this.propEngine = propEngine;
  }

  public Component getTopBar() {
    SerialPanel sp = new SerialPanel(SerialPanel.VERT);
    sp.setGap(new Dimension(3, 3));

    // The drive choices are the root paths from FileManager.getDiskList and the sort choices come
    // from propEngine; both are frozen with makeFinal before being given to the list controls.
    LineListEdit lle = new LineListEdit(paramControl.indexRootFolder,
                                        FileManager.getDiskList().makeFinal(), w);

    LineListEdit lle2 = new LineListEdit(paramControl.sortModeParam,
                                         propEngine.getSortList().makeFinal(), w);

    SerialPanel s1 = new SerialPanel(SerialPanel.VERT);
    s1.setGap(new Dimension(3, 3));

    TwoColumnPanel tcp = new TwoColumnPanel(0, 0);
    tcp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    tcp.add(new Label(Application.app.translate("QLINE","Dysk  ")));
    
    tcp.add(new Panel3d(lle, Graph3d.LOWERED_TOOLBAR));
    s1.add(tcp);

    // For a directory window the sort row is left out, and only the drive row is shown.
    if (!propEngine.isDirectoryWindow()) {
      tcp = new TwoColumnPanel(0, 0);
      tcp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
      tcp.add(new Label(Application.app.translate("QLINE"," Porządek  ")));
      tcp.add(new Panel3d(lle2, Graph3d.LOWERED_TOOLBAR));

      s1.add(tcp);
    }

    sp.add(s1, SerialPanel.RESIZABLE);

    SerialPanel spRight = new SerialPanel(SerialPanel.VERT);
    spRight.setGap(new Dimension(1, 0));

    // Each button passes actionManager, an action name and an icon path to ImageButtonComponent,
    // and is wrapped in BubbleHelp with translated text.
    spRight.add(new BubbleHelp(new ImageButtonComponent(actionManager, "folderUp",
        "icon/filewindow/folder_up.png"), Application.app.translate("QLINE","Przejdź do foldera nadrzędnego")));
    spRight.add(new BubbleHelp(new ImageButtonComponent(actionManager, "newFolder",
        "icon/filewindow/folder_new.png"), Application.app.translate("QLINE","Utwórz katalog")));
    spRight.add(new BubbleHelp(new ImageButtonComponent(actionManager, "deleteFolder",
        "icon/filewindow/folder_delete.png"), Application.app.translate("QLINE","Usuń katalog")));
    spRight.add(new BubbleHelp(new ImageButtonComponent(actionManager, "addFavourite",
        "icon/filewindow/favourite_add.png"), Application.app.translate("QLINE","Dodaj do ulubionych katalogów")));
    spRight.add(new BubbleHelp(new ImageButtonComponent(actionManager, "showFavourites",
        "icon/filewindow/favourite_show.png"), Application.app.translate("QLINE","Pokaż ulubione katalogi")));
    spRight.add(new BubbleHelp(new ImageButtonComponent(actionManager, "changeView",
        "icon/filewindow/change_view.png"), Application.app.translate("QLINE","Zmień widok prosty/szczegółowy")));

    sp.add(new Panel3d(spRight, Graph3d.RAISED_TOOLBAR));

    return sp;
  }

  public Component getFolderBar() {
    SerialPanel sp = new SerialPanel(SerialPanel.VERT);

    sp.add(new Label(Application.app.translate("QLINE","Katalog:  ")));

    sp.setGap(new Dimension(6, 2));
    // Bound to currentFolderParam but read-only, so the folder shown changes as the window updates
    // that Param, not through typing.
    StringEdit se = new StringEdit(paramControl.currentFolderParam, 200, 45);
    se.setReadOnly(true);
    se.setBackgroundColor(READONLY_COLOR);
    sp.add(new Panel3d(se, Graph3d.LOWERED_TOOLBAR, 2));

    return sp;
  }

  /**
   * The layout is chosen by the dirWindow argument rather than by propEngine. In both layouts the
   * confirm label depends on propEngine.isSaveWindow, and the two buttons call open and _runClose
   * on the FileWindow by name.
   */
  public Component getBottomBar(ReadOnlyArray maskFilter, boolean dirWindow) {
    SerialPanel spV = new SerialPanel(SerialPanel.VERT);

    spV.setGap(new Dimension(6, 2));

    if (dirWindow) {
      spV.add(new Button(new Action(new MethodProc(w, "open"), true,
                        Application.app.translate("QLINE",
                        propEngine.isSaveWindow()?Application.app.translate("QLINE","Zapisz"):Application.app.translate("QLINE","Otwórz")))));
      spV.add(new Button(new Action(new MethodProc(w, "_runClose"), true,
                        Application.app.translate("QLINE","Anuluj"))));
    } else {
      // This layout stacks three FieldComponents: a label pair, then the file name editor and
      // filter list framed in panels, then the two buttons.
      spV.add(new FieldComponent(new Label(Application.app.translate("QLINE","Nazwa pliku")),
                                 new Label(Application.app.translate("QLINE","Pliki typu"))));

      // The filter list is built from the caller's maskFilter, frozen with makeFinal, and writes
      // the chosen mask to filterParam.
      LineListEdit lle = new LineListEdit(paramControl.filterParam,
                                    maskFilter.makeFinal(), w);

      spV.add(new FieldComponent(new StringEdit(paramControl.fileParam, 200, 40),
                                 lle, true));
      spV.add(new FieldComponent(new Button(new Action(new MethodProc(w,
          "open"), true,
          Application.app.translate("QLINE",
          propEngine.isSaveWindow()?Application.app.translate("QLINE","Zapisz"):Application.app.translate("QLINE","Otwórz")))),
                                 new Button(new Action(new MethodProc(w, "_runClose"),
          true, Application.app.translate("QLINE","Anuluj")))));
    }

    return spV;
  }
}
