package qline.recordedit;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicKeyPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.win.layout.SerialPanel;

/**
 * Панель-переключатель SWITCH: показывает одного ребенка,
 * выбранного управляющим параметром.
 */

public class SwitchPanel extends BasicKeyPanel {
    protected Value visibleValue; // здесь хранится индекс видимого ребенка,
                                  // который задает control-параметр;
                                  // полное число детей и значение по умолчанию

    protected SwitchPanelBody body; // основное тело; осуществляет компоновку

    protected Param controlParam; // параметр-хозяин; при его изменении
                                  // меняется управляющее значение visibleValue

    protected Runnable controlChangeCallback = new MethodProc( this,"controlChange" );

    protected int count=0; // число добавленных детей

    private final SerialPanel fBackground;

    // конструктор
    public SwitchPanel(){
	visibleValue = new Value();
	body = new SwitchPanelBody( visibleValue );  // body- центральная часть
	setChild( body ); // body- ребенок

	fBackground = new SerialPanel(SerialPanel.HORIZ);
        add(fBackground);

	add( new SerialPanel(SerialPanel.HORIZ) ); // создаем панель и добавляем ее
	// к переключателю
    }

    // добавить еще один компонент
    public void add( Component comp ){
	count++;
	// создаем компоновщик фокуса с хозяином-компонентом
	BasicFocusConductorPanel focus = new BasicFocusConductorPanel();
	focus.setChild( comp ); // comp - ребенок
	body.add( focus );      // body  - компоновщик
	//явным образом меняем полное число детей
	visibleValue.setValueParams( visibleValue.getTotalAmount()+1, 0, visibleValue.getValue() );
    }

    // сделать видимым компонент с заданным индексом
    public void setVisible( int index ){
	if( index >= count-2 ) // если index недопустим
	    Basic.error( "SWITCH layout element error - has only "+(count-2)+" children, while control param value is "+index );
	// The stored value is index+1, and the body shows child value+1. Index 0 shows child 2, the
	// first added component, and index -1 shows the empty child 1.
	visibleValue.setValue(index+1);
    }

    /**
     * The parameter must hold a Color, otherwise the cast fails.
     */
    public void setBackgroundColor( Param p ){
        setBackgroundColor((Color)p.get());
    }

    public void setBackgroundColor( Color c ){
        body.setBackgroundColor( c );
	fBackground.setBackgroundColor(c);
    }

    /**
     * The panel subscribes only while rooted, then syncs once with the parameter's current value.
     */
    protected void doRootSet(){
	super.doRootSet();
	body._doChangeVisible();
	if (controlParam != null) {
	    controlParam.addChangeProc(controlChangeCallback);
	}
	controlChange();
    }

    protected void doRootRemove(){
	super.doRootRemove();
	if (controlParam != null) {
	    controlParam.removeChangeProc(controlChangeCallback);
	}
    }

    /**
     * The old parameter is unsubscribed only when rooted, because only then was it subscribed.
     */
    public void setControlParam( Param controlp ){
	if (this.hasRoot() && controlParam != null)
	    controlParam.removeChangeProc(controlChangeCallback);
        controlParam=controlp;
	if (this.hasRoot() && controlParam != null)
	    controlParam.addChangeProc(controlChangeCallback);
	controlChange();
    }

    /**
     * A missing parameter or a null value selects index -1, the empty panel.
     */
    public void controlChange(){
	if( controlParam==null || controlParam.get()==null )
	    setVisible(-1); 	/* prohibit all */
	else
	    setVisible(controlParam.getInt());
    }
}
