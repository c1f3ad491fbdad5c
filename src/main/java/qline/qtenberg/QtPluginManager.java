package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qvg.QVGLoggerGraphics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * Builds one plugin per config definition. Caches plugins and elements per protocol for the
 * current paint tree. Runs an element's creation plugins one at a time.
 */
public class QtPluginManager implements QtPlugCreationServer
{
// ############################################
// ######################### INNER (private) CONSTANTS
// ############################################
//parameters of plugin description in config file
	public static String DEF_NAME="name";
	public static String DEF_PLUGINS="plugins";
	public static String DEF_CLASS="class";


// ############################################
// ######################### INNER (private) VARS
// ############################################
	//reference to engine. it will be handed over to each new plugin
	private QtEngine engine;

	//servers indexed by protocol number
	public Array servers;

	//for each protocol number elements paired (by index) with plugins in pluginsCaches
	private Array elemsCaches;

	//for each protocol number plugins of the current paint tree
	private Array pluginsCaches;

	public void updateCacheNewActive(){}

// ############################################
// ######################### CREATION MANAGING
// ############################################
	private QtElement creationElement;
	
	///queue of creation plugins still to be run for creationElement
	private Array creationPlugsQueue;
	

	public QtPluginManager(QtEngine engine)
	{
		this.creationElement=null;
		this.creationPlugsQueue=null;
		this.engine=engine;
		servers=new Array();
		// Fills slots 0-18 with null so put and get by protocol number work before registration.
		// setServers reads only 0-17.
		for(int i=0;i<=18;++i) servers.add(null);
	}
	
	public boolean satisfiesProtocol(QtPlugin q, int protocolNumber)
	{
		// protocolNumber must index QtConst.getProtocols(); the entry there is cast to Class.
		Array protocols=QtConst.getProtocols();
		Class prot=(Class) (protocols.get(protocolNumber));
		return prot.isInstance(q);
	}
	
	public boolean isCreation()
	{
		if(creationPlugsQueue!=null) return true; else return false;
	}
	
	/**
	 * Paint (4) always returns the paint cache, even during creation. Outside creation,
	 * pluginsCaches stays null until updateCacheNewTree has run.
	 */
	public Array getPlugins(int protocol)
	{
		//paint protocol
		if(protocol==4) return paintPlugsCache;
		
		//during creation only the current creation plugin is returned
		if(creationPlugsQueue!=null)
		{
			Array res=new Array();
			// The head of the queue is the plugin being run, since createNext always runs get(0).
			QtPlugin p=(QtPlugin) (creationPlugsQueue.get(0));

			if(satisfiesProtocol(p,protocol))
				res.add(p);
			return res;
		}
		else
		{
			return (Array) (pluginsCaches.get(protocol));
		}
	}
	
	/**
	 * The result pairs by index with getPlugins(protocol). Both methods branch on the same
	 * conditions, so the indices stay aligned.
	 */
	public Array getElems(int protocol)
	{
		//paint protocol
		if(protocol==4) return paintElemsCache;
		
		if(creationPlugsQueue!=null)
		{
			Array res=new Array();
			QtPlugin p=(QtPlugin) (creationPlugsQueue.get(0));

			if(satisfiesProtocol(p,protocol))
				res.add(creationElement);
			return res;
		}
		else
		{
			return (Array) (elemsCaches.get(protocol));
		}
	}

		
	private Array paintElemsCache;
	private Array paintPlugsCache;
	private QtElement currentRoot;
	private Array deepKids;
	private Array firstTime;

