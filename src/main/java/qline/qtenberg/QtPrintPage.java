/*
 * Builds output pages one at a time. For each page it mirrors the original page into the preview
 * element and adds a "PrintArea" container at the print area's absolute position. Fragment mirrors
 * are stacked into that container from the top, with spaceOnThisPage holding the height left and
 * yposInContainer the next free y. goTo returns false the first time a fragment belongs to another
 * page or does not fit, and the next goTo call starts a new page with it. fill, fix and findMirror
 * route buffer data to fill plugins by locating the mirror of a buffer's element on this page.
 * removeEmptyFragment rolls back a fragment that never got data.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;

//klasa zajmuje się kopiowaniem i ładowaniem danych do jednej 
//	strony wydruku QTenberga i sprawdza czy fragment w fillArea sie zmiesci.

public class QtPrintPage{
	public QtPrintPage(QtFillMachine fm,QtEngine engine){
		this.fm=fm;
		this.engine=engine;
	}
	
	/**
	 * Forgetting lastPageOriginal makes the next new page rebuild from the original page record
	 * instead of reusing the current page mirror.
	 */
	public void clear(){
		lastPageOriginal=null;
		engine.getBuffersManager().getMirrorsCache().startPrintout();
	}

	
	/**
	 * Set when a fragment is refused, so the following goTo call starts a new page with the
	 * fragment it is given and clears the flag.
	 */
	boolean jumped=false;
	public boolean goTo(QtElement fragment){

		// The fragment's grandfather is taken as the original page it belongs to.
		QtElement page=fragment.getFather().getFather();
		if(!jumped){
			if(currentPageOriginal!=page){
				jumped=true;
				return false;
			}
			if(startNewFragmentOnThisPage(fragment) )//sukces
				return true;
			else{
				jumped=true;
				return false;
			}
		}else{
			startNewPageWithNewFragment(fragment,page);
			jumped=false;
			return true;
		}

		
	}
	public boolean startNewFragmentOnThisPage(QtElement fragment){
		currentFragmentOriginal=fragment;
		
		{
			// The previous fragment's height is only added here, read from its mirror as it now
			// stands, moving the next y down and shrinking the space by that amount.
			if(currentFragment!=null)
			{
				double usedheight=currentFragment.getParamDouble(QtConst.PARAM_HEIGHT);
				yposInContainer+=usedheight;
				spaceOnThisPage-=usedheight;
				currentFragment=null;
			}
		}
		
		// Snapshot that removeEmptyFragment restores if this fragment ends up without data.
		initialSpace=spaceOnThisPage;
		initialypos=yposInContainer;

		
			double minheight=currentFragmentOriginal.getParamDouble(QtConst.PARAM_HEIGHT);
			fm.log("space:"+spaceOnThisPage+" minheight:"+minheight);
			// Example: with 100 left and a minimum height of 120, the fragment is refused and no
			// mirror is added; a height of 80 fits.
			if ( minheight>spaceOnThisPage) 
				return false;

			
			// A fixed-position fragment keeps its own Y, so it is refused once the container has
			// passed it, e.g. Y 50 when the next free y is 60.
			if(currentFragmentOriginal.getParamInt(QtConst.PARAM_FIXED_POSITION)==1
					&& initialypos>currentFragmentOriginal.getParamDouble(QtConst.PARAM_Y))
				//stała pozycja fragmentu jest już minięta
				return false;

		currentFragment=fm.makeMirror(currentFragmentOriginal,currentPageContainer);
		
		if(currentFragmentOriginal.getParamInt(QtConst.PARAM_FIXED_POSITION)!=1)
			currentFragment.setParam(QtConst.PARAM_Y,yposInContainer);
		

		addFragment(currentFragment);
		
		// Stays true until notWaitingForData is called, and removeEmptyFragment only removes the
		// fragment while it is true.
		waitingForData=true;
		return true;//success
	}

	private QtElement lastPageOriginal=null;	
	public void startNewPageWithTheSameFragment(){
		previewElement=engine.getPreviewElement();
		engine.getBuffersManager().getMirrorsCache().startNextPage();


		// A different original page gets a fresh mirror built from its record. The same page
		// reuses the current mirror without its old container, attached again to the preview
		// element.
		if(currentPageOriginal!=lastPageOriginal){
			//strona ma inny kształt wiec zbuduj nowa
			Record r=currentPageOriginal.toRecord();
			r.put(QtConst.PARAM_BONUS_KID,(Object) null);
			// The original print area is dropped because the container built below takes its
			// place.
			r.removeField(QtConst.PARAM_PRINT_AREA);
			currentPage= engine.getBuffersManager().makeMirror(new QtElement(previewElement,r,engine),previewElement);
			engine.getPluginManager().updateCacheNewTree(currentPage);
		}else{
			//wykorzystaj juz zrobione marginesy

			Array a =new Array(currentPage.getParamArray(QtConst.PARAM_KIDS));
			a.remove(currentPageContainer);
			currentPage.setParam(QtConst.PARAM_KIDS,a);

			currentPage.setParam(QtConst.PARAM_FATHER,(Object)previewElement);

		
			Record r=currentPage.toRecord();
			r.put(QtConst.PARAM_BONUS_KID,(Object) null);
			r.removeField(QtConst.PARAM_PRINT_AREA);
			currentPage= new QtElement(previewElement,r,engine);
			engine.getPluginManager().updateCacheNewTree(currentPage);
		}

		lastPageOriginal=currentPageOriginal;
		Array a=new Array();
		a.add(currentPage);
		// The preview element is given this page as its only kid, replacing the previous page's
		// tree.
		previewElement.setParam(QtConst.PARAM_KIDS,a);

		//obsługa printArea
		QtElement printAreaOriginal=(QtElement)currentPageOriginal.getParamValue(QtConst.PARAM_PRINT_AREA);
		initialypos=0;
		initialSpace=printAreaOriginal.getParamDouble(QtConst.PARAM_HEIGHT);
		// Each new page starts with the whole print area height free and the next y at the top.
		spaceOnThisPage=initialSpace;
		yposInContainer=0;

		//dodaj container na fill area
		{
			double ypos=printAreaOriginal.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
			
			Record r=new Record();
			r.put(QtConst.PARAM_NAME,(Object)"PrintArea");
			r.put(QtConst.PARAM_X,(Object)new Double(printAreaOriginal.getParamDouble(QtConst.PARAM_ABSOLUTE_X)));
			r.put(QtConst.PARAM_Y,(Object)new Double(ypos));
			r.put(QtConst.PARAM_HEIGHT,(Object)new Double(spaceOnThisPage));
			r.put(QtConst.PARAM_IS_PRINTED,(Object)new Integer(1));
			r.put(QtConst.PARAM_BONUS_KID,(Object)null);

			Array pageKids=new Array(currentPage.getParamArray(QtConst.PARAM_KIDS));
			// The old container is removed before the new one is added, so the page holds one
			// PrintArea.
			if(pageKids.find(currentPageContainer)!=-1)
				pageKids.remove(currentPageContainer);
			currentPageContainer=new QtElement(currentPage,r,engine);

			//dodaj currentPageContainer - moze być nowa
			pageKids.add((Object)currentPageContainer);
			currentPage.setParam(QtConst.PARAM_KIDS,pageKids);
		}
				
		
		currentFragment=null;


		// On an empty page the fragment has the whole print area, so failing here means it can
		// never fit and is reported through Basic.error.
		if(!startNewFragmentOnThisPage(currentFragmentOriginal))
			Basic.error("QtEnberg fill fatal error:Fragment is too big for fillArea");


		waitingForData=true;
	}
	public void startNewPageWithNewFragment(QtElement fragment, QtElement page){
		jumped=false;

		currentFragment=null;
		// Remembering the page being left makes startNewPageWithTheSameFragment see a change of
		// page and rebuild.
		if(currentPageOriginal!=page)lastPageOriginal=currentPageOriginal;
		
		currentPageOriginal=page;
		currentFragmentOriginal=fragment;
		// With no fragment, the originals are updated but no page is built.
		if(currentFragmentOriginal==null)return;


		startNewPageWithTheSameFragment();

		waitingForData=true;

	}
	
	/**
	 * Climbs from b, collecting buffers, until it reaches the main buffer or a buffer whose
	 * element has type 3 or 2. Each fill plugin of that stopping buffer's element then gets the
	 * value, the collected buffers from top to bottom, and whether b lies below the stopping
	 * buffer. The first plugin that returns false stops the loop and makes fill return false.
	 */
	public boolean fill(QtBuffer b,QtElement e,Object val){
		
		Array path=new Array();
		QtBuffer tmp=b;
		QtBuffer main=engine.getBuffersManager().getMainBuffer();
		if(main==null)
			Basic.error("QtEnberg error:mainBuffer is null");
		
		//idziemy w górę do strony, kopii lub głównego bufora
		while(tmp!=main && tmp.getElement().getType()!=3
						&& tmp.getElement().getType()!=2)
		{
			path.add((Object)tmp);
			if(tmp!=main)
				if(tmp.getFather()==null)
					Basic.error("QtEnberg error:Buffer "+tmp.getId()+" has a null buffer father");
			tmp=tmp.getFather();
		}

		Array buffers=new Array();
		for(int i=0;i<path.getSize();i++){
			// Reverses the climb, e.g. [b, parent] becomes [parent, b].
			buffers.add(path.get(path.getSize()-i-1));
		}

		ReadOnlyArray plugs=engine.getPluginManager().getPlugins(tmp.getElement(), QtConst.PROTOCOL_FILL);
		for(int i=0;i<plugs.getSize();i++){
			QtPlugFillClient c=(QtPlugFillClient)plugs.get(i);
			boolean res=c.fill(tmp.getElement(),findMirror(tmp),tmp,val,buffers,buffers.getSize()>0);
			
			if(!res)return false;
		}

		return true;
	
	}
	public void fix(QtBuffer b){
		QtElement e,mirror;
		mirror=findMirror(b);
		// Nothing is fixed when b's element has no mirror on the current page.
		if(mirror==null){
			fm.log("fix called, but there is na mirror! (skipped)");
			return;
		}			

		e=b.getElement();
		ReadOnlyArray plugs=engine.getPluginManager().getPlugins(e,
				15);
		for(int i=0;i<plugs.getSize();i++){
			QtPlugFillClient c=(QtPlugFillClient)plugs.get(i);
			c.fix(b.getElement(),mirror,b);
		}
	}
	
	
	/**
	 * Climbs from b until a buffer's element is the current fragment or page original, recording
	 * each buffer on the way, including that one. It then starts from the matching mirror
	 * (currentFragment or currentPage) and steps down the trace, letting the first fill plugin of
	 * each original map the parent's mirror to its kid's mirror. The climb relies on b lying under
	 * the current fragment or page.
	 */
	public QtElement findMirror(QtBuffer b){

		fm.startTimer(QtFillMachine.TIME_MIRROR_FINDING);

		Array trace=new Array();
		QtBuffer curBuf=b;
		QtBuffer father;
		while(curBuf.getElement()!=currentFragmentOriginal &&
				curBuf.getElement()!=currentPageOriginal){
			father=curBuf.getFather();
			trace.add(curBuf);
			curBuf=father;
		}
		trace.add(curBuf);


		QtElement curMirror=currentFragment;
		if(curBuf.getElement()==currentPageOriginal)
			curMirror=currentPage;

		if(curMirror==null){
			fm.stopTimer(QtFillMachine.TIME_MIRROR_FINDING);
			return null;
		}
		//schodzimy od fragmentu lub strony do bufora
		for(int i=0;i<trace.getSize()-1;i++){
			curBuf=(QtBuffer)trace.get(trace.getSize()-i-1);
			QtElement original=curBuf.getElement();

			QtBuffer kidBuffer=(QtBuffer)trace.get(trace.getSize()-i-2);
			QtElement originalKid=kidBuffer.getElement();

			ReadOnlyArray plugs=engine.getPluginManager().getPlugins(original,QtConst.PROTOCOL_FILL);
			QtPlugFillClient fc=(QtPlugFillClient)plugs.get(0);

			
			curMirror=fc.findMirror(original,curMirror,originalKid,curBuf);
			
			// A null at any step means that part of the page is not on this page, so the whole
			// lookup returns null.
			if(curMirror==null){ //nie ma już tej części strony
				fm.stopTimer(QtFillMachine.TIME_MIRROR_FINDING);
				return null;
			}
		}
		fm.stopTimer(QtFillMachine.TIME_MIRROR_FINDING);
		return curMirror;
	}


	/**
	 * Climbs the father chain until it meets the current fragment or page original. It stops with
	 * false at a type 3 element or at null.
	 */
	public boolean hasElement(QtElement e){
		if(e==null)return false;
			
		if(e==currentFragmentOriginal || e==currentPageOriginal)return true;
		if(e.getType()==3)return false;
		e=e.getFather();
		return hasElement(e);
	}	
	/**
	 * Returns null when there is no current fragment or the container holds no fragments, so an
	 * empty page is never handed out.
	 */
	public QtElement getPageElement(){
		if(currentFragmentOriginal==null)return null;
		int frags=currentPageContainer.getParamArray(QtConst.PARAM_KIDS).getSize();
		if(frags==0){
			fm.log("zwracam pustą stronę, czyli nulla");
			return null;
		}
		fm.log("zwracam stronę zawierającą " +frags+ " fragmentów");
		return currentPage;
	}

		
	public void removeEmptyFragment(){
		if(currentFragment==null)return;
		//usun jeśli nie ma danych
		if(!waitingForData)
		{
			fm.log("nie usuwam fragmentu, bo są w nim dane");
			return;
		}
		
		
		// A fragment flagged to print without data is kept even though it is empty.
		if(currentFragment.getParamInt(QtConst.PARAM_PRINT_WHEN_NO_DATA)==1){
			fm.log("Chciałem usunąć pusty fragment, ale ma atrybut printWhenNoData=1");
			return;
		}
		
		
		// Restores the space and y saved when the fragment started. Clearing currentFragment stops
		// the next startNewFragmentOnThisPage from adding its height again.
		Array kids=new Array(currentPageContainer.getParamArray(QtConst.PARAM_KIDS));
		if(kids.find(currentFragment)==-1)return;
		kids.remove(currentFragment);
		yposInContainer=initialypos;
		spaceOnThisPage=initialSpace;
		currentPageContainer.setParam(QtConst.PARAM_KIDS,kids);
		currentFragment=null;
		currentFragmentOriginal=null;
		fm.log("Usunąłem fragment, do którego nie było danych");
		fm.log("space:"+spaceOnThisPage);
	}	
	
	public void addFragment(QtElement currentFragment){
		// The kids are copied into a new Array from the read-only list, changed, and set back on
		// the container.
		Array kids=new Array(currentPageContainer.getParamArray(QtConst.PARAM_KIDS));
		kids.add(currentFragment);
		currentPageContainer.setParam(QtConst.PARAM_KIDS,kids);
		fm.log("Dodałem nowy fragment");
	}
	public void notWaitingForData(){
		waitingForData=false;
	}

	private QtEngine engine;
	private QtFillMachine fm;
	
	private QtElement currentPage;
	private QtElement currentPageOriginal;
	private QtElement currentFragment;
	private QtElement currentFragmentOriginal;
	private QtElement currentPageContainer;
	/**
	 * spaceOnThisPage and yposInContainer track the current position. initialSpace and initialypos
	 * are their values before the current fragment, kept for rollback.
	 */
	private double spaceOnThisPage;
	private double initialSpace;
	private double yposInContainer;
	private double initialypos;
	private boolean waitingForData;
	private QtElement previewElement;
}
