package qline.qtenberg;

import qline.print.PageFormat;
import qline.print.PrintJob2D;
import qline.print.StreamPrintable;
import qline.scm.Graphics;
import qline.scm.ModalParent;

/**
 * Klasa pomocnicza aplikacji QtEngine do drukowania.
 */
public class QtenbergSinglePagePrinter implements StreamPrintable
{

 /** czy drukowac kolejne strony; po wydruku jedynej strony false */
 private boolean doContinue=true;

 /** engine*/
 private QtEngine engine;

 /** printJob*/
 private PrintJob2D pj;
 /** pageFormat*/
 private PageFormat pf;

 /** flaga wczytania strony */
 private boolean loadPage = true;

 /** modal parent (okno powiązane z oknem dialogowym) */
 private ModalParent mp;

 /**
  * The element printed as the only page.
  */
 private QtElement showElem;

 /** konstruktor */
 public QtenbergSinglePagePrinter(QtEngine engine, PrintJob2D pj, PageFormat pf, ModalParent mp, QtElement showElem)
 {
  this.pj=pj;
  this.pf=pf;
  this.engine=engine;

  doContinue=true;
  loadPage=true;

  this.mp=mp;
  this.showElem=showElem;
 }

 /** procedura drukujaca. */
 public void doPrint(Graphics g)
 {

  g=pf.getImageableGraphics(g);

  engine.getDesktop().setPrinterGraphics(g,pf);

  // Rescales the desktop for the printer graphics before drawing.
  engine.getDesktop().throwRescalingSignal();
  engine.getDesktop().print(showElem);

  // After one page the job always stops.
  doContinue=false;

 }

 /** procedura zwracajaca wartosc zmiennej doContinue */
 public boolean next()
 {
  // Returns true until doPrint has run once, then false.
  return doContinue;
 }

}