	///collects element and its paint kids recursively into deepKids in paint order;
	///elements painted twice are added again after their kids with firstTime set to 1
	private void deepGetAllPaintKids(QtElement e)
	{
		if(e==null) return;
		deepKids.add(e);
		firstTime.add(0);
		// PAINT_KIDS 0 stops the descent. Value 2 descends only into printed elements.
		if(e.getParamInt(QtConst.PARAM_PAINT_KIDS)==0) return;
		if(e.getParamInt(QtConst.PARAM_PAINT_KIDS)==2 && e.getParamInt(QtConst.PARAM_IS_PRINTED)==0) return;
		ReadOnlyArray a=e.getRealKidsArray();
		for(int i=0;i<a.getSize();i++)
		{
			QtElement e2=(QtElement) a.get(i);
			deepGetAllPaintKids(e2);
		}
		// Example: root R with kids A and B, where R paints twice, gives deepKids R,A,B,R and
		// firstTime 0,0,0,1.
		if(e.getParamInt(QtConst.PARAM_PAINT_TWICE)==1)
		{
			deepKids.add(e);
			firstTime.add(1);
		}
	}

	///rebuilds the caches if element belongs to the current paint tree
	public void updateElement(QtElement e)
	{
		// A printed element leaves the caches untouched.
		if(e.getParamInt(QtConst.PARAM_IS_PRINTED)==1) return;
		
		//if the element is put into the current paint tree then make the full recache
		if(inPaintTreeOf(e,currentRoot)) updateCacheNewTree(currentRoot);
	}
	
	///checks if element e is placed in tree in which paintRoot is at top(root, parent, x.parent.parent, etc)
	///this method checks recursively for all ancestors.
	private boolean inPaintTreeOf(QtElement e,QtElement root)
	{
		if(root==e) return true;
		QtElement father=e.getFather();
		//we got to the top traveling from e without meeting root
		if(father==null) return false;


		// Applies the same stop rule as deepGetAllPaintKids, so an element counts as in the tree
		// only if that walk would reach it.
		if
		(
			father.getParamInt(QtConst.PARAM_PAINT_KIDS)==0 
			||
			(
				father.getParamInt(QtConst.PARAM_PAINT_KIDS)==2 
				&& 
				father.getParamInt(QtConst.PARAM_IS_PRINTED)==0 
			) 
		)
			return false;
		
		return inPaintTreeOf(father,root);
	}
	
	//builds plugin and element caches for every protocol from deepKids
	public void updateCache2()
	{
		pluginsCaches=new Array();
		elemsCaches=new Array();
		
		Array mainAndActive=deepKids;
		// Builds entries for protocols 0-17. An element with two plugins, or listed twice in
		// deepKids, appears repeatedly so that elems[i] always matches plugs[i].
		for(int i=0;i<18;i++)
		{
							Array plugs=new Array();
							Array elems=new Array();
							for(int j=0;j<mainAndActive.getSize();j++)
							{
									QtElement e=(QtElement) mainAndActive.get(j);
									ReadOnlyArray a=getPlugins(e,i);
									for(int k=0;k<a.getSize();k++)
									{
											QtPlugin p=(QtPlugin) a.get(k);
											elems.add(e);
											plugs.add(p);
									}
							}
							pluginsCaches.add(plugs);
							elemsCaches.add(elems);
		}
	}
	
	//update plugins based on recursive list of paint kids of paintRoot
	public void updateCacheNewTree(QtElement paintRoot)
	{
			// paint and paintToArray compare against currentRoot to decide whether to rebuild.
			currentRoot=paintRoot;
			updateCacheNewActive();
			
			paintElemsCache=new Array();
			paintPlugsCache=new Array();
			
			//build the recursive list of elements to paint, in the natural order
			QtElement main=paintRoot;
			
			deepKids=new Array();
			firstTime=new Array();
			// deepKids must be rebuilt before updateCache2, which reads it.
			deepGetAllPaintKids(main);
			
			//collect paint plugins of the tree
			for(int j=0;j<deepKids.getSize();j++)
			{
					QtElement e=(QtElement) deepKids.get(j);
					// Reads from deepKids, so an element that paints twice has its paint plugins
					// listed twice.
					ReadOnlyArray a=getPlugins(e,QtConst.PROTOCOL_PAINT);
					for(int k=0;k<a.getSize();k++)
					{
							QtPlugin p=(QtPlugin) a.get(k);
							paintElemsCache.add(e);
							paintPlugsCache.add(p);
					}
			}
			updateCache2();
	}

