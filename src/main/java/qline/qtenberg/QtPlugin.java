package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyRecord;

/**
 * Base of every plugin. The manager builds it through a public no-argument constructor, calls
 * init, and then calls setServer for each registered protocol.
 */
public abstract class QtPlugin extends QtConst
{
	//fields for keeping servers to make injecting their references simplified 
	protected QtPlugCreationServer creationS;
	protected QtPlugMouseServer mouseS;
	protected QtPlugKeyServer keyS;
	protected QtPlugPaintServer paintS;
	protected QtPlugPropertiesServer propsS;
	protected QtPlugSetupServer setupS;
	protected QtPlugParamsServer paramsS;
	protected QtPlugButtonServer buttonS;
	protected QtPlugLayoutServer layoutS;
	protected QtPlugFillServer fillS;
	protected QtPlugUndoServer undoS;
	
	//record the plugin was initialised with (its definition)
	protected ReadOnlyRecord initRecord;
	
	//always is the javaclass of the plugin (the same as in config file).
	private String name;
	
	protected QtEngine engine;

	/**
	 * Runs before any server is set, so server fields are still null here. This base version
	 * always returns true.
	 */
	public boolean init(ReadOnlyRecord init,String name,QtEngine engine)
	{
		initRecord=init;
		this.name=name;
		this.engine=engine;
		return true;
	}

	/**returns the name given in init*/
	public String getPlugName()
	{return name;}

	///sets the server matching the protocol number. null is ignored so caller can pass all servers without any check.
	public void setServer( Object server, int protocol )
	{
		if(server==null) return;
		// Numbers without a case (5, 9-13, 16) reach the error. A server of the wrong type for its
		// number throws ClassCastException.
		switch(protocol)
		{
			case 0: 	this.buttonS= (QtPlugButtonServer) server; break;
			case 1: 	this.creationS=(QtPlugCreationServer) server; break;
			case 2:    	this.keyS=(QtPlugKeyServer) server; break;
			case 3:  	this.mouseS=(QtPlugMouseServer) server; break;
			case 4:  	this.paintS=(QtPlugPaintServer) server; break;
			case 6: 	this.paramsS=(QtPlugParamsServer) server; break;
			case 7: 	this.propsS=(QtPlugPropertiesServer) server; break;
			case 8: 	this.setupS=(QtPlugSetupServer) server; break;
			case 14: 	this.layoutS=(QtPlugLayoutServer) server; break;
			case 15: 	this.fillS=(QtPlugFillServer) server; break;
			case 17: 	this.undoS=(QtPlugUndoServer) server; break;
			default:Basic.error("Qtenberg error:QtPlugin's setServer with incorrect protocol number (protocol number:"+protocol+")");
		}
	}

	/**
	 * The base returns null, so callers must handle null.
	 */
	public Array getChangeProcs()
	{return null;}

	public Array getValidations()
	{return null;}
}
