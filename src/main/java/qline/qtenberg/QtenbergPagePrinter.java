package qline.qtenberg;

import qline.basics.FinalArray;
import qline.basics.Pair;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.print.PageFormat;
import qline.print.PrintJob2D;
import qline.print.StreamPrintable;
import qline.qvg.QVGExporter;
import qline.qwindows.WinProcessCommunicator;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.scm.Point;

/**
 * Klasa pomocnicza aplikacji QtEngine do drukowania.
 */
public class QtenbergPagePrinter implements StreamPrintable
{

 /** czy drukowac kolejne strony */
 private boolean doContinue=true;

 /** engine*/
 private QtEngine engine;

 /** printJob*/
 private PrintJob2D pj;
 /** pageFormat*/
 private PageFormat pf;


 /** panel z paskiem postepu*/
 private QtPrintProgressBar pb=null;


 /** Parametr ze stroną aktualnie drukowaną*/
 private Param curPage;

 /** Parametr z czasem*/
 private Param lastTime;

 /** numer strony, ktora ma byc wypelniona */
 private int x;

 /** modal parent (okno powiązane z oknem dialogowym) */
 private ModalParent mp;

 /** exporter zapisujacy drukowane strony do QVG */
 private QVGExporter qvgExporter;

 /**
  * While this is false, qvgExporter is never created or used.
  */
 private static boolean printlog=false;

 /** czy przed drukiem trzeba wczytac nowa strone */
 private boolean loadPage = true;

 /** konstruktor */
 public QtenbergPagePrinter(QtEngine engine, PrintJob2D pj, PageFormat pf)
 {
  this.pj=pj;
  this.pf=pf;
  this.engine=engine;

  doContinue=true;
  loadPage=true;

 }

 /** procedura inicjalizujaca komponenty----- */
 public void initComponents(ModalParent mp)
 {
  // Must run before doPrint and next, which both use the progress bar.
  curPage=new Param(new Integer(1));
  lastTime=new Param(new Long(1));
  pb=new QtPrintProgressBar(mp,"czas",lastTime,curPage);

  engine.getDesktop().paintAll();
  pb.run(new Point(50,50));
  x=1; //poczatek
  this.mp=mp;

  if(printlog)
   qvgExporter=new QVGExporter(1,"print_log");
 }

 /** procedura zamykajaca komponenty */
 public void closeComponents()
 {
  pb.stop();
  pb=null;
  if(printlog)
   qvgExporter.close();
 }


 /** procedura drukujaca. */
 public void doPrint(Graphics g)
 {


  if(printlog)
  {
   qvgExporter.setPageSize(engine.getDesktop().getPixelPageSize());
   Pair pms=engine.getDesktop().getMMPageSize();
   qvgExporter.setMMPageSize(pms.getLeftDouble(),pms.getRightDouble());
  }


  g=pf.getImageableGraphics(g);

  engine.getDesktop().setPrinterGraphics(g,pf);

  ProcessCommunicator pcomm=new WinProcessCommunicator(mp);

  //jesli flaga strony ustawiona, wczytaj nastepna strone
  if(loadPage)
  {

   // A page is filled only when loadPage is set. Later calls for the same page redraw the existing
   // preview.
   doContinue=doContinue&&!engine.getFillMachine().isFinished();
   //nie drukuj wiecej niz trzeba
   doContinue=doContinue&&!pb.isCancelled();
   if(!doContinue) return;

   // Any early return below leaves doContinue false, so next() ends the job.
   doContinue=false;


   //sproboj zbudowac preview
   engine.buildPreview();

   String res;
   res=engine.getFillMachine().giveFilledPage("",
    (QtElement)engine.getMainElementParam().get(),x,false,pcomm);

   if(engine.getResult()==QtEngine.RESULT_CANCELLED) return;

   // Fill errors are shown and the result is marked failed, but the page is still drawn.
   if(pcomm.hasErrors()) //wypelnienie strony sie nie udalo
   {
    pcomm.showErrors();
    engine.setResult(QtEngine.RESULT_FAILED);
   }


   // A non-null result means no page was produced.
   if(res!=null) return;

   x++;

   // curPage shows the page just filled. Filling page 1 makes x equal 2 and curPage equal 1.
   curPage.set(x-1);

   //zmien czas dzialania pobierajac dane z fillmachina
   lastTime.set(Long.parseLong(engine.getFillMachine().getTime(QtFillMachine.TIME_WHOLE_PROCESS)));

   ReadOnlyArray kids=engine.getPreviewElement().
    getParamArray(QtConst.PARAM_KIDS);

   QtElement e=null;
   if(kids.getSize()>0) e=(QtElement)kids.get(0);

   if(e==null)
   {
    return;
   }
   engine.getPluginManager().updateCacheNewTree(e);

  }

  //rysuj strone
  ReadOnlyArray kids=engine.getPreviewElement().
   getParamArray(QtConst.PARAM_KIDS);

  QtElement e=null;
  if(kids.getSize()>0) e=(QtElement)kids.get(0);

  if(e==null)
  {
   return;
  }


  engine.getDesktop().print(e);

  // Each page is logged only on its first draw.
  if(loadPage&&printlog)
  {
   FinalArray page=engine.getDesktop().paintToArray(e);
   qvgExporter.putPage(page);
  }

  loadPage=false;
  doContinue=true;

  doContinue=doContinue&&!engine.getFillMachine().isFinished();
  doContinue=doContinue&&!pb.isCancelled();
 }


 /** procedura zwracajaca wartosc zmiennej doContinue i przygotowujaca na
     nastepna strone */
 public boolean next()
 {

  // The preview is torn down only if a page was drawn since the last call.
  if(!loadPage)
  {
   engine.clearMirrorsLinks((QtElement)engine.getMainElementParam().get());
   engine.getPluginManager().destroy(engine.getPreviewElement());
   engine.getPreviewElement().getTemp().put("hs",0);
   engine.clearPreview();
  }

  doContinue=doContinue&&!engine.getFillMachine().isFinished();
  doContinue=doContinue&&!pb.isCancelled();
  // The next doPrint fills a fresh page.
  loadPage=true;
  return doContinue;
 }
}