	///drops cached paint logs of element
	public void needPaint(QtElement e,boolean justMoving)
	{
		// Both logs are dropped so the next paint regenerates them; justMoving does not change
		// this.
		e.getTemp().removeField("paintLog");
		e.getTemp().removeField("paintLogAfter");
	}

	//for each element two logs are stored: one painted before its kids and one painted after them.
	//cached log is valid only for the same position, size and zoom.
	public Object getPaintLog(QtElement e,boolean after)
	{
		// Returns null, which forces new logs, when the log is missing or when the position, size
		// or zoom differs from the values stored with it.
		ReadOnlyArray a=e.getTemp().getArray("paintLog");
		if(after) a=e.getTemp().getArray("paintLogAfter");
		
		if(a==null) return null;
		
		Rectangle r=new Rectangle
		(e.getParamInt(QtConst.PARAM_ABSOLUTE_X),e.getParamInt(QtConst.PARAM_ABSOLUTE_Y),e.getParamInt(QtConst.PARAM_WIDTH),e.getParamInt(QtConst.PARAM_HEIGHT));
		if(!r.equals(e.getTemp().get("paintLogRect"))) return null;
		
		if(!engine.getZoomParam().get().equals(e.getTemp().get("paintLogZoom"))) return null;
		
		return a;
	}
	public void setPaintLog(QtElement e,Object log,Object logAfter)
	{
		e.getTemp().put("paintLog",log);
		e.getTemp().put("paintLogAfter",logAfter);
		Rectangle r=new Rectangle
		(e.getParamInt(QtConst.PARAM_ABSOLUTE_X),e.getParamInt(QtConst.PARAM_ABSOLUTE_Y),e.getParamInt(QtConst.PARAM_WIDTH),e.getParamInt(QtConst.PARAM_HEIGHT));
		// The rectangle and zoom are stored with the logs so getPaintLog can detect stale ones.
		e.getTemp().put("paintLogRect",r);
		
		e.getTemp().put("paintLogZoom",engine.getZoomParam().get());
	}

	///paints the tree of paintRoot: for each of its deep kids paints the cached log, creating it when missing.
	public void paint(Graphics g,QtElement paintRoot)
	{
		// The tree is rebuilt only when the root changes; otherwise updateElement keeps the caches
		// current.
		if(paintRoot!=currentRoot)
				updateCacheNewTree(paintRoot);
		
		QtPaintLogger lg=new QtPaintLogger(engine);
		// deepKids and firstTime are appended in pairs, so their sizes must match.
		if(firstTime.getSize()!=deepKids.getSize()) Basic.error("Nie zgadza sie wielkosc tablic firsttime i deepkids!");
		for(int i=0;i<deepKids.getSize();i++)
		{
				QtElement e=(QtElement) deepKids.get(i);
				int ft=firstTime.getInt(i);
				// ft==1 marks the second visit of a paint-twice element, which uses the after-kids
				// log.
				Object cached=getPaintLog(e,ft==1);
				if(cached==null)
				{
					// Both logs are created and stored together; re-reading then picks the one
					// that matches ft.
					cached=lg.getPaintLog(g,e);
					Object cached2=lg.getPaintLogAfter(g,e);
					setPaintLog(e, cached, cached2);
					//re-get the right part
					cached=getPaintLog(e,ft==1);
				}
				lg.paint(cached,g);
		}
	}
	///exports painting of the tree of paintRoot into FinalArray, translated by given point.
	public FinalArray paintToArray(QtElement paintRoot,Point translation)
	{
		// Logs made here go into the same per-element cache that paint reads and reuses.
		Graphics g=new QVGLoggerGraphics(null);
		Array elements=new Array();

		if(paintRoot!=currentRoot)
		{
			updateCacheNewTree(paintRoot);
		}

		QtPaintLogger lg=new QtPaintLogger(engine);
		if(firstTime.getSize()!=deepKids.getSize()) Basic.error("Nie zgadza sie wielkosc tablic firsttime i deepkids!");
		for(int i=0;i<deepKids.getSize();i++)
		{
				QtElement e=(QtElement) deepKids.get(i);
				int ft=firstTime.getInt(i);
				Object cached=getPaintLog(e,ft==1);
				if(cached==null)
				{
					cached=lg.getPaintLog(g,e);
					Object cached2=lg.getPaintLogAfter(g,e);
					setPaintLog(e, cached, cached2);
					//re-get the right part
					cached=getPaintLog(e,ft==1);
				}
				lg.exportAndAppendToArray(cached,elements,translation);
		}
		
		return elements.makeFinal();
	}
	
