/*
 * Opens a title-less editor for an element's text contents. It combines a multi-line
 * DescStringEdit bound to contents, buttons that insert a bracketed field reference at the cursor,
 * and an embedded AlignmentWindow bound to alignment. _zbazy and _zpar each run a selection dialog
 * that writes a code into a fresh Param. They read that code after runCenter returns and splice it
 * into contents, then move the cursor past it.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.qwindows.fieldselector.DbaseFieldSelectionWindow;
import qline.qwindows.fieldselector.SysParamSelectionWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.DescStringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

//================================================================
public class ComplexTextEditWindow extends Window
{private DescStringEdit de;
 private Param contents;
 private Window parentw;

public ComplexTextEditWindow(DesktopElement el,Window parentw,Param contents,Param alignment)
 {super("complexTextEdit");
  this.contents=contents; this.parentw=parentw;
  SerialPanel s=new SerialPanel(SerialPanel.VERT);
  hideTitle();
  de=new DescStringEdit(contents,Application.app.translate("QM_LABELS","zawartość"),-1,35,6);
  s.add(new Panel3d(de,Graph3d.LOWERED_TOOLBAR));
  s.setGap(new Dimension(5,5)); frame.setChild(s); 
  SerialPanel s2=new SerialPanel(SerialPanel.HORIZ);
  s.add(s2); 
  SerialPanel but=new SerialPanel(SerialPanel.HORIZ);
  // The if has no braces and governs only the next statement, so the _zbazy button appears only
  // under an element whose father is named "Etykieta". The _zpar button is added in every case.
  if ((el.getFather()!=null)&&(el.getFather().getElementName().equals("Etykieta")))
   but.add(new Button(new Action(new MethodProc(this,"_zbazy"),true,Application.app.translate("QM_LABELS","pole z bazy"))));
   but.add(new Button(new Action(new MethodProc(this,"_zpar"),true,Application.app.translate("QM_LABELS","pole z parametrów"))));
   but.setGap(new Dimension(5,5)); s2.add(but);
   // Uses the single-param AlignmentWindow constructor, so alignment takes codes 1 to 4.
   s2.add(new Window3d(new AlignmentWindow(parentw,alignment)));
 }

/**
 * The picker is built from the definition block of the table named by Qdraw's tab def, with '.' as
 * its last argument. An empty code leaves contents unchanged.
 */
public void _zbazy()
 {Param kod= new Param(new String("")); 
  DbaseFieldSelectionWindow dw=
   new DbaseFieldSelectionWindow(kod,Application.app.getBaseTabDefBlock(
	Qdraw.getTabDef().getBaseTableName()).getTabDefinitionBlock(),'.');
  dw.runCenter(parentw);
  String k=kod.getString(); if (k.equals("")) return;
  int x=de.getCursorAbsPos();
  // Inserts "[k] " at cursor x, then puts the cursor just after the space. With contents "ab", x=1
  // and k="N", the result is "a[N] b" with the cursor at 1+1+3=5.
  String s=contents.getString(); String n=s.substring(0,x)+"["+k+"] "+s.substring(x); contents.set(n);
  de.setCursorAtAbsPos(x+k.length()+3);
 } 

/**
 * Works like _zbazy but picks from system parameters; the inserted text and the cursor arithmetic
 * are the same.
 */
public void _zpar()
 {Param kod= new Param(new String("")); 
  SysParamSelectionWindow dw=new SysParamSelectionWindow(kod);
  dw.runCenter(parentw);
  String k=kod.getString(); if (k.equals("")) return;
  int x=de.getCursorAbsPos();
  String s=contents.getString(); String n=s.substring(0,x)+"["+k+"] "+s.substring(x); contents.set(n);
  de.setCursorAtAbsPos(x+k.length()+3);
 } 

}