	public void hello(QtElement e)
	{
		//hello protocol
		ReadOnlyArray plugs=getPlugins(e,QtConst.PROTOCOL_HELLO);

		// Order: setup manager, then the element's own hello, then each hello plugin (protocol
		// 11). destroy reverses this: plugins first, then byebye and destroy.
		engine.getSetupMan().helloed();
		
		e.hello();
		for(int i=0;i<plugs.getSize();i++)
		{
			QtPlugHelloClient p=(QtPlugHelloClient) plugs.get(i);
			p.helloInCache(e);
		}
	}
	
	public void destroy(QtElement e)
	{
		//hello protocol
		ReadOnlyArray plugs=getPlugins(e,QtConst.PROTOCOL_HELLO);
		for(int i=0;i<plugs.getSize();i++)
		{
			QtPlugHelloClient p=(QtPlugHelloClient) plugs.get(i);
			p.byebyeFromCache(e);
		}
		
		e.byebye();
		e.destroy();
	}
	
	///called by creation plugin when it is done; on success the next plugin is run,
	///otherwise the created element is deleted
	public void creationFinished(QtElement e, QtPlugCreationClient c, boolean successfull)
	{
		if(successfull)
		{
			// Success with no queue only declares the undo point and runs nothing further.
			if(creationPlugsQueue==null) 
			{
				engine.getUndoManager().declareUndoPoint(QtConst.translate("Utworzenie"),creationElement);
				return;
			}
			
			// After removal, createNext runs the new head or finishes when the queue is empty.
			creationPlugsQueue.remove(c);
			createNext();
		}
		else
		{
			// The queue is cleared before deletion, so isCreation is already false while the
			// element is deleted.
			creationPlugsQueue=null;
			engine.deleteElement(creationElement);
			creationElement=null;
			
			engine.creationFinished();
		}
	}
	
	///starts running the creation plugins of element one after another
	public void runCreation(QtElement e)
	{
		creationElement=e;
		//creation protocol
		creationPlugsQueue=new Array(getPlugins(e,QtConst.PROTOCOL_CREATION));
		
		// An element with no creation plugins finishes at once.
		createNext();
	}
	
	///runs next plug or (one after last) calls the finishing
	private void createNext()
	{
		if(creationPlugsQueue.getSize()==0) 
		{
			// The queue is cleared first so isCreation is false for the steps below.
			// creationElement is cleared last because those steps use it.
			creationPlugsQueue=null;
			engine.creationFinished();
			
			engine.getUndoManager().declareUndoPoint(QtConst.translate("Utworzenie"),creationElement);
			
			boolean relayouted=engine.getLayoutMan().forceLayout(creationElement);
			// When no relayout happens, the size is zeroed and the layout sets the closest size to
			// the old one, e.g. 40 by 20.
			if(!relayouted)
			{
				//reset the size and let the layout set the closest possible one
				double w=creationElement.getParamDouble(QtConst.PARAM_WIDTH);
				double h=creationElement.getParamDouble(QtConst.PARAM_HEIGHT);
				creationElement.setParam(QtConst.PARAM_WIDTH,0.0);
				creationElement.setParam(QtConst.PARAM_HEIGHT,0.0);
				engine.getLayoutMan().setClosestHeight(creationElement,h);
				engine.getLayoutMan().setClosestWidth(creationElement,w);
			}

			engine.getBuffersManager().updateBuffers(creationElement);
			engine.activate(creationElement);
			creationElement=null;
		}
		else
		{
			QtPlugCreationClient c=(QtPlugCreationClient) creationPlugsQueue.get(0);
			c.create(creationElement);
		}
	}

// ############################################
// ######################### SERVER METHODS, PLUGIN FACTORY
// ############################################
	public void setServer(Object server,int protocol)
	{
		// setServers runs only at construction, so plugins built earlier keep the servers they
		// were given.
		servers.put(protocol,server);
	}

public Array realPlugins=new Array();
public Array realPlugDefinitions=new Array();
	/**
	 * gets plugins of given element for given protocol
	 */
	public ReadOnlyArray getPlugins(QtElement e,int protocol)
	{
		return e.getDefinition().getPlugins(protocol);
	}

	///gets plugin identified by its definition, creating it on first request
	public QtPlugin getPlugin(ReadOnlyRecord definition)
	{
		// Keeps one plugin per definition. realPlugins and realPlugDefinitions share indices. A
		// failed construction stores null, which keeps the indices aligned.
		int res=realPlugDefinitions.find(definition);
		if(res==-1)
		{
			res=realPlugDefinitions.getSize();
			realPlugDefinitions.add(definition);
			addNewPlugin(definition);
		}
		return (QtPlugin) realPlugins.get(res);
	}
	
	private void addNewPlugin(ReadOnlyRecord definition)
	{
		realPlugins.add(constructPlugin(definition));
	}
	
	///gets plugs definitions of given element
	public ReadOnlyArray getPlugsDefs(String elementName)
	{
		ReadOnlyArray elements=(ReadOnlyArray) QtConst.getConfigRecord().get("elements");
		String name=elementName;
		for(int i=0;i<elements.getSize();i++)
			if(elements.getRecord(i).getString(DEF_NAME).equals(name)) return elements.getRecord(i).getArray(DEF_PLUGINS);

		Basic.error("Qtenberg could not find element definition for "+name);
		return null;
	}
	
	///applies additional fields from config file's plugin definition of the same name to plugin's initial record
	public ReadOnlyRecord addAdditionalRecordFields(ReadOnlyRecord fr)
	{
		String name=fr.getString(DEF_NAME);
		Record r=new Record(fr);
		
		ReadOnlyArray plugdefs=QtConst.getConfigRecord().getArray("plugins");
		for(int i=0;i<plugdefs.getSize();i++)
		{
			ReadOnlyRecord r2=plugdefs.getRecord(i);
			// Fields from the same-named config plugin overwrite fields of the same name in fr.
			if(r2.get(DEF_NAME).equals(name))
			{
				for(int j=0;j<r2.getFields().getSize();j++)
				{
					String fieldname=r2.getFields().getString(j);
					Object fieldvalue=r2.get(fieldname);
					r.put(fieldname,fieldvalue);
				}
				return r;
			}
		}

		Basic.error("Qtenberg could not find plugin definition for "+name);
		return null;
	}

	///constructs plugin of the java class given in definition's class field, inits it and sets its servers
	private QtPlugin constructPlugin(ReadOnlyRecord r)
	{
		String plugName=r.getString(DEF_CLASS);
		Class cl=null;
		// Failures print a message and return null instead of throwing. The class needs a public
		// no-argument constructor and must extend QtPlugin.
		try{cl=Class.forName(plugName);}
		catch(ClassNotFoundException e)
		{
			System.out.println("Qtenberg error: class '"+plugName+"' not found! element abandoned.");return null;
		}
		
		try
		{
			QtPlugin qp=(QtPlugin) (cl.getConstructor().newInstance());
			// init runs before the servers are set.
			qp.init(r,plugName,engine);

			setServers(qp);
			
			return qp;
		}
		catch(Exception e)
		{e.printStackTrace();
		System.out.println("Qtenberg error: plugin '"+plugName+"' construction unsuccessfull! plugin abandoned.");
		return null;}
	}
	
	private void setServers(QtPlugin p)
	{
		int protocol=0;
		// Only slots 0-17 are passed on; slot 18 never is.
		while(protocol<18)
		{
			Object server=servers.get(protocol);
			if(server!=null)
				p.setServer(server,protocol);
			
			protocol++;
		}
	}
}
